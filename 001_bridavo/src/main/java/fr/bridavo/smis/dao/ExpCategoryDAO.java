package fr.bridavo.smis.dao;

import fr.bridavo.db.CstUtils;
import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This class is the DataAccessObject used to manipulate the CATEGORIE table.
 */
public class ExpCategoryDAO {
    private final static Logger LOG = Logger.getLogger(ExpCategoryDAO.class);
    // QUERIES NAMES
    private static final String PK_SEQ = "SEQ_CATEG_NO";
    /**
     * There are 12 placeholders. DCR and DDM take sysdate, so placeholder 8 is UDM and the last
     * four columns are 9 to 12. The bind indexes in create must follow this column order.
     */
    private static final String CREATE_STATEMENT =
        "INSERT INTO CATEGORIE ( " +
        "CATEG_NO, " +
        "CATEG_CODE, " +
        "CATEG_LIB, " +
        "CATEG_COMPTEUR, " +
        "CATEG_OBSOLETE, " +
        "CATEG_PUBLIC, " +
        "UCR, " +
        "DCR, " +
        "UDM, " +
        "DDM " +
        " , CATEG_SAMPLE_REQUIRED" +
        " ,  CATEG_DISPLAY_ORDER " +
        " ,  CATEG_ESRF_ILL_ALLOWED " +
        ", SEND_SAFETY_LETTER" +
        ") " +
        " VALUES ( ?,?,?,?,?,?,?,sysdate,?,sysdate,? ,?,?,?)";
    /**
     * This is a soft delete. The row stays in the table with CATEG_EFFACE = 'Y', and queries that
     * test CATEG_EFFACE is null skip it.
     */
    private static final String REMOVE_STATEMENT =
        "UPDATE CATEGORIE SET CATEG_EFFACE = 'Y' " +
        "WHERE CATEG_NO = ?";
    /**
     * There are 11 placeholders, with CATEG_NO last in the WHERE clause. DDM is set to sysdate on
     * every update.
     */
    private static final String STORE_STATEMENT =
        "UPDATE CATEGORIE SET " +
        "CATEG_CODE = ?, CATEG_LIB = ?, CATEG_COMPTEUR = ?, CATEG_OBSOLETE = ?, CATEG_PUBLIC = ?, " +
        "UDM = ?, DDM = sysdate" +
        ", CATEG_SAMPLE_REQUIRED = ?" +
        ", CATEG_DISPLAY_ORDER = ?" +
        ", CATEG_ESRF_ILL_ALLOWED = ?" +
        ", SEND_SAFETY_LETTER = ? " +
        "where CATEG_NO = ?";
    private static final String LOAD_STATEMENT =
        "SELECT CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_COMPTEUR, CATEG_OBSOLETE, CATEG_PUBLIC, CATEG_SAMPLE_REQUIRED " +
        ", CATEG_DISPLAY_ORDER " +
        ", CATEG_ESRF_ILL_ALLOWED" +
        ",  SEND_SAFETY_LETTER " +
        " from CATEGORIE where CATEG_NO = ? and CATEG_EFFACE is null";
    private static final String FIND_BY_PK_STATEMENT =
        "SELECT CATEG_NO from CATEGORIE where CATEG_NO = ? and CATEG_EFFACE is null";
    /**
     * The match is case-insensitive. The second parameter must be 'Y', in any case, to include
     * obsolete rows. Any other value keeps only rows whose CATEG_OBSOLETE is null.
     */
    private static final String FIND_BY_CODE_STATEMENT =
        "SELECT CATEG_NO from CATEGORIE " +
        "where upper(CATEG_CODE) = upper(?) and CATEG_EFFACE is null and (upper(?) = 'Y' or CATEG_OBSOLETE is null)";
    /**
     * Codes whose first character is a digit get "ZZZZZ" prefixed to their sort key, so they come
     * after codes starting with a letter. For example, codes "MA", "10" and "CH" sort as CH, MA,
     * 10. The parameter must be 'ALL', in any case, to include obsolete rows; any other value
     * keeps only rows with a null CATEG_OBSOLETE.
     */
    private static final String FIND_ALL_STATEMENT =
        "SELECT CATEG_NO from CATEGORIE " +
        "where CATEG_EFFACE is null and (upper(?) = 'ALL' or CATEG_OBSOLETE is null) " +
        "order by decode(substr(categ_code, 1, 1),'0','ZZZZZ','1','ZZZZZ','2','ZZZZZ','3','ZZZZZ','4','ZZZZZ','5','ZZZZZ','6','ZZZZZ','7','ZZZZZ','8','ZZZZZ','9','ZZZZZ', '')" +
        " || upper(categ_code)";
    private static final String FIND_ALL_PUBLIC_STATEMENT =
        "SELECT CATEG_NO from CATEGORIE " +
        "where CATEG_EFFACE is null and (upper(?) = 'ALL' or CATEG_OBSOLETE is null) and CATEG_PUBLIC is not null "+
        " order by decode(substr(categ_code, 1, 1),'0','ZZZZZ','1','ZZZZZ','2','ZZZZZ','3','ZZZZZ','4','ZZZZZ','5','ZZZZZ','6','ZZZZZ','7','ZZZZZ','8','ZZZZZ','9','ZZZZZ', '')" +
        " || upper(categ_code)";
    /**
     * The function takes the category pk and returns the new counter through out parameter 1.
     */
    private static final String INCREASE_COUNTER_STATEMENT = 
    		"{?= call Esrf_Smisserver_Dao_Pkg.expCategoryDAO_incCounter(?)}"; 
    /**
     * Only categories whose CATEG_PUBLIC is exactly 'Y' are kept, whereas
     * FIND_ALL_PUBLIC_STATEMENT accepts any non-null value. Obsolete and soft-deleted categories
     * are always excluded. Ordering uses the same digit-last key as FIND_ALL_STATEMENT.
     */
    private static final String FIND_BY_EXPGROUP_STATEMENT =
        "SELECT CATEGORIE.CATEG_NO  from CATEGORIE , GREXPCATEGORIE  "
    		+ "where GREXPCATEGORIE.grpexp_no = ?"
    		+ "\t    and  CATEGORIE.CATEG_NO = GREXPCATEGORIE.CATEG_NO"
    		+ "\t  and CATEG_EFFACE is null "
    		+ " and CATEG_OBSOLETE is null "
    		+ " and CATEG_PUBLIC = 'Y'"
    		+ "\t     order by decode(substr(categ_code, 1, 1),'0','ZZZZZ','1'   ,'ZZZZZ','2','ZZZZZ','3','ZZZZZ','4'    ,'ZZZZZ','5','ZZZZZ','6','ZZZZZ','7'   ,'ZZZZZ','8','ZZZZZ','9','ZZZZZ', '')    || upper(categ_code)";
    
    /**
     * These are the same rows as FIND_BY_EXPGROUP_STATEMENT, ordered by CATEG_DISPLAY_ORDER
     * instead of by code.
     */
    private static final String FIND_BY_EXPGROUP_BY_DISPLAYORDER_STATEMENT =
            "SELECT CATEGORIE.CATEG_NO  from CATEGORIE , GREXPCATEGORIE  "
        		+ "where GREXPCATEGORIE.grpexp_no = ?"
        		+ "\t    and  CATEGORIE.CATEG_NO = GREXPCATEGORIE.CATEG_NO"
        		+ "\t  and CATEG_EFFACE is null "
        		+ " and CATEG_OBSOLETE is null "
        		+ " and CATEG_PUBLIC = 'Y'"
        		+ "\t     order by  CATEG_DISPLAY_ORDER";
        /**
         * The CATEG_NO <> ? term excludes the category being checked, so storing a category under
         * its own unchanged code is not reported as a duplicate. The second parameter works as in
         * FIND_BY_CODE_STATEMENT.
         */
        private static final String FIND_BY_CODE_UNIQUE_STATEMENT =
            "SELECT CATEG_NO from CATEGORIE " +
            "where upper(CATEG_CODE) = upper(?) and CATEG_EFFACE is null and (upper(?) = 'Y' or CATEG_OBSOLETE is null) and CATEG_NO <> ?";
        /**
         * Unlike the two queries above, this one keeps non-public categories, but obsolete ones
         * are still excluded.
         */
        private static final String FIND_ALL_BY_EXPGROUP_STATEMENT =
            "SELECT CATEGORIE.CATEG_NO  from CATEGORIE , GREXPCATEGORIE  "
        		+ "where GREXPCATEGORIE.grpexp_no = ?"
        		+ "\t    and  CATEGORIE.CATEG_NO = GREXPCATEGORIE.CATEG_NO"
        		+ "\t  and CATEG_EFFACE is null "
        		+ " and CATEG_OBSOLETE is null "
        		+ " order by  CATEG_CODE";
        /**
         * There are three placeholders. The first is the obsolete filter for categorie, and it
         * must be 'ALL' to include obsolete rows. The second must be 'Y' for any loccategory row
         * to be returned. The third is the obsolete filter for loccategory. Rows whose code
         * matches none of the patterns get order 0 and are dropped. UNION also removes duplicate
         * (code, lib) pairs across both tables.
         */
        private static final String GET_ALL_NAMES_STATEMENT =
        	"select categ_code, categ_lib, categ_order from( " +
        	"select categ_code, categ_lib, " + 
        	" case" + 
            " when REGEXP_LIKE (categ_code, '^C[0-9].') then 1" + // categ_code starting with Cx.
            " when REGEXP_LIKE (categ_code, '^[A-Z][A-Z]$') then 2" + // categ_code like XX
            " when REGEXP_LIKE (categ_code, '^[0-9][0-9]-([0-9][0-9]|[A-Z])$') then 3" + // categ_code like XX-XX or XX-X
            " when REGEXP_LIKE (categ_code, '^BLC$') then 4" + // categ_code = BLC
            " when REGEXP_LIKE (categ_code, '^IH-[A-Z][A-Z]$') then 5" + // categ_code like IH-XX
            " else 0 " +
            "end as categ_order " +
            "from " + 
            "(" +
            "select categ_code, categ_lib from categorie where (upper(?) = 'ALL' or CATEG_OBSOLETE is null)" + // obsolete for categorie
            " union select loccategory_code as categ_code, loccategory_lib as categ_lib from safety.loccategory where (upper(?) = 'Y') and (upper(?) = 'ALL' or loccategory_obsolete is null)" +  // include in-house allowed values and obsolete for loccategory
            ")" +
            ") where categ_order > 0 order by categ_order, categ_code";
        
        /**
         * DISTINCT is needed because several instruments can point to the same category. With
         * DISTINCT, Oracle requires each ORDER BY column to be selected, so categ_code is in the
         * select list although only CATEG_NO is read.
         */
        private final String FIND_ALL_REVIEW_COMMITTEES = 
                "select  distinct CATEG_no  " +
        	  "\t  , categ_code   from categorie , instrument " +
        		"\t \twhere  CATEGORIE.CATEG_EFFACE is null" +
        		"\t    and INSTRUMENT.INSTR_CATEGORY = CATEGORIE.CATEG_NO order by   categ_code";
        
        /**
         * There is no CATEG_EFFACE test here, so a soft-deleted category can be returned. DISTINCT
         * collapses repeated joins to the same category.
         */
        private final String FIND_BY_SC_AREA = 
                "select distinct categ_no from categorie, scientific_area where scarea_no = ? and scarea_categ_no = categ_no";
    // VARIABLES
    private static ExpCategoryDAO instance = new ExpCategoryDAO();

    // CONSTRUCTORS
    private ExpCategoryDAO() {}

    /**
     * There is one shared instance. It holds only constants and opens a separate connection in
     * every method, so calls do not share a transaction.
     */
    public static ExpCategoryDAO getInstance() {
        return instance;
    }

    /**
     * Creates a new persistent entity for this value object in the datastore.
     * @param vo the value object to persist
     * @return the provided value object, updated with the data coming from the newly inserted entity.
     * @throws SQLException
     * @throws VOValidateException
     * @throws NullPointerException if one of the arguments is null
     */
    public ExpCategoryVO create(final ExpCategoryVO vo) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        // On creation, the code must be unique unless the vo is obsolete.
        checkAndCompleteData(vo, true,true);

        PreparedStatement pst = null;
        // Each call takes its own connection from this data source and closes it, with the
        // statement, in the finally block.
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        Long newPk = null;
        try {
            // The pk is set on the vo before the insert runs. If the insert fails, the vo still
            // carries this sequence value, but no row was created for it.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setString(pst, 2, vo.getCode());
            PstUtils.setString(pst, 3, vo.getDescription());
            PstUtils.setInt(pst, 4, vo.getCounter());
            PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes(vo.getPublicCategory()));
            // UCR and UDM both record the configured application name, not a user.
            PstUtils.setString(pst, 7, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 8, MISApplicationProperties.getInstance().getProperty("app.name"));            
            PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(vo.getSampleSheetRequired()));
            PstUtils.setInt(pst, 10, vo.getDisplayOrder());
            PstUtils.setString(pst, 11, MISStringUtils.changeTrue2Yes(vo.getJointESRFIllAllowed()));
            PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes(vo.getSafetyLetterMustBeSent()));
            if (pst.executeUpdate() < 1) throw new SQLException("No rows have been updated");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        return vo;
    }

    /**
     * Removes the persistent entity corresponding to the provided primary key.
     * @param pk the primary key corresponding to the entity to remove
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public void remove(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            if (pst.executeUpdate() < 1) throw new SQLException("No rows have been marked deleted");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the experiment category associated to the provided primary key.
     * @param pk the primary key associated to the entity searched
     * @return the primary key of the found value object
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public Long findByPK(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            ResultSet rs = pst.executeQuery();
            // The argument itself is returned, not a value read from the row. It is returned only
            // if a non-deleted row exists.
            if (rs.next()) return pk;
            else return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the experiment category associated to the provided code (only non-obsolete categories are returned).
     * @param code the code associated to the entity searched
     * @return the primary key of the found value object
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public Long findByCode(String code) throws SQLException {
        MISCheckUtils.assertParam(code, "code");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
            PstUtils.setString(pst, 1, code);
            // Any value other than 'Y' leaves obsolete categories out.
            PstUtils.setString(pst, 2, "N");

            ResultSet rs = pst.executeQuery();
            // There is no ORDER BY, so if several non-deleted categories share the code
            // case-insensitively, which one comes first is unspecified.
            if (rs.next()) return RsUtils.getLong(rs, "CATEG_NO");
            else return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    
    /**
     * Finds the experiment category associated to the provided code.
     * @param code  the code associated to the entity searched
     * @param includeObsoletes if true, an obsolete category is a possible result
     * @return the primary key of the found value object or null if not found  
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public Long findByCode(final String code, final boolean includeObsoletes) throws SQLException {
        MISCheckUtils.assertParam(code, "code");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
            PstUtils.setString(pst, 1, code);
            // The obsolete rows are included only when the converted flag equals 'Y'
            // case-insensitively.
            PstUtils.setString(pst, 2, MISBooleanUtils.toYesNo(includeObsoletes));

            final ResultSet rs = pst.executeQuery();
            if (rs.next()) return RsUtils.getLong(rs, "CATEG_NO");
            else return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the experiment category linked to the provided scientific area.
     * @param scAreaPk the primary key of the scientific area
     * @return the primary key of the found category or null if not found
     * @throws SQLException if a datastore error occurs
     */
public Long findByScientificArea(Long scAreaPk) throws SQLException {
    
    MISCheckUtils.assertParam(scAreaPk, "scAreaPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
        pst = connection.prepareStatement(FIND_BY_SC_AREA);
        PstUtils.setLong(pst, 1,scAreaPk);

        ResultSet rs = pst.executeQuery();

        // If several categories are linked to the area, only the first row returned is used.
        if (rs.next()) return RsUtils.getLong(rs, "CATEG_NO");
        else return null;
    } finally {
        DAOUtils.closeConnection(pst, connection);
    }
    }

    /**
     * Finds the public experiment categories associated to the provided expgroup.
     * @param expgroupPk the expgroupPk associated to the entity searched
     * @return the primary key ArrayList of the found value object
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public Collection findByExpGroup(Long expgroupPk) throws SQLException {
        MISCheckUtils.assertParam(expgroupPk, "expgroupPk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_EXPGROUP_STATEMENT);
            PstUtils.setLong(pst, 1, expgroupPk);

            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // This early return is required. For a result set with no rows, isAfterLast() returns
            // false, so the loop below would try to read a row that does not exist. After the
            // first next(), the loop reads the current row and then advances past it.
            if (rs.next() == false) return res;
            while(!rs.isAfterLast())
            {
                res.add(RsUtils.getLong(rs, "CATEG_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    
    /**
     * Finds the public experiment categories associated to the provided expgroup.
     * @param expgroupPk the expgroupPk associated to the entity searched
     * @return the primary key ArrayList of the found value object ordered by the display order
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public Collection findByExpGroupByDisplayOrder(Long expgroupPk) throws SQLException {
        MISCheckUtils.assertParam(expgroupPk, "expgroupPk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_EXPGROUP_BY_DISPLAYORDER_STATEMENT);
            PstUtils.setLong(pst, 1, expgroupPk);

            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (rs.next() == false) return res;
            while(!rs.isAfterLast())
            {
                res.add(RsUtils.getLong(rs, "CATEG_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    
    /**
     * Finds the experiment categories associated to the provided expgroup, public or not.
     * @param expgroupPk the expgroupPk associated to the entity searched
     * @return the primary key ArrayList of the found value object (sorted by code)
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public Collection findAllByExpGroup(Long expgroupPk) throws SQLException {
        MISCheckUtils.assertParam(expgroupPk, "expgroupPk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_ALL_BY_EXPGROUP_STATEMENT);
            PstUtils.setLong(pst, 1, expgroupPk);

            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (rs.next() == false) return res;
            while(!rs.isAfterLast())
            {
                res.add(RsUtils.getLong(rs, "CATEG_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    /**
     * Finds all experiment categories (only primary keys are taken). It is possible to choose to include
     * or to exclude the obsolete categories.
     * @param includeObsoletes if true, then obsolete categories are included in the result
     * @return the sorted list of primary keys of the entities found (sorted by code)
     * @throws SQLException if a datastore error occurs
     */
    public Collection findAll(final boolean includeObsoletes) throws SQLException {
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
        	pst = connection.prepareStatement(FIND_ALL_STATEMENT);
        	// "NO" stands for any value other than 'ALL', which leaves obsolete categories out.
        	PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
            final ResultSet rs = pst.executeQuery();
            final ArrayList<Long> res = new ArrayList<Long>();
            if (!rs.next())
                return res;
            while(!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "CATEG_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    /**
     * Finds all experiment categories MARKED AS PUBLIC (only primary keys are taken). It is possible to choose to include
     * or to exclude the obsolete categories.
     * @param includeObsoletes if true, then obsolete categories are included in the result
     * @return the sorted list of primary keys of the entities found (sorted by code)
     * @throws SQLException if a datastore error occurs
     */
    public Collection findAllPublic(final boolean includeObsoletes) throws SQLException {
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
        	pst = connection.prepareStatement(FIND_ALL_PUBLIC_STATEMENT);
        	PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
            final ResultSet rs = pst.executeQuery();
            final ArrayList<Long> res = new ArrayList<Long>();
            if (!rs.next())
                return res;
            while(!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "CATEG_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    /**
     * Finds all experiment category names. This method is different of <i>findAll</i> in the way that
     * the return object is a collection of string, getting the code and the lib for each experiment category.
     * <p> 
     * The values are retrieved from the database sorted by the following order:
     * <ul>
     * 	<li>Cx codes sorted alphabetically</li>
     *  <li>XX codes sorted alphabetically</li>
     *  <li>XX-XX codes sorted alphabetically</li>
     *  <li>In-house code (BLC)</li>
     *  <li>IH-XX codes sorted alphabetically</li>
     * </ul>
     * Codes matching none of these patterns are left out.
     * </p>
     * 
     * 
     * <p>
     * It is possible to choose to exclude obsolete categories.
     * </p>
     * @param includeObsoletes if true, then obsolete categories are included in the result
     * @param includeInhouse if true, then the in-house location categories are included in the result
     * @return the list of 2 values: code and lib of the entities found
     * @throws SQLException if a datastore error occurs
     */
    public Collection<String[]> getAllNames(final boolean includeObsoletes, final boolean includeInhouse) throws SQLException {
        PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
        	pst = connection.prepareStatement(GET_ALL_NAMES_STATEMENT);
        	// The bind order must follow the placeholders: obsolete filter for categorie, in-house
        	// flag, then obsolete filter for loccategory.
        	PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
        	PstUtils.setString(pst, 2, includeInhouse ? "Y" : "N");
        	PstUtils.setString(pst, 3, includeObsoletes ? "ALL" : "NO");
            final ResultSet rs = pst.executeQuery();
            final ArrayList<String[]> res = new ArrayList<String[]>();
            if (!rs.next())
                return res;
            while(!rs.isAfterLast()) {
            	// The outer select exposes only code and lib per row; categ_order is used just for
            	// sorting.
            	final String[] line = { RsUtils.getString(rs, "CATEG_CODE"), RsUtils.getString(rs, "CATEG_LIB") };
                res.add(line);
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    

    
    
    /**
     * Loads the value object corresponding to the provided primary key from the datastore.
     * @param pk the primary key associated to the value object loaded from the datastore
     * @return the value object loaded from the datastore or null if no entity can be found
     * @throws SQLException if a datastore error occurs
     * @throws NullPointerException if method's argument is null
     */
    public ExpCategoryVO load(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        ExpCategoryVO vo = null;
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);

            ResultSet rs = pst.executeQuery();
            // A null return covers both an unknown pk and a soft-deleted category.
            if (!rs.next()) return null;
            
            vo = new ExpCategoryVO();
            vo.setPk(RsUtils.getLong(rs, "CATEG_NO"));
            vo.setCode(RsUtils.getString(rs, "CATEG_CODE"));
            vo.setDescription(RsUtils.getString(rs, "CATEG_LIB"));
            vo.setCounter(RsUtils.getInt(rs, "CATEG_COMPTEUR"));
            vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "CATEG_OBSOLETE")));
            vo.setPublicCategory(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "CATEG_PUBLIC")));
            vo.setSampleSheetRequired(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "CATEG_SAMPLE_REQUIRED")));
            vo.setDisplayOrder(RsUtils.getInt(rs, "CATEG_DISPLAY_ORDER"));
            vo.setJointESRFIllAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "CATEG_ESRF_ILL_ALLOWED")));
            vo.setSafetyLetterMustBeSent(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "SEND_SAFETY_LETTER"))); 
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        return vo;
    }

    /**
     * Updates the state of the persistent entity identified by this value object.
     * @param vo the value object needed to update the entity in the datastore
     * @param checkUniqueness if true, then the uniqueness of the code is controlled
     * @throws SQLException if a datastore error occurs
     * @throws VOValidateException if the value object is not valid
     * @throws NullPointerException if vo is null
     */
    public void store(ExpCategoryVO vo, final boolean checkUniqueness) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        // create is false here; the uniqueness check runs only when the caller asks for it.
        checkAndCompleteData(vo, false,checkUniqueness);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, vo.getDescription());
            PstUtils.setInt(pst, 3, vo.getCounter());
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getPublicCategory()));
            PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes(vo.getSampleSheetRequired()));
            PstUtils.setInt(pst, 8, vo.getDisplayOrder());
            PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(vo.getJointESRFIllAllowed()));
            PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(vo.getSafetyLetterMustBeSent()));
            // The pk is bound last to match the WHERE placeholder of STORE_STATEMENT.
            PstUtils.setLong(pst, 11, vo.getPk());

            final int updateCount = pst.executeUpdate();
            // The WHERE clause tests only CATEG_NO, so a soft-deleted row is still updated. Zero
            // rows means no category has this pk.
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) LOG.debug("store: updated " + updateCount + " rows");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Increases the experiment category counter stored in the CATEG_COMPTEUR field
     * of the corresponding database table.
     * @param vo the value object corresponding to the category to update
     * @return the original value object updated with the new counter
     * @throws SQLException if a datastore error occurs
     * @throws VOValidateException if the value object is not valid
     * @throws NullPointerException if vo is null
     */
    public ExpCategoryVO increaseCounter(ExpCategoryVO vo) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        // With create false and uniqueness false, only vo.checkValues(false) can reject the vo
        // here.
        checkAndCompleteData(vo, false,false);

        CallableStatement cst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	cst = connection.prepareCall(INCREASE_COUNTER_STATEMENT);
            cst.registerOutParameter(1, java.sql.Types.INTEGER);
            CstUtils.setLong(cst, 2, vo.getPk());
            if (cst.executeUpdate() < 1) throw new SQLException("No new primary key has been returned");

            // The counter is replaced with the value returned by the database function rather than
            // incremented in Java. Any counter already held in the vo is ignored.
            vo.setCounter(CstUtils.getOutParamInt(cst, 1));
        } finally {
            DAOUtils.closeConnection(cst, connection);
        }

        return vo;
    }

    /**
     * Centralizes the validation of the data set of the provided value object.
     * @param vo the value object to validate
     * @param create if set to true, the data set is tested for a creation (= insertion in the datastore)
     * @param checkUniqueness if true, then the uniqueness of the code is controlled
     * @throws VOValidateException if the data provided within the value object are not valid
     * @throws NullPointerException if vo is null
     */
    public void checkAndCompleteData(ExpCategoryVO vo, final boolean create, final boolean checkUniqueness)
            throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        vo.checkValues(create);
        // An obsolete category skips the uniqueness check even when it was requested. It can
        // therefore be created or stored with a code that is already in use. checkValues has
        // already run at this point.
        if (MISBooleanUtils.booleanVal(vo.getObsolete())) {
        	// obsolete, don't do any more checks
        	return;
        }
        
        try {
            // Errors are collected first and thrown only if at least one was recorded.
            final VOValidateException e = VOValidateException.getStdMsgException();

            if (checkUniqueness) {
            	e.testForError(isUnique(vo), "code", "vo.errors.notunique");
            }

            if (e.hasErrorProperties()) throw e;
        } catch (SQLException e) {
            LOG.error("checkAndCompleteData: could not complete data check", e);
            throw new VOValidateException("Could not check data consistency: " + e.getMessage());
        }
    }

    /**
     * Tests if the provided VO is unique or not. Category is said unique if no other
     * category (other pk) uses the same code.
     * @param vo the experiment category value object to test
     * @return true only if the category code is unique among all non-deleted categories, obsolete ones included
     * @throws SQLException if a datastore error occurs
     */
    private boolean isUnique(ExpCategoryVO vo) throws SQLException {
        MISCheckUtils.assertStringParam(vo.getCode(), "code");

        // This is always true, so the code of an obsolete category still blocks reuse of that code
        // by another category.
        final boolean includeObsoletes  = true;

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        // A new category has no pk yet, so 0 is bound and CATEG_NO <> 0 keeps every row. Binding
        // null instead would make the SQL comparison CATEG_NO <> null unknown for every row, so
        // every code would look unique.
        Long pk = (vo.getPk() == null) ? new Long(0) : vo.getPk();
        try {
        	pst = connection.prepareStatement(FIND_BY_CODE_UNIQUE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, MISBooleanUtils.toYesNo(includeObsoletes));
            PstUtils.setLong(pst, 3, pk);

            final ResultSet rs = pst.executeQuery();
            // Any row at all means another non-deleted category already uses this code.
            if (rs.next()) return false; // database query returns another occurrence of the same code
            else return true;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    /**
     * Finds the non-deleted categories used by at least one instrument.
     * @return the primary keys of the found categories (sorted by code)
     * @throws SQLException if a datastore error occurs
     */
    public Collection findAllReviewCommittees() throws SQLException {


        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
            pst = connection.prepareStatement(FIND_ALL_REVIEW_COMMITTEES);


            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (rs.next() == false) return res;
            while(!rs.isAfterLast())
            {
                res.add(RsUtils.getLong(rs, "CATEG_NO"));
                rs.next();
            }
            return res;
            
            } finally {
                DAOUtils.closeConnection(pst, connection);
            }
             
        }    
}
