package fr.bridavo.smis.utils.poi;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

/**
 * Reader that can parse Excel sheets and build beans based on a mapping between
 * the sheets and the bean's properties.
 * <ul>
 * <li>POIReader.PropertyMapper: holds the mapping between a column
 * (by column number) and a Java bean property name</li>
 * <li>POIReader.ObjectMapper: class that will be created and
 * the objects that will be stored</li>
 * <li>POIReader.ObjectTester: test to do to check that the read object
 * should be kept</li>
 * <li>POIReader.DataConverter: do the conversion between data-type on the
 * Excel side and the Java side</li>
 * <li>POIReader.RowTester: used to decide which rows hold data to read</li>
 * </ul>
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class POIReader
{
    private static final Logger LOG = Logger.getLogger(POIReader.class);

    /**
     * Base converter class used to convert column data into an object compatible with the javabean's property to set
     */
    public interface DataConverter
    {
        // "cell" may be null or blank - allows subclasses to decide if that should be mapped to a valid value
        Object convertExcelToJava(Cell cell);
    }

    /**
     * POI NumericCellType to Double
     */
    public static class NumConverter implements DataConverter
    {
        /**
         * Fields are only set in constructors, so this single instance can be shared by many
         * mappers.
         */
        public static final NumConverter instance = new NumConverter();

        /**
         * A value of -1 means the cell value is returned without rounding.
         */
        private int roundForDecimals = -1;
        private boolean blankIsZero = false;

        public NumConverter() { }
        public NumConverter(int roundForDecimals) { this.roundForDecimals = roundForDecimals; }
        public NumConverter(boolean blankIsZero) { this.blankIsZero = blankIsZero; }

        public Object convertExcelToJava(Cell cell)
        {
            if (cell==null || cell.getCellType()==Cell.CELL_TYPE_BLANK) return blankIsZero? 0.0 : null; //"cell" may be null

            double val = cell.getNumericCellValue();
            if (roundForDecimals==-1) return val;
            // Here the value is scaled, rounded to a whole number and scaled back. With
            // roundForDecimals 2, 3.14159 becomes 314.159, then 314, then 3.14.
            return new Double(Math.round(val * Math.pow(10, roundForDecimals)) / Math.pow(10, roundForDecimals));
        }
    }

    /**
     * POI NumericCellType (non-decimal value) to Long
     */
    public static class LongConverter implements DataConverter
    {
        public static final LongConverter instance = new LongConverter();

        private boolean blankIsZero = false;

        public LongConverter() { }
        public LongConverter(boolean blankIsZero) { this.blankIsZero = blankIsZero; }

        public Object convertExcelToJava(Cell cell)
        {
            if (cell==null || cell.getCellType()==Cell.CELL_TYPE_BLANK) return blankIsZero? 0l : null; //"cell" may be null

            double num = cell.getNumericCellValue();
            // Only whole values pass: -3.0 is accepted and 2.5 is rejected.
            if (Math.floor(num) != num)
                throw new IllegalArgumentException("Cannot convert value to long: " + cell.getNumericCellValue());
            return Math.round(num);
        }

    }

    /**
     * POI NumericCellType (non-decimal value) to Integer
     */
    public static class IntConverter extends LongConverter implements DataConverter
    {
        public static final IntConverter instance = new IntConverter();

        public IntConverter() { }
        public IntConverter(boolean blankIsZero) { super(blankIsZero); }

        public Object convertExcelToJava(Cell cell)
        {
            // This relies on LongConverter returning a Long or null; with blankIsZero, 0L becomes
            // 0.
            Long result = (Long)super.convertExcelToJava(cell);
            if (result==null) return null;
            // A whole number outside int range, such as 3000000000, is rejected instead of being
            // truncated.
            if (result>Integer.MAX_VALUE || result<Integer.MIN_VALUE)
                throw new IllegalArgumentException("Cannot convert value to int: " + cell.getNumericCellValue());
            return result.intValue();
        }

    }

    /**
     * POI boolean or string cell to Boolean
     * <p>
     * Without a list of values, the Excel boolean value is used;
     * otherwise the string value is looked up in the lists of possible values for "yes" or "no"
     * </p>
     */
    public static class BooleanConverter implements DataConverter
    {
        public static final String[] STD_YES_VALS = new String[] {"Yes","Y","True"};
        public static final String[] STD_NO_VALS = new String[] {"No","N","False"};
        public static final BooleanConverter instance = new BooleanConverter();
        /**
         * Both use the standard Yes/Y/True and No/N/False values. Here a blank is FALSE; with
         * yesNoInstance a blank is null.
         */
        public static final BooleanConverter yesNoBlankInstance = new BooleanConverter(STD_YES_VALS,STD_NO_VALS,true,true);
        public static final BooleanConverter yesNoInstance = new BooleanConverter(STD_YES_VALS,STD_NO_VALS,true,false);

        private String[] yesVals = null;
        private String[] noVals = null;
        private boolean ignoreCase = false;
        private boolean blankIsNo = false;

        public BooleanConverter() { }
        /**
         * Simple method for treating Excel booleans
         * @param blankIsNo
         */
        public BooleanConverter(boolean blankIsNo) { init(null,null,false,blankIsNo); }
        /**
         * Utilizes a list of values that will map to yes/no booleans
         * @param yesVals
         * @param noVals
         * @param blankIsNo
         */
        public BooleanConverter(String[] yesVals, String[] noVals, boolean blankIsNo) { init(yesVals,noVals,false,blankIsNo); }
        /**
         * Utilizes a list of values that will map to yes/no booleans (with option to ignore case)
         * @param yesVals
         * @param noVals
         * @param ignoreCase
         * @param blankIsNo
         */
        public BooleanConverter(String[] yesVals, String[] noVals, boolean ignoreCase, boolean blankIsNo) { init(yesVals,noVals,ignoreCase,blankIsNo); }

        private void init(String[] yesVals, String[] noVals, boolean ignoreCase, boolean blankIsNo)
        {
            this.yesVals = yesVals;
            this.noVals = noVals;
            this.ignoreCase = ignoreCase;
            this.blankIsNo = blankIsNo;
        }

        public Object convertExcelToJava(Cell cell)
        {
            if (cell==null || cell.getCellType()==Cell.CELL_TYPE_BLANK) return blankIsNo? Boolean.FALSE : null; //"cell" may be null

            // Without a yes list, the cell's own boolean value is used and no string matching
            // happens.
            if (yesVals==null)
                return cell.getBooleanCellValue();

            String strVal = cell.getStringCellValue();
            // An empty string is handled like a blank cell.
            if (MISStringUtils.isEmpty(strVal)) return blankIsNo? Boolean.FALSE : null;
            // The yes list is checked first, so a value found in both lists maps to TRUE.
            if (MISStringUtils.isIn(strVal, yesVals, ignoreCase)) return Boolean.TRUE;
            if (MISStringUtils.isIn(strVal, noVals, ignoreCase)) return Boolean.FALSE;
            throw new IllegalArgumentException("Cannot convert value=" + strVal + " to boolean!");
        }
    }

    /**
     * Simply return the Excel string as is
     */
    public static class StringConverter implements DataConverter
    {
        public static final StringConverter instance = new StringConverter();

        public Object convertExcelToJava(Cell cell)
        {
            if (cell==null || cell.getCellType()==Cell.CELL_TYPE_BLANK) return null;//"cell" may be null
            return cell.getStringCellValue();
        }
    }

    /**
     * Simply return the Excel string as is or as a formatted string.
     * This converter deals automatically with numeric, string and boolean types.
     */
    public static class TextConverter implements DataConverter
    {
        public static final TextConverter instance = new TextConverter();

        public Object convertExcelToJava(final Cell cell)
        {
            if (cell == null) return null;
            switch (cell.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    // A numeric cell becomes String.valueOf(double), so a cell showing 42 yields
                    // "42.0". ListConverter keys must use that form for numeric cells.
                    return String.valueOf(cell.getNumericCellValue());
                case Cell.CELL_TYPE_STRING:
                    return cell.getStringCellValue();
                case Cell.CELL_TYPE_FORMULA:
                    // A formula cell is evaluated, and the text of its result is returned instead
                    // of the formula itself.
                    return cell.getSheet().getWorkbook().getCreationHelper()
                        .createFormulaEvaluator().evaluate(cell).formatAsString();
                case Cell.CELL_TYPE_BLANK:
                    return null;
                case Cell.CELL_TYPE_BOOLEAN:
                    return String.valueOf(cell.getBooleanCellValue());
                case Cell.CELL_TYPE_ERROR:
                    return String.valueOf(cell.getErrorCellValue());
                default:
                    return cell.getStringCellValue();
            }
        }
    }

    /**
     * Utilize list of values (the keys of listVals map); look up value based on Excel string
     */
    public static class ListConverter extends TextConverter implements DataConverter
    {
        private Map<String,Object> listVals = null;

        public ListConverter(Map<String,Object> listVals)
        {
            this.listVals = listVals;
        }

        public Object convertExcelToJava(Cell cell)
        {
            // The lookup key is TextConverter's text, for example "5.0" for a numeric cell holding
            // 5.
            String val = (String)super.convertExcelToJava(cell);
            if (val==null) return null;
            // Blank and missing cells return null before the lookup. Any other value that is not a
            // key, or a null map, is reported as an error.
            if (listVals==null || !listVals.containsKey(val))
                throw new IllegalArgumentException("Cannot lookup value=" + val + " in list!");
            return listVals.get(val);
        }
    }

    /**
     * Maps an Excel column with a Java bean property
     */
    public static class PropertyMapper
    {
        /**
         * This stays -1 for static-value mappers, which never read a cell.
         */
        private int colNum = -1;
        private Object staticValue = null;
        private String propName = null;
        private DataConverter converter = null;

        public PropertyMapper() { }
        public PropertyMapper(int colNum, String propName, DataConverter converter)
        { this.colNum = colNum; this.propName = propName; this.converter = converter; this.staticValue = null; }
        /**
         * The value is set on the bean as given, and the cell location recorded for it is the row
         * only, for example "row5".
         */
        public PropertyMapper(Object staticValue, String propName) // NO DATA CONVERSION WILL OCCUR!
        { this.staticValue=staticValue; this.colNum=-1; this.propName=propName; this.converter=null; }

        /**
         * Factory method for creating a PropertyMapper instance
         * @param sheet Excel sheet to pull data from
         * @param content Excel sheet value found on the column and typically the row above the data to map
         * @param propName Java property to map
         * @param converter Excel to Java data converter
         * @return A property mapper instance
         */
        public static PropertyMapper createPropertyMapper(final Sheet sheet,
                                                          final String content,
                                                          final String propName,
                                                          final DataConverter converter)
        {
            // Only the found cell's column index is kept; its row plays no further part.
            final Cell cell = POIUtils.findCellByContent(sheet,content);
            if (cell == null)
                throw new NoSuchElementException("Could not find cell for content: " + content);
            return new PropertyMapper(cell.getColumnIndex(),propName,converter);
        }
    }

    /**
     * Corresponds to a Java object class, along with X number of property mappings and an optional object tester
     */
    public static class ObjectMapper
    {
        private Class objClass;
        private ObjectTester objTester = null;
        /**
         * Properties are set in the order they were added.
         */
        private List<PropertyMapper> propMap = new ArrayList<PropertyMapper>();
        public ObjectMapper() { }
        public ObjectMapper(Class objClass)
        { this.objClass = objClass; }
        public ObjectMapper(Class objClass, ObjectTester objTester)
        { this.objClass = objClass; this.objTester = objTester; }
        public Class getObjClass() { return objClass; }
        public void setObjClass(Class objClass) { this.objClass = objClass; }
        public ObjectTester getObjTester() { return objTester; }
        public void setObjTester(ObjectTester objTester) { this.objTester = objTester; }
        public void add(int colNum, String propName, DataConverter converter)
        { add(new PropertyMapper(colNum, propName, converter)); }
        public void add(Object staticValue, String propName)
        { add(new PropertyMapper(staticValue,propName)); }

        /**
         * Add a property mapper (column to object property)
         * @param sheet Excel sheet to pull data from
         * @param content Excel sheet value found on the column and typically the row above the data to map
         * @param propName Java property to map
         * @param converter Excel to Java data converter
         */
        public void add(Sheet sheet, String content, String propName, DataConverter converter)
        { add(PropertyMapper.createPropertyMapper(sheet,content,propName,converter)); }

        public void add(PropertyMapper propMapper)
        { propMap.add(propMapper); }
    }

    /**
     * Perform row test and retrieve "key" for row
     */
    public interface RowTester
    {
        boolean testRow(Row row);
        /**
         * This is only called for rows that passed testRow, and only when a map is being built.
         */
        Object getTestVal(Row row);
    }

    /**
     * Simple base class to implement the common "has a numerical cell value in the given column" test
     */
    public static class NumValueTester implements RowTester
    {
        protected int colNum = -1;
        public NumValueTester(int colNum)
        { this.colNum = colNum; }
        public boolean testRow(Row row)
        {
            if (row==null) return false;
            Cell cell = getCell(row);
            if (cell==null) return false;
            // Formula cells are accepted as well, and their numeric result is used as the test
            // value.
            if (cell.getCellType() != Cell.CELL_TYPE_NUMERIC && cell.getCellType() != Cell.CELL_TYPE_FORMULA)
                return false;
            return true;
        }
        public Object getTestVal(Row row)
        { return getCell(row).getNumericCellValue(); }
        protected Cell getCell(Row row)
        { return row.getCell(colNum); }
    }

    /**
     * Verify numeric value exists in the given column
     */
    public static class LongValueTester extends NumValueTester
    {
        public LongValueTester(int colNum)
        { super(colNum); }
        public boolean testRow(Row row)
        {
            if (!super.testRow(row)) return false;
            double val = getCell(row).getNumericCellValue();
            // For example, 12.0 passes and 12.5 is rejected.
            if (Math.floor(val) == val) return true; //is a long value
            return false;
        }
        public Object getTestVal(Row row)
        { return Math.round(getCell(row).getNumericCellValue()); }
    }

    /**
     * Test to pass in to readObjectList and/or readObjectMap to verify all "conditions" to keep/store the object have been met
     */
    public interface ObjectTester
    {
        boolean testObject(Object obj);
    }

    /**
     * Error message via Excel cell reference and custom message.
     */
    public static class POIErrorMsg implements Comparable<POIErrorMsg>
    {
        public static final String NO_REF = "NoRef";

        public String excelRef = NO_REF;
        public String msg = null;
        public POIErrorMsg() { }
        public POIErrorMsg(String msg) { this.msg = msg; }
        public POIErrorMsg(String excelRef, String msg)
        { MISCheckUtils.assertStringParam(excelRef,"excelRef"); this.excelRef = excelRef; this.msg = msg; }
        public POIErrorMsg(Cell excelRef, String msg)
        { if (excelRef != null) this.excelRef = new CellReference(excelRef).formatAsString(); this.msg=msg; }

        /**
         * Converts columns or rows to an alphabetical or numerical Excel Reference
         * @param cnt zero-based column or row to display
         * @param msg custom message
         *
         * @param isCol true if the count represents a column<br />
         *              false if the count represents a row
         */
        public POIErrorMsg(int cnt, String msg, boolean isCol)
        {
            // A single column or row still uses range form, for example "C:C" or "5:5".
            this.excelRef = convertEntireColumnsOrRows(cnt,cnt,isCol);
            this.msg = msg;
        }

        /**
         * Converts columns or rows to an alphabetical or numerical Excel Reference
         * @param cntStart zero-based first column or row to display
         * @param cntEnd zero-based last column or row to display
         * @param msg custom message
         *
         * @param isCol true if the counts represents a column range (ex: A:C)<br />
         *              false if the counts represents a row range (ex: 1:10)
         */
        public POIErrorMsg(int cntStart, int cntEnd, String msg, boolean isCol)
        {
            this.excelRef = convertEntireColumnsOrRows(cntStart,cntEnd,isCol);
            this.msg = msg;
        }

        private static final String convertEntireColumnsOrRows(int cntStart, int cntEnd, boolean isCol)
        {
            final String startRef, endRef;
            if (isCol) {
                startRef = CellReference.convertNumToColString(cntStart);
                endRef = CellReference.convertNumToColString(cntEnd);
            } else {
                // Rows are shown 1-based: cnt 0 gives "1", and cnt 0 to 9 gives "1:10". Columns
                // use letters, for example 0 gives "A" and 27 gives "AB".
                startRef = String.valueOf(cntStart+1);
                endRef = String.valueOf(cntEnd+1);
            }
            return startRef + ":" + endRef;
        }

        @Override
        public int compareTo(POIErrorMsg o) {
            if (this == o) return 0;
            // Both sides are compared as {startA, startB, endA, endB}, and the message only breaks
            // ties between identical regions.
            final int[] thisCoordinates = this.getSortRegionCoordinates();
            final int[] oCoordinates = o.getSortRegionCoordinates();
            for (int i=0; i<thisCoordinates.length; i++){
                if (thisCoordinates[i]!=oCoordinates[i]) return (thisCoordinates[i]<oCoordinates[i]) ? -1 : 1;
            }
            if (this.msg == null) return (o.msg == null) ? 0 : -1;
            if (o.msg == null) return 1;
            return this.msg.compareTo(o.msg);
        }

        private int[] getSortRegionCoordinates() {
            if (MISStringUtils.isEmpty(this.excelRef)) return null;
            final int i = this.excelRef.indexOf(":");
            final int[] startRegion;
            final int[] endRegion;
            if (i>-1) {
                startRegion = getSortCellCoordinates(this.excelRef.substring(0,i));
                endRegion = getSortCellCoordinates(this.excelRef.substring(i+1));
            } else {
                // A single reference uses the same coordinates for start and end, so "B3" sorts as
                // the range B3:B3.
                startRegion = endRegion = getSortCellCoordinates(this.excelRef);
            }
            return new int[] {startRegion[0], startRegion[1], endRegion[0], endRegion[1]};
        }

        private int[] getSortCellCoordinates(final String cellStr) {
            /* Separate the reference by row and column.
             * Order for sorting is: no reference, row references, column references, cell references
             */
            if (cellStr.equals(NO_REF)) {
                return new int[] {-3,-3};
            } else if (Pattern.matches("\\d+?",cellStr)) {
                final int val = Integer.valueOf(cellStr)-1;
                return new int[] {-2, val};
            } else if (Pattern.matches("\\p{Alpha}+?",cellStr)){
                // For example, "C" gives {-1, 2}. A cell such as "B3" falls through to the last
                // branch and gives {2, 1}.
                final int val = CellReference.convertColStringToIndex(cellStr);
                return new int[] {-1, val};
            } else {
                final CellReference cellRef = new CellReference(cellStr);
                return new int[] {cellRef.getRow(),cellRef.getCol()};
            }
        }

        /**
         * Converts a list of POIErrorMsg objects into a list of strings
         * @param errors List of POIErrorMsg objects
         * @return List of strings that represent POIErrorMsg objects, or null if the given list is null
         */
        public static List<String> convertToStr(List<POIErrorMsg> errors)
        {
            if (errors==null) return null;
            List<String> errorMsgs = new ArrayList<String>();
            for (POIErrorMsg error : errors)
            {
                // Messages without a reference get no prefix. Others read as, for example, "B3:
                // message".
                errorMsgs.add(((NO_REF.equals(error.excelRef)?"":error.excelRef + ": ")) + error.msg);
            }
            return errorMsgs;
        }

        /**
         * Converts a list of POIErrorMsg objects into a list of strings
         * @param errors List of POIErrorMsg objects
         * @param sortByRef true if list to be sorted prior to being converted
         * @return List of strings that represent POIErrorMsg objects, or null if the given list is null
         */
        public static List<String> convertToStr(List<POIErrorMsg> errors, boolean sortByRef)
        {
            if (sortByRef) {
                // This sorts the caller's list in place before converting it.
                sortErrors(errors);
            }
            return convertToStr(errors);
        }

        /**
         * Sort the list
         * @param errors List of POIErrorMsg objects
         */
        public static void sortErrors(List<POIErrorMsg> errors) {
            if (errors==null) return;
            Collections.sort(errors);
        }
    }

    /**
     * Read objects from Excel and map contents based on the object mappers
     * @param sheet Excel sheet to pull data from
     * @param objMappers List of object mappers (classes and property mappers)
     * @param rowTester Row tester to determine if current row has data to process
     * @param objList If provided, Java objects loaded with Excel data will be added to list
     * @param objMap If provided, Java objects loaded with Excel data will be added to map with the row tester value as a key
     * @param errors List of any/all errors found during translation (does not throw exception on first error!)
     * @param objPropLocationMap Map of objects that maps the Java class property with the Excel cell
     * @throws Exception If unexpected error is found. Requirements are not exception.
     *                   Errors are reported via the "errors" list parameter
     */
    private static void readObjects(
        Sheet sheet,
        List<ObjectMapper> objMappers,
        RowTester rowTester,
        List<Object> objList,
        Map<Object,List<Object>> objMap,
        List<POIErrorMsg> errors,
        Map<Object,Map<String,String>> objPropLocationMap)
        throws Exception
    {
        MISCheckUtils.assertParam(sheet,"sheet");
        MISCheckUtils.assertCollectionParam(objMappers,"objMappers");

        // The sheet iterator only visits rows that physically exist, so gaps between rows are
        // skipped without calling the tester.
        for (Row row : sheet)
        {
            // rowTester is used for every row without a check, so it must be non-null.
            if (!rowTester.testRow(row)) continue;

            // Each accepted row yields one object per mapper, in mapper order, so a single row can
            // add several objects to the list or map.
            for (ObjectMapper objMapper : objMappers)
            {
                // This needs an accessible no-arg constructor. Failures here are outside the
                // per-property catch, so they stop the whole read instead of being added to
                // errors.
                Object obj = objMapper.objClass.newInstance();
                // This map ties each property name to its cell reference, for example "C5", or to
                // "row5" for a static value.
                Map<String,String> propLocationMap = new HashMap<String,String>();
                for (PropertyMapper propMapper : objMapper.propMap)
                {
                    Cell cell = null;
                    try
                    {
                        Object val = null;
                        // Static and column mappers are told apart only by staticValue being
                        // non-null; a mapper built with a null static value takes the column
                        // branch with colNum -1.
                        if (propMapper.staticValue != null) {
                            propLocationMap.put(propMapper.propName, "row" + (row.getRowNum()+1));
                            val = propMapper.staticValue;
                        } else {
                            cell = row.getCell(propMapper.colNum);
                            // a missing cell is passed on to the converter, which decides how to handle it
                            propLocationMap.put(propMapper.propName, cell == null
                                ? new CellReference(row.getRowNum(), propMapper.colNum).formatAsString()
                                : new CellReference(cell).formatAsString());
                            val = propMapper.converter.convertExcelToJava(cell);
                        }
                        MISBeanUtils.setProperty(obj,propMapper.propName,val);
                    }
                    catch (Exception e)
                    {
                        // The cell is null for static values and for missing cells, so those
                        // errors carry NO_REF. Reading goes on, and the object is still kept with
                        // this property left unset; errors must be non-null for this to work.
                        errors.add(new POIErrorMsg(cell,e.getMessage()));
                        LOG.error("readObjects: ", e);
                    }

                    // The same per-object map instance is stored under obj on every pass, so it
                    // ends up holding every property recorded for this object. It is also stored
                    // for objects that the tester later rejects. Keys are the beans themselves, so
                    // lookups depend on the bean's equals and hashCode, and objPropLocationMap
                    // must be non-null whenever a mapper has properties.
                    objPropLocationMap.put(obj, propLocationMap);
                }
                // The tester sees the object after every property has been attempted, including
                // those that failed to convert.
                if (objMapper.objTester != null && objMapper.objTester.testObject(obj) == false) continue;
                if (objList != null) objList.add(obj);
                if (objMap != null)
                {
                    // Objects from every mapper of a row share the row's key, and rows with equal
                    // keys append to the same list. LongValueTester keys are Long and
                    // NumValueTester keys are Double, so 12L and 12.0 are different keys.
                    Object key = rowTester.getTestVal(row);
                    if (objMap.containsKey(key) == false)
                        objMap.put(key, new ArrayList<Object>());
                    objMap.get(key).add(obj);
                }
            }
        }
    }

    /**
     * Read objects from Excel and return a list
     * @param sheet Excel sheet to pull data from
     * @param objMappers List of object mappers (classes and property mappers)
     * @param rowTester Row tester to determine if current row has data to process
     * @param errors List of any/all errors found during translation (does not throw exception on first error!)
     * @param objPropLocationMap Map of objects that maps the Java class property with the Excel cell
     * @return List of objects that match the ObjectMapper list
     * @throws Exception If unexpected error is found. Requirements are not exception.
     * Errors are reported via the "errors" list parameter
     */
    public static List<Object> readObjectList(
        Sheet sheet,
        List<ObjectMapper> objMappers,
        RowTester rowTester,
        List<POIErrorMsg> errors,
        Map<Object,Map<String,String>> objPropLocationMap)
        throws Exception
    {
        List<Object> objs = new ArrayList<Object>();
        // Passing a null map means objects are only collected in the list.
        readObjects(sheet,objMappers,rowTester,objs,null,errors,objPropLocationMap);
        return objs;
    }

    /**
     * Read objects from Excel and return a map
     * @param sheet Excel sheet to pull data from
     * @param objMappers List of object mappers (classes and property mappers)
     * @param rowTester Row tester to determine if current row has data to process
     *                  and to retrieve the key to store the object with
     * @param errors List of any/all errors found during translation (does not throw exception on first error!)
     * @param objPropLocationMap Map of objects that maps the Java class property with the Excel cell
     * @return Map of objects that match the ObjectMapper list (key=value returned by rowTester)
     * @throws Exception If unexpected error is found. Requirements are not exception.
     * Errors are reported via the "errors" list parameter
     */
    public static Map<Object,List<Object>> readObjectMap(
        Sheet sheet,
        List<ObjectMapper> objMappers,
        RowTester rowTester,
        List<POIErrorMsg> errors,
        Map<Object,Map<String,String>> objPropLocationMap)
        throws Exception
    {
        Map<Object,List<Object>> objMap = new HashMap<Object,List<Object>>();
        // Passing a null list means objects are only collected in the map, keyed by the row
        // tester's value.
        readObjects(sheet,objMappers,rowTester,null,objMap,errors,objPropLocationMap);
        return objMap;
    }
}
