/*
 * Wraps an Apache POI workbook with a cursor made of a current sheet, row and column, so a
 * spreadsheet can be written in order. createRow moves to the next row and resets the column, and
 * createCell moves to the next column and builds a styled cell through POIUtils, using the style
 * map and data format set up at construction. Most helpers, such as validators, merging, comments,
 * widths and hiding, act at the cursor, so a sheet, row and often a cell must be selected first.
 * maxColNum records the widest column reached so autosizeAllColumns covers every written column.
 * The file-based constructors keep the template input stream open until closeTemplateFile is
 * called.
 */
package fr.bridavo.smis.utils.poi;

import static fr.bridavo.smis.utils.poi.POIUtils.ALL_DATA_FORMATS;
import static fr.bridavo.smis.utils.poi.POIUtils.DEFAULT_DATA_FORMAT;
import static fr.bridavo.smis.utils.poi.POIUtils.createCellStyles;
import static fr.bridavo.smis.utils.poi.POIUtils.createFonts;

import fr.bridavo.smis.utils.poi.POIUtils.POIDataFormat;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class POIWrapper {
	//The sheet workbook
	private Workbook wb;
	/**
	 * Opened by the file-name constructors and left open after a successful parse; it stays null
	 * when a Workbook is passed in.
	 */
	private FileInputStream templateFile;
	//Current sheet, row and cell to work with
	private Sheet currentSheet;
	private Row currentRow;
	/**
	 * -1 means no row yet, so the pre-increment in createRow makes the first row index 0.
	 */
	private int rowNum = -1;
	private Cell currentCell;
	/**
	 * -1 means no cell yet in the current row, so the pre-increment in createCell makes the first
	 * cell index 0.
	 */
	private int colNum = -1;
	/**
	 * Highest column index reached through setColNum or createCell; only createSheet resets it,
	 * not setCurrentSheet.
	 */
	private int maxColNum = -1;
	//Styles and data format are aggregated here
	private Map<String, CellStyle> styles;
	private Map<String, Font> fonts;
	/**
	 * Format used by createCell when the caller passes none; it is the first entry of dataFormats
	 * unless set later.
	 */
	private POIDataFormat dataFormat;
	private POIDataFormat[] dataFormats;
	private String baseCellStyle;
	
	public POIWrapper(Workbook wb, String sheetName, String baseCellStyle, POIDataFormat ... dataFormats) {
		init(wb, sheetName, baseCellStyle, dataFormats);
	}
	
	/**
	 * sheetName is optional: when it is empty, currentSheet stays null until a sheet is set or
	 * created, and Workbook.getSheet gives null for an unknown name. Styles are built for every
	 * entry of this.dataFormats, which is why the format list is settled before createCellStyles
	 * is called.
	 */
	private void init(Workbook wb, String sheetName, String baseCellStyle, POIDataFormat ... dataFormats) {
		MISCheckUtils.assertParam(wb, "wb");
		this.wb = wb;
		if(!MISStringUtils.isEmpty(sheetName))
			currentSheet = wb.getSheet(sheetName);
		// For example, passing formats A and B makes A the default and builds styles for both;
		// passing none falls back to DEFAULT_DATA_FORMAT and ALL_DATA_FORMATS.
		if(dataFormats != null && dataFormats.length > 0) {
			this.dataFormat = dataFormats[0];
			this.dataFormats = dataFormats;
		}
		else {
			this.dataFormat = DEFAULT_DATA_FORMAT;
			this.dataFormats = ALL_DATA_FORMATS;
		}
		this.fonts = createFonts(wb);
		this.styles = createCellStyles(wb, this.dataFormats);
		// An empty or null style name falls back to "default", which the chained constructors rely
		// on when they pass null.
		if(MISStringUtils.isEmpty(baseCellStyle))
			baseCellStyle = "default";
		this.baseCellStyle = baseCellStyle;
	}
	
	/**
	 * The new workbook has no sheet, so createSheet must be called before createRow.
	 */
	public POIWrapper() {
		this(new XSSFWorkbook());
	}
	
	/**
	 * If XSSFWorkbook fails to parse the stream, opened stays false and the finally block closes
	 * the stream before the exception propagates; on success the stream is kept for
	 * closeTemplateFile.
	 */
	public POIWrapper(String wbFileName, String sheetName, String baseCellStyle, POIDataFormat ... dataFormats) throws IOException {
		MISCheckUtils.assertStringParam(wbFileName, "wbFileName");
		this.templateFile = new FileInputStream(wbFileName);
		Workbook wb;
		boolean opened = false;
		try {
			wb = new XSSFWorkbook(this.templateFile);
			opened = true;
		} finally {
			if(!opened)
				this.templateFile.close();
		}
		init(wb, sheetName, baseCellStyle, dataFormats);
	}
	
	/**
	 * Passing null as the sheet name leaves currentSheet unset.
	 */
	public POIWrapper(Workbook wb, String baseCellStyle, POIDataFormat ... dataFormats) {
		this(wb, null, baseCellStyle, dataFormats);
	}
	
	public POIWrapper(String wbFileName, String baseCellStyle, POIDataFormat ... dataFormats) throws IOException {
		this(wbFileName, null, baseCellStyle, dataFormats);
	}
	
	public POIWrapper(Workbook wb, String baseCellStyle) {
		this(wb, null, baseCellStyle);
	}
	
	public POIWrapper(String wbFileName, String baseCellStyle) throws IOException {
		this(wbFileName, null, baseCellStyle);
	}
	
	public POIWrapper(Workbook wb) {
		this(wb, null);
	}
	
	public POIWrapper(String wbFileName) throws IOException {
		this(wbFileName, null);
	}
	
	public Sheet getCurrentSheet() {
		return currentSheet;
	}
	
	public void setCurrentSheet(Sheet currentSheet) {
		this.currentSheet = currentSheet;
	}
	
	/**
	 * Unlike createSheet, this keeps the row, column and maximum-column cursor from the previous
	 * sheet.
	 */
	public void setCurrentSheet(String sheetName) {
		this.currentSheet = wb.getSheet(sheetName);
	}
	
	/**
	 * Resets the cursor so the next createRow writes row 0 and the next createCell writes column
	 * 0.
	 */
	public void createSheet(String sheetName) {
		currentSheet = wb.createSheet(sheetName);
		currentRow = null;
		rowNum = -1;
		currentCell = null;
		colNum = -1;
		maxColNum = -1;
	}

	public Map<String, CellStyle> getStyles() {
		return styles;
	}

	public void setStyles(Map<String, CellStyle> styles) {
		this.styles = styles;
	}

	public Map<String, Font> getFonts() {
		return fonts;
	}
	
	public Font getInvisibleFont() {
		// The fill foreground colour is used as the font colour so the text matches the cell fill.
		// This requires a current cell.
		short invCol = currentCell.getCellStyle().getFillForegroundColor();
		Font currentFont = wb.getFontAt(currentCell.getCellStyle().getFontIndex());
		// The font is cloned so that other cells using the original font keep their colour; the
		// caller must still apply the returned font.
		Font invFont = POIUtils.cloneFont(wb, currentFont);
		invFont.setColor(invCol);
		return invFont;
	}
	
	public POIDataFormat getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(POIDataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	public Workbook getWb() {
		return wb;
	}

	public Row getCurrentRow() {
		return currentRow;
	}

	public int getRowNum() {
		return rowNum;
	}

	/**
	 * currentRow becomes null if the row was never created; colNum and currentCell are left
	 * unchanged.
	 */
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
		currentRow = currentSheet.getRow(rowNum);
	}

	public int getColNum() {
		return colNum;
	}

	/**
	 * Needs a current row; currentCell is null if that cell does not exist yet.
	 */
	public void setColNum(int colNum) {
		this.colNum = colNum;
		currentCell = currentRow.getCell(colNum);
		checkMaxCol();
	}
	
	private void checkMaxCol() {
		maxColNum = Math.max(maxColNum, colNum);		
	}
	
	/**
	 * Moves the cursor onto the first match found by POIUtils, or throws NoSuchElementException
	 * from findCellForContent.
	 */
	public void selectCellForContent(String content) {
		Cell cell = findCellForContent(content);
		setRowNum(cell.getRowIndex());
		setColNum(cell.getColumnIndex());
	}
	
	public Cell findCellForContent(String content) {
		Cell cell = POIUtils.findCellByContent(currentSheet, content);
		if(cell == null)
			throw new NoSuchElementException("Could not find cell with specified content: " + content);
		return cell;
	}
	
	public Cell getCurrentCell() {
		return currentCell;
	}

	public String getBaseCellStyle() {
		return baseCellStyle;
	}

	public void setBaseCellStyle(String baseCellStyle) {
		this.baseCellStyle = baseCellStyle;
	}

	public POIDataFormat[] getDataFormats() {
		return dataFormats;
	}

	public void createRow() {
		createRow(1);
	}
	
	/**
	 * Creates num consecutive rows and stays on the last one; for example, with rowNum 2 and num
	 * 3, rows 3, 4 and 5 are created and row 5 is current. A num of zero or less changes nothing,
	 * including the column cursor.
	 */
	public void createRow(int num) {	
		if(num > 0) {
			for(int i = 0; i < num; i++)
				currentRow = currentSheet.createRow(++rowNum);
			colNum = -1;
			currentCell = null;
		}
	}
	
	public void createCell(Object value) throws Exception {
		createCell(value, null, null, null);
	}
	
	public void createCell(Object value, POIDataFormat dataFormat) throws Exception {
		createCell(value, null, null, dataFormat);
	}
	
	public void createCell(Object value, String formula, Class valueType) throws Exception {
		createCell(value, formula, valueType, null);
	}
	
	/**
	 * The cell is always written one column after colNum, so right after createRow it lands in
	 * column 0; the wrapper default format is used when dataFormat is null.
	 */
	public void createCell(Object value, String formula, Class valueType, POIDataFormat dataFormat) throws Exception {
		if(dataFormat == null)
			dataFormat = this.dataFormat;
		currentCell = POIUtils.createCell(wb, currentRow, ++colNum, value, styles, baseCellStyle, formula, valueType, dataFormat);
		checkMaxCol();
	}
	
	/**
	 * Acts on the column of the current cell; the width is in POI units of 1/256 of a character.
	 */
	public void setColumnWidth(int width) {
		currentSheet.setColumnWidth(currentCell.getColumnIndex(), width);
	}
	
	/**
	 * Loops up to and including maxColNum; if no cell was ever reached, maxColNum is -1 and
	 * nothing is resized.
	 */
	public void autosizeAllColumns() {
		for(int i = 0; i <= maxColNum; i++)
			currentSheet.autoSizeColumn(i);
	}
	
	public void autosizeColumn() {
		currentSheet.autoSizeColumn(colNum);
	}
	
	public void setRowHeight(short height) {
		currentRow.setHeight(height);
	}
	
	public void hideColumn() {
		currentSheet.setColumnHidden(currentCell.getColumnIndex(), true);
	}
	
	/**
	 * Hides the current column and restyles only the current cell.
	 */
	public void hideColumn(String baseCellStyle) {
		hideColumn();
		setCellStyleOnce(baseCellStyle);
	}
	
	/**
	 * An unknown name gives null from the map, which is passed straight to the cell.
	 */
	public void setCellStyleOnce(String cellStyleName) {
		currentCell.setCellStyle(styles.get(cellStyleName));
	}
	
	/**
	 * Arguments are column first, then row; the cursor does not move, and the source row and cell
	 * must exist.
	 */
	public void copyCellStyleOnce(int colNum, int rowNum) {
		currentCell.setCellStyle(currentSheet.getRow(rowNum).getCell(colNum).getCellStyle());
	}
	
	/**
	 * For example, at row 5, column 2, deltas (0, -1) copy the style of row 4, column 2.
	 */
	public void copyCellStyleOnceRel(int colDelta, int rowDelta) {
		copyCellStyleOnce(colNum + colDelta, rowNum + rowDelta);
	}
	
	/**
	 * Freezes every row up to and including the current one; at rowNum 0 the split is at row 1, so
	 * only the header row stays visible.
	 */
	public void freezeHeader() {
		if(rowNum < 0)
			return;
		currentSheet.createFreezePane(0, rowNum + 1);
	}
	
	/**
	 * Row and column bounds are inclusive and the error text is derived from the same list.
	 */
	public void addValueListValidator(int firstRow, int lastRow, int firstCol, int lastCol, String[] valuesList) {
		DataValidationConstraint dvConstraint = currentSheet.getDataValidationHelper().createExplicitListConstraint( valuesList);
		addDataValidator(firstRow, lastRow, firstCol, lastCol, dvConstraint, createListErrorValues(valuesList), true);
	}
	
	/**
	 * Covers only the current column.
	 */
	public void addValueListValidator(int firstRow, int lastRow, String[] valuesList) {
		addValueListValidator(firstRow, lastRow, colNum, colNum, valuesList);
	}
	
	/**
	 * Empty entries are shown as "empty"; for example, {"Yes", ""} gives "Allowed values are only
	 * Yes or empty!", one value gives "Only X is allowed!", and three or more are comma-separated.
	 * MISArrayUtils.isNull selects the "No value is allowed!" text.
	 */
	private static String createListErrorValues(String[] values) {
		if(MISArrayUtils.isNull(values))
			return "No value is allowed!";
		String[] valCopy = (String[]) MISArrayUtils.copy(values);
		MISArrayUtils.replaceEmptyElements(valCopy, "empty");
		if(valCopy.length == 1)
			return "Only " + valCopy[0] + " is allowed!";
		else if(valCopy.length == 2)
			return "Allowed values are only " + valCopy[0] + " or " + valCopy[1] + "!";
		else {
			StringBuffer result = new StringBuffer("Allowed values are: ");
			for(int i = 0; i < valCopy.length; i++) {
				result.append(valCopy[i]);
				if(i < valCopy.length - 1)
					result.append(", ");
			}
			result.append("!");
			return result.toString();
		}
	}
	
	public void addYesNoValidator(int firstRow, int lastRow, int firstCol, int lastCol) {
		addValueListValidator(firstRow, lastRow, firstCol, lastCol, new String[] {"Yes", "No"});
	}
	
	public void addYesNoValidator(int firstRow, int lastRow) {
		addYesNoValidator(firstRow, lastRow, colNum, colNum);
	}
	
	/**
	 * The empty string lets a cell be left blank as an allowed value.
	 */
	public void addYesEmptyValidator(int firstRow, int lastRow, int firstCol, int lastCol) {
		addValueListValidator(firstRow, lastRow, firstCol, lastCol, new String[] {"Yes", ""});
	}
	
	public void addYesEmptyValidator(int firstRow, int lastRow) {
		addYesEmptyValidator(firstRow, lastRow, colNum, colNum);
	}
	
	/**
	 * type is a DataValidationConstraint.ValidationType value, and the bounds are strings holding
	 * numbers or formulas, both inclusive under BETWEEN.
	 */
	public void addNumericValidator(int firstRow, int lastRow, int firstCol, int lastCol, int type, String lowerBoundary, String upperBoundary) {
		DataValidationConstraint dvConstraint = currentSheet.getDataValidationHelper().createNumericConstraint(type, DataValidationConstraint.OperatorType.BETWEEN, lowerBoundary, upperBoundary);
		addDataValidator(firstRow, lastRow, firstCol, lastCol, dvConstraint, "Allowed values are between " + lowerBoundary + " and " + upperBoundary + "!", true);
	}
	
	public void addNumericValidator(int firstRow, int lastRow, int type, String lowerBoundary, String upperBoundary) {
		addNumericValidator(firstRow, lastRow, colNum, colNum, type, lowerBoundary, upperBoundary);
	}
	
	/**
	 * LESS_OR_EQUAL uses only the first formula, so the second is null.
	 */
	public void addTextValidator(int firstRow, int lastRow, int firstCol, int lastCol, int maxLength) {
		DataValidationConstraint dvConstraint = currentSheet.getDataValidationHelper().createTextLengthConstraint(DataValidationConstraint.OperatorType.LESS_OR_EQUAL, String.valueOf(maxLength), null);
		addDataValidator(firstRow, lastRow, firstCol, lastCol, dvConstraint, "Text can not be longer than " + maxLength + " characters!", true);
	}
	
	public void addTextValidator(int firstRow, int lastRow, int maxLength) {
		addTextValidator(firstRow, lastRow, colNum, colNum, maxLength);
	}
	
	/**
	 * Every typed validator in this class passes true for the drop-down flag.
	 */
	public void addDataValidator(int firstRow, int lastRow, int firstCol, int lastCol, DataValidationConstraint dvConstraint, String errMsg, boolean suppressDropDownArrow) {
		CellRangeAddressList cellRangeList = new CellRangeAddressList(firstRow, lastRow, firstCol, lastCol);
		POIUtils.addDataValidator(cellRangeList, currentSheet, dvConstraint, errMsg, suppressDropDownArrow);
	}
	
	public void addDataValidator(int firstRow, int lastRow, DataValidationConstraint dvConstraint, String errMsg, boolean suppressDropDownArrow) {
		addDataValidator(firstRow, lastRow, colNum, colNum, dvConstraint, errMsg, suppressDropDownArrow);
	}
	
	/**
	 * Merges the rectangle between the cursor and the given cell in either order; for example, a
	 * cursor at row 2, column 5 and a call with (4, 3) merges rows 2 to 4 and columns 3 to 5.
	 */
	public void mergeCells(int row, int col) {
		CellRangeAddress region = new CellRangeAddress(	Math.min(row, rowNum), Math.max(row, rowNum),
														Math.min(col, colNum), Math.max(col, colNum));
		currentSheet.addMergedRegion(region);
	}
	
	/**
	 * The comment box is anchored at the cursor cell and spans colLen columns and rowHeight rows;
	 * a current cell is required.
	 */
	public void setComment(String comment, int colLen, int rowHeight) {
	    CreationHelper factory = wb.getCreationHelper();
	    Drawing drawing = currentSheet.createDrawingPatriarch();
	    ClientAnchor anchor = factory.createClientAnchor();
	    anchor.setCol1(colNum);
	    anchor.setCol2(colNum + colLen);
	    anchor.setRow1(rowNum);
	    anchor.setRow2(rowNum + rowHeight);
	    Comment commentXls = drawing.createCellComment(anchor);
	    RichTextString str = factory.createRichTextString(comment);
	    commentXls.setString(str);
	    commentXls.setAuthor("SMIS");
	    currentCell.setCellComment(commentXls);
	}
	
	public RichTextString createRichTextString(String str) {
		return wb.getCreationHelper().createRichTextString(str);
	}
	
	public File writeToFile(String fileName) throws IOException {
		File outFile = new File(fileName);
		writeToFile(outFile);
		return outFile;
	}
	
	/**
	 * The stream is closed in the finally block even when the write fails, and an existing file is
	 * overwritten.
	 */
	public void writeToFile(File outFile) throws IOException {
		//Write the output to a file
		FileOutputStream fileOut = new FileOutputStream(outFile);
		try {
			wb.write(fileOut);
		} finally {
			fileOut.close();
		}
	}
	
	/**
	 * File.createTempFile places the file in the default temporary directory; it is not deleted
	 * here.
	 */
	public File writeToTempFile(String fileoutPrefix, String fileoutSuffix) throws IOException {
		File outFile = File.createTempFile(fileoutPrefix, fileoutSuffix);
		writeToFile(outFile);
		return outFile;
	}
	
	/**
	 * Does nothing when the wrapper was built from a Workbook, since templateFile is then null.
	 */
	public void closeTemplateFile() throws IOException {
		if(this.templateFile != null)
			this.templateFile.close();
	}
}
