/*
 * Builds Apache POI spreadsheet cells, named cell styles, fonts and data validations from a fixed
 * set of string keys. The flow is to call createCellStyles once for a workbook and then pass the
 * returned map to the createCell overloads. createCell classifies each value as INT, NUM, DATE or
 * TEXT and builds a style key from that class, the base style name and a POIDataFormat. The lookup
 * only finds a style when the same style family was registered with an equal format. createFonts
 * builds a separate map of font variants keyed by the font names joined with bold and colour
 * suffixes.
 */
package fr.bridavo.smis.utils.poi;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;

public class POIUtils
{

   public static final String STD_FONT_NAME = "Arial";

   public static final String EVEN_SPACED_FONT_NAME = "Courier";

   /**
    * Keys into the map returned by createCellStyles. TEXT cells look up these plain names, while
    * typed cells use the name plus a format hash plus a type name.
    */
   public static final String HEADER_CELL_STYLE = "header";

   public static final String BORDER_HEADER_CELL_STYLE = "borderheader";

   public static final String LEMON_HEADER_CELL_STYLE = "lemonheader";

   public static final String LIGHT_TURQUOISE_HEADER_CELL_STYLE = "lightturquoiseheader";

   public static final String LIGHT_CORNFLOWER_BLUE_HEADER_CELL_STYLE = "lightcornflowerheader";

   public static final String CORAL_HEADER_CELL_STYLE = "coralheader";

   public static final String GREY_HEADER_CELL_STYLE = "greyheader";

   public static final String DOC_TITLE_CELL_STYLE = "doctitle";

   public static final String DEFAULT_CELL_STYLE = "default";

   /**
    * Built by concatenation, so the key is "defaulttop". Any new default variant needs a name
    * distinct from existing keys and their suffixed forms.
    */
   public static final String DEFAULT_TOP_CELL_STYLE = DEFAULT_CELL_STYLE + "top";

   public static final String DEFAULT_NO_WRAP_CELL_STYLE = DEFAULT_CELL_STYLE + "NW";

   public static final String MERGE_CELL_STYLE = "merge";

   public static final String GREY_CELL_STYLE = "grey";

   public static final String BLUE_CELL_STYLE = "green";

   /**
    * The font keys reuse the style names, so "header" is both a style key and a font key, in
    * separate maps.
    */
   public static final String HEADER_FONT = HEADER_CELL_STYLE;

   public static final String DEFAULT_FONT = DEFAULT_CELL_STYLE;

   public static final String EVEN_SPACED_FONT = "evenspaced";

   /**
    * Suffixes appended by addFonts to a base font name, always bold first and then colour, e.g.
    * "defaultboldred".
    */
   public static final String BOLD_FONT_TYPE = "bold";

   public static final String RED_FONT_COLOR = "red";

   public static final String GREEN_FONT_COLOR = "green";

   public static final String LEMON_FONT_COLOR = "lemon";

   /**
    * Integers use "0", decimals one place ("0.0") and dates day/month/year. It is used whenever a
    * caller passes a null format.
    */
   public static final POIDataFormat DEFAULT_DATA_FORMAT = new POIDataFormat("0", "0.0", "dd/mm/yyyy");

   /**
    * The same as the default except for two decimal places. Because its hashCode differs, its
    * styles are stored under separate keys.
    */
   public static final POIDataFormat DBL_DECIMAL_DATA_FORMAT = new POIDataFormat("0", "0.00", "dd/mm/yyyy");

   /**
    * Passing this array to createCellStyles registers styles for both formats, so createCell can
    * then use either one.
    */
   public static final POIDataFormat[] ALL_DATA_FORMATS = {DEFAULT_DATA_FORMAT, DBL_DECIMAL_DATA_FORMAT};

   /**
    * Kind of a cell value. It picks both how the value is written to the cell and which style
    * variant is looked up.
    */
   public enum POIDataFormatType
   {
      INT, NUM, DATE, TEXT;

      public boolean isANumber()
      {
         // INT and NUM are both written as double. They differ only by the number format string
         // applied through the style.
         return this == INT || this == NUM;
      }

      /**
       * Matches exact classes, not subclasses, so types such as BigDecimal fall through to TEXT.
       * For example, Integer 3 gives INT, null with double.class gives NUM, and null with a null
       * type gives TEXT.
       */
      private static POIDataFormatType getSpecificStyleForPropertyType(Object value, Class valueType) throws Exception
      {
         Class paramType = null;
         // With a null value the declared valueType decides the kind. This lets a blank cell still
         // get the typed style of its column.
         if (value == null)
         {
            if (valueType == null)
            {
               return TEXT;
            }
            paramType = valueType;
         }
         else
         {
            paramType = value.getClass();
         }
         if (String.class == paramType //
               || Character.class == paramType || char.class == paramType //
               || value instanceof RichTextString)
         {
            return TEXT;
         }
         if (Byte.class == paramType || byte.class == paramType || //
               Short.class == paramType || short.class == paramType //
               || Integer.class == paramType || int.class == paramType //
               || Long.class == paramType || long.class == paramType//
         )
         {
            return INT;
         }
         if (Float.class == paramType || float.class == paramType //
               || Double.class == paramType || double.class == paramType//
         )
         {
            return NUM;
         }
         if (Date.class == paramType //
               || java.sql.Date.class == paramType //
               || Time.class == paramType //
               || Timestamp.class == paramType //
         )
         {
            return DATE;
         }
         return TEXT;
      }
   }

   /**
    * Holds the three POI format strings used for INT, NUM and DATE cells. Its hashCode becomes
    * part of the style-map keys, so equal instances resolve to the same styles.
    */
   public static class POIDataFormat
   {

      //
      // FIELDS
      //
      private String intDataFormat;

      private String numDataFormat;

      private String dateDataFormat;

      //
      // CONSTRUCTORS
      //

      public POIDataFormat(String intDataFormat, String numDataFormat, String dateDataFormat)
      {
         // Fields are never changed after construction, which keeps the hashCode used in style
         // keys stable.
         this.intDataFormat = intDataFormat;
         this.numDataFormat = numDataFormat;
         this.dateDataFormat = dateDataFormat;
      }

      //
      // GETTERS
      //

      public String getIntDataFormat()
      {
         return intDataFormat;
      }

      public String getNumDataFormat()
      {
         return numDataFormat;
      }

      public String getDateDataFormat()
      {
         return dateDataFormat;
      }

      public String getDataFormat(POIDataFormatType dataFormatType)
      {
         // TEXT has no format string here and falls to the default branch, returning null. Only
         // INT, NUM and DATE are passed by createDataFormatCellStyle.
         MISCheckUtils.assertParam(dataFormatType, "dataFormatType");
         switch (dataFormatType)
         {
            case INT:
               return intDataFormat;
            case NUM:
               return numDataFormat;
            case DATE:
               return dateDataFormat;
            default:
               return null;
         }
      }

      //
      // EQUALITY METHODS
      //

      @Override
      public int hashCode()
      {
         // A 17/31 combination of the three strings, with null fields counting as 0. Any change to
         // this formula changes every typed style key built in createCellStyles and createCell.
         int result = 17;
         result = 31 * result + ((numDataFormat == null) ? 0 : numDataFormat.hashCode());
         result = 31 * result + ((intDataFormat == null) ? 0 : intDataFormat.hashCode());
         result = 31 * result + ((dateDataFormat == null) ? 0 : dateDataFormat.hashCode());
         return result;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
         {
            return true;
         }
         if (!(obj instanceof POIDataFormat))
         {
            return false;
         }
         POIDataFormat df = (POIDataFormat) obj;
         // Compares field by field, in the same order as hashCode, so equal instances always give
         // equal hashes and share style keys.
         if (!MISStringUtils.equal(numDataFormat, df.numDataFormat))
         {
            return false;
         }
         if (!MISStringUtils.equal(intDataFormat, df.intDataFormat))
         {
            return false;
         }
         if (!MISStringUtils.equal(dateDataFormat, df.dateDataFormat))
         {
            return false;
         }
         return true;
      }

      @Override
      public String toString()
      {
         return String.format("[intDataFormat=%s, numDataFormat=%s dateDataFormat=%s]", intDataFormat, numDataFormat, dateDataFormat);
      }

   }

   //
   // CELL METHODS
   //

   public static Cell createCell(Workbook wb, Row row, int column, String value, CellStyle cellStyle)
   {
      // Plain text shortcut: it takes a CellStyle object directly instead of a key, and it
      // bypasses type detection and formats.
      Cell cell = row.createCell(column);
      CreationHelper createHelper = wb.getCreationHelper();
      cell.setCellValue(createHelper.createRichTextString(value));
      cell.setCellStyle(cellStyle);
      return cell;
   }

   public static Cell createCell(Workbook wb, Row row, int column, Object value, Map<String, CellStyle> cellStyles) throws Exception
   {
      // Uses the "default" style family and DEFAULT_DATA_FORMAT, with no formula and no declared
      // type.
      return createCell(wb, row, column, value, cellStyles, DEFAULT_CELL_STYLE, null, null, null);
   }

   public static Cell createCell(Workbook wb, Row row, int column, Object value, Map<String, CellStyle> cellStyles, String baseCellStyle) throws Exception
   {
      return createCell(wb, row, column, value, cellStyles, baseCellStyle, null, null, null);
   }

   public static Cell createCell(Workbook wb, Row row, int column, Object value, Map<String, CellStyle> cellStyles, String baseCellStyle//
         , POIDataFormat dataFormat) throws Exception
   {
      return createCell(wb, row, column, value, cellStyles, baseCellStyle, null, null, dataFormat);
   }

   /**
    * Main cell writer. The value kind decides how the value is stored and which style key is
    * looked up. The formula, when given, is set after the value.
    */
   public static Cell createCell(Workbook wb, Row row, int column, Object value//
         , Map<String, CellStyle> cellStyles, String baseCellStyle, String formula//
         , Class valueType, POIDataFormat dataFormat) throws Exception
   {
      if (dataFormat == null)
      {
         dataFormat = DEFAULT_DATA_FORMAT;
      }
      // Classified before the cell is created. The same kind drives both the value branch and the
      // style key at the end.
      POIDataFormatType specificCellStyle = POIDataFormatType.getSpecificStyleForPropertyType(value, valueType);
      Cell cell = row.createCell(column);
      if (value == null)
      {
         // Null values leave a blank cell. The style chosen below still follows the declared
         // valueType, so an empty date cell can carry the date format.
         cell.setCellType(Cell.CELL_TYPE_BLANK);
      }
      else if (specificCellStyle.isANumber())
      {
         // Every integral and floating type is stored as double through Number, since POI numeric
         // cells hold doubles.
         cell.setCellValue(((Number) value).doubleValue());
      }
      else if (specificCellStyle == POIDataFormatType.DATE)
      {
         cell.setCellValue((java.util.Date) value);
      }
      else if (specificCellStyle == POIDataFormatType.TEXT && value instanceof RichTextString)
      {
         cell.setCellValue((RichTextString) value);
      }
      else
      {
         CreationHelper createHelper = wb.getCreationHelper();
         // Values that reach this branch have been classified as TEXT but are not RichTextString,
         // so they are treated as String.
         RichTextString strValue = createHelper.createRichTextString(value == null ? "" : (String) value);
         cell.setCellValue(strValue);
      }

      if (formula != null)
      {
         cell.setCellFormula(formula);
      }
      // TEXT uses the plain family key such as "default". Other kinds use, for example, "default"
      // + hashCode + "DATE". That key exists only if the family was registered with an equal
      // format, and header and title families never register formats.
      if (specificCellStyle == POIDataFormatType.TEXT)
      {
         cell.setCellStyle(cellStyles.get(baseCellStyle));
      }
      else
      {
         cell.setCellStyle(cellStyles.get(baseCellStyle + dataFormat.hashCode() + specificCellStyle.toString()));
      }
      return cell;
   }

   //
   // CELL STYLE METHODS
   //

   public static Map<String, CellStyle> createCellStyles(Workbook wb)
   {
      // Registers only DEFAULT_DATA_FORMAT for the default families, so createCell succeeds with
      // typed values only when passed that format or null.
      return createCellStyles(wb, DEFAULT_DATA_FORMAT);
   }

   /**
    * Each call creates new CellStyle objects inside the workbook, so it is meant to run once per
    * workbook with the map reused. With one format it yields 32 entries: 8 header and title styles
    * plus 6 default families times 4.
    */
   public static Map<String, CellStyle> createCellStyles(Workbook wb, POIDataFormat... dataFormats)
   {
      MISCheckUtils.assertArrayParam(dataFormats, "dataFormats");
      HashMap<String, CellStyle> cellStyles = new HashMap<String, CellStyle>();

      CellStyle headerCellStyle = createHeaderCellStyle(wb);
      // No formats are passed here, so varargs gives an empty array and only the plain "header"
      // key is added.
      createDataFormatCellStyles(wb, cellStyles, HEADER_CELL_STYLE, headerCellStyle);

      // Order matters: the bordered header clones the plain header, and each coloured header
      // clones the bordered one, replacing only the fill colour.
      CellStyle borderHeaderCellStyle = createBorderHeaderCellStyle(wb, headerCellStyle);
      createDataFormatCellStyles(wb, cellStyles, BORDER_HEADER_CELL_STYLE, borderHeaderCellStyle);

      createDataFormatCellStyles(wb, cellStyles, LEMON_HEADER_CELL_STYLE//
            , createColorHeaderCellStyle(wb, borderHeaderCellStyle, IndexedColors.LEMON_CHIFFON.getIndex()));
      createDataFormatCellStyles(wb, cellStyles, LIGHT_TURQUOISE_HEADER_CELL_STYLE//
            , createColorHeaderCellStyle(wb, borderHeaderCellStyle, IndexedColors.LIGHT_TURQUOISE.getIndex()));
      createDataFormatCellStyles(wb, cellStyles, LIGHT_CORNFLOWER_BLUE_HEADER_CELL_STYLE//
            , createColorHeaderCellStyle(wb, borderHeaderCellStyle, IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex()));
      createDataFormatCellStyles(wb, cellStyles, CORAL_HEADER_CELL_STYLE//
            , createColorHeaderCellStyle(wb, borderHeaderCellStyle, IndexedColors.CORAL.getIndex()));
      createDataFormatCellStyles(wb, cellStyles, GREY_HEADER_CELL_STYLE//
            , createColorHeaderCellStyle(wb, borderHeaderCellStyle, IndexedColors.GREY_25_PERCENT.getIndex()));

      CellStyle titleCellStyle = createDocTitleCellStyle(wb);
      createDataFormatCellStyles(wb, cellStyles, DOC_TITLE_CELL_STYLE, titleCellStyle);

      CellStyle defaultCellStyle = createDefaultCellStyle(wb);
      // Only the six default-based families get per-format INT, NUM and DATE variants built from
      // the caller's formats.
      createDataFormatCellStyles(wb, cellStyles, DEFAULT_CELL_STYLE, defaultCellStyle, dataFormats);

      // Top, no-wrap, merge, grey and blue all clone the default style, so they share its font,
      // borders and alignment unless they override them.
      CellStyle defaultTopCellStyle = createDefaultTopCellStyle(wb, defaultCellStyle);
      createDataFormatCellStyles(wb, cellStyles, DEFAULT_TOP_CELL_STYLE, defaultTopCellStyle, dataFormats);

      CellStyle defaultNWCellStyle = createDefaultNoWrapCellStyle(wb, defaultCellStyle);
      createDataFormatCellStyles(wb, cellStyles, DEFAULT_NO_WRAP_CELL_STYLE, defaultNWCellStyle, dataFormats);

      CellStyle myCellStyle = createMergeCellStyle(wb, defaultCellStyle);
      createDataFormatCellStyles(wb, cellStyles, MERGE_CELL_STYLE, myCellStyle, dataFormats);

      myCellStyle = createGreyCellStyle(wb, defaultCellStyle);
      createDataFormatCellStyles(wb, cellStyles, GREY_CELL_STYLE, myCellStyle, dataFormats);

      myCellStyle = createBlueCellStyle(wb, defaultCellStyle);
      createDataFormatCellStyles(wb, cellStyles, BLUE_CELL_STYLE, myCellStyle, dataFormats);

      return cellStyles;
   }

   /**
    * Stores the base style under its plain name, then three typed copies per format. The key
    * layout here must match the one createCell rebuilds.
    */
   private static void createDataFormatCellStyles(Workbook wb, HashMap<String, CellStyle> cellStyles//
         , String cellStyleName, CellStyle cellStyle, POIDataFormat... dataFormats)
   {
      cellStyles.put(cellStyleName, cellStyle);
      // Guards an explicit null array. Calling with no varargs gives an empty array, and the loop
      // then adds nothing.
      if (dataFormats == null)
      {
         return;
      }
      for (POIDataFormat poiDataFormat : dataFormats)
      {
         cellStyles.put(cellStyleName + poiDataFormat.hashCode() + POIDataFormatType.INT.toString(), //
               createDataFormatCellStyle(wb, cellStyle, POIDataFormatType.INT, poiDataFormat));
         cellStyles.put(cellStyleName + poiDataFormat.hashCode() + POIDataFormatType.NUM.toString(), //
               createDataFormatCellStyle(wb, cellStyle, POIDataFormatType.NUM, poiDataFormat));
         cellStyles.put(cellStyleName + poiDataFormat.hashCode() + POIDataFormatType.DATE.toString(), //
               createDataFormatCellStyle(wb, cellStyle, POIDataFormatType.DATE, poiDataFormat));
      }
   }

   private static CellStyle createHeaderCellStyle(Workbook wb)
   {
      // Centred, bold, wrapped and filled with solid 25% grey. It is the base for the bordered and
      // coloured header styles.
      CellStyle headerCellStyle = wb.createCellStyle();
      headerCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
      headerCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
      headerCellStyle.setFont(createHeaderFont(wb));
      headerCellStyle.setFillBackgroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
      headerCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
      // A solid pattern paints the foreground colour, which is why the foreground and background
      // are both set to the same index.
      headerCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
      headerCellStyle.setWrapText(true);
      return headerCellStyle;
   }

   private static CellStyle createColorHeaderCellStyle(Workbook wb, CellStyle colorHeaderBaseCellStyle, short colIdx)
   {
      CellStyle colCellStyle = wb.createCellStyle();
      // Clones the bordered header, so coloured headers keep its centring, bold font and borders,
      // and only the fill changes.
      colCellStyle.cloneStyleFrom(colorHeaderBaseCellStyle);
      colCellStyle.setFillBackgroundColor(colIdx);
      colCellStyle.setFillForegroundColor(colIdx);
      return colCellStyle;
   }

   private static CellStyle createBorderHeaderCellStyle(Workbook wb, CellStyle headerCellStyle)
   {
      CellStyle colHeaderCellStyle = wb.createCellStyle();
      colHeaderCellStyle.cloneStyleFrom(headerCellStyle);
      colHeaderCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
      colHeaderCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
      colHeaderCellStyle.setBorderRight(CellStyle.BORDER_THIN);
      colHeaderCellStyle.setBorderTop(CellStyle.BORDER_THIN);
      return colHeaderCellStyle;
   }

   private static CellStyle createDocTitleCellStyle(Workbook wb)
   {
      // Bold and left aligned with no wrap and no fill or borders, so long titles extend over the
      // neighbouring cells.
      CellStyle titleCellStyle = wb.createCellStyle();
      titleCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
      titleCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
      titleCellStyle.setFont(createHeaderFont(wb));
      titleCellStyle.setWrapText(false);
      return titleCellStyle;
   }

   private static CellStyle createDefaultCellStyle(Workbook wb)
   {
      // An 8-point Arial left-aligned style with thin borders on all sides and wrapped text. Every
      // non-header family is derived from it.
      CellStyle defaultCellStyle = wb.createCellStyle();
      defaultCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
      defaultCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
      defaultCellStyle.setFont(createTextFont(DEFAULT_FONT, wb));
      defaultCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
      defaultCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
      defaultCellStyle.setBorderRight(CellStyle.BORDER_THIN);
      defaultCellStyle.setBorderTop(CellStyle.BORDER_THIN);
      defaultCellStyle.setWrapText(true);
      return defaultCellStyle;
   }

   private static CellStyle createDefaultNoWrapCellStyle(Workbook wb, CellStyle defaultCellStyle)
   {
      CellStyle defaultNWCellStyle = wb.createCellStyle();
      defaultNWCellStyle.cloneStyleFrom(defaultCellStyle);
      defaultNWCellStyle.setWrapText(false);
      return defaultNWCellStyle;
   }

   private static CellStyle createDefaultTopCellStyle(Workbook wb, CellStyle defaultCellStyle)
   {
      CellStyle defaultNWCellStyle = wb.createCellStyle();
      defaultNWCellStyle.cloneStyleFrom(defaultCellStyle);
      defaultNWCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
      return defaultNWCellStyle;
   }

   private static CellStyle createMergeCellStyle(Workbook wb, CellStyle defaultCellStyle)
   {
      // Drops the left and right borders so that adjacent cells read as one merged block, while
      // keeping the top and bottom ones.
      CellStyle defaultMergeCellStyle = wb.createCellStyle();
      defaultMergeCellStyle.cloneStyleFrom(defaultCellStyle);
      defaultMergeCellStyle.setBorderLeft(CellStyle.BORDER_NONE);
      defaultMergeCellStyle.setBorderRight(CellStyle.BORDER_NONE);
      defaultMergeCellStyle.setWrapText(true);
      return defaultMergeCellStyle;
   }

   private static CellStyle createBlueCellStyle(Workbook wb, CellStyle defaultCellStyle)
   {
      CellStyle blueStyle = wb.createCellStyle();
      blueStyle.cloneStyleFrom(defaultCellStyle);
      // Named blue but filled with the light turquoise index. It is stored under BLUE_CELL_STYLE.
      blueStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
      blueStyle.setFillBackgroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
      blueStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
      return blueStyle;
   }

   private static CellStyle createGreyCellStyle(Workbook wb, CellStyle defaultCellStyle)
   {
      CellStyle greyStyle = wb.createCellStyle();
      greyStyle.cloneStyleFrom(defaultCellStyle);
      greyStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
      greyStyle.setFillBackgroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
      greyStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
      return greyStyle;
   }

   private static CellStyle createDataFormatCellStyle(Workbook wb, CellStyle defaultCellStyle//
         , POIDataFormatType dataFormatType, POIDataFormat dataFormat)
   {
      CellStyle textStyle = wb.createCellStyle();
      textStyle.cloneStyleFrom(defaultCellStyle);
      // getFormat returns the workbook's index for the format string, adding it to the workbook
      // when it is not yet known.
      short format = wb.createDataFormat().getFormat(dataFormat.getDataFormat(dataFormatType));
      textStyle.setDataFormat(format);
      // Numeric variants are right aligned, while dates keep the inherited alignment of the cloned
      // base style.
      if (dataFormatType.isANumber())
      {
         textStyle.setAlignment(CellStyle.ALIGN_RIGHT);
      }
      return textStyle;
   }

   //
   // FONT METHODS
   //

   public static Map<String, Font> createFonts(Workbook wb)
   {
      // Each call creates new Font objects in the workbook. It yields 17 entries: one header font
      // plus eight variants for each of the two text fonts.
      HashMap<String, Font> fonts = new HashMap<String, Font>();
      addFonts(wb, fonts, HEADER_FONT);
      addFonts(wb, fonts, DEFAULT_FONT);
      addFonts(wb, fonts, EVEN_SPACED_FONT);

      return fonts;
   }

   private static void addFonts(Workbook wb, Map<String, Font> fonts, String fontType)
   {
      // The header font has only one form, with no bold or colour variants.
      if (fontType.equals(HEADER_FONT))
      {
         fonts.put(HEADER_FONT, createHeaderFont(wb));
         return;
      }
      // Every variant is a fresh font, since changing a shared instance would alter all the keys
      // that point to it.
      Font font = createTextFont(fontType, wb);
      fonts.put(fontType, font);

      font = createTextFont(fontType, wb);
      font.setBoldweight(Font.BOLDWEIGHT_BOLD);
      fonts.put(fontType + BOLD_FONT_TYPE, font);

      font = createTextFont(fontType, wb);
      font.setColor(IndexedColors.RED.getIndex());
      fonts.put(fontType + RED_FONT_COLOR, font);

      font = createTextFont(fontType, wb);
      font.setBoldweight(Font.BOLDWEIGHT_BOLD);
      font.setColor(IndexedColors.RED.getIndex());
      fonts.put(fontType + BOLD_FONT_TYPE + RED_FONT_COLOR, font);

      font = createTextFont(fontType, wb);
      font.setColor(IndexedColors.GREEN.getIndex());
      fonts.put(fontType + GREEN_FONT_COLOR, font);

      font = createTextFont(fontType, wb);
      font.setBoldweight(Font.BOLDWEIGHT_BOLD);
      font.setColor(IndexedColors.GREEN.getIndex());
      fonts.put(fontType + BOLD_FONT_TYPE + GREEN_FONT_COLOR, font);

      font = createTextFont(fontType, wb);
      font.setColor(IndexedColors.LEMON_CHIFFON.getIndex());
      fonts.put(fontType + LEMON_FONT_COLOR, font);

      font = createTextFont(fontType, wb);
      font.setBoldweight(Font.BOLDWEIGHT_BOLD);
      font.setColor(IndexedColors.LEMON_CHIFFON.getIndex());
      fonts.put(fontType + BOLD_FONT_TYPE + LEMON_FONT_COLOR, font);
   }

   private static Font createHeaderFont(Workbook wb)
   {
      // Header fonts are the default 8-point Arial made bold, and a new one is created for each
      // style that uses it.
      Font headerFont = createTextFont(DEFAULT_FONT, wb);
      headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
      return headerFont;
   }

   private static Font createTextFont(String fontName, Workbook wb)
   {
      Font font = wb.createFont();
      // Only "default" and "evenspaced" are accepted, and any other type throws. This is why
      // addFonts must handle HEADER_FONT before calling here.
      if (fontName.equals(DEFAULT_FONT))
      {
         font.setFontName(STD_FONT_NAME);
      }
      else if (fontName.equals(EVEN_SPACED_FONT))
      {
         font.setFontName(EVEN_SPACED_FONT_NAME);
      }
      else
      {
         throw new IllegalArgumentException("Font type unknown: " + fontName);
      }
      // Every text font is 8 points and black, and callers change the colour afterwards for the
      // red, green and lemon variants.
      font.setFontHeightInPoints((short) 8);
      font.setColor(IndexedColors.BLACK.getIndex());
      return font;
   }

   //
   // DATA VALIDATION METHODS
   //

   public static void addYesNoValidator(CellRangeAddressList list, Sheet sheet)
   {
      // An explicit two-value list. The dropdown arrow is not suppressed, so the user can pick a
      // value.
      DataValidationConstraint dvConstraint = sheet.getDataValidationHelper().createExplicitListConstraint(new String[] { "Yes", "No" });
      addDataValidator(list, sheet, dvConstraint, "Allowed values are only Yes or No!", false);
   }

   public static void addNumericValidator(CellRangeAddressList list, Sheet sheet, int type, String lowerBoundary, String upperBoundary)
   {
      // type is a POI validation type constant. BETWEEN includes both bounds, which are passed as
      // formula strings, for example "0" and "100".
      DataValidationConstraint dvConstraint = //
      sheet.getDataValidationHelper().createNumericConstraint(type, DataValidationConstraint.OperatorType.BETWEEN, lowerBoundary, upperBoundary);
      addDataValidator(list, sheet, dvConstraint, "Allowed values are between " + lowerBoundary + " and " + upperBoundary + "!", true);
   }

   public static void addTextValidator(CellRangeAddressList list, Sheet sheet, int maxLength)
   {
      // Limits length with LESS_OR_EQUAL, so a maxLength of 10 accepts up to 10 characters. The
      // second formula is unused and passed as null.
      DataValidationConstraint dvConstraint = sheet.getDataValidationHelper().createTextLengthConstraint(//
            DataValidationConstraint.OperatorType.LESS_OR_EQUAL, String.valueOf(maxLength), null);
      addDataValidator(list, sheet, dvConstraint, "Text can not be longer than " + maxLength + " characters!", true);
   }

   public static void addDataValidator(CellRangeAddressList list, Sheet sheet, DataValidationConstraint dvConstraint, String errMsg, boolean suppressDropDownArrow)
   {
      // Shared by all the validators. Blank cells are allowed, no input prompt is shown, and
      // invalid entries trigger an error box with errMsg.
      DataValidation dataValidation = sheet.getDataValidationHelper().createValidation(dvConstraint, list);
      dataValidation.setEmptyCellAllowed(true);
      dataValidation.setShowPromptBox(false);
      dataValidation.createErrorBox("Invalid input!", errMsg);
      dataValidation.setShowErrorBox(true);
      dataValidation.setSuppressDropDownArrow(suppressDropDownArrow);
      sheet.addValidationData(dataValidation);
   }

   //
   // MISC METHODS 
   //

   public static Font cloneFont(Workbook wb, Font font)
   {
      // Builds a new font in wb and copies each attribute across, so the copy can be changed
      // without touching the source font.
      Font clone = wb.createFont();
      clone.setBoldweight(font.getBoldweight());
      clone.setCharSet(font.getCharSet());
      clone.setColor(font.getColor());
      clone.setFontHeight(font.getFontHeight());
      clone.setFontName(font.getFontName());
      clone.setItalic(font.getItalic());
      clone.setStrikeout(font.getStrikeout());
      clone.setTypeOffset(font.getTypeOffset());
      clone.setUnderline(font.getUnderline());
      return clone;
   }

   public static Cell findCellByContent(Sheet sheet, String content)
   {
      MISCheckUtils.assertParam(sheet, "sheet");
      MISCheckUtils.assertParam(content, "content");
      // Walks only the rows and cells that exist, in row-major order, and returns the first cell
      // whose string value equals content. It returns null when nothing matches.
      for (Row row : sheet)
      {
         for (Cell cell : row)
         {
            if (content.equals(cell.getStringCellValue()))
            {
               return cell;
            }
         }
      }
      return null;
   }
}
