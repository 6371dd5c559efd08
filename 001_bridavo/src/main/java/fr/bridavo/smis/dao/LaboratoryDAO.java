package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.dao.utils.VOMappingHelper;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Data access object for LaboratoryVO
 * 
 */
public class LaboratoryDAO {
	
	private static final Logger LOG = Logger.getLogger(LaboratoryDAO.class);
	/**
	 * Sequence holding the primary keys.
	 */
	private static final String PK_SEQ = "SEQ_LABO_NO";
	
	/**
	 * Create statement
	 */		
	private static final String CREATE_STATEMENT =
		"INSERT INTO LABORATOIRE ("
		+ " LABO_NO, LABO_NOM, LABO_AD1, LABO_AD2, LABO_AD3, LABO_AD4, LABO_AD5,"
		+ " LABO_VILLE, LABO_PAYS_CODE, LABO_OBSOLETE, LABO_DATE_CREATE,"
		+ " LABO_TYPE, LABO_TEL, LABO_FAX, UCR, DCR, UDM, DDM,"
		+ " LAB_AD_DPT, LAB_AD_POSTCODE, LAB_AD_CITY, LAB_AD_COUNTRY, LAB_AD_STATUS,"
		+ " LAB_STATUS, LAB_INSTITUTE_NAME, LAB_AD_CEDEX, LAB_AD_L1, LAB_AD_L2, LAB_AD_L3 )"
		+ " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?,?,?,?,?,?,?"+" )";
	
	/**
	 * Remove statement
	 */		
	private static final String REMOVE_STATEMENT =
		"UPDATE LABORATOIRE SET LABO_EFFACE = 'Y' WHERE LABO_NO = ?";
	
	/**
	 * Store statement
	 */		
	private static final String STORE_STATEMENT =			
		"UPDATE LABORATOIRE SET LABO_NOM = ?, LABO_AD1 = ?, LABO_AD2 = ?, LABO_AD3 = ?, LABO_AD4 = ?,"
		+ " LABO_AD5 = ?, LABO_VILLE = ?, LABO_PAYS_CODE = ?, LABO_OBSOLETE = ?,"
		+ " LABO_DATE_CREATE = ?, LABO_TYPE = ?, LABO_TEL = ?, LABO_FAX = ?,"
		+ " UDM = ?, DDM = sysdate, LAB_AD_DPT = ?, LAB_AD_POSTCODE = ?,"
		+ " LAB_AD_CITY = ?, LAB_AD_COUNTRY = ?, LAB_AD_STATUS = ?, LAB_STATUS = ?,"
		+ " LAB_INSTITUTE_NAME = ?, LAB_AD_CEDEX = ?, LAB_AD_L1 = ?, LAB_AD_L2 = ?, LAB_AD_L3 = ? where LABO_NO = ?";
	
	/**
	 * Load statement
	 */		
	private static final String LOAD_STATEMENT =

		"SELECT LABO_NO, LABO_NOM, LABO_AD1, LABO_AD2, LABO_AD3, LABO_AD4, LABO_AD5, LABO_VILLE, LABO_PAYS_CODE," 
		+ " LABO_OBSOLETE, LABO_DATE_CREATE, LABO_TYPE, LABO_TEL, LABO_FAX, LAB_AD_DPT, LAB_AD_POSTCODE "
		+ ", LAB_AD_CITY, LAB_AD_COUNTRY, LAB_AD_STATUS, LAB_STATUS, LAB_INSTITUTE_NAME "
		+ ", LAB_AD_CEDEX , LAB_AD_L1  , LAB_AD_L2  , LAB_AD_L3  "
		+ "from LABORATOIRE where LABO_NO = ? and LABO_EFFACE is null";

	/**
	 * Find by PK statement
	 */
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT LABO_NO from LABORATOIRE where LABO_NO = ? and LABO_EFFACE is null";		
		
	/**
	 * Find by generic group statement
	 */
	private static final String FIND_BY_GENERIC_GROUP_STATEMENT =
		"SELECT LABO_NO from LABORATOIRE, GRGENLAB where "
		+ "GRGENLAB_GRGEN_NO = ? and GRGENLAB_EFFACE is null "
		+ "and GRGENLAB_LABO_NO = LABO_NO and LABO_EFFACE is null and LABO_OBSOLETE is null";
		
	/**
	 * Find by name pattern statement
	 */
	private static final String FIND_BY_NAME_PATTERN_STATEMENT =
		"SELECT LABO_NO from LABORATOIRE where "
		+ "upper(LAB_INSTITUTE_NAME) like upper( ? ) and LABO_EFFACE is null and "
		+ "LABO_OBSOLETE is null";
	
	/**
	 * Find all labos statement
	 */
	private static final String FIND_ALL_STATEMENT =
		"SELECT LABO_NO from LABORATOIRE where LABO_EFFACE is null and "
		+ "(upper(?) = 'ALL' or LABO_OBSOLETE is null)";
	
	/**
	 * Find by country code and city statement
	 */
	private static final String FIND_BY_COUNTRY_CODE_AND_CITY =
		"SELECT LABO_NO from LABORATOIRE, "
		+ "( SELECT UPPER(?) AS country FROM dual ) "
		+ "where ( UPPER(LABO_PAYS_CODE) = country OR "
		+ "( country = 'F' AND UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ) ) and "
		+ "upper(LAB_AD_CITY) = upper( ? ) and LABO_EFFACE is null and LABO_OBSOLETE is null order by LAB_INSTITUTE_NAME";
	
	/**
	 *  find all cities for country statement
	 */
	private static final String FIND_CITIES_FOR_COUNTRY_STATEMENT =
		"SELECT DISTINCT LAB_AD_CITY FROM LABORATOIRE, "
		+ "(SELECT UPPER(?) AS country FROM dual) "
		+ "where ( UPPER(LABO_PAYS_CODE) = country OR "
		+ "( country = 'F' AND UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ) ) "
		+ "and LABO_EFFACE is null and LABO_OBSOLETE is null order by LAB_AD_CITY";
	
	/**
	 *  find all cities for country code from all labos (even the non-validated)
	 *  statement
	 */
	private static final String FIND_CITIES_FOR_COUNTRY_STATEMENT_FROM_ALL_LABS =
		"SELECT DISTINCT LAB_AD_CITY as CITY FROM LABORATOIRE, "
		+ "(SELECT UPPER(?) AS country FROM dual) "
		+ "where ( UPPER(LABO_PAYS_CODE) = country OR "
		+ "( country = 'F' AND UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ) ) "
		+ "and LABO_EFFACE is null and LABO_OBSOLETE is null  order by CITY";
		
	/** 
	 *  find all labo to be validated statement
	 */
	private static final String FIND_TO_BE_VALIDATED_STATEMENT = 
		"SELECT LABO_NO from LABORATOIRE where LABO_EFFACE is null  and "
		+ " LABO_OBSOLETE is null  and LAB_STATUS = 'N'  "
		+ " ORDER BY LABO_NO ";

	/** 
	 *  find all labo validated by country code and city statement
	 */
	private static final String FIND_VALIDATED_BY_COUNTRY_CITY =
		"SELECT LABO_NO from LABORATOIRE, "
		+ "( SELECT UPPER(?) AS country FROM dual ) "
		+ "where ( UPPER(LAB_AD_COUNTRY) = country OR "
		+ "( country = 'F' AND UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ))  "
		+ "and ( upper(LAB_AD_CITY) = upper( ? ))  "
		+ "and LABO_EFFACE is null  and LABO_OBSOLETE is null "
		+ "  and ( LAB_STATUS = 'V' or  LAB_STATUS is null) order by LAB_INSTITUTE_NAME";
	
	private static final String FIND_VALIDATED_BY_COUNTRY_CITY_AND_SCIENTISTS =
		"SELECT * from LABORATOIRE, "
		+ "( SELECT UPPER(?) AS country FROM dual ) , "
		+ "  ( select * from scientifique  where sc_efface is null ) "
		+ " scientifique "
		+ " where ( UPPER(LAB_AD_COUNTRY) = country or  "
		+ " UPPER(LABO_PAYS_CODE) = country  OR ( country = 'F' AND "
		+ "UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ))  "
		+ "and (  upper(LAB_AD_CITY) = upper( ? ))  "
		+ "and LABO_EFFACE is null  and LABO_OBSOLETE is null  "
		+ " and ( LAB_STATUS = 'V' or  LAB_STATUS is null) and sc_emp_no(+) = labo_no "
		+ " order by LABO_NO,sc_nom,sc_mat";
	
	/** 
	 *  count all labo validated by country code and city statement 
	 */
	private static final String COUNT_VALIDATED_BY_COUNTRY_CITY =
		"SELECT count(*) from LABORATOIRE, "
		+ "( SELECT UPPER(?) AS country FROM dual ) "
		+ "where ( UPPER(LAB_AD_COUNTRY) = country or  "
		+ "UPPER(LABO_PAYS_CODE) = country  OR ( country = 'F' AND "
		+ "UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ))  "
		+ "and ( upper(LAB_AD_CITY) = upper( ? ))  and LABO_EFFACE is null "
		+ " and LABO_OBSOLETE is null  and "
		+ "( LAB_STATUS = 'V' or  LAB_STATUS is null)";
	
	/**
	 *  find all cities statement 
	 */
	private static final String FIND_ALL_CITIES_STATEMENT =
		"SELECT DISTINCT trim(LAB_AD_CITY) as CITY "+
		"  FROM LABORATOIRE where LABO_EFFACE is null  and "+
		"LABO_OBSOLETE is null  and LAB_STATUS is null  and "+
		"trim(LAB_AD_CITY)  is not null  and LABO_PAYS_CODE is not null "+
		"  ORDER BY 1";
	
	/**
	 *  find labo by complex parameter
	 */
	private static final String FIND_COMPLEX_BY_NAME =  	
			"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null and  LABO_OBSOLETE is null "
				+ "  AND (replace(upper(replace(LAB_INSTITUTE_NAME,CHR(39),'')),'.','') ) LIKE  "
				+ "replace(UPPER('%?%'),'.' ,'')";
	
	private static final String FIND_COMPLEX_BY_LABO_STATUS_NULL =
		"  and LAB_STATUS is null ";
	
	private static final String FIND_COMPLEX_BY_OLD_ADDRESS =  	
			"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null "
				+ "  and LAB_AD_STATUS <> 'T' and  ( UPPER(replace(LABO_AD1,CHR(39),'') ) LIKE UPPER('%?%') or  UPPER(replace(LABO_AD2,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LABO_AD3,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LABO_AD4,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LABO_AD5,CHR(39),'')) LIKE UPPER('%?%') )";
	
	private static final String FIND_COMPLEX_BY_NEW_ADDRESS =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null "
	  	+ "  and LAB_AD_STATUS = 'T' and  (  UPPER(replace(LAB_AD_DPT,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LAB_AD_L1,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LAB_AD_L2,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LAB_AD_L3,CHR(39),'')) LIKE UPPER('%?%') or  UPPER(replace(LAB_AD_CITY,CHR(39),'')) LIKE UPPER('%?%')  or  UPPER(LAB_AD_POSTCODE) LIKE UPPER('%?%'))";
	
	private static final String FIND_COMPLEX_BY_COUNTRY =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null "
			+ "  AND(  UPPER(LABO_PAYS_CODE) = UPPER(?)   OR  ( ?  = 'F' AND UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ) )";
	
	private static final String FIND_COMPLEX_BY_CITY =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null "
			+ "  AND UPPER(LAB_AD_CITY) = UPPER(?)";
	
	private static final String FIND_COMPLEX_BY_STATUS =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null "
			+ "  AND LAB_AD_STATUS = ?";
	
	private static final String FIND_COMPLEX_BY_STATUS_NP =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null " +
		" AND (LAB_AD_STATUS is null or LAB_AD_STATUS LIKE 'P') ";
		
	private static final String FIND_COMPLEX_BY_STATUS_NULL =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  and  LABO_OBSOLETE is null " +
		" AND LAB_AD_STATUS is null";
	
	private static final String FIND_ALL_TRANSFERED_STATEMENT =
		"SELECT LABO_NO from LABORATOIRE where LABO_EFFACE is null  and "+
		" (upper(?) = 'ALL' or LABO_OBSOLETE is null) and ( LAB_AD_STATUS = 'T' or LAB_AD_STATUS = 'M') "+
		"   ORDER BY LABO_NO ";
	
	private static final String FIND_LABO_BY_NAME =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  "+
		"  and (LAB_STATUS = 'V' or LAB_STATUS = 'N' or LAB_AD_STATUS = 'T' )  "+
		"and  replace(upper(replace(LAB_INSTITUTE_NAME,CHR(39),' ') ),'.','') LIKE  "+
		"replace(UPPER('%?%'),'.' ,'' )";
				
	private static final String FIND_LABO_BY_NEW_ADDRESS =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null   "+
		"and (LAB_STATUS = 'V' or LAB_STATUS = 'N' or LAB_AD_STATUS = 'T' ) "+
		"and ( UPPER(replace(LAB_AD_L1,CHR(39),'') ) LIKE UPPER('%?%') "+
		"or  UPPER(replace(LAB_AD_L2,CHR(39),'') ) LIKE UPPER('%?%') "+
		"or  UPPER(replace(LAB_AD_L3,CHR(39),'') ) LIKE UPPER('%?%')  "+
		"or  UPPER(LAB_AD_CEDEX) LIKE UPPER('%?%') "+
		"or  UPPER(replace(lab_ad_city,CHR(39),'') ) LIKE UPPER('%?%') "+
		"or  UPPER(replace(LAB_AD_DPT,CHR(39),'') ) LIKE UPPER('%?%') "+
		"or  UPPER(LAB_AD_POSTCODE) LIKE UPPER('%?%'))";
		
	private static final String FIND_LABO_BY_COUNTRY =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  " +
		" and (LAB_STATUS = 'V' or LAB_STATUS = 'N' or LAB_AD_STATUS = 'T' ) " +
		"AND(  UPPER(LABO_PAYS_CODE) = UPPER(?)   " +
		"OR  ( ?  = 'F' AND UPPER(LABO_PAYS_CODE) IN ('F','ESRF','EMBL','ILL') ) )";
			
	private static final String FIND_LABO_BY_CITY =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  "+
		"and (LAB_STATUS = 'V' or LAB_STATUS = 'N' or LAB_AD_STATUS = 'T' ) " +
		"AND TRIM(UPPER(replace(lab_ad_city,CHR(39),'')))  =  UPPER(?)";
	
	private static final String FIND_LABO_BY_DEPARTMENT  =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null "
		+" and (LAB_STATUS = 'V' or LAB_STATUS = 'N' or LAB_AD_STATUS = 'T' ) " +
		"AND UPPER (replace(LAB_AD_DPT,CHR(39),'')) LIKE UPPER(?)   " ;
			
	private static final String FIND_LABO_BY_STATUS  =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  " +
		" AND LAB_STATUS = ?";
	private static final String FIND_LABO_BY_STATUS_V  =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  "+
		" and (LAB_STATUS = 'V' or LAB_AD_STATUS = 'T' )";
	private static final String FIND_NON_OBSOLETE =
		"SELECT LABO_NO from LABORATOIRE  where LABO_EFFACE is null  "
		+" and  LABO_OBSOLETE is null";
	private static final String INTERSECT_STATEMENT = " INTERSECT ";
	private static final String UNION_STATEMENT = " UNION ";
	private static final String ORDER_BY_NO_STATEMENT = " order by  LABO_NO ";

	private static LaboratoryDAO instance = new LaboratoryDAO();

	/**
	 * Returns the instance of this DAO.
	 */
	public static LaboratoryDAO getInstance() {
		return instance;
	}

	/**
	 * Private constructor.
	 */
	private LaboratoryDAO() {
	}
	
	/**
	 * Creates the specified LaboratoryVO in the database and assigns
	 * a primary key.
	 * 
	 * @param vo the LaboratoryVO.
	 */
	public LaboratoryVO create(final LaboratoryVO vo)
		throws SQLException, VOValidateException {		
		
		MISCheckUtils.assertParam(vo, "vo");
		
		checkAndCompleteData(vo, true);
		
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		Long newPk = null;
		try {						
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			
			vo.setPk(newPk);			
			pst = connection.prepareStatement(CREATE_STATEMENT);
			
			PstUtils.setLong(pst, 1, vo.getPk());
			PstUtils.setString(pst, 2, vo.getName());
			
			// laboratory address lines
			PstUtils.setString(pst, 3, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 0));
			PstUtils.setString(pst, 4, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 1));
			PstUtils.setString(pst, 5, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 2));
			PstUtils.setString(pst, 6, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 3));
			PstUtils.setString(pst, 7, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 4));
			
			PstUtils.setString(pst, 8, vo.getCity());
			PstUtils.setString(pst, 9, vo.getCountryCode());
			PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
			PstUtils.setTimestamp(pst, 11, MISDateUtils.removeTimeFromDate(vo.getCreationDate()));
			PstUtils.setString(pst, 12, vo.getType());
			PstUtils.setString(pst, 13, vo.getTel());
			PstUtils.setString(pst, 14, vo.getFax());
			
			//UCR = application name
			PstUtils.setString(pst, 15, MISApplicationProperties.getInstance().getProperty("app.name"));           
			
			// UDM = application name
			PstUtils.setString(pst, 16, MISApplicationProperties.getInstance().getProperty("app.name"));
			
			// new database model addresses
			PstUtils.setString(pst, 17, vo.getAddressDepartment());
			PstUtils.setString(pst, 18, vo.getAddressPostCode());
			PstUtils.setString(pst, 19, vo.getAddressTown());
			PstUtils.setString(pst, 20, vo.getAddressCountry());
			PstUtils.setString(pst, 21, vo.getAddressStatus());
			PstUtils.setString(pst, 22, vo.getLaboStatus());
			PstUtils.setString(pst, 23, vo.getLabInstName());
			PstUtils.setString(pst, 24, vo.getAddressCedex());
			PstUtils.setString(pst, 25, vo.getAddressLine1());
			PstUtils.setString(pst, 26, vo.getAddressLine2());
			PstUtils.setString(pst, 27, vo.getAddressLine3());
			
			final int updateCount = pst.executeUpdate();
			
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");				
			}
		} 
		finally {			
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}


	/**
	 * Removes the laboratory with the specified pk.
	 * 
	 * @param pk
	 */
	public void remove(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			
			final int updateCount = pst.executeUpdate();
			
			if (updateCount < 1) {
				throw new SQLException("No rows have been marked deleted");				
			}
		}
		finally {			
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	/**
	 * Tries to locate an existing laboratory by the primary key.
	 * 
	 * @param pk the primary key
	 * @return the pk when the laboratory has been found, 
	 * null otherwise.
	 */
	public Long findByPK(final Long pk) throws SQLException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);			
			PstUtils.setLong(pst, 1, pk);
			
			final java.sql.ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null;
			}
			else {
				return RsUtils.getLong(rs, "LABO_NO");
			}
		}
		 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Finds all laboratories that belong to a generic group.
	 * 
	 * @param groupPk the primary key of a generic group.
	 * @return a list of primary keys of the laboratories. If
	 * none are found, an empty list is returned.
	 */
	public Collection findByGenericGroup(final Long groupPk) throws SQLException {
				
		MISCheckUtils.assertParam(groupPk, "groupPk");
		
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_BY_GENERIC_GROUP_STATEMENT);			
			PstUtils.setLong(pst, 1, groupPk);
			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
				return res;
			}
			else {				
				while (!rs.isAfterLast()) {
					
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/**
	 * Finds all laboratories whose names match the specified pattern. 
	 * 
	 * @param namePattern the name pattern
	 * @return a list with primary keys. If no record is found the list
	 * is empty, i.e. it does NOT contain "null" values.
	 */
	public Collection findByNamePattern(final String namePattern) throws SQLException {


		MISCheckUtils.assertParam(namePattern, "namePattern");  
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_BY_NAME_PATTERN_STATEMENT);			
			PstUtils.setString(pst, 1, namePattern);
			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
				return res;
			}
			else {				
				while (!rs.isAfterLast()) {
					
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/**
	 * Returns the primary keys of all laboratories
	 * 
	 * @param includeObsoletes indicates wheter to also include laboratories
	 * that are marked have the obsolete flag set or not.
	 * @return a list with primary keys. 
	 */
	public Collection findAll(final boolean includeObsoletes) throws SQLException {
		
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);			
			PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
				return res;
			}
			else {				
				while (!rs.isAfterLast()) {
					
					res.add(RsUtils.getLong(rs, "LABO_NO"));					
					rs.next();
				}				
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/**
	 * Find laboratories by country code and city
	 * 
	 * @param countryCode the country code (like "F") 
	 * @param city the city
	 * @return a list with primary keys of laboratories. If no laboratory is
	 * found the list is empty (hence, the list will not contain null values).
	 */
	public Collection findByCountryCodeAndCity(final String countryCode, final String city) throws SQLException {
				
		MISCheckUtils.assertParam(countryCode, "countryCode");
		MISCheckUtils.assertParam(city, "city");
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_BY_COUNTRY_CODE_AND_CITY);			
			
			PstUtils.setString(pst, 1, countryCode);
			PstUtils.setString(pst, 2, city);
			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
				return res;
			}
			else {				
				while (!rs.isAfterLast()) {
					
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Loads the laboratory with the specified primary key.
	 * 
	 * @param pk the primary key
	 * @return the LaboratoryVO
	 */
	public LaboratoryVO load(final Long pk) throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		LaboratoryVO vo = null;
		try {
			
			pst = connection.prepareStatement(LOAD_STATEMENT);			
			PstUtils.setLong(pst, 1, pk);			
			final java.sql.ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null;
			}
			
			vo = buildLaboratory(rs);
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
		return vo;		
	}
	
	
	/**
	 * Stores changes made to the specified LaboratoryVO.
	 *
	 * @param vo the vo to be stored.
	 * @throws SQLException in case no row has been updated.
	 */
	public void store(final LaboratoryVO vo) throws SQLException, VOValidateException {
		
		MISCheckUtils.assertParam(vo, "vo");
		checkAndCompleteData(vo, false);
		
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");

		try {
			
			pst = connection.prepareStatement(STORE_STATEMENT);
			
			PstUtils.setString(pst, 1, vo.getName());
			
			// laboratory addresses line
			PstUtils.setString(pst, 2, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 0));
			PstUtils.setString(pst, 3, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 1));
			PstUtils.setString(pst, 4, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 2));
			PstUtils.setString(pst, 5, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 3));
			PstUtils.setString(pst, 6, MISStringUtils.getArrayElementOrNull(vo.getAddress(), 4));
			
			PstUtils.setString(pst, 7, vo.getCity());
			PstUtils.setString(pst, 8, vo.getCountryCode());
			PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
			PstUtils.setTimestamp(pst, 10, MISDateUtils.removeTimeFromDate(vo.getCreationDate()));
			PstUtils.setString(pst, 11, vo.getType());
			PstUtils.setString(pst, 12, vo.getTel());
			PstUtils.setString(pst, 13, vo.getFax());
			
			 
			//UDM = application name
			PstUtils.setString(pst, 14, MISApplicationProperties.getInstance().getProperty("app.name"));
			
			// DDM is set to sysdate by the statement
			
			// new database model addresses
			PstUtils.setString(pst, 15, vo.getAddressDepartment());
			PstUtils.setString(pst, 16, vo.getAddressPostCode());
			PstUtils.setString(pst, 17, vo.getAddressTown());
			PstUtils.setString(pst, 18, vo.getAddressCountry());
			PstUtils.setString(pst, 19, vo.getAddressStatus());
			PstUtils.setString(pst, 20, vo.getLaboStatus());
			PstUtils.setString(pst, 21, vo.getLabInstName());
			PstUtils.setString(pst, 22, vo.getAddressCedex());
			PstUtils.setString(pst, 23, vo.getAddressLine1());
			PstUtils.setString(pst, 24, vo.getAddressLine2());
			PstUtils.setString(pst, 25, vo.getAddressLine3());
			
			
			PstUtils.setLong(pst, 26, vo.getPk());
			
			final int updateCount = pst.executeUpdate();
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");				
			}
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("store: updated " + updateCount + " rows");
			}
		}
		finally {		
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Finds all cities for specified country code. 
	 * 
	 * @param countryCode the code of the country
	 * @return a list with city names. If no city is found for the
	 * specified country code, the list will be empty, 
	 * i.e. the list will never contain null values. 
	 */
	public Collection getCitiesForCountryCode(final String countryCode) throws SQLException {
		
		MISCheckUtils.assertParam(countryCode, "countryCode");
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {
			
			pst = connection.prepareStatement(FIND_CITIES_FOR_COUNTRY_STATEMENT);			
			PstUtils.setString(pst, 1, countryCode);			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			while (rs.next()) {
			
				if (rs.isAfterLast()) {
					break;
				}
				res.add(RsUtils.getString(rs, "LAB_AD_CITY"));				
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Finds all cities for specified country code from all labos V, N. 
	 * 
	 * @param countryCode the code of the country
	 * @return a list with city names. If no city is found for the
	 * specified country code, the list will be empty, 
	 * i.e. the list will never contain null values. 
	 */
	public Collection getCitiesForCountryCodeFromLabs(final String countryCode) throws SQLException {

		MISCheckUtils.assertParam(countryCode, "countryCode");
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {
			
			pst = connection.prepareStatement(FIND_CITIES_FOR_COUNTRY_STATEMENT_FROM_ALL_LABS);			
			PstUtils.setString(pst, 1, countryCode);
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			while (rs.next()) {
			
				if (rs.isAfterLast()) {
					break;
				}
				res.add(RsUtils.getString(rs, "CITY"));				
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	
	/**
	 * Returns the primary keys of all laboratories having the flag  AD_STATUS = 'T' or 'M'
	 * i.e. the addresses have been tranfered in the new database model
	 * 
	 * @param includeObsoletes indicates wheter to also include laboratories
	 * that are marked have the obsolete flag set or not.
	 * @return a list with primary keys. 
	 */
	public Collection findAllWithAddressTransfered(final boolean includeObsoletes) throws SQLException {
		
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_ALL_TRANSFERED_STATEMENT);			
			PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
				return res;
			}
			else {				
				while (!rs.isAfterLast()) {
					
					res.add(RsUtils.getLong(rs, "LABO_NO"));					
					rs.next();
				}				
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/** 
	 *  find all labo to be validated in new laboratories 
	 *  ( ie flag LAB_STATUS = 'N' )
	 */
	public Collection findLaboratoriesToBeValidated() throws SQLException {
		
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_TO_BE_VALIDATED_STATEMENT);			
		
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
				return res;
			}
			else {				
				while (!rs.isAfterLast()) {
					
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/** 
	 *  find all labo in valid laboratories ( ie flag LAB_STATUS = 'V' or null )
	 *  by country code and city 
	 */
	public Collection findValidLaboratoriesByCountryCodeAndCity(final String countryCode, final String city) throws SQLException {
		
		MISCheckUtils.assertParam(countryCode, "countryCode");
		MISCheckUtils.assertParam(city, "city");
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		
		try {				
			pst = connection.prepareStatement(FIND_VALIDATED_BY_COUNTRY_CITY);			
			
			PstUtils.setString(pst, 1, countryCode);
			PstUtils.setString(pst, 2, city);
			
			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			while (rs.next()) {
			
				if (rs.isAfterLast()) {
					break;
				}				
				res.add(RsUtils.getLong(rs, "LABO_NO"));				
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
	}
	
	/** 
	 *  find all labo in valid laboratories ( ie flag LAB_STATUS = 'V' or null )
	 *  by country code and city, together with their scientists
	 */
	public LaboratoryVO[] findValidLaboratoriesByCountryCodeAndCityWithScientists(final String countryCode, final String city) throws SQLException {
		
		MISCheckUtils.assertParam(countryCode, "countryCode");
		MISCheckUtils.assertParam(city, "city");
		PreparedStatement pst = null;
		
		final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
		LaboratoryVO[] vos = null;
		
		try {				
			pst = connection.prepareStatement(COUNT_VALIDATED_BY_COUNTRY_CITY);			
			
			PstUtils.setString(pst, 1, countryCode);
			PstUtils.setString(pst, 2, city);
		
			java.sql.ResultSet rs = pst.executeQuery();
		
			if (!rs.next())
					return null;
				int size = RsUtils.getInt(rs, 1);
				if (size == 0) 
					return null;

				vos = new LaboratoryVO[size];
				
				rs = null;
				pst.close();
			
				pst = connection.prepareStatement(FIND_VALIDATED_BY_COUNTRY_CITY_AND_SCIENTISTS);
				PstUtils.setString(pst, 1, countryCode);
				PstUtils.setString(pst, 2, city);
				rs = pst.executeQuery();
				Long saveLaboPk = new Long(0);
				boolean isFirst = true;
				int index = 0;
				LaboratoryVO laboratoryVO = null;
				List<ScientistVO> scientistVOs = new ArrayList<ScientistVO>();
				List<ScientistVO> activeScientistVOs = new ArrayList<ScientistVO>();
				while (rs.next()) {
					if (rs.isAfterLast()) {
						break;
					} 
					Long newPk = RsUtils.getLong(rs, "LABO_NO");
					if ( (newPk.compareTo(saveLaboPk) != 0) || (isFirst) ) {
						if (!isFirst) {
							vos[index] = prepareVo(laboratoryVO, scientistVOs, activeScientistVOs);
							index++;
						}
						laboratoryVO =  buildLaboratory(rs);
						scientistVOs = new ArrayList<ScientistVO>();
						activeScientistVOs = new ArrayList<ScientistVO>();
						saveLaboPk = RsUtils.getLong(rs, "LABO_NO"); 
						isFirst = false;
					}
					// check if scientist info available
					if ( RsUtils.getLong(rs, "SC_MAT") != null ) {
						ScientistVO scientistVO = VOMappingHelper.buildScientist(rs);
						if ( Boolean.FALSE.equals(scientistVO.getObsolete()) )
							activeScientistVOs.add(scientistVO); 
						scientistVOs.add(scientistVO);
					}
					
				}
			vos[index] = prepareVo(laboratoryVO, scientistVOs, activeScientistVOs);
			return vos;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
	}
	
	/**
	 * Attaches the scientists and the active scientists to the laboratory.
	 * 
	 * @param laboratoryVO the laboratory
	 * @param scientistVOs all scientists of the laboratory
	 * @param activeScientistVOs the non-obsolete scientists of the laboratory
	 */
	private LaboratoryVO prepareVo(LaboratoryVO laboratoryVO, List<ScientistVO> scientistVOs, List<ScientistVO> activeScientistVOs) {
		if ((scientistVOs != null) && (scientistVOs.size() > 0)) {
			ScientistVO[] scVos = new ScientistVO[scientistVOs.size()];
			Iterator<ScientistVO> iter = scientistVOs.iterator();
			int i=0;
			while (iter.hasNext()) {
				scVos[i++] = iter.next();
			}
			laboratoryVO.setScientistVOs(scVos);
		}
		if ((activeScientistVOs != null) && (activeScientistVOs.size() > 0)) {
			ScientistVO[] actVos = new ScientistVO[activeScientistVOs.size()];
			Iterator<ScientistVO> iter2 = activeScientistVOs.iterator();
			int j=0;
			while (iter2.hasNext()) {
				actVos[j++] = iter2.next();
			}
			laboratoryVO.setActiveScientistVOs(actVos);
		}
		return laboratoryVO;
	}
	

	/**
	 * find labo by complex parameter
	 * 
	 * @param name the code of name
	 * @param address the code of Address
	 * @param countryCode the code of country
	 * @param city the code of city
	 * @param addressStatus the code of address status
	 * @param laboStatus the code of labo status
	 * @return a list with laboratory primary keys. If none are found,
	 * the list will be empty (i.e. the list does NOT contain null elements). 
	 */
	public Collection findByComplexParams
		(final String name, final String address, final String countryCode, final String city, final String addressStatus, final String laboStatus ) throws SQLException {
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			final String sql = prepareComplexParamFinderStatement(name, address, countryCode, city, addressStatus, laboStatus);
			
			if (sql == null || sql.length() == 0) {
				throw new SQLException("Query is empty since no conditions have been defined!");
			}
			pst = connection.prepareStatement(sql);

			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
					return res;
			} else {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	} 
	
	
	/**
	 *  find all Labs cities statement 
	 */
	public Collection getAllCities()
	throws SQLException {

	 PreparedStatement pst = null;
	 
	 final Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS");
	 
	 try { 
	 	pst = connection.prepareStatement(FIND_ALL_CITIES_STATEMENT);
	 		 	
	 	final java.sql.ResultSet rs = pst.executeQuery();
	 	final List res = new ArrayList();
	 	
	 	while (rs.next()) {
	 		
			if (rs.isAfterLast()) {
				break;
			}
			res.add(RsUtils.getString(rs, "CITY"));			
	 	}
	 	return res;
	 	
	 }
	 finally {
	 	DAOUtils.closeConnection(pst, connection);
	 }
} 
	
	/**
	 * Builds the query used by findByComplexParams.
	 * 
	 * @param name names separated by ';'
	 * @param address addresses separated by ';'
	 * @param countryCode the country code
	 * @param city the city
	 * @param addressStatus the address status, "-1" for any
	 * @param laboStatus the labo status
	 */
	private String prepareComplexParamFinderStatement(final String name, final String address, final String countryCode, final String city, final String addressStatus, final String laboStatus) {
		
		final StringBuffer sql = new StringBuffer();
		String[] addresses = null;
		String addr = null;
		String[] names = null;
		
		
		if (!MISStringUtils.isEmpty(name)) {
			names = MISStringUtils.getTokens(name.replace("'",""), ";");
			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_NAME, new String[] { names[0] }, false));
			
			if (laboStatus == null)
				sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			
			for (int i = 1; i < names.length; i++) {
				sql.append(UNION_STATEMENT);
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_NAME, new String[] { names[i] }, false));
				
				if (laboStatus == null)
					sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			}
			
		}
		
		if (!MISStringUtils.isEmpty(address)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
			
			addresses = MISStringUtils.getTokens(address, ";");
			
			// looking in old fields
			addr = addresses[0].replace("'", "");

			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_OLD_ADDRESS,
					new String[] { addr, addr, addr, addr, addr }, false));
			
			if (laboStatus == null)
				sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			
			for (int i = 1; i < addresses.length; i++) {
				sql.append(UNION_STATEMENT);
				addr = addresses[i].replace("'", "");
			
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_OLD_ADDRESS,
						new String[] { addr, addr, addr, addr, addr}, false));
				
				if (laboStatus == null)
					sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			}
			
			// looking in new fields
			sql.append(UNION_STATEMENT);
			addr = addresses[0].replace("'", "");

			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_NEW_ADDRESS,
					new String[] { addr, addr, addr, addr, addr, addr }, false));

			if (laboStatus == null)
				sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);

			for (int i = 1; i < addresses.length; i++) {
				sql.append(UNION_STATEMENT);
				addr = addresses[i].replace("'", "");
				
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_NEW_ADDRESS,
						new String[] { addr, addr, addr, addr, addr, addr }, false));
				
				if (laboStatus == null)
					sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			}
		}
		
		if (!MISStringUtils.isEmpty(countryCode)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
				
			final String country = stripQuotes(countryCode);
			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_COUNTRY, new String[] {country, country}));
			
			if (laboStatus == null)
				sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
		}
		
		if (!MISStringUtils.isEmpty(city)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
				
			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CITY, new String[] { stripQuotes(city) }));
			
			if (laboStatus == null)
				sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			
		}
		
		if (!addressStatus.equals("-1")) {
			
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
			
			if (addressStatus.equals("N")) {
				sql.append(FIND_COMPLEX_BY_STATUS_NULL);
				
				if (laboStatus == null)
					sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			} else if (addressStatus.equals("NP")) {
				sql.append(FIND_COMPLEX_BY_STATUS_NP);
				
				if (laboStatus == null)
					sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			} else {
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_STATUS, new String[] { stripQuotes(addressStatus) }));
				
				if (laboStatus == null)
					sql.append(FIND_COMPLEX_BY_LABO_STATUS_NULL);
			}
				
		}
		sql.append(ORDER_BY_NO_STATEMENT);
		
		final String sqlString = sql.toString();
		return sqlString;
	}
	
	/**
	 * find labo by complex parameter
	 * 
	 * @param name the code of name
	 * @param address the code of Address
	 * @param countryCode the code of country
	 * @param city the code of city
	 * @param laboStatus the code of labo status
	 * @param dpt the code of the department
	 * @param withObsolete whether or not to include obsoletes to the result
	 * @return a list with laboratory primary keys. If none are found,
	 * the list will be empty (i.e. the list does NOT contain null elements). 
	 */
	public Collection findLaboratoriesByComplexParams
		(final String name, final String address, final String countryCode, final String city, final String laboStatus, final String dpt, final boolean withObsolete ) throws SQLException {
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			final String sql = prepareComplexParamFinderStatement(name, address, countryCode, city, laboStatus, dpt, withObsolete);
			
			if (sql == null || sql.length() == 0) {
				throw new SQLException("Query is empty since no conditions have been defined!");
			}
			pst = connection.prepareStatement(sql);

			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
					return res;
			} else {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	} 
	
	/**
	 * find labo by keywords (searched in name, address and department), country, city and laboStatus.
	 * 
	 * @param name keywords separated by ';'
	 * @param country the code of country
	 * @param city the code of city
	 * @param status the code of labo status
	 * @return a list with laboratory primary keys. If none are found,
	 * the list will be empty (i.e. the list does NOT contain null elements). 
	 */
	public Collection findLaboratoriesByKeywords
		(final String name, final String country, final String city, final String status) throws SQLException {
		
		PreparedStatement pst = null;
		final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			
			final String sql = prepareKeywordsFinderStatement(name, country, city, status, false);
			
			if (sql == null || sql.length() == 0) {
				throw new SQLException("Query is empty since no conditions have been defined!");
			}
			pst = connection.prepareStatement(sql);

			final java.sql.ResultSet rs = pst.executeQuery();
			final List res = new ArrayList();
			
			if (!rs.next()) {
					return res;
			} else {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "LABO_NO"));
					rs.next();
				}
				return res;
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	} 
	
	
	/**
	 * Builds the query used by findLaboratoriesByComplexParams.
	 * 
	 * @param name names separated by ';'
	 * @param address addresses separated by ';'
	 * @param countryCode the country code
	 * @param city the city
	 * @param laboStatus the labo status, "-1" for any
	 * @param dpt the department
	 * @param withObsolete whether or not to include obsoletes
	 */
	private String prepareComplexParamFinderStatement(final String name, final String address, final String countryCode, final String city, final String laboStatus, final String dpt, final boolean withObsolete) {
		
		final StringBuffer sql = new StringBuffer();
		String addr = null;
		String[] names = null;
		
		
		if (!MISStringUtils.isEmpty(name)) {
			names = MISStringUtils.getTokens(name.replace("'",""), ";");
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NAME, new String[] { names[0], names[0] }, false));
			
			for (int i = 1; i < names.length; i++) {
				sql.append(UNION_STATEMENT);
				sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NAME, new String[] { names[i], names[i] }, false));
			}
			
		}
		
		if (!MISStringUtils.isEmpty(address)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
			
			final String[]addresses = MISStringUtils.getTokens(address, ";");
			
			// looking in new fields
			addr = addresses[0].replace("'", "");

			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NEW_ADDRESS,
					new String[] { addr, addr, addr, addr, addr, addr, addr }, false));
			
			for (int i = 1; i < addresses.length; i++) {
				sql.append(UNION_STATEMENT);
				addr = addresses[i].replace("'", "");
			
				sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NEW_ADDRESS,
						new String[] { addr, addr, addr, addr, addr, addr, addr }, false));
			}
			
		}
		
		if (!MISStringUtils.isEmpty(countryCode)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
				
			final String country = stripQuotes(countryCode);
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_COUNTRY, new String[] {country, country}));
			
		}
		
		if (!MISStringUtils.isEmpty(city)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
				
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_CITY, new String[] { city.replace("'","") }));
			
		}
		
		if (!MISStringUtils.isEmpty(dpt)) {
		        final String dpttmp = dpt.replace("'", "");
			final String dpt2 = "%" + dpttmp + "%";
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_DEPARTMENT, new String[] { dpt2}));
			
		}
		
		if (!laboStatus.equals("-1")) {
			
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
			
			if (laboStatus.equals("V")) {
			
				sql.append(FIND_LABO_BY_STATUS_V);
			}
			else {
				sql.append(PstUtils.setFixedParams(FIND_LABO_BY_STATUS, new String[] {stripQuotes(laboStatus)}));
			}
				
		}	
		if (!withObsolete && sql.length() > 0) {
			sql.append(INTERSECT_STATEMENT);
			sql.append(FIND_NON_OBSOLETE);
		}
		if (sql.length() == 0) {
			return "";
		}
		sql.append(ORDER_BY_NO_STATEMENT);
		
		final String sqlString = sql.toString();
		return sqlString;
	}
	
	/**
	 * Builds the query used by findLaboratoriesByKeywords.
	 * 
	 * @param keywords keywords separated by ';', searched in name, address and department
	 * @param countryCode the country code
	 * @param city the city
	 * @param laboStatus the labo status, "-1" for any
	 * @param withObsolete whether or not to include obsoletes
	 */
	private String prepareKeywordsFinderStatement(final String keywords, final String countryCode, final String city, final String laboStatus, final boolean withObsolete) {
		
		final StringBuffer sql = new StringBuffer();
		String addr = null;
		String[] names = null;
		
		
		if (!MISStringUtils.isEmpty(keywords)) {
			names = MISStringUtils.getTokens(keywords.replace("'",""), ";");
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NAME, new String[] { names[0], names[0] }, false));
			
			for (int i = 1; i < names.length; i++) {
				sql.append(UNION_STATEMENT);
				sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NAME, new String[] { names[i], names[i] }, false));
			}
			
			if (sql.length() > 0) sql.append(UNION_STATEMENT);
			
			String[]addresses = names;
			
			// looking in new fields
			addr = addresses[0].replace("'", "");

			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NEW_ADDRESS,
					new String[] { addr, addr, addr, addr, addr, addr, addr }, false));
			
			for (int i = 1; i < addresses.length; i++) {
				sql.append(UNION_STATEMENT);
				addr = addresses[i].replace("'", "");
			
				sql.append(PstUtils.setFixedParams(FIND_LABO_BY_NEW_ADDRESS,
						new String[] { addr, addr, addr, addr, addr, addr, addr }, false));
			}
			
			final String dpt = keywords;
			final String dpttmp = dpt.replace("'", "");
			final String dpt2 = "%" + dpttmp + "%";
			if (sql.length() > 0) sql.append(UNION_STATEMENT);
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_DEPARTMENT, new String[] { dpt2}));
			
		}
		
		if (!MISStringUtils.isEmpty(countryCode)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
				
			final String country = stripQuotes(countryCode);
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_COUNTRY, new String[] {country, country}));
			
		}
		
		if (!MISStringUtils.isEmpty(city)) {
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
				
			sql.append(PstUtils.setFixedParams(FIND_LABO_BY_CITY, new String[] { city.replace("'","") }));
			
		}		
		
		if (!laboStatus.equals("-1")) {
			
			if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
			
			if (laboStatus.equals("V")) {
			
				sql.append(FIND_LABO_BY_STATUS_V);
			}
			else {
				sql.append(PstUtils.setFixedParams(FIND_LABO_BY_STATUS, new String[] {stripQuotes(laboStatus)}));
			}
				
		}	
		if (!withObsolete && sql.length() > 0) {
			sql.append(INTERSECT_STATEMENT);
			sql.append(FIND_NON_OBSOLETE);
		}
		if (sql.length() == 0) {
			return "";
		}
		sql.append(ORDER_BY_NO_STATEMENT);
		
		final String sqlString = sql.toString();
		return sqlString;
	}
	
	/**
	 * Populate a LaboratoryVO by parsing the specified ResultSet 
	 * 
	 * @param rs the ResultSet
	 */
	private LaboratoryVO buildLaboratory(final ResultSet rs) throws SQLException {

		final LaboratoryVO vo = new LaboratoryVO();
		vo.setPk(RsUtils.getLong(rs, "LABO_NO"));
		// replace ' characters by blanks in the name
		if (RsUtils.getString(rs, "LAB_INSTITUTE_NAME") != null) {
			vo.setName(RsUtils.getString(rs, "LAB_INSTITUTE_NAME").replace("'", " "));
		} else {
			vo.setName(RsUtils.getString(rs, "LABO_NOM"));
		}
		
		final String[] address = new String[5];
		for (int i = 1; i < address.length + 1; i++) {
			final int j = i - 1;
			final String colName = "LABO_AD" + i;
			
			// replace ' characters by blanks
			if (RsUtils.getString(rs, colName) != null) {
			address[j] = RsUtils.getString(rs, colName).replace("'", " ");
			}
		}
		vo.setAddress(address);
		
		if (RsUtils.getString(rs, "LABO_VILLE") != null) {
			vo.setCity(RsUtils.getString(rs, "LABO_VILLE").replace("'", " "));
		}
		vo.setCountryCode(RsUtils.getString(rs, "LABO_PAYS_CODE"));
		vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LABO_OBSOLETE")));

		// remove time from the creation date
		vo.setCreationDate(MISDateUtils.removeTimeFromDate(RsUtils.getTimestamp(rs, "LABO_DATE_CREATE")));
		
		vo.setType(RsUtils.getString(rs, "LABO_TYPE"));
		vo.setTel(RsUtils.getString(rs, "LABO_TEL"));
		vo.setFax(RsUtils.getString(rs, "LABO_FAX"));
		
		//new database model addresses
		vo.setAddressCountry(RsUtils.getString(rs, "LAB_AD_COUNTRY"));
		
		if (RsUtils.getString(rs, "LAB_AD_DPT") != null) {
			vo.setAddressDepartment(RsUtils.getString(rs, "LAB_AD_DPT").replace("'", " "));
		}
		vo.setAddressStatus(RsUtils.getString(rs, "LAB_AD_STATUS"));
		
		if (RsUtils.getString(rs, "LAB_AD_CITY") != null) {
			vo.setAddressTown(RsUtils.getString(rs, "LAB_AD_CITY").replace("'", " "));
		}
		vo.setLaboStatus(RsUtils.getString(rs, "LAB_STATUS"));
		vo.setAddressPostCode(RsUtils.getString(rs, "LAB_AD_POSTCODE"));
		
		if (RsUtils.getString(rs, "LAB_INSTITUTE_NAME") != null) {
		vo.setLabInstName(RsUtils.getString(rs, "LAB_INSTITUTE_NAME").replace("'", " "));
		}
		vo.setAddressCedex(RsUtils.getString(rs, "LAB_AD_CEDEX"));
		
		if (RsUtils.getString(rs, "LAB_AD_L1") != null) {
		vo.setAddressLine1(RsUtils.getString(rs, "LAB_AD_L1").replace("'", " "));
		}
		if (RsUtils.getString(rs, "LAB_AD_L2") != null) {
		vo.setAddressLine2(RsUtils.getString(rs, "LAB_AD_L2").replace("'", " "));
		}
		if (RsUtils.getString(rs, "LAB_AD_L3") != null) {
		vo.setAddressLine3(RsUtils.getString(rs, "LAB_AD_L3").replace("'", " "));
		}
		
		return vo;
	}

	/**
	 * Removes ' characters from a value that is placed in a string literal.
	 * 
	 * @param value the value, may be null
	 */
	private static String stripQuotes(final String value) {
		return value == null ? null : value.replace("'", "");
	}

	public void checkAndCompleteData(final LaboratoryVO vo, final boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		vo.checkValues(create); 
	}

}
