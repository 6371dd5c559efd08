/*
 * Reads and writes the SCIENTIFIQUE table over JDBC, returning either a populated ScientistVO or
 * collections of SC_MAT keys. Every query or update method opens its own connection from DAOUtils
 * for jdbc/SMIS-DS, binds through PstUtils, reads through RsUtils and hands statement and
 * connection to DAOUtils.closeConnection in finally, so calls share no connection or mutable
 * state. Unless told to skip it, create and store first run checkAndCompleteData. That step
 * defaults the creation date, lets the VO validate itself, and reuses load and the finders to
 * detect clashing name/password, name/first name/birth date and email rows. Deletion is logical:
 * remove sets SC_EFFACE, which load and the finders filter out.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.ResultsCounter;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Singleton holding no data of its own: all SQL lives in the static constants below, and every
 * method works only through its arguments and a connection it obtains itself, so nothing carries
 * over from one call to the next.
 */
public class ScientistDAO {

  /**
   * Used for debug traces of update counts, for the info message when updateLabo changes nothing,
   * and for the error logged before a SQLException raised during validation is rewrapped.
   */
  private static final Logger LOG = Logger.getLogger(ScientistDAO.class);

  /**
   * Limit passed, together with the RECORD_COUNT column name, to DAOUtils.checkMaxResults by
   * findByNameAndFirstnameAndEmailAndNumbers, the one search whose criteria may all be empty.
   */
  private static final Long MAX_LIST_RESULTS = 400l;

  /**
   * Database sequence name; create draws the new SC_MAT from it through
   * DAOUtils.getNextSequenceValue before building the insert.
   */
  private static final String PK_SEQ = "SEQ_SC_MAT";

  /**
   * Lists 62 columns, but DCR, DDM and SC_PERS_UPDATE are filled with sysdate and
   * SC_PERS_IS_CHECKED with the literal 0, so create binds 58 parameters. Binding is positional,
   * so a column added or moved here must be mirrored at the same place among the ++i calls in
   * create. SC_NOM, SC_PASS and SC_SEX pass through upper(), so they are stored upper-case
   * whatever case the VO held.
   */
  private static final String CREATE_STATEMENT = "INSERT INTO SCIENTIFIQUE ( " +
              "SC_MAT, " +
              "SC_NOM, " +
              "SC_PRENOM, " +
              "SC_TITRE, " +
              "SC_PASS, " +
              "SC_AD1, " +
              "SC_AD2, " +
              "SC_AD3, " +
              "SC_AD4, " +
              "SC_AD5, " +
              "SC_BATIMENT, " +
              "SC_PIECE, " +
              "SC_TEL, " +
              "SC_BIT, " +
              "SC_FAX, " +
              "SC_EMP_NO, " +
              "SC_PAYS_CODE, " +
              "SC_OBSOLETE, " +
              "SC_DATE_CREAT, " +
              "SC_NOMREEL, " +
              "SC_PRENOMREEL, " +
              "SC_LABO_NOM, " +
              "SC_NATIVE_PAYS, " +
              "SC_INT_MAT, " +
              "SC_DIVISION, " +
              "SC_FUNCTION, " +
              "SC_TEL2, " +
              "SC_TEL3, " +
              "SC_TEL4, " +
              "SC_MAILSTOP, " +
              "UCR, " +
              "DCR, " +
              "UDM, " +
              "DDM, " +
              "SC_SEX, " +
              "SC_BIRTHDATE, " +
              "SC_SCI_BCKGRD, " +
              "SC_PERS_EMAIL, " +
              "SC_PERS_AD, " +
              "SC_PERS_AD_TOWN, " +
              "SC_PERS_AD_COUNTRY, " +
              "SC_PERS_AD_ZIP, " +
              "SC_BANK_ACCOUNT_NAME, " +
              "SC_BANK_NAME, " +
              "SC_BANK_BIC, " +
              "SC_BANK_IBAN, " +
              "SC_BANK_AD, " +
              "SC_PERS_UPDATE, " +
              "SC_SAFETY_TRAINING, " +
              "SC_DECLARATION_DATE, " +
              "SC_PERS_CHECK_DATE, " +
              "SC_BANK_POSTAL_CODE, " +
              "SC_BANK_COUNTRY, " +
              "SC_BANK_TOWN, " +
              "SC_PLEIADE_MAT, " +
              "SC_PLACE_OF_BIRTH, " +
              "SC_PERS_IS_CHECKED, " +
              "SC_FMIS_IMPORT, " +
              "SC_FMIS_COMMENT, " +
              "SC_ACTIVE_STAFF, " +
              "SC_STAFF_WORK_CATEG_CODE, " +
              "SC_SITE_ID" +
              ") " +
              "VALUES (" +
              "?," +       //SC_MAT LONG
              "upper(?)," +  //SC_NOM
              "?," +         //SC_PRENOM
              "?," +         //SC_TITRE
              "upper(?)," +  //SC_PASS
              "?," +         //SC_AD1
              "?," +         //SC_AD2
              "?," +         //SC_AD3
              "?," +         //SC_AD4
              "?," +         //SC_AD5
              "?," +         //SC_BATIMENT
              "?," +         //SC_PIECE
              "?," +         //SC_TEL
              "?," +         //SC_BIT
              "?," +         //SC_FAX
              "?," +         //SC_EMP_NO LONG
              "?," + //SC_PAYS_CODE
              "?," + //SC_OBSOLETE
              "?," + //SC_DATE_CREAT
              "?," + //SC_NOMREEL
              "?," + //SC_PRENOMREEL
              "?," + //SC_LABO_NOM
              "?," + //SC_NATIVE_PAYS
              "?," + //SC_INT_MAT
              "?," + //SC_DIVISION
              "?," + //SC_FUNCTION
              "?," + //SC_TEL2
              "?," + //SC_TEL3
              "?," + //SC_TEL4
              "?," + //SC_MAILSTOP
              "?," + //UCR
              "sysdate," + //DCR
              "?," + //UDM
              "sysdate," + //DDM
              "upper(?)," + //SC_SEX
              "?," + //SC_BIRTHDATE
              "?," + //SC_SCI_BCKGRD
              "?," + //SC_PERS_EMAIL
              "?," + //SC_PERS_AD
              "?," + //SC_PERS_AD_TOWN
              "?," + //SC_PERS_AD_COUNTRY
              "?," + //SC_PERS_AD_ZIP
              "?," + //SC_BANK_ACCOUNT_NAME
              "?," + //SC_BANK_NAME
              "?," + //SC_BANK_BIC
              "?," + //SC_BANK_IBAN
              "?," + //SC_BANK_AD
              "sysdate," + //SC_PERS_UPDATE
              "?," + //SC_SAFETY_TRAINING
              "?," + //SC_DECLARATION_DATE
              "?," + //SC_PERS_CHECK_DATE
              "?," + //SC_BANK_POSTAL_CODE
              "?," + //SC_BANK_COUNTRY
              "?," + //SC_BANK_TOWN
              "?," + //SC_PLEIADE_MAT
              "?," + //SC_PLACE_OF_BIRTH
              "0," + //SC_PERS_IS_CHECKED
              "?," + //SC_FMIS_IMPORT
              "?," + //SC_FMIS_COMMENT
              "?," + //SC_ACTIVE_STAFF
              "?," + //SC_STAFF_WORK_CATEG_CODE
              "?" + //SC_SITE_ID
              ")";

  /**
   * Logical delete: the row stays in the table and only SC_EFFACE is set to 'Y'. Because the WHERE
   * clause does not test SC_EFFACE, removing an already removed key still updates one row and
   * raises no error.
   */
  private static final String REMOVE_STATEMENT = "UPDATE SCIENTIFIQUE SET SC_EFFACE = 'Y' WHERE SC_MAT = ?";

  /**
   * The trailing numbers give the bind position each ? takes in store. DDM uses sysdate and needs
   * no bind, so UDM is 30 and SC_SEX is 31. SC_MAT appears only in the WHERE clause, so the key is
   * bound last, at 58. Unlike the insert, SC_PERS_IS_CHECKED is taken from the VO here.
   * SC_PERS_UPDATE, UCR and DCR are not touched, so they keep their insert values.
   */
  private static final String STORE_STATEMENT = "UPDATE SCIENTIFIQUE SET " +
              "SC_NOM = upper(?), " +                 //1
              "SC_PRENOM = ?, " +                     //2
              "SC_TITRE = ?, " +                      //3
              "SC_PASS = upper(?), " +                //4
              "SC_AD1 = ?, " +                        //5
              "SC_AD2 = ?, " +                        //6
              "SC_AD3 = ?, " +                        //7
              "SC_AD4 = ?, " +                        //8
              "SC_AD5 = ?, " +                        //9
              "SC_BATIMENT = ?, " +                   //10
              "SC_PIECE = ?, " +                      //11
              "SC_TEL = ?, " +                        //12
              "SC_BIT = ?, " +                        //13
              "SC_FAX = ?, " +                        //14
              "SC_EMP_NO = ?, " +                     //15
              "SC_PAYS_CODE = ?, " +                  //16
              "SC_OBSOLETE = ?, " +                   //17
              "SC_DATE_CREAT = ?, " +                 //18
              "SC_NOMREEL = ?, " +                    //19
              "SC_PRENOMREEL = ?, " +                 //20
              "SC_LABO_NOM = ?, " +                   //21
              "SC_NATIVE_PAYS = ?, " +                //22
              "SC_INT_MAT = ?, " +                    //23
              "SC_DIVISION = ?, " +                   //24
              "SC_FUNCTION = ?, " +                   //25
              "SC_TEL2 = ?, " +                       //26
              "SC_TEL3 = ?, " +                       //27
              "SC_TEL4 = ?, " +                       //28
              "SC_MAILSTOP = ?, " +                   //29
              "UDM = ?, " +                           //30
              "DDM = sysdate, " +
              "SC_SEX = upper(?), " +                 //31
              "SC_BIRTHDATE = ?, " +                  //32
              "SC_SCI_BCKGRD = ?, " +                 //33
              "SC_PERS_EMAIL = ?, " +                 //34
              "SC_PERS_AD = ?, " +                    //35
              "SC_PERS_AD_TOWN = ?, " +               //36
              "SC_PERS_AD_COUNTRY = ?, " +            //37
              "SC_PERS_AD_ZIP = ?, " +                //38
              "SC_BANK_ACCOUNT_NAME = ?, " +          //39
              "SC_BANK_NAME = ?, " +                  //40
              "SC_BANK_BIC = ?, " +                   //41
              "SC_BANK_IBAN = ?, " +                  //42
              "SC_BANK_AD =?, " +                     //43
              "SC_SAFETY_TRAINING =?, " +             //44
              "SC_DECLARATION_DATE = ?, " +           //45
              "SC_PERS_CHECK_DATE = ?, " +            //46
              "SC_BANK_POSTAL_CODE = ?, " +           //47
              "SC_BANK_COUNTRY = ?, " +               //48
              "SC_BANK_TOWN = ?, " +                  //49
              "SC_PLEIADE_MAT = ?, " +                //50
              "SC_PERS_IS_CHECKED = ?, " +            //51
              "SC_PLACE_OF_BIRTH = ?, " +             //52
              "SC_FMIS_IMPORT = ?, " +                //53
              "SC_FMIS_COMMENT = ?, " +               //54
              "SC_ACTIVE_STAFF = ?, " +               //55
              "SC_STAFF_WORK_CATEG_CODE = ?, " +      // 56
              "SC_SITE_ID = ? " +                     // 57
              "where SC_MAT = ?";                     // 58

  /**
   * Selects the columns load copies into the VO. load reads them by name rather than position, so
   * the column order here need not match the setter calls. Rows whose SC_EFFACE is set are not
   * returned, which makes load yield null for a removed scientist; obsolete rows are still
   * returned.
   */
  private static final String LOAD_STATEMENT = "SELECT " +
                                               "SC_MAT, " +
                                               "SC_NOM, " +
                                               "SC_PRENOM, " +
                                               "SC_TITRE, " +
                                               "SC_PASS, " +
                                               "SC_AD1, " +
                                               "SC_AD2, " +
                                               "SC_AD3, " +
                                               "SC_AD4, " +
                                               "SC_AD5, " +
                                               "SC_BATIMENT, " +
                                               "SC_PIECE, " +
                                               "SC_TEL, " +
                                               "SC_BIT, " +
                                               "SC_FAX, " +
                                               "SC_EMP_NO, " +
                                               "SC_PAYS_CODE, " +
                                               "SC_OBSOLETE, " +
                                               "SC_DATE_CREAT, " +
                                               "SC_NOMREEL, " +
                                               "SC_PRENOMREEL, " +
                                               "SC_LABO_NOM, " +
                                               "SC_NATIVE_PAYS, " +
                                               "SC_INT_MAT, " +
                                               "SC_DIVISION, " +
                                               "SC_FUNCTION, " +
                                               "SC_TEL2, " +
                                               "SC_TEL3, " +
                                               "SC_TEL4, " +
                                               "SC_MAILSTOP, " +
                                               "SC_SEX, " +
                                               "SC_BIRTHDATE, " +
                                               "SC_SCI_BCKGRD, " +
                                               "SC_PERS_EMAIL, " +
                                               "SC_PERS_AD, " +
                                               "SC_PERS_AD_TOWN, " +
                                               "SC_PERS_AD_COUNTRY, " +
                                               "SC_PERS_AD_ZIP, " +
                                               "SC_BANK_ACCOUNT_NAME, " +
                                               "SC_BANK_NAME, " +
                                               "SC_BANK_BIC, " +
                                               "SC_BANK_IBAN, " +
                                               "SC_BANK_AD, " +
                                               "SC_PERS_UPDATE, " +
                                               "SC_SAFETY_TRAINING, " +
                                               "SC_DECLARATION_DATE, " +
                                               "SC_PERS_CHECK_DATE, " +
                                               "SC_BANK_POSTAL_CODE, " +
                                               "SC_BANK_COUNTRY, " +
                                               "SC_BANK_TOWN, " +
                                               "SC_PLEIADE_MAT, " +
                                               "SC_PERS_IS_CHECKED, " +
                                               "SC_PLACE_OF_BIRTH, " +
                                               "SC_FMIS_IMPORT, " +
                                               "SC_FMIS_COMMENT, " +
                                               "SC_ACTIVE_STAFF, " +
                                               "SC_STAFF_WORK_CATEG_CODE, " +
                                               "SC_SITE_ID " +
                                               " from SCIENTIFIQUE " +
                                               "where SC_MAT = ? " +
                                               "and SC_EFFACE is null";

  /**
   * Re-points every non-deleted scientist from one SC_EMP_NO to another in a single statement; the
   * first bind is the new value, the second the old one.
   */
  private static final String CHANGE_NEW_LABO_STATEMENT = "UPDATE SCIENTIFIQUE SET SC_EMP_NO = ? WHERE SC_EMP_NO = ? AND SC_EFFACE IS NULL";


  /**
   * Existence test only: returns SC_MAT for a non-deleted row, whether obsolete or not.
   */
  private static final String FIND_BY_PK_STATEMENT = "SELECT " +
                                                     "SC_MAT " +
                                                     "from SCIENTIFIQUE " +
                                                     "where SC_MAT = ? " +
                                                     "and SC_EFFACE is null";

  /**
   * Matches the SC_SITE_ID column directly; contrast FIND_BY_SITE_ID further down, which goes
   * through the pers table instead.
   */
  private static final String FIND_BY_SITE_ID_STATEMENT = "SELECT SC_MAT " +
                                                          "from SCIENTIFIQUE " +
                                                          "where SC_SITE_ID = ? " +
                                                          "and SC_EFFACE is null " +
                                                          "and SC_OBSOLETE is null ";

  /**
   * Joins LOCAL_CONTACTS on LC_SC_MAT and keeps the rows whose LC_PL_NO equals the bound key,
   * dropping deleted and obsolete scientists; the name ordering carries over into the returned
   * list.
   */
  private static final String FIND_LOCAL_CONTACT_BY_SESSION_STATEMENT = "SELECT " +
                                                                        "SC_MAT, " +
                                                                        "SC_NOM, " +
                                                                        "SC_PRENOM " +
                                                                        "from SCIENTIFIQUE, LOCAL_CONTACTS " +
                                                                        "where SC_EFFACE is null " +
                                                                        "and SC_OBSOLETE is null " +
                                                                        "and SC_MAT = LC_SC_MAT " +
                                                                        "and LC_PL_NO = ? " +
                                                                        "order by SC_NOM, SC_PRENOM";

  /**
   * Case-insensitive LIKE on SC_NOM with the pattern supplied by the caller; findByName appends %
   * so that the text acts as a prefix.
   */
  private static final String FIND_BY_NAME_STATEMENT = "SELECT " +
                                                       "SC_MAT, " +
                                                       "SC_NOM, " +
                                                       "SC_PRENOM " +
                                                       "from SCIENTIFIQUE " +
                                                       "where upper(SC_NOM) like upper(?) " +
                                                       "and SC_EFFACE is null " +
                                                       "and SC_OBSOLETE is null " +
                                                       "order by SC_NOM, SC_PRENOM";


  /**
   * Same as FIND_BY_NAME_STATEMENT plus SC_INT_MAT is not null, so only rows carrying a staff
   * number qualify.
   */
  private static final String FIND_STAFF_BY_NAME_STATEMENT = "SELECT " +
                                                             "SC_MAT, " +
                                                             "SC_NOM, " +
                                                             "SC_PRENOM " +
                                                             "from SCIENTIFIQUE " +
                                                             "where upper(SC_NOM) like upper(?) " +
                                                             "and SC_EFFACE is null " +
                                                             "and SC_OBSOLETE is null " +
                                                             "and SC_INT_MAT is not null " +
                                                             "order by SC_NOM, SC_PRENOM";

  /**
   * The third placeholder is a Y/N switch. With 'Y' the OR is true for every row and obsolete
   * scientists are kept; with 'N' only rows whose SC_OBSOLETE is null pass.
   */
  private static final String FIND_BY_NAME_AND_FIRSTNAME_STATEMENT = "SELECT " +
                                                                     "SC_MAT, " +
                                                                     "SC_NOM, " +
                                                                     "SC_PRENOM " +
                                                                     "from SCIENTIFIQUE " +
                                                                     "where upper(SC_NOM) like upper(?) " +
                                                                     "and upper(SC_PRENOM) like upper(?) " +
                                                                     "and SC_EFFACE is null " +
                                                                     "and (SC_OBSOLETE is null OR (? = 'Y' )) " +
                                                                     "order by SC_NOM, SC_PRENOM";

  /**
   * SC_BIRTHDATE is compared with = against the bound timestamp, so a stored value with a time
   * part matches only an identical timestamp. The fourth placeholder excludes one key, which lets
   * an update ignore its own row.
   */
  private static final String FIND_BY_NAME_AND_FIRSTNAME_AND_BIRTH_STATEMENT = "SELECT " +
                                                                     "SC_MAT, " +
                                                                     "SC_NOM, " +
                                                                     "SC_PRENOM " +
                                                                     "from SCIENTIFIQUE " +
                                                                     "where upper(SC_NOM) like upper(?) " +
                                                                     "and upper(SC_PRENOM) like upper(?) " +
                                                                     "and SC_BIRTHDATE = ? " +
                                                                     "and SC_MAT != ? " +
                                                                     "and SC_EFFACE is null " +
                                                                     "and SC_OBSOLETE is null " +
                                                                     "order by SC_NOM, SC_PRENOM";

  /**
   * The inline view normalises the bound beamline name by upper-casing it, trimming it and
   * removing its spaces. The list code must then be 'Z' followed by that text, or that text with
   * its second character removed. Example: ' id 15' becomes ID15, which matches list codes ZID15
   * or I15. DISTINCT collapses scientists who are on both lists.
   */
  private static final String FIND_STAFF_FOR_BEAMLINE_BY_NAME_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                                 "from SCIENTIFIQUE, LISTSC, LIST, " +
                                                                 "(SELECT replace(trim(upper( ? )),' ') as name from dual) " +
                                                                 "where ( list_code = 'Z' || name or list_code = substr(name,1,1) || substr(name,3)) " +
                                                                 "and list_efface is null " +
                                                                 "and list_obsolete is null " +
                                                                 "and listsc_list_no = list_no " +
                                                                 "and listsc_efface is null " +
                                                                 "and listsc_sc_mat = sc_mat " +
                                                                 "and sc_efface is null " +
                                                                 "and sc_obsolete is null " +
                                                                 "order by sc_nom, sc_prenom";

  /**
   * Same list matching as FIND_STAFF_FOR_BEAMLINE_BY_NAME_STATEMENT, but the name comes from
   * instr_nom of the non-deleted instrument whose instr_no is bound. If no such instrument exists,
   * the inline view is empty and so is the result.
   */
  private static final String FIND_STAFF_FOR_BEAMLINE_BY_PK_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                                 "from SCIENTIFIQUE, LISTSC, LIST, " +
                                                                 "(SELECT replace(trim(upper(instr_nom)),' ') as name from instrument where instr_no = ? and instr_efface is null) " +
                                                                 "where ( list_code = 'Z' || name or list_code = substr(name,1,1) || substr(name,3)) " +
                                                                 "and list_efface is null " +
                                                                 "and list_obsolete is null " +
                                                                 "and listsc_list_no = list_no " +
                                                                 "and listsc_efface is null " +
                                                                 "and listsc_sc_mat = sc_mat " +
                                                                 "and sc_efface is null " +
                                                                 "and sc_obsolete is null " +
                                                                 "order by sc_nom, sc_prenom";

  /**
   * Keeps only the list code with the second character removed (ID15 gives I15), without the 'Z'
   * variant used for staff.
   */
  private static final String FIND_RESPONSIBLES_FOR_BEAMLINE_BY_PK_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                                 "from SCIENTIFIQUE, LISTSC, LIST, " +
                                                                 "(SELECT replace(trim(upper(instr_nom)),' ') as name from instrument where instr_no = ? and instr_efface is null) " +

                                                                 "where ( list_code = substr(name,1,1) || substr(name,3)) " +

                                                                 "and list_efface is null " +
                                                                 "and list_obsolete is null " +
                                                                 "and listsc_list_no = list_no " +
                                                                 "and listsc_efface is null " +
                                                                 "and listsc_sc_mat = sc_mat " +
                                                                 "and sc_efface is null " +
                                                                 "and sc_obsolete is null " +
                                                                 "order by sc_nom, sc_prenom";

  /**
   * Accepts the responsibles' code or 'SC' followed by the normalised name, so for ID15 the lists
   * I15 and SCID15 both qualify.
   */
  private static final String FIND_SCHEDULERS_FOR_BEAMLINE_BY_PK_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                                 "from SCIENTIFIQUE, LISTSC, LIST, " +
                                                                 "(SELECT replace(trim(upper(instr_nom)),' ') as name from instrument where instr_no = ? and instr_efface is null) " +
                                                                 "where ( list_code = substr(name,1,1) || substr(name,3) or list_code = 'SC' || name ) " +
                                                                 "and list_efface is null " +
                                                                 "and list_obsolete is null " +
                                                                 "and listsc_list_no = list_no " +
                                                                 "and listsc_efface is null " +
                                                                 "and listsc_sc_mat = sc_mat " +
                                                                 "and sc_efface is null " +
                                                                 "and sc_obsolete is null " +
                                                                 "order by sc_nom, sc_prenom";

  /**
   * Reads only the list whose code is 'BLR' followed by the full normalised instrument name; for
   * instr_nom 'ID 15' that is BLRID15.
   */
  private static final String FIND_RESPONSIBLES_FOR_BEAMLINE_FROM_SHIFTWORK_BY_PK_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                                 "from SCIENTIFIQUE, LISTSC, LIST, " +
                                                                 "(SELECT replace(trim(upper(instr_nom)),' ') as name from instrument where instr_no = ? and instr_efface is null) " +

                                                                 "where list_code = ( 'BLR' || name ) " +

                                                                 "and list_efface is null " +
                                                                 "and list_obsolete is null " +
                                                                 "and listsc_list_no = list_no " +
                                                                 "and listsc_efface is null " +
                                                                 "and listsc_sc_mat = sc_mat " +
                                                                 "and sc_efface is null " +
                                                                 "and sc_obsolete is null " +
                                                                 "order by sc_nom, sc_prenom";

  /**
   * Members of one list, selected by list number. Only deleted scientists are dropped, so obsolete
   * scientists are returned. findByList and countFindByList may wrap this statement through
   * PstUtils for paging or counting, and its ORDER BY gives the page order.
   */
  private static final String FIND_BY_LIST_PK_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                          "from SCIENTIFIQUE, LISTSC " +
                                                          "where LISTSC_LIST_NO = ? " +
                                                          "and LISTSC_EFFACE is null " +
                                                          "and LISTSC_SC_MAT = SC_MAT " +
                                                          "and SC_EFFACE is null " +
                                                          "order by sc_nom , sc_prenom";

  /**
   * Looks up the list by code ignoring case and skips deleted or obsolete lists, but not obsolete
   * scientists. There is no ORDER BY, so the result order is left to the database.
   */
  private static final String FIND_BY_LIST_CODE_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
                                                            "from SCIENTIFIQUE, LISTSC, LIST " +
                                                            "where upper(LIST_CODE) = upper( ? ) " +
                                                            "and LIST_EFFACE is null " +
                                                            "and LIST_OBSOLETE is null " +
                                                            "and LIST_NO = LISTSC_LIST_NO " +
                                                            "and LISTSC_EFFACE is null " +
                                                            "and LISTSC_SC_MAT = SC_MAT " +
                                                            "and SC_EFFACE is null";

  /**
   * The email lives in SC_BIT. Both sides are trimmed and upper-cased, so ' Ab ' equals 'ab'. The
   * second placeholder excludes one key, and ordering by sc_mat desc puts the highest key first.
   */
  private static final String FIND_BY_EMAIL_STATEMENT = "SELECT distinct SC_MAT " +
                                                        "from SCIENTIFIQUE " +
                                                        "where upper(trim(sc_bit)) = upper(trim( ? )) " +
                                                        "and sc_mat != ? " +
                                                        "and sc_efface is null " +
                                                        "and sc_obsolete is null " +
                                                        "order by sc_mat desc";

  /**
   * Laboratory members with both deleted and obsolete rows excluded, unlike
   * FIND_BY_LABO_PK_STATEMENT where keeping obsolete rows is a choice.
   */
  private static final String FIND_BY_LABORATORY_PK_STATEMENT = "SELECT distinct SC_MAT " +
                                                        "from SCIENTIFIQUE " +
                                                        "where sc_emp_no = ? " +
                                                        "and sc_efface is null " +
                                                        "and sc_obsolete is null";

  /**
   * The proposal is identified by the pair propos_categ_code and propos_categ_cpt. A scientist
   * qualifies when linked to it through a non-deleted proposc row as proposer 'P' or user 'U'. The
   * surname pattern is trimmed and upper-cased but compared with sc_nom as stored, while the first
   * name is upper-cased on both sides.
   */
  private static final String FIND_BY_PROPOSAL_NAME_FIRSTNAME_STATEMENT = "select distinct sc_mat " +
                                                                          "from scientifique, proposal, proposc " +
                                                                          "where propos_categ_code = ? " +
                                                                          "and propos_categ_cpt = ? " +
                                                                          "and propos_no = proposc_propos_no " +
                                                                          "and proposc_efface is null " +
                                                                          "and (proposc_proposer = 'P' or proposc_user = 'U') " +
                                                                          "and proposc_sc_mat = sc_mat " +
                                                                          "and sc_efface is null " +
                                                                          "and sc_obsolete is null " +
                                                                          "and sc_nom like upper(trim(?)) " +
                                                                          "and upper(sc_prenom) like upper(trim(?))";

  /**
   * Joins pers by turning SC_INT_MAT into text and accepting CODPERS either as is or with a
   * leading '0': staff number 1234 matches CODPERS '1234' or '01234'. SITPERS is compared with the
   * bound value, which findBySiteIdOld passes as a string.
   */
  private static final String FIND_BY_SITE_ID = "select SC_MAT from SCIENTIFIQUE, pers where " +
          "( concat('0', scientifique.SC_INT_MAT) = CODPERS or CAST(scientifique.SC_INT_MAT AS VARCHAR2(10)) = CODPERS ) " +
          "and scientifique.SC_OBSOLETE is NULL " +
          "and scientifique.SC_EFFACE is NULL " +
          "and SITPERS = ?";

  /**
   * Case-insensitive exact match on name and password among active rows, minus one excluded key;
   * shared by findByNameAndPwd and isAccountUnique.
   */
  private static final String FIND_BY_NAME_PWD = "select sc_mat from scientifique " +
                                                 "where sc_obsolete is null " +
                                                 "and sc_efface is null " +
                                                 "and upper(sc_nom) = upper(?) " +
                                                 "and upper(sc_pass) = upper(?) " +
                                                 "and sc_mat != ?";

  /**
   * Each criterion is a pair. An 'N' flag makes the left side of the OR true, so the criterion is
   * ignored; any other flag applies it. Text values are trimmed and '*' becomes the SQL wildcard,
   * so 'AB*' searches SC_NOM LIKE 'AB%'. Because TRUE OR UNKNOWN is TRUE, a null value bound next
   * to an 'N' flag does no harm. The last pair works the other way round: 'N' keeps obsolete rows.
   */
  private static final String FIND_BY_NAME_EMAIL_OR_NUMBERS = "select sc_mat from scientifique where sc_efface is null " +
                                                              "and ('N' = ? or upper(sc_nom) like upper(replace(trim(?),'*','%'))) " +
                                                              "and ('N' = ? or upper(sc_prenom) like upper(replace(trim(?),'*','%'))) " +
                                                              "and ('N' = ? or upper(sc_bit) like upper(replace(trim(?),'*','%'))) " +
                                                              "and ('N' = ? or sc_mat = ?) " +
                                                              "and ('N' = ? or sc_int_mat = ?) " +
                                                              "and ('N' = ? or sc_obsolete is null)";

  /**
   * Appended when only duplicates are wanted. INTERSECT keeps the keys that also belong to a pair
   * of distinct rows with the same trimmed, case-folded surname and the same first letter of the
   * first name. Example: surnames 'AB' and 'ab ' with first names starting 'C' and 'c' form such a
   * pair. The clause adds one more placeholder, carrying the same obsolete switch.
   */
  private static final String INTERSECT_ONLY_DOUBLE_ACCOUNTS_FOR_NAME_AND_INITIALS = " intersect select distinct a.sc_mat from scientifique a, scientifique b " +
                 "where a.sc_efface is null and b.sc_efface is null " +
                 "and ('N' = ? or (a.sc_obsolete is null and b.sc_obsolete is null)) " +
                 "and a.sc_mat != b.sc_mat and upper(trim(a.sc_nom)) = upper(trim(b.sc_nom)) " +
                 "and upper(substr(trim(nvl(a.sc_prenom,'')),1,1)) = upper(substr(trim(nvl(b.sc_prenom,'')),1,1))";


  /**
   * includeObsolete maps to the flag: 'N' keeps obsolete rows, 'Y' keeps only rows whose
   * SC_OBSOLETE is null. Results are sorted by key.
   */
  private static final String FIND_BY_LABO_PK_STATEMENT =  "SELECT distinct SC_MAT " +
                                                           "from SCIENTIFIQUE where sc_emp_no = ? " +
                                                           "and sc_efface is null " +
                                                           "and ('N' = ? or sc_obsolete is null) " +
                                                           "order by SC_MAT ";

  /**
   * A scientist is returned when a non-deleted proposc row with proposer 'P' and letter 'L' points
   * at it, either as proposc_sc_mat or as proposc_current_sc_mat. DISTINCT removes the repeats
   * caused by scientists who appear on several proposals.
   */
  private static final String FIND_MP_BY_NAME_STATEMENT = "SELECT distinct SC_MAT, SC_NOM, SC_PRENOM " +
          "from SCIENTIFIQUE, proposc " +
          "where upper(SC_NOM) like upper(?) " +
          "and SC_EFFACE is null " +
          "and SC_OBSOLETE is null " +
          "and (sc_mat = proposc_sc_mat"+
          "   or sc_mat = proposc_current_sc_mat) and proposc_efface is null and proposc_proposer = 'P' and proposc_letter = 'L' "+
          "order by SC_NOM, SC_PRENOM";


  /**
   * Self-join: A is the given key, and B is every other active row with the same name and
   * password, ignoring case. A itself is not filtered on SC_EFFACE or SC_OBSOLETE, so a removed
   * account still finds its live twins.
   */
  private static final String FIND_DOUBLE_ACCOUNT_FOR_NAME_AND_PWD =  "SELECT distinct B.SC_MAT " +
                                                          "from SCIENTIFIQUE A, SCIENTIFIQUE B " +
                                                          "where A.SC_MAT = ? " +
                                                          "and not A.SC_MAT = B.SC_MAT " +
                                                          "and B.SC_OBSOLETE is null " +
                                                          "and B.SC_EFFACE is null " +
                                                          "and upper(A.SC_NOM) = upper(B.SC_NOM) " +
                                                          "and upper(A.SC_PASS) = upper(B.SC_PASS)";

  /**
   * MINUS yields the non-deleted proposers ('P') of a proposal scheduling row who are missing from
   * the bag report's proposer entries. Report entries flagged 'Y' in bagreportsc_added_in_form are
   * ignored, so a proposer present only through such an entry still appears. nvl makes null flags
   * count as not deleted and not added. Bind order: scheduling key, report key, scheduling key
   * again.
   */
  private static final String FIND_BAG_REPORT_PROPOSAL_DELTA_STATEMENT = "select sc_mat from scientifique, proposc where " +
                                                                         "nvl(proposc_efface, 'N') <> 'Y' and " +
                                                                         "nvl(proposc_proposer, 'X') = 'P' and " +
                                                                         "proposc_propsbm_no = ? and " +
                                                                         "proposc_sc_mat = sc_mat " +
                                                                         "minus " +
                                                                         "(select sc_mat from bagreport, bagreportsc, scientifique where " +
                                                                         "nvl(bagreportsc_efface, 'N') <> 'Y' and " +
                                                                         "nvl(bagreportsc_job_position, 'X') = 'P' and " +
                                                                         "nvl(bagreportsc_added_in_form, 'N') <> 'Y' and " +
                                                                         "bagreportsc_bagreport_no = ? and " +
                                                                         "bagreportsc_propsbm_no = ? and " +
                                                                         "bagreportsc_sc_mat = sc_mat and " +
                                                                         "bagreportsc_bagreport_no = bagreport_no)";

  /**
   * Finds the lists whose code matches the prefix pattern and that contain the given scientist
   * through a non-deleted listsc row. It then returns every non-deleted member of those lists,
   * that scientist included. list_code is compared as stored, without upper().
   */
  private static final String FIND_BY_LIST_PREFIX_AND_MEMBER = "select distinct b.listsc_sc_mat as sc_mat " +
                                                               "from listsc a, listsc b, list where " +
                                                               "a.listsc_sc_mat = ? and a.listsc_efface is null and " +
                                                               "a.listsc_list_no = list_no and " +
                                                               "list_efface is null and list_obsolete is null and " +
                                                               "list_code like ? and " +
                                                               "b.listsc_list_no = list_no and b.listsc_efface is null";

  /**
   * Union of two sources. The first is the members of the list named 'RCC-' plus the upper-cased
   * committee code; for rc_code 'phys' that list is RCC-PHYS. The second is the scientists who
   * graded, for that committee, a proposal whose propos_year and propos_mois match. UNION removes
   * duplicates, so someone in both sets appears once. Bind order: committee key, committee key,
   * year, month.
   */
  private static final String FIND_ALL_GRADERS_FOR_RC_AND_ROUND = "select sc_mat, sc_nom, sc_prenom from " +
          "( select sc_mat, sc_nom, sc_prenom " +
          "from scientifique, list, listsc, review_committee " +
          "where rc_no = ? and (list_code = 'RCC-' || upper(rc_code) or list_code = 'RCC-' || upper(rc_code)) and list_efface is null and list_obsolete is null and " +
          "list_no = listsc_list_no and listsc_efface is null and listsc_sc_mat = sc_mat " +
          "union " +
          "select sc_mat, sc_nom, sc_prenom " +
          "from grading, scientifique, propsbm, proposal " +
          "where grad_rc_no = ? and grad_sc_mat = sc_mat and grad_propsbm_no = propsbm_no " +
          "and propsbm_propos_no = propos_no and propos_year = ? and propos_mois = ?) " +
          "order by sc_nom, sc_prenom";

  /**
   * Created eagerly when the class loads; the private constructor below keeps it the only
   * instance.
   */
  private static ScientistDAO instance = new ScientistDAO();

  private ScientistDAO() {
    // nothing to do
  }

  public static ScientistDAO getInstance() {
    return instance;
  }

  /**
   * Inserts a new row and returns the same VO, now carrying the generated key. With ignoreChecks
   * true, validation is skipped entirely. Otherwise checkAndCompleteData may fill in the creation
   * date, and it throws VOValidateException before this method opens its connection. formerPk is
   * used only by those checks, as the key whose own row must not count as a clash.
   */
  public ScientistVO create(ScientistVO scientist, boolean checkUniqueness, Long formerPk, boolean ignoreChecks) throws SQLException,
          VOValidateException {

    MISCheckUtils.assertParam(scientist, "scientist");

    if (!ignoreChecks) {
      checkAndCompleteData(scientist, true, checkUniqueness, formerPk);
    }

    PreparedStatement pst = null;

    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    Long newPk = null;

    try {
      // The key is set on the VO before the insert runs, so if executeUpdate throws, the caller's
      // VO still holds the consumed sequence value.
      newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
      scientist.setPk(newPk);

      pst = connection.prepareStatement(CREATE_STATEMENT);
      // i is incremented before each bind, so the calls below must follow CREATE_STATEMENT's
      // placeholder order exactly, from SC_MAT at 1 to SC_SITE_ID at 58.
      int i = 0;
      PstUtils.setLong(pst, ++i, scientist.getPk());
      PstUtils.setString(pst, ++i, scientist.getName());
      PstUtils.setString(pst, ++i, scientist.getFirstName());
      PstUtils.setString(pst, ++i, scientist.getTitle());
      PstUtils.setString(pst, ++i, scientist.getPassword());
      // Address slots 0 to 4 go to SC_AD1 through SC_AD5, the same indices that load fills when it
      // rebuilds the array.
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 0));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 1));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 2));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 3));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 4));
      PstUtils.setString(pst, ++i, scientist.getBuilding());
      PstUtils.setString(pst, ++i, scientist.getRoom());
      // Telephone slot 0 goes to SC_TEL. Slots 1 to 3 are bound further down, at SC_TEL2 to
      // SC_TEL4, because the statement lists those columns after SC_FUNCTION.
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 0));
      // getEmail is stored in SC_BIT, the column every email query reads.
      PstUtils.setString(pst, ++i, scientist.getEmail());
      PstUtils.setString(pst, ++i, scientist.getFax());
      PstUtils.setLong(pst, ++i, scientist.getEmployerPk());
      PstUtils.setString(pst, ++i, scientist.getCountryCode());
      // The Boolean is turned into text by MISStringUtils.changeTrue2Yes. The finders treat any
      // non-null SC_OBSOLETE as obsolete, and load converts the text back with
      // MISStringUtils.toBooleanObj.
      PstUtils.setString(pst, ++i, MISStringUtils.changeTrue2Yes(scientist.getObsolete()));
      PstUtils.setTimestamp(pst, ++i, scientist.getCreationDate());
      PstUtils.setString(pst, ++i, scientist.getRealName());
      PstUtils.setString(pst, ++i, scientist.getRealFirstName());
      PstUtils.setString(pst, ++i, scientist.getLabName());
      PstUtils.setString(pst, ++i, scientist.getNationalityCountry());
      PstUtils.setLong(pst, ++i, scientist.getStaffNo());
      PstUtils.setString(pst, ++i, scientist.getDivision());
      PstUtils.setString(pst, ++i, scientist.getFunction());
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 1));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 2));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 3));
      PstUtils.setString(pst, ++i, scientist.getMailstop());
      // Both UCR and UDM receive the app.name property, while DCR and DDM take sysdate inside the
      // SQL.
      PstUtils.setString(pst, ++i, MISApplicationProperties.getInstance().getProperty("app.name"));
      PstUtils.setString(pst, ++i, MISApplicationProperties.getInstance().getProperty("app.name"));
      PstUtils.setString(pst, ++i, scientist.getSex());
      PstUtils.setTimestamp(pst, ++i, scientist.getBirthdate());
      PstUtils.setString(pst, ++i, scientist.getScientificBackground());
      PstUtils.setString(pst, ++i, scientist.getPersonalEmail());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddress());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddressTown());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddressCountry());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddressZipCode());
      PstUtils.setString(pst, ++i, scientist.getBankAccountName());
      PstUtils.setString(pst, ++i, scientist.getBankName());
      PstUtils.setString(pst, ++i, scientist.getBankBIC());
      PstUtils.setString(pst, ++i, scientist.getBankIBAN());
      PstUtils.setString(pst, ++i, scientist.getBankAddress());
      PstUtils.setTimestamp(pst, ++i, scientist.getSafetyTrainingDate());
      PstUtils.setTimestamp(pst, ++i, scientist.getDeclarationDate());
      PstUtils.setTimestamp(pst, ++i, scientist.getPersonalDataCheckDate());
      PstUtils.setString(pst, ++i, scientist.getBankPostalCode());
      PstUtils.setString(pst, ++i, scientist.getBankCountry());
      PstUtils.setString(pst, ++i, scientist.getBankTown());
      PstUtils.setString(pst, ++i, scientist.getPleiadeId());
      PstUtils.setString(pst, ++i, scientist.getPlaceOfBirth());
      PstUtils.setTimestamp(pst, ++i, scientist.getFmisImportDate());
      PstUtils.setString(pst, ++i, scientist.getFmisComment());
      // The Boolean becomes a number via MISNumberUtils.bool2NumberOrNull and is bound with
      // setInt; load reverses this with MISNumberUtils.toBooleanObj.
      PstUtils.setInt(pst, ++i, MISNumberUtils.bool2NumberOrNull(scientist.getActiveStaff()));
      PstUtils.setString(pst, ++i, scientist.getStaffWorkCategCode());
      PstUtils.setLong(pst, ++i, scientist.getSiteId());

      // An insert that reports no affected row is turned into a SQLException instead of passing as
      // a success.
      if (pst.executeUpdate() < 1) {
        throw new SQLException("No rows have been updated");
      }


    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

    return scientist;
  }

  /**
   * Removes a scientist given its pk
   *
   * @param pk scientist pk
   */
  public void remove(Long pk) throws SQLException {
    // Only the flag is written. The row and its data remain, and load and the finders stop
    // returning it.
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(REMOVE_STATEMENT);
      PstUtils.setLong(pst, 1, pk);
      // Zero rows means the key does not exist at all, since the statement ignores the flag's
      // current value.
      if (pst.executeUpdate() < 1) {
        throw new SQLException("No rows have been marked deleted");
      }

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * Returns the argument itself when a non-deleted row has that key, and null otherwise, so
   * callers can use it as an existence test; obsolete rows still count as found.
   */
  public Long findByPK(Long pk) throws SQLException {

    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      if (rs.next()) {
        return pk;
      }
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

    return null;

  }

  /**
   * find all local contacts for a given session
   *
   * @param sessionPk session pk
   * @return collection of Long
   */
  public Collection findLocalContactsForSessions(Long sessionPk) throws SQLException {
    // The bound value is matched against LOCAL_CONTACTS.LC_PL_NO.
    MISCheckUtils.assertParam(sessionPk, "sessionPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_LOCAL_CONTACT_BY_SESSION_STATEMENT);
      PstUtils.setLong(pst, 1, sessionPk);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      // Row-reading pattern shared by the finders. The first next() either moves onto row one or
      // returns the empty list. Each loop pass then reads the current row before advancing, and
      // isAfterLast ends the loop once next() has moved past the last row. Three rows give three
      // adds; zero rows give an empty ArrayList rather than null.
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * finds scientists by name using a LIKE
   *
   * @param name scientists name
   * @return collection of Long
   */
  public Collection findByName(String name) throws SQLException {

    // A prefix search: 'AB' becomes 'AB%', matching ABC and abd alike because both sides are
    // upper-cased. A % or _ inside name still acts as a wildcard.
    MISCheckUtils.assertParam(name, "name");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_NAME_STATEMENT);
      PstUtils.setString(pst, 1, name + "%");

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * finds main proposers by name using a LIKE
   *
   * @param name scientists name
   * @return collection of Long
   */
  public Collection findMPByName(String name) throws SQLException {

    // Same prefix rule as findByName, applied through the proposc join in
    // FIND_MP_BY_NAME_STATEMENT.
    MISCheckUtils.assertParam(name, "name");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_MP_BY_NAME_STATEMENT);
      PstUtils.setString(pst, 1, name + "%");

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * find scientists attached to a given site
   *
   * @param siteId site id
   * @return collection of Long
   */
  public Collection findBySiteIdOld(Long siteId) throws SQLException {
    // Site lookup through the pers table; findBySiteId reads the SC_SITE_ID column instead.
    MISCheckUtils.assertParam(siteId, "siteId");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_SITE_ID);
      // The key is sent as text for the SITPERS comparison; 12, for example, is sent as '12'.
      PstUtils.setString(pst, 1, siteId.toString());
      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * find scientists attached to a given site using SCIENTIFIQUE.SC_SITE_ID
   *
   * @param siteId site id
   * @return collection of Long
   */
  public Collection findBySiteId(Long siteId) throws SQLException {
    // Rows whose SC_SITE_ID equals the key, excluding deleted and obsolete ones; the query has no
    // ORDER BY.
    MISCheckUtils.assertParam(siteId, "siteId");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_SITE_ID_STATEMENT);
      int i = 0;
      PstUtils.setLong(pst, ++i, siteId);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }


  /**
   * find in staff scientists by name using a LIKE
   *
   * @param name scientists name
   * @return collection of Long
   */
  public Collection findByStaffName(String name) throws SQLException {

    // Prefix search like findByName, restricted to rows that have a staff number in SC_INT_MAT.
    MISCheckUtils.assertParam(name, "name");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_STAFF_BY_NAME_STATEMENT);
      int i = 0;
      PstUtils.setString(pst, ++i, name + "%");

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * find scientists by name and first name using a LIKE
   *
   * @param name      scientist name
   * @param firstName scientist first name
   * @return collection of Long
   */
  public Collection findByNameAndFirstname(String name, String firstName, boolean withObsolete) throws SQLException {
    MISCheckUtils.assertParam(name, "name");
    MISCheckUtils.assertParam(firstName, "firstName");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    int i = 0;
    try {
      pst = connection.prepareStatement(FIND_BY_NAME_AND_FIRSTNAME_STATEMENT);
      // The surname is bound without an added %, so it must match as a whole (ignoring case)
      // unless the caller includes wildcards. The first name gets % and acts as a prefix. Example:
      // surname 'AB' with first name 'C' finds AB Cd but not ABC Cd.
      PstUtils.setString(pst, ++i, name);
      PstUtils.setString(pst, ++i, firstName + "%");
      // Feeds the switch in FIND_BY_NAME_AND_FIRSTNAME_STATEMENT: true sends 'Y', and obsolete
      // rows are kept.
      PstUtils.setString(pst, ++i, (withObsolete ? "Y" : "N"));

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * find scientists by name , first name and birth using a LIKE
   *
   * @param name      scientist name
   * @param firstName scientist first name
   * @return collection of Long
   */
  public Collection findByNameAndFirstnameAndBirth(String name, String firstName, Date birthDate) throws SQLException  {
      // Excludes no key; the four-argument overload turns this null into 0.
      return findByNameAndFirstnameAndBirth(name, firstName,birthDate, null);
  }

  /**
   * find scientists by name , first name and birth using a LIKE
   *
   * @param name      scientist name
   * @param firstName scientist first name
   * @return collection of Long
   */
  public Collection findByNameAndFirstnameAndBirth(String name, String firstName, Date birthDate, Long excludePk) throws SQLException {
    // All three criteria are required. The surname is matched as a whole and the first name as a
    // prefix, as in findByNameAndFirstname.
    MISCheckUtils.assertParam(name, "name");
    MISCheckUtils.assertParam(firstName, "firstName");
    MISCheckUtils.assertParam(birthDate, "bithDate");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    int i = 0;
    try {
      pst = connection.prepareStatement(FIND_BY_NAME_AND_FIRSTNAME_AND_BIRTH_STATEMENT);
      PstUtils.setString(pst, ++i, name);
      PstUtils.setString(pst, ++i, firstName + "%");
      PstUtils.setTimestamp(pst, ++i, birthDate);
      // A null excludePk becomes 0 because binding null would make 'SC_MAT != ?' unknown for every
      // row, and the query would then return nothing.
      PstUtils.setLong(pst, ++i, (excludePk == null ? new Long(0) : excludePk));

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Find the staff work for a given beamline
   *
   * @param beamlineName beamline name
   * @return collection of Long
   */
  public Collection findStaffForBeamline(String beamlineName) throws SQLException {
    // The raw beamline name is normalised inside the SQL, so callers may pass it with spaces or in
    // lower case.
    MISCheckUtils.assertParam(beamlineName, "beamlineName");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_STAFF_FOR_BEAMLINE_BY_NAME_STATEMENT);
      PstUtils.setString(pst, 1, beamlineName);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Find the staff work for a given beamline
   *
   * @param beamlinePk beamline pk
   * @return collection  of Long
   */
  public Collection findStaffForBeamline(Long beamlinePk) throws SQLException {
    // Looks up the instrument's name by key and applies the same staff list rule; an unknown or
    // deleted instrument gives an empty collection.
    MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_STAFF_FOR_BEAMLINE_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, beamlinePk);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Finds beamline responsibles for a given beamline
   *
   * @param beamlinePk beamline pk
   * @return collection  of Long
   */
  public Collection findBeamlineResponsibles(Long beamlinePk) throws SQLException {
    // Uses only the code with the second character removed; for instrument ID15 that is list I15.
    MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_RESPONSIBLES_FOR_BEAMLINE_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, beamlinePk);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Finds beamline schedulers for a given beamline
   *
   * @param beamlinePk beamline pk
   * @return collection  of Long
   */
  public Collection findBeamlineSchedulers(Long beamlinePk) throws SQLException {
    // For instrument ID15, reads lists I15 or SCID15: the responsibles' list plus the 'SC' list.
    MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_SCHEDULERS_FOR_BEAMLINE_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, beamlinePk);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Finds beamline responsibles for a given beamline
   * looking at the list BLR<beamline> ie like BLR15
   *
   * @param beamlinePk beamline pk
   * @return collection  of Long
   */
  public Collection findBeamlineResponsiblesForShiftwork(Long beamlinePk) throws SQLException {
    // Reads only the 'BLR' list for the instrument's normalised name; for an instrument named ID15
    // this is list BLRID15.
    MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_RESPONSIBLES_FOR_BEAMLINE_FROM_SHIFTWORK_BY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, beamlinePk);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * find scientists attached to a certain list given its pk
   *
   * @param listPk    list primary key
   * @param pagination optional pagination values: one or two integers passed to the paged statement
   * @return collection of Long
   */
  public Collection findByList(Long listPk, Integer... pagination) throws SQLException {
    // Keys of the list's non-deleted members in name order, obsolete scientists included.
    MISCheckUtils.assertParam(listPk, "listPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    String sql = FIND_BY_LIST_PK_STATEMENT;

    // Pagination is optional. With no values the plain statement runs. One value, or two values,
    // go to the matching PstUtils.createFetchPageResultsStatement overload, and any values after
    // the second are ignored. PstUtils defines what those values mean.
    if(!MISArrayUtils.isNull(pagination)) {
     if(pagination.length==1)
       sql = PstUtils.createFetchPageResultsStatement(sql,pagination[0]);
     else
        sql = PstUtils.createFetchPageResultsStatement(sql,pagination[0],pagination[1]);
    }

    try {
      pst = connection.prepareStatement(sql);
      // Binding goes through prepareFindByList, so this method and countFindByList set the list
      // key the same way on whichever wrapped statement PstUtils produced.
      prepareFindByList(listPk, pst);

      ResultSet rs = pst.executeQuery();

      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }

      return res;

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Counts the rows findByList would return by wrapping the same statement with
   * PstUtils.createCountResultsStatement, optionally with a page size. RsUtils turns the count row
   * into a ResultsCounter.
   */
  public ResultsCounter countFindByList(Long listPk, Integer ... pageSize) throws SQLException {

    MISCheckUtils.assertParam(listPk, "listPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    String sql = FIND_BY_LIST_PK_STATEMENT;

    if(!MISArrayUtils.isNull(pageSize)) {
      sql = PstUtils.createCountResultsStatement(sql, pageSize[0]);
    } else
      sql = PstUtils.createCountResultsStatement(sql);

    try {
      pst = connection.prepareStatement(sql);
      prepareFindByList(listPk, pst);

      ResultSet rs = pst.executeQuery();

      // A count query should produce a row even for an empty list, so getting no row at all is
      // treated as an error rather than as zero.
      if (!rs.next()) {
       throw new SQLException("No count could be returned!!!");
      }

      return RsUtils.getResultsCounter(rs);

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Single bind at position 1, shared by the plain, paged and count forms; it relies on the
   * PstUtils wrappers keeping the list key as the first placeholder.
   */
  private void prepareFindByList(Long listPk, PreparedStatement pst) throws SQLException {
    PstUtils.setLong(pst, 1, listPk);
  }

  /**
   * finds scientists given a list code
   *
   * @param listCode list code
   * @return collection of Long
   */
  public Collection findByList(String listCode) throws SQLException {

    // List code matched ignoring case; obsolete scientists are included, and the order of the keys
    // is not defined.
    MISCheckUtils.assertParam(listCode, "listCode");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_LIST_CODE_STATEMENT);
      PstUtils.setString(pst, 1, listCode);

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * finds scientists given an email
   *
   * @param email email
   * @return collection of Long
   */
  public Collection findByEMail(String email) throws SQLException {
      // Excludes no key; null becomes 0 in the two-argument overload.
      return findByEMail(email, null);
  }

  /**
   * finds scientists given an email
   *
   * @param email email
   * @return collection of Long
   */

  public Collection findByEMail(String email, Long excludePk) throws SQLException {

    // Matching trims and folds case on both sides. excludePk lets a scientist check whether
    // another live account uses the same address.
    MISCheckUtils.assertParam(email, "email");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_EMAIL_STATEMENT);
      PstUtils.setString(pst, 1, email);
      // Same null-to-0 substitution as in findByNameAndFirstnameAndBirth, so that the != test does
      // not become unknown for every row.
      PstUtils.setLong(pst, 2, (excludePk == null ? new Long(0) : excludePk));

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

   /**
   * find scientists given a laboratory
   *
   * @param laboratoryPk laboratory pk
   * @return collection of Long
   */
  public Collection findByLaboratoryPk(Long laboratoryPk) throws SQLException {

    // Non-obsolete scientists of the laboratory; findByLaboPk offers a switch that also keeps
    // obsolete rows.
    MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_LABORATORY_PK_STATEMENT);
      PstUtils.setLong(pst, 1, laboratoryPk);

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

   /**
    * Name and first name are bound unchanged, so any wildcards must come from the caller; the SQL
    * trims both. A scientist linked to the proposal several times is returned once, thanks to
    * DISTINCT.
    */
   public Collection findScientistsForProposalByNameAndFirstName(String proposCategory, String proposCounter, String name, String firstName) throws SQLException {

    MISCheckUtils.assertParam(proposCategory, "proposCategory");
    MISCheckUtils.assertParam(proposCounter, "proposCounter");
    MISCheckUtils.assertParam(name, "name");
    MISCheckUtils.assertParam(firstName, "firstName");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    try {
      pst = connection.prepareStatement(FIND_BY_PROPOSAL_NAME_FIRSTNAME_STATEMENT);
      PstUtils.setString(pst, 1, proposCategory);
      PstUtils.setString(pst, 2, proposCounter);
      PstUtils.setString(pst, 3, name);
      PstUtils.setString(pst, 4, firstName);

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * finds scientists given a name and password
   *
   * @param name scientist name
   * @param pwd  scientist password
   * @return collection of Long
   */
  public Collection findByNameAndPwd(String name, String pwd) throws SQLException {
     // Excludes no key; the three-argument form turns null into 0.
     return findByNameAndPwd(name,pwd,null);
  }

  /**
   * finds scientists given a name and password
   *
   * @param name scientist name
   * @param pwd  scientist password
   * @return collection of Long
   */

  public Collection findByNameAndPwd(String name, String pwd, Long excludePk) throws SQLException {

    MISCheckUtils.assertStringParam(name, "name");
    MISCheckUtils.assertStringParam(pwd, "password");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_NAME_PWD);
      PstUtils.setString(pst, 1, name);
      PstUtils.setString(pst, 2, pwd);
      // Null becomes 0 so the != comparison stays defined; with a null bound, no row could match.
      PstUtils.setLong(pst, 3, (excludePk == null ? new Long(0) : excludePk));

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * finds scientists given a name and first name  LIKE, an email  LIKE and staff and member numbers
   *
   * @param name      scientist name
   * @param firstName scientist's first name
   * @param email     scientist's email
   * @param pk        scientist primary key
   * @param staffNo   staff number
   * @return collection of Long
   */
  public Collection findByNameAndFirstnameAndEmailAndNumbers(String name, String firstName, String email, Long pk, Long staffNo, boolean includeObsolete, boolean findOnlyDoubles) throws SQLException {

    // No argument is asserted, so any criterion may be null or empty. The search first runs as a
    // count, which is checked against MAX_LIST_RESULTS, and then runs again to fetch the keys.
    // Both runs bind the same values through setFindByNameAndFirstnameAndEmailAndNumbersParams, so
    // they see the same criteria.
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {

      String sql = FIND_BY_NAME_EMAIL_OR_NUMBERS;
      // The INTERSECT is appended to the SQL before either statement is built, so both the count
      // and the fetch include it.
      if(findOnlyDoubles) {
          sql += INTERSECT_ONLY_DOUBLE_ACCOUNTS_FOR_NAME_AND_INITIALS;
      }

      // DAOUtils.checkMaxResults reads the count wrapped around the search through its
      // RECORD_COUNT column.
      pst = connection.prepareStatement(PstUtils.createCountResultsStatement(sql));
      setFindByNameAndFirstnameAndEmailAndNumbersParams(pst,  name,  firstName,  email,  pk,  staffNo,  includeObsolete, findOnlyDoubles);
      DAOUtils.checkMaxResults(pst, MAX_LIST_RESULTS, "RECORD_COUNT");
      // The count statement is closed here because pst is reassigned next, and the finally block
      // closes only the statement pst refers to at that point.
      pst.close();
      // The fetch uses the uncounted SQL, so keys are read only after the count check above has
      // run.
      pst = connection.prepareStatement(sql);
      setFindByNameAndFirstnameAndEmailAndNumbersParams(pst,  name,  firstName,  email,  pk,  staffNo,  includeObsolete, findOnlyDoubles);

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }


  /**
   * find all persons from proposal that are not among bag report persons
   *
   * @param reportPk bag report pk
   * @param propsbmPk proposal scheduling pk
   * @return collection of Long
   */
  public Collection findByBAGReportAndProposalCompare(Long reportPk, Long propsbmPk) throws SQLException {
    // No argument is asserted. A null key makes its equality test unknown, so a null propsbmPk
    // yields an empty collection.
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {

      pst = connection.prepareStatement(FIND_BAG_REPORT_PROPOSAL_DELTA_STATEMENT);
      // Positions 1 and 3 both take propsbmPk: one for the proposal side of the MINUS, one for the
      // report side.
      PstUtils.setLong(pst, 1, propsbmPk);
      PstUtils.setLong(pst, 2, reportPk);
      PstUtils.setLong(pst, 3, propsbmPk);

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }
      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }


  /**
   * Binds the flag/value pairs of FIND_BY_NAME_EMAIL_OR_NUMBERS in SQL order: 11 parameters, plus
   * a 12th when the INTERSECT clause is present. Example: name 'AB*', all else empty,
   * includeObsolete false binds Y,'AB*',N,null,N,null,N,null,N,null,Y, so only the surname pattern
   * and the non-obsolete rule apply.
   */
  private void setFindByNameAndFirstnameAndEmailAndNumbersParams(PreparedStatement pst, String name, String firstName, String email, Long pk, Long staffNo, boolean includeObsolete, boolean findOnlyDoubles) throws SQLException {

    int i = 0;

    // Text criteria are switched off when MISStringUtils.isEmpty reports them empty; the number
    // criteria are switched off only when null.
    PstUtils.setString(pst, ++i, MISStringUtils.isEmpty(name) ? "N" : "Y");
    PstUtils.setString(pst, ++i, name);
    PstUtils.setString(pst, ++i, MISStringUtils.isEmpty(firstName) ? "N" : "Y");
    PstUtils.setString(pst, ++i, firstName);
    PstUtils.setString(pst, ++i, MISStringUtils.isEmpty(email) ? "N" : "Y");
    PstUtils.setString(pst, ++i, email);
    PstUtils.setString(pst, ++i, pk == null ? "N" : "Y");
    PstUtils.setLong(pst, ++i, pk);
    PstUtils.setString(pst, ++i, staffNo == null ? "N" : "Y");
    PstUtils.setLong(pst, ++i, staffNo);
    // Reversed flag: including obsolete rows means disabling the filter, so true sends 'N'.
    PstUtils.setString(pst, ++i, includeObsolete ? "N" : "Y");

    // Must stay in step with the extra placeholder that
    // INTERSECT_ONLY_DOUBLE_ACCOUNTS_FOR_NAME_AND_INITIALS adds; without this bind, the appended
    // statement would have an unbound parameter.
    if(findOnlyDoubles) {
      PstUtils.setString(pst, ++i, includeObsolete ? "N" : "Y");
    }
  }

  /**
   * Loads a scientist value object using its primary key
   *
   * @param pk scientist primary key
   * @return ScientistVO
   */
  public ScientistVO load(Long pk) throws SQLException {

    // Returns null when no row has the key or the row has been removed; obsolete rows load
    // normally.
    MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    ScientistVO scientist = null;

    try {
      pst = connection.prepareStatement(LOAD_STATEMENT);
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      if (!rs.next()) {
        return null;
      }

      scientist = new ScientistVO();
      scientist.setPk(RsUtils.getLong(rs, "SC_MAT"));
      scientist.setName(RsUtils.getString(rs, "SC_NOM"));
      scientist.setFirstName(RsUtils.getString(rs, "SC_PRENOM"));
      scientist.setTitle(RsUtils.getString(rs, "SC_TITRE"));
      scientist.setPassword(RsUtils.getString(rs, "SC_PASS"));

      // Rebuilds the five-slot address array and, below, the four-slot telephone array, in the
      // index order that create and store read them.
      String address[] = new String[5];
      address[0] = RsUtils.getString(rs, "SC_AD1");
      address[1] = RsUtils.getString(rs, "SC_AD2");
      address[2] = RsUtils.getString(rs, "SC_AD3");
      address[3] = RsUtils.getString(rs, "SC_AD4");
      address[4] = RsUtils.getString(rs, "SC_AD5");
      scientist.setAddress(address);

      scientist.setBuilding(RsUtils.getString(rs, "SC_BATIMENT"));
      scientist.setRoom(RsUtils.getString(rs, "SC_PIECE"));

      String tel[] = new String[4];
      tel[0] = RsUtils.getString(rs, "SC_TEL");
      tel[1] = RsUtils.getString(rs, "SC_TEL2");
      tel[2] = RsUtils.getString(rs, "SC_TEL3");
      tel[3] = RsUtils.getString(rs, "SC_TEL4");
      scientist.setTel(tel);

      // SC_BIT holds the email, as in create and store.
      scientist.setEmail(RsUtils.getString(rs, "SC_BIT"));
      scientist.setFax(RsUtils.getString(rs, "SC_FAX"));
      scientist.setEmployerPk(RsUtils.getLong(rs, "SC_EMP_NO"));
      scientist.setCountryCode(RsUtils.getString(rs, "SC_PAYS_CODE"));
      // SC_OBSOLETE text becomes a Boolean through MISStringUtils.toBooleanObj, the reverse of the
      // changeTrue2Yes conversion used when writing.
      scientist.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "SC_OBSOLETE")));
      scientist.setCreationDate(RsUtils.getTimestamp(rs, "SC_DATE_CREAT"));
      scientist.setRealName(RsUtils.getString(rs, "SC_NOMREEL"));
      scientist.setRealFirstName(RsUtils.getString(rs, "SC_PRENOMREEL"));
      scientist.setLabName(RsUtils.getString(rs, "SC_LABO_NOM"));
      scientist.setNationalityCountry(RsUtils.getString(rs, "SC_NATIVE_PAYS"));
      scientist.setStaffNo(RsUtils.getLong(rs, "SC_INT_MAT"));
      scientist.setDivision(RsUtils.getString(rs, "SC_DIVISION"));
      scientist.setFunction(RsUtils.getString(rs, "SC_FUNCTION"));
      scientist.setMailstop(RsUtils.getString(rs, "SC_MAILSTOP"));
      scientist.setSex(RsUtils.getString(rs, "SC_SEX"));
      scientist.setBirthdate(RsUtils.getTimestamp(rs, "SC_BIRTHDATE"));
      scientist.setScientificBackground(RsUtils.getString(rs, "SC_SCI_BCKGRD"));
      scientist.setPersonalEmail(RsUtils.getString(rs, "SC_PERS_EMAIL"));
      scientist.setPersonalAddress(RsUtils.getString(rs, "SC_PERS_AD"));
      scientist.setPersonalAddressTown(RsUtils.getString(rs, "SC_PERS_AD_TOWN"));
      scientist.setPersonalAddressCountry(RsUtils.getString(rs, "SC_PERS_AD_COUNTRY"));
      scientist.setPersonalAddressZipCode(RsUtils.getString(rs, "SC_PERS_AD_ZIP"));
      scientist.setBankAccountName(RsUtils.getString(rs, "SC_BANK_ACCOUNT_NAME"));
      scientist.setBankName(RsUtils.getString(rs, "SC_BANK_NAME"));
      scientist.setBankBIC(RsUtils.getString(rs, "SC_BANK_BIC"));
      scientist.setBankIBAN(RsUtils.getString(rs, "SC_BANK_IBAN"));
      scientist.setBankAddress(RsUtils.getString(rs, "SC_BANK_AD"));
      scientist.setSafetyTrainingDate(RsUtils.getTimestamp(rs, "SC_SAFETY_TRAINING"));
      scientist.setDeclarationDate(RsUtils.getTimestamp(rs, "SC_DECLARATION_DATE"));
      scientist.setPersonalDataCheckDate(RsUtils.getTimestamp(rs, "SC_PERS_CHECK_DATE"));
      scientist.setBankPostalCode(RsUtils.getString(rs, "SC_BANK_POSTAL_CODE"));
      scientist.setBankCountry(RsUtils.getString(rs, "SC_BANK_COUNTRY"));
      scientist.setBankTown(RsUtils.getString(rs, "SC_BANK_TOWN"));
      scientist.setPleiadeId(RsUtils.getString(rs, "SC_PLEIADE_MAT"));
      // SC_PERS_IS_CHECKED is inserted as 0 by create, exposed here as persBankStatus, and written
      // back from it by store.
      scientist.setPersBankStatus(RsUtils.getLong(rs, "SC_PERS_IS_CHECKED"));
      scientist.setPlaceOfBirth(RsUtils.getString(rs, "SC_PLACE_OF_BIRTH"));
      scientist.setFmisImportDate(RsUtils.getTimestamp(rs, "SC_FMIS_IMPORT"));
      scientist.setFmisComment(RsUtils.getString(rs, "SC_FMIS_COMMENT"));
      // SC_ACTIVE_STAFF is read as an int and mapped to a Boolean by MISNumberUtils.toBooleanObj,
      // reversing bool2NumberOrNull.
      scientist.setActiveStaff(MISNumberUtils.toBooleanObj( RsUtils.getInt(rs, "SC_ACTIVE_STAFF")));
      scientist.setStaffWorkCategCode(RsUtils.getString(rs, "SC_STAFF_WORK_CATEG_CODE"));
      scientist.setSiteId(RsUtils.getLong(rs, "SC_SITE_ID"));

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

    return scientist;

  }

  /**
   * Updates a scientist
   *
   * @param scientist             scientist
   * @param checkUniqueness if TRUE, then check for uniqueness of name/firstName/birthdate and email
   */
  public void store(ScientistVO scientist, boolean checkUniqueness, boolean ignoreChecks) throws SQLException,
          VOValidateException {
    // Overwrites every column in STORE_STATEMENT from the VO, so fields left null in the VO become
    // null in the row. With ignoreChecks false, the VO is first validated with create=false.
    // checkUniqueness adds the name/first name/birth date and email checks to the name/password
    // check.
    MISCheckUtils.assertParam(scientist, "scientist");

    if (!ignoreChecks) {
      // Passing null as formerPk makes the uniqueness checks exclude the VO's own key.
      checkAndCompleteData(scientist, false, checkUniqueness, null);
    }

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {

      pst = connection.prepareStatement(STORE_STATEMENT);

      int i = 0;

      PstUtils.setString(pst, ++i, scientist.getName());
      PstUtils.setString(pst, ++i, scientist.getFirstName());
      PstUtils.setString(pst, ++i, scientist.getTitle());
      PstUtils.setString(pst, ++i, scientist.getPassword());
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 0));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 1));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 2));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 3));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getAddress(), 4));
      PstUtils.setString(pst, ++i, scientist.getBuilding());
      PstUtils.setString(pst, ++i, scientist.getRoom());
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 0));
      PstUtils.setString(pst, ++i, scientist.getEmail());
      PstUtils.setString(pst, ++i, scientist.getFax());
      PstUtils.setLong(pst, ++i, scientist.getEmployerPk());
      PstUtils.setString(pst, ++i, scientist.getCountryCode());
      PstUtils.setString(pst, ++i, MISStringUtils.changeTrue2Yes(scientist.getObsolete()));
      PstUtils.setTimestamp(pst, ++i, scientist.getCreationDate());
      PstUtils.setString(pst, ++i, scientist.getRealName());
      PstUtils.setString(pst, ++i, scientist.getRealFirstName());
      PstUtils.setString(pst, ++i, scientist.getLabName());
      PstUtils.setString(pst, ++i, scientist.getNationalityCountry());
      PstUtils.setLong(pst, ++i, scientist.getStaffNo());
      PstUtils.setString(pst, ++i, scientist.getDivision());
      PstUtils.setString(pst, ++i, scientist.getFunction());
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 1));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 2));
      PstUtils.setString(pst, ++i, MISStringUtils.getArrayElementOrNull(scientist.getTel(), 3));
      PstUtils.setString(pst, ++i, scientist.getMailstop());
      // UDM gets the app.name property and DDM is set to sysdate in the SQL, while UCR and DCR
      // keep their insert values.
      PstUtils.setString(pst, ++i, MISApplicationProperties.getInstance().getProperty("app.name"));
      PstUtils.setString(pst, ++i, scientist.getSex());
      PstUtils.setTimestamp(pst, ++i, scientist.getBirthdate());
      PstUtils.setString(pst, ++i, scientist.getScientificBackground());
      PstUtils.setString(pst, ++i, scientist.getPersonalEmail());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddress());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddressTown());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddressCountry());
      PstUtils.setString(pst, ++i, scientist.getPersonalAddressZipCode());
      PstUtils.setString(pst, ++i, scientist.getBankAccountName());
      PstUtils.setString(pst, ++i, scientist.getBankName());
      PstUtils.setString(pst, ++i, scientist.getBankBIC());
      PstUtils.setString(pst, ++i, scientist.getBankIBAN());
      PstUtils.setString(pst, ++i, scientist.getBankAddress());
      PstUtils.setTimestamp(pst, ++i, scientist.getSafetyTrainingDate());
      PstUtils.setTimestamp(pst, ++i, scientist.getDeclarationDate());
      PstUtils.setTimestamp(pst, ++i, scientist.getPersonalDataCheckDate());
      PstUtils.setString(pst, ++i, scientist.getBankPostalCode());
      PstUtils.setString(pst, ++i, scientist.getBankCountry());
      PstUtils.setString(pst, ++i, scientist.getBankTown());
      PstUtils.setString(pst, ++i, scientist.getPleiadeId());
      // Position 51 is SC_PERS_IS_CHECKED and 52 is SC_PLACE_OF_BIRTH, the reverse of the insert's
      // order, matching STORE_STATEMENT.
      PstUtils.setLong(pst, ++i, scientist.getPersBankStatus());
      PstUtils.setString(pst, ++i, scientist.getPlaceOfBirth());
      PstUtils.setTimestamp(pst, ++i, scientist.getFmisImportDate());
      PstUtils.setString(pst, ++i, scientist.getFmisComment());
      PstUtils.setInt(pst, ++i, MISNumberUtils.bool2NumberOrNull(scientist.getActiveStaff()));
      PstUtils.setString(pst, ++i, scientist.getStaffWorkCategCode());
      PstUtils.setLong(pst, ++i, scientist.getSiteId());
      // Position 58, the WHERE key. STORE_STATEMENT does not test SC_EFFACE, so a removed row with
      // this key is still updated.
      PstUtils.setLong(pst, ++i, scientist.getPk());

      int updateCount = pst.executeUpdate();
      // Zero rows, for instance with an unknown key, fail the call; updateLabo, by contrast, only
      // logs that case.
      if (updateCount < 1) {
        throw new SQLException("No rows have been updated");
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("storeScientist: updated " + updateCount + " rows");
      }

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * updates scientist laboratory
   * @param oldEmployerPk old labo pk
   * @param newEmployerPk new labo pk
   * @throws SQLException thrown by DB
   */
  public void updateLabo(Long oldEmployerPk, Long newEmployerPk) throws SQLException  {
    // Moves all non-deleted scientists of oldEmployerPk to newEmployerPk. Unlike store, zero
    // updated rows is not an error, since a laboratory may have no scientists attached; the case
    // is only logged at info level.
    MISCheckUtils.assertParam(oldEmployerPk, "oldEmployerPk");
    MISCheckUtils.assertParam(newEmployerPk, "newEmployerPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {

      pst = connection.prepareStatement(CHANGE_NEW_LABO_STATEMENT);
      int i = 0;

      PstUtils.setLong(pst, ++i, newEmployerPk);
      PstUtils.setLong(pst, ++i, oldEmployerPk);

      int updateCount = pst.executeUpdate();
      if (updateCount < 1) {
        LOG.info("No rows have been updated (no scientist attached to labo ?) from labo " + oldEmployerPk + " to labo " + newEmployerPk);
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("updateEmployer: updated " + updateCount + " rows");
      }

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * Checks that no other active row shares this name and password, ignoring case. Returns false as
   * soon as one matching row exists; only existence matters.
   */
  private boolean isAccountUnique(ScientistVO vo, Long formerPk) throws SQLException {
    MISCheckUtils.assertStringParam(vo.getName(), "name");
    MISCheckUtils.assertStringParam(vo.getPassword(), "password");

    // Key to exclude from the match: formerPk if given, else the VO's own key, else 0 for a VO not
    // yet saved, which keeps the != test defined.
    Long pk = (formerPk == null ? (vo.getPk() == null ? new Long(0) : vo.getPk()) : formerPk);

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
    pst = connection.prepareStatement(FIND_BY_NAME_PWD);
    PstUtils.setString(pst, 1, vo.getName());
    PstUtils.setString(pst, 2, vo.getPassword());
    PstUtils.setLong(pst, 3, pk);

    ResultSet rs = pst.executeQuery();
    if (rs.next()) {
      return false;
    }

    return true;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * find persons for a laboratory pk
   *
   * @param laboratoryPk primary key of the laboratory
   * @param  includeObsolete include obsolete or not
   * @return collection of Long
   */
  public Collection findByLaboPk(Long laboratoryPk, boolean includeObsolete) throws SQLException {
    // Laboratory members, with obsolete rows optional; results are ordered by key.
    MISCheckUtils.assertParam(laboratoryPk, "laboratoryPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {

      pst = connection.prepareStatement(FIND_BY_LABO_PK_STATEMENT);
      PstUtils.setLong(pst, 1, laboratoryPk);
      // Reversed flag, as in FIND_BY_LABO_PK_STATEMENT: true sends 'N', which disables the
      // obsolete filter.
      PstUtils.setString(pst,2, includeObsolete?"N":"Y");

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns the other active accounts with the same name and password as the given one; the given
   * key itself is excluded by the self-join condition. An empty collection means no duplicate.
   */
  public Collection findDoublesForNameAndPwd(Long pk) throws SQLException {
   MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {

      pst = connection.prepareStatement(FIND_DOUBLE_ACCOUNT_FOR_NAME_AND_PWD);
      PstUtils.setLong(pst, 1, pk);

      ResultSet rs = pst.executeQuery();
      Collection res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Binding follows the SQL, not the parameter list: committee key twice, then year, then month.
   * Returns a List ordered by name, with duplicates already removed by UNION.
   */
  public List findGradersByRoundAndRC(Integer roundMonth, Integer roundYear, Long rcPk) throws SQLException {

    MISCheckUtils.assertParam(roundMonth, "roundMonth");
    MISCheckUtils.assertParam(roundYear, "roundYear");
    MISCheckUtils.assertParam(rcPk, "rcPk");

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_ALL_GRADERS_FOR_RC_AND_ROUND);
      PstUtils.setLong(pst, 1, rcPk);
      PstUtils.setLong(pst, 2, rcPk);
      PstUtils.setInt(pst, 3, roundYear);
      PstUtils.setInt(pst, 4, roundMonth);

      ResultSet rs = pst.executeQuery();
      List res = new ArrayList();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * Returns a Set, so a member reached through several matching lists appears once. Both the
   * member key and a non-empty prefix are required.
   */
  public Set findByListPrefixAndMember(Long memberPk, String listPrefix) throws SQLException {

    MISCheckUtils.assertParam(memberPk, "memberPk");
    MISCheckUtils.assertStringParam(listPrefix, "listPrefix");

    // Upper-cases the prefix and adds %: 'bl' becomes 'BL%'. The query compares list_code without
    // upper(), so the case of the prefix is fixed here.
    listPrefix = listPrefix.toUpperCase() + "%";

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

    try {
      pst = connection.prepareStatement(FIND_BY_LIST_PREFIX_AND_MEMBER);
      PstUtils.setLong(pst, 1, memberPk);
      PstUtils.setString(pst, 2, listPrefix);

      ResultSet rs = pst.executeQuery();
      Set res = new HashSet();
      if (!rs.next()) {
        return res;
      }

      while (!rs.isAfterLast()) {
        res.add(RsUtils.getLong(rs, "SC_MAT"));
        rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }

  }

  /**
   * True when no other active row has the same surname, first-name prefix and birth date. If the
   * stored row for the key already holds the VO's three values, the method returns true at once,
   * so an update that leaves them unchanged is not blocked by duplicates that already exist.
   */
  private boolean isUserUnique(ScientistVO vo, Long formerPk) throws SQLException {
    MISCheckUtils.assertStringParam(vo.getName(), "name");
    MISCheckUtils.assertStringParam(vo.getFirstName(), "firstName");
    MISCheckUtils.assertParam(vo.getBirthdate(), "birthdate");
    
    // formerPk takes precedence over the VO's key. A null key skips the shortcut and excludes
    // nobody, because the lookup turns it into 0.
    Long pk = (formerPk == null ? vo.getPk() : formerPk);

    if(pk != null) {
      ScientistVO oldVO = load( pk);
      if(oldVO != null && vo.getName().equals(oldVO.getName()) && vo.getFirstName().equals(oldVO.getFirstName()) && vo.getBirthdate().equals(oldVO.getBirthdate())) {
        return true;
      }
    }

    // Goes through findByNameAndFirstnameAndBirth, so the first name is matched as a prefix: a VO
    // with first name 'An' also clashes with a stored 'Anna'.
    Collection vos = findByNameAndFirstnameAndBirth(vo.getName(), vo.getFirstName(), vo.getBirthdate(), pk);
    return vos.isEmpty();
  }

  /**
   * Same pattern as isUserUnique, applied to the email. An email identical (by String.equals) to
   * the stored row's is accepted at once; otherwise any other active row with the same trimmed,
   * case-folded address is a clash.
   */
  private boolean isEmailUnique(ScientistVO vo, Long formerPk) throws SQLException {
    MISCheckUtils.assertStringParam(vo.getEmail(), "email");

    Long pk = (formerPk == null ? vo.getPk() : formerPk);

    if(pk != null) {
        ScientistVO oldVO = load( pk);
        if(oldVO != null && vo.getEmail().equals(oldVO.getEmail())) {
          return true;
        }
      }

    Collection vos = findByEMail(vo.getEmail(), pk);
    return vos.isEmpty();
  }

  /**
   * Public validation step used by create and store. The creation date is defaulted before
   * vo.checkValues, so checkValues receives a VO that has one. An obsolete VO returns right after
   * checkValues without any uniqueness query. Otherwise the name/password check runs, and the
   * other three only with checkUniqueness. Any SQLException from those queries is logged and
   * rethrown as VOValidateException, so callers see a single exception type.
   */
  public void checkAndCompleteData(ScientistVO vo, boolean create, boolean checkUniqueness, Long formerPk) throws VOValidateException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("checkAndCompleteData for scientist pk=" + (vo == null ? null : vo.getPk()));
    }

    MISCheckUtils.assertParam(vo, "vo");

    // Only a missing date is filled, using today's date from MISDateUtils; an existing creation
    // date is kept.
    if (vo.getCreationDate() == null) {
      vo.setCreationDate(MISDateUtils.getTodayAsSQLDate());
    }

    vo.checkValues(create);

    // Obsolete scientists skip every uniqueness query, so an obsolete VO may share name/password,
    // identity or email with active rows.
    if (MISBooleanUtils.booleanVal(vo.getObsolete()))  {
      return;
    }

    try {

      // Errors are gathered on one exception. Each testForError call gets a condition and the
      // property it concerns, and nothing is thrown until hasErrorProperties is checked, so a VO
      // failing several checks reports them together.
      VOValidateException e = VOValidateException.getStdMsgException();
      e.testForError(isAccountUnique(vo, formerPk), "password", "vo.errors.notunique");

      // One name-uniqueness result is attached to name, firstName and birthdate, so all three
      // fields show the same clash.
      if(checkUniqueness) {
        boolean nameUnique = isUserUnique(vo,formerPk);
        e.testForError(nameUnique, "name", "vo.errors.notunique");
        e.testForError(nameUnique, "firstName", "vo.errors.notunique");
        e.testForError(nameUnique, "birthdate", "vo.errors.notunique");
        e.testForError(isEmailUnique(vo,formerPk), "email", "vo.errors.notunique");
      }

      // Thrown only when at least one check failed. A VO that passes returns normally, with at
      // most its creation date changed by this method.
      if (e.hasErrorProperties()) {
        throw e;
      }

    } catch (SQLException e) {
      // Any SQL failure during the checks is logged with its stack trace and rethrown as a
      // VOValidateException carrying the database message.
      LOG.error("checkAndCompleteData: could not complete data check", e);
      throw new VOValidateException("Could not check data consistency: " + e.getMessage());
    }

  }

}
