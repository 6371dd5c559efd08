package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ListDAO {


	private static final Logger LOG = Logger.getLogger(ListDAO.class);


	private static final String PK_SEQ = "SEQ_LIST_NO";
	private static final String CREATE_STATEMENT = "INSERT INTO LIST ( LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, LIST_PASS, LIST_OBSOLETE, UCR, DCR, UDM, DDM ) VALUES (?,?,?,?,?,?,?,sysdate,?,sysdate)";
	private static final String REMOVE_STATEMENT = "UPDATE LIST SET LIST_EFFACE = 'Y' WHERE LIST_NO = ?";
	private static final String STORE_STATEMENT = "UPDATE LIST SET LIST_CODE = ?, LIST_LIB = ?, LIST_SC_MAT = ?, LIST_PASS = ?, LIST_OBSOLETE = ?, UDM = ?, DDM = sysdate where LIST_NO = ?";
	private static final String LOAD_STATEMENT = "SELECT LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, LIST_PASS, LIST_OBSOLETE from LIST where LIST_NO = ? and LIST_EFFACE is null";
	private static final String FIND_BY_PK_STATEMENT = "SELECT LIST_NO from LIST where LIST_NO = ? and LIST_EFFACE is null";
	private static final String FIND_BY_CODE_STATEMENT = "SELECT LIST_NO from LIST where LIST_CODE = ? and LIST_OBSOLETE is null and LIST_EFFACE is null";
	private static final String FIND_BY_PARTIAL_CODE_STATEMENT = "SELECT LIST_NO, LIST_CODE from LIST where LIST_CODE like upper(?) and ('N' = ? or LIST_OBSOLETE is null)  and LIST_EFFACE is null";
	private static final String FIND_BY_PARTIAL_CODE_STATEMENT_1 = " and upper(LIST_CODE) <>  ";
	private static final String FIND_BY_PARTIAL_CODE_STATEMENT_2 = " order by upper(LIST_CODE)";

	private static final String FIND_BY_MEMBER_STATEMENT = "SELECT DISTINCT LIST_NO, LIST_CODE from LIST, LISTSC where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null and LIST_EFFACE is null order by upper(LIST_CODE)";

	private static final String FIND_ALL_STATEMENT = "SELECT LIST_NO, LIST_CODE from LIST where ('N' = ? or LIST_OBSOLETE is null) and LIST_EFFACE is null  ";
	private static final String FIND_ALL_STATEMENT_1 = " and upper(LIST_CODE) <>  ";
	private static final String FIND_ALL_STATEMENT_2 = " order by upper(LIST_CODE)";

	private static final String ADD_MEMBER_STATEMENT = "INSERT INTO LISTSC ( LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR, UDM, DDM ) " +
			"SELECT SEQ_LISTSC_NO.NEXTVAL, MY_LIST_NO, MY_SC_MAT, ?, SYSDATE, ?, SYSDATE "+
			"FROM (SELECT LIST_NO AS MY_LIST_NO FROM LIST WHERE LIST_NO = ? AND LIST_EFFACE IS NULL AND LIST_OBSOLETE IS NULL), "+
			"(SELECT SC_MAT AS MY_SC_MAT FROM SCIENTIFIQUE WHERE sc_mat = ? AND sc_efface IS NULL AND sc_obsolete IS NULL), "+
			"(SELECT COUNT(LISTSC_NO) AS MY_ENTRIES FROM LISTSC WHERE LISTSC_LIST_NO = ? AND LISTSC_SC_MAT = ? AND LISTSC_EFFACE is null)"+
			" WHERE MY_ENTRIES = 0";

	private static final String REMOVE_MEMBER_STATEMENT = "UPDATE LISTSC SET LISTSC_EFFACE = 'Y' where LISTSC_LIST_NO = ? and LISTSC_SC_MAT = ?";
	private static final String REMOVE_ALL_MEMBERS_STATEMENT = "UPDATE LISTSC SET LISTSC_EFFACE = 'Y' where LISTSC_LIST_NO = ?";

	private static final String CHANGE_MEMBER_STATEMENT = "UPDATE LISTSC SET LISTSC_SC_MAT = ? where listsc_no in "+
			"( select listsc_no from listsc "+
			"where listsc_efface is null "+
			"and listsc_sc_mat = ? "+
			"and listsc_list_no not in "+
			"( select listsc_list_no from listsc where listsc_sc_mat = ? "+
			"and listsc_efface is null "+
			"))";

	private static final String OBSOLETE_MEMBER_STATEMENT = "UPDATE LISTSC SET LISTSC_EFFACE = 'Y' where LISTSC_SC_MAT = ?";



	private static final String FIND_GENERIC_LISTS_FOR_USER = "select list from VSMIS_USERS"+
			" where user_no = ?"+
			" and list not in (select list_code"+
			" from list"+
			" where list_efface is null and list_obsolete is null)"+
			" order by upper(list)";

	private static final String FIND_ALL_ROLES_FOR_USER = "select upper(usergroup) as role from vsmis_users_groups"+
			" where user_no = ?";


	private static final String FIND_BY_CODE_UNIQUE_STATEMENT = "SELECT LIST_NO from LIST where LIST_CODE = ? and "+
			" (upper(?) = 'Y' or LIST_OBSOLETE is null) and LIST_EFFACE is null and "+

			// for update/store statement : verify uniqueness but not between same objet(s)
			" LIST_NO <>?"; //primary key

	private static final String GET_SUFFIX_BY_PREFIX_FOR_MEMBER = "SELECT substr(LIST_CODE,length(prefix)+1) as BEAMLINE_NAME"+
			" FROM LIST, LISTSC, (select ? as prefix from DUAL)"+
			" WHERE LIST_EFFACE is null and LIST_OBSOLETE is null"+
			" and LIST_NO = LISTSC_LIST_NO and LISTSC_EFFACE is null and LISTSC_SC_MAT = ?"+
			" and upper(LIST_CODE) like upper(prefix || '%')";



	private static ListDAO instance = new ListDAO( );

	private ListDAO( ) {
		super( );
	}

	/**
	 * Gets the unique instance of this class.
	 *
	 * @return The unique instance of this class.
	 */
	public static ListDAO getInstance( ) {
		return instance;
	}


	/**
	 * Creates a new database entry in the List table from the given Java value
	 * object.
	 *
	 * @param vo
	 *            The List Java value object to be stored in the database.
	 *
	 * @return The same value object but with its object identifier set.
	 *
	 * @exception SQLException
	 *                Thrown in case of problems at the database level, e.g.
	 *                no connection.
	 * @throws VOValidateException if the value object is not valid
	 */
	public ListVO create( ListVO vo ) throws SQLException, VOValidateException {

		checkAndCompleteData(vo, true, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		Long newPk=null;
		try {
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection );
			vo.setPk(newPk);
			pst = connection.prepareStatement( CREATE_STATEMENT );		
			PstUtils.setLong( pst, 1, vo.getPk());
			PstUtils.setString(pst, 2, vo.getCode());
			PstUtils.setString(pst, 3, vo.getDescription());
			PstUtils.setLong(pst, 4, vo.getResponsiblePk());
			PstUtils.setString(pst, 5, vo.getPassword());
			PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
			PstUtils.setString(pst, 7, MISApplicationProperties.getInstance().getProperty("app.name") );
			PstUtils.setString(pst, 8, MISApplicationProperties.getInstance().getProperty("app.name") );

			if ( pst.executeUpdate() < 1 )
				throw new SQLException(  "No rows have been updated"  );
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
		return vo;
	}


	/**
	 * marks an existing database entry of table List (means that LIST_EFFACE is set to 'Y') identified by a given primary key.
	 *
	 * @param pk the primary key
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public void remove( Long pk ) throws SQLException {

		MISCheckUtils.assertParam(pk,"pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {
			pst = connection.prepareStatement( REMOVE_STATEMENT );
			PstUtils.setLong( pst, 1, pk);
			if ( pst.executeUpdate() < 1 )
				throw new SQLException( "No rows have been marked deleted" );
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}

	/**
	 * Gets the unique identifier of a List defined by primary key if it exists in the database.
	 *
	 * @param pk the primary key
	 *
	 * @return the identifier of the List or null if the list does
	 *         not exist
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public Long findByPK( Long pk ) throws SQLException {

		MISCheckUtils.assertParam(pk,"pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {
			pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );
			PstUtils.setLong( pst, 1,pk );
			ResultSet rs = pst.executeQuery();
			if ( !rs.next() )
				return null;
			else
				return RsUtils.getLong( rs, "LIST_NO" );
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}
	/**
	 * Gets the unique identifier of a List defined by its code if it exists in the database.
	 *
	 * @param code the code of the list
	 * @return the identifier of the List defined by its code or null if the
	 *         list does not exist
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public Long findByCode( String code ) throws SQLException {

		MISCheckUtils.assertParam(code,"code");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {
			pst = connection.prepareStatement( FIND_BY_CODE_STATEMENT );
			PstUtils.setString( pst, 1, code );
			ResultSet rs = pst.executeQuery();
			if ( !rs.next() )
				return null;
			else
				return RsUtils.getLong( rs, "LIST_NO" );
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}

	}

	/**
	 * Gets the unique identifier of a List defined by its incomplete code if it exists in the database.
	 *
	 * @param partialCode the beginning of the code of the list
	 * @param includeObsolete : include the obsolete list if true
	 * @param isSuperAdmin : the AL_ABS list is part of the collection if true
	 * 
	 * @return, ordered on code, the identifiers of the List defined by their incomplete code or an empty collection if there is none
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public Collection findByPartialCode( String partialCode, boolean includeObsolete, boolean isSuperAdmin ) throws SQLException {

		MISCheckUtils.assertParam(partialCode,"partialCode");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {
			String sql =FIND_BY_PARTIAL_CODE_STATEMENT;
			if(!isSuperAdmin) sql+=FIND_BY_PARTIAL_CODE_STATEMENT_1+"'AL_ABS'";
			sql+=FIND_BY_PARTIAL_CODE_STATEMENT_2;

			pst = connection.prepareStatement( sql );
			PstUtils.setString( pst, 1, partialCode+"%" );
			PstUtils.setString( pst, 2, includeObsolete?"N":"Y" );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( !rs.next() )
				return res;
			while(!rs.isAfterLast()){
				res.add(RsUtils.getLong( rs, "LIST_NO" ));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}
	/**
	 * prepare a collection of object identifier representing the lists where a given user is member.
	 * 
	 *
	 * @param scientistPk : the primary key of the user
	 * 
	 * @return, ordered on lists, the identifiers of the List where user is member or an empty collection if the user is not a member of a list.
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public Collection findByMember( Long scientistPk) throws SQLException {

		MISCheckUtils.assertParam(scientistPk,"scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_BY_MEMBER_STATEMENT );
			PstUtils.setLong( pst, 1, scientistPk );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( !rs.next() )
				return res;
			while(!rs.isAfterLast()){
				res.add(RsUtils.getLong( rs, "LIST_NO" ));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}

	}

	/**
	 * for the lists of a given member whose code starts with the given prefix,
	 * returns the part of the code following the prefix.
	 */
	public Collection<String> getSuffixByPrefixForMember(Long scientistPk, String prefix) throws SQLException{

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( GET_SUFFIX_BY_PREFIX_FOR_MEMBER );

			PstUtils.setString( pst, 1, prefix );
			PstUtils.setLong( pst, 2, scientistPk );

			ResultSet rs = pst.executeQuery();
			Collection<String> res = new ArrayList();
			if ( !rs.next() )
				return res;
			while(!rs.isAfterLast()){
				res.add(RsUtils.getString( rs, "BEAMLINE_NAME" ));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}

	}




	/**
	 * prepare a collection of object identifier representing the lists.
	 * 
	 *
	 * @param includeObsolete : obsolete list are part of the collection if true
	 * @param isSuperAdmin : the AL_ABS list is part of the collection if true
	 * 
	 * @return, ordered on lists, the identifiers of the Lists.
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public Collection findAll( boolean includeObsolete, boolean isSuperAdmin ) throws SQLException {

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );

		try {
			String sql = FIND_ALL_STATEMENT;
			if(!isSuperAdmin) sql+=FIND_ALL_STATEMENT_1+"'AL_ABS'";
			sql+=FIND_ALL_STATEMENT_2;

			pst = connection.prepareStatement( sql );
			PstUtils.setString( pst, 1, includeObsolete?"N":"Y" );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( !rs.next() )
				return res;
			while(!rs.isAfterLast()){
				res.add(RsUtils.getLong( rs, "LIST_NO" ));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}

	}
	/**
	 * loads list identified by a given primary key
	 *
	 * @param pk
	 *            the primary key
	 *
	 * @return the list identified by primary key
	 *
	 * @exception SQLException thrown in case of problems at the database level,
	 *            e.g. no connection
	 */
	public ListVO load( Long pk ) throws SQLException {

		MISCheckUtils.assertParam(pk,"pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		ListVO vo= null;
		try {
			pst = connection.prepareStatement( LOAD_STATEMENT );
			PstUtils.setLong( pst, 1, pk );
			ResultSet rs = pst.executeQuery();
			if ( !rs.next() )
				return null;
			vo = new ListVO();
			vo.setPk(RsUtils.getLong(rs,"LIST_NO"));
			vo.setCode(RsUtils.getString(rs,"LIST_CODE"));
			vo.setDescription(RsUtils.getString(rs,"LIST_LIB"));
			vo.setResponsiblePk(RsUtils.getLong(rs,"LIST_SC_MAT"));
			vo.setPassword(RsUtils.getString(rs, "LIST_PASS"));
			vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LIST_OBSOLETE")));


		} finally {
			DAOUtils.closeConnection( pst, connection );
		}

		return vo;

	}
	/**
	 * Updates in the database the attributes of a list identified by a given
	 * primary key : code, description, responsible, password and obsolete flag.
	 *
	 * @param vo the value object to be stored in the database.
	 * @param checkUniqueness : if true then the code uniqueness criterion is verified    
	 *  
	 * @exception SQLException
	 *                thrown in case of problems at the database level,
	 * @throws VOValidateException if the value object is not valid
	 */
	public void store( ListVO vo, boolean checkUniqueness ) throws SQLException, VOValidateException {

		checkAndCompleteData(vo,false,checkUniqueness);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {
			pst = connection.prepareStatement( STORE_STATEMENT );	

			PstUtils.setString(pst, 1, vo.getCode());
			PstUtils.setString(pst, 2, vo.getDescription());
			PstUtils.setLong(pst, 3, vo.getResponsiblePk());
			PstUtils.setString(pst, 4, vo.getPassword());
			PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
			PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name") );
			PstUtils.setLong( pst, 7, vo.getPk());
			int updateCount = pst.executeUpdate();
			if ( updateCount < 1 )
				throw new SQLException( "No rows have been updated" );
			if (LOG.isDebugEnabled()) LOG.debug("store: updated " + updateCount + " rows");
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}


	/**
	 * add scientist  represented by an identifier as a member of a list represented by its identifier.
	 * the informations must be checked before recording
	 *
	 * @param listPk : the object identifier of the list.
	 * @param scientistPk : the object identifier of the scientist. 
	 * @exception SQLException
	 *                thrown in case of problems at the database level,
	 */
	public void addMember(Long listPk, Long scientistPk) throws SQLException{
		MISCheckUtils.assertParam(listPk,"listPk");
		MISCheckUtils.assertParam(scientistPk,"scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {
			pst = connection.prepareStatement( ADD_MEMBER_STATEMENT );	

			PstUtils.setString(pst, 1, MISApplicationProperties.getInstance().getProperty("app.name") );
			PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name") );
			PstUtils.setLong( pst, 3, listPk );
			PstUtils.setLong( pst, 4, scientistPk );
			PstUtils.setLong( pst, 5, listPk );
			PstUtils.setLong( pst, 6, scientistPk );


			if ( pst.executeUpdate() < 1 ){
				LOG.warn("addMember: scientistPk="+scientistPk +" cannot be added to listPk=" +listPk+"! Either the member already exist or the list/member are obsolete!" );
				throw new SQLException( "No rows have been updated" );
			}
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}
	/**
	 * remove scientist represented by an identifier as a member of a list represented by its identifier.
	 * the informations must be checked before recording
	 *
	 * @param listPk : the object identifier of the list.
	 * @param scientistPk : the object identifier of the member. 
	 * @exception SQLException
	 *                thrown in case of problems at the database level,
	 */
	public void removeMember(Long listPk, Long scientistPk) throws SQLException{
		MISCheckUtils.assertParam(listPk,"listPk");
		MISCheckUtils.assertParam(scientistPk,"scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {

			pst = connection.prepareStatement(  REMOVE_MEMBER_STATEMENT );
			PstUtils.setLong(pst, 1, listPk );
			PstUtils.setLong(pst, 2, scientistPk );
			if ( pst.executeUpdate() < 1 )
				throw new SQLException( "No rows have been deleted" );

		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}

	/**
	 * remove all members of a list represented by its identifier.
	 *
	 * @param listPk : the object identifier of the list.
	 * @exception SQLException
	 *                thrown in case of problems at the database level,
	 */
	public void removeAllMembers(Long listPk) throws SQLException{
		MISCheckUtils.assertParam(listPk,"listPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {

			pst = connection.prepareStatement(  REMOVE_ALL_MEMBERS_STATEMENT );
			PstUtils.setLong(pst, 1, listPk );
			if ( pst.executeUpdate() < 1 )
				throw new SQLException( "No rows have been deleted" );

		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}

	/**
	 * change old object identifier of the scientist by the new one  that is a member of a list represented by its identifier.
	 * the informations must be checked before recording
	 *
	 * @param oldScientistPk : the old object identifier of the scientist. 
	 * @param newScientistPk : the new object identifier of the scientist. 
	 * @exception SQLException
	 *                thrown in case of problems at the database level,
	 */
	public void updateMember(Long oldScientistPk, Long newScientistPk) throws SQLException{

		MISCheckUtils.assertParam(oldScientistPk,"oldScientistPk");
		MISCheckUtils.assertParam(newScientistPk,"newScientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );
		try {

			/* 
			 * update old memberPk by newMemberPk
			 */ 
			pst = connection.prepareStatement(  CHANGE_MEMBER_STATEMENT );
			PstUtils.setLong(pst, 1, newScientistPk );
			PstUtils.setLong(pst, 2, oldScientistPk );
			PstUtils.setLong(pst, 3, newScientistPk );
			int updateCount=pst.executeUpdate();

			if (LOG.isDebugEnabled()) {
				if ( updateCount< 1 ) {
					LOG.debug("updateMember: no rows have been updated!!!");
				} else {
					LOG.debug("updateMember: updated " + updateCount + " rows");
				}
			}

			pst.close();

			/*
			 * delete old member
			 */
			pst = connection.prepareStatement(  OBSOLETE_MEMBER_STATEMENT );
			PstUtils.setLong(pst, 1, oldScientistPk );
			pst.executeUpdate(); 
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}

	}


	/**
	 * findGenericListsByMember
	 * 
	 * find the generic lists of a scientist, i.e. the user lists that are not defined in the List table.
	 * 
	 * @param scientistPk : the object identifier of the scientist. 
	 * 
	 *   
	 * @return, ordered on list name, the generic lists of the scientist.
	 * 
	 * @exception SQLException thrown in case of problems at the database level,
	 * e.g. no connection
	 */
	public Collection findGenericListsByMember(Long scientistPk) throws SQLException{
		MISCheckUtils.assertParam(scientistPk,"scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_GENERIC_LISTS_FOR_USER );
			PstUtils.setLong( pst, 1, scientistPk );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( !rs.next() )
				return res;
			while(!rs.isAfterLast()){
				res.add(RsUtils.getString( rs, "LIST" ));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}

	/**
	 * findAllRolesByMember
	 * 
	 * find all roles associated to a given scientist, in upper case.
	 * 
	 * @param scientistPk : the object identifier of the scientist. 
	 * 
	 *   
	 * @return the roles associated to scientist .
	 * 
	 * @exception SQLException thrown in case of problems at the database level,
	 * e.g. no connection
	 */
	public Collection findAllRolesByMember(Long scientistPk) throws SQLException{
		MISCheckUtils.assertParam(scientistPk,"scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(  "jdbc/SMIS-DS" );

		try {
			pst = connection.prepareStatement( FIND_ALL_ROLES_FOR_USER );
			PstUtils.setLong( pst, 1, scientistPk );
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( !rs.next() )
				return res;
			while(!rs.isAfterLast()){
				res.add(RsUtils.getString( rs, "role" ));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}

	public void checkAndCompleteData(ListVO vo, boolean create, boolean checkUniqueness) throws VOValidateException{

		//Asserts the method arguments are not null

		MISCheckUtils.assertParam(vo,"vo");
		//check form fields
		vo.checkValues(create);
		//no check if object not effective
		if(MISBooleanUtils.booleanVal(vo.getObsolete()))return;


		try{
			VOValidateException e= VOValidateException.getStdMsgException();
			//check unique consistency
			//Vérification unicité
			if(checkUniqueness){
				e.testForError(isListUnique(vo), "code", "vo.errors.notunique");
			}
			if(e.hasErrorProperties()) throw e;
		}catch(SQLException e){
			LOG.error("checkAndCompleteData: could not complete data check",e);
			throw new VOValidateException("Could not check data consistency: "+e.getMessage());
		}
	}

	/**
	 * check that the code is not in use in the database
	 * 
	 */
	private boolean isListUnique(ListVO vo) throws SQLException {
		MISCheckUtils.assertStringParam(vo.getCode(),"code");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		Long pk=(vo.getPk()==null?new Long(0):vo.getPk());
		try {
			pst = connection.prepareStatement( FIND_BY_CODE_UNIQUE_STATEMENT );				
			PstUtils.setString(pst, 1, vo.getCode());
			PstUtils.setString(pst, 2, MISBooleanUtils.toYesNo(true));
			PstUtils.setLong(pst, 3, pk);
			ResultSet rs = pst.executeQuery();
			if ( !rs.next() ){
				return true;

			}else{
				return false;	
			}
		} finally {
			DAOUtils.closeConnection( pst, connection );
		}
	}


}
