package fr.bridavo.smis.ejb;
import fr.bridavo.smis.dao.ProposalSubmissionDAO;
import fr.bridavo.smis.ejb3.service.reviewProcess.SelectedBeamlineService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineState;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.utils.RoundUtils;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.ProposalSubmissionStatVO;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISNumberUtils;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import javax.ejb.SessionBean;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Session bean that builds deadline statistics for proposal submissions as an XLSX workbook filled
 * from a template.
 */
public class ProposalSubmissionServiceBean implements SessionBean {
    private static final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

    /**
     * Returns the workbook bytes, or null when no proposals match. The types and typePks arrays
     * are read as parallel arrays: nbByType[i] counts typePks[i] and is printed under types[i].
     */
    public byte[] getStatsForDeadlineAsXlsFile(Date startDate, Date endDate, Long[] typePks, String[] types,
                                               Long proposalSubmissionFromPk, Long proposalSubmissionToPk,
                                               boolean finalOnly, boolean notFinalOnly, boolean withDetails)
	        throws Exception {
        MISApplicationProperties props = MISApplicationProperties.getInstance();
        String basePath = Constants.EAR_RESOURCES_PATH;
        boolean isPRP = false;
        // Membership in "TEST_PRP" selects the PRP template and counts beamlines from selected
        // principal beamlines instead of the DAO query.
        if (((AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
            isPRP = true;
        }
        String templateName = null;
        if (!isPRP) {
            templateName = basePath + props.getTrimmedProperty("proposals.deadline.stats.template");
        } else {
            templateName = basePath + props.getTrimmedProperty("proposals.deadline.stats.template.prp");
        }
        // With no types given, both arrays are rebuilt from every submission type, so any typePks
        // passed in is ignored.
        if (MISArrayUtils.isNullOrEmpty(types)) {
            //all types
            ProposalSubmissionTypeServiceLocal proposalSubmissionTypeService =
                (ProposalSubmissionTypeServiceLocal) ServiceLocator.getInstance().getService(ProposalSubmissionTypeServiceLocalHome.class);
            ProposalSubmissionTypeVO[] typeVOs = 
                proposalSubmissionTypeService.findAllProposalSubmissionTypes(false, false, false, false);
            typePks = new Long[typeVOs.length];
            types = new String[typeVOs.length];
            for (int i = 0; i < typeVOs.length; i++) {
                typePks[i] = typeVOs[i].getPk();
                types[i] = typeVOs[i].getShortDescription().trim();
            }
        }
        BeamlineServiceLocal blService =
            (BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
        BeamlineVO[] allBeamLines = blService.findAll(true, true, false, false, false, false, false, false);
        // Each entry is {name, count}, with the count kept as a string and parsed on every
        // increment.
        List<Object[]> listBls = new ArrayList<Object[]>();
        for (int i = 0; i < allBeamLines.length; i++) {
            String[] bl = new String[2];
            bl[0] = allBeamLines[i].getName();
            bl[1] = "0";
            listBls.add(bl);
        }
        // Index of the "No Beamline" entry, appended after all real beamlines.
        int indexNoBL = listBls.size();
        listBls.add(new String[] {"No Beamline", "0"});
        List<ProposalSubmissionStatVO> statVOs =
            findProposalsForStats(startDate, endDate, typePks, proposalSubmissionFromPk, proposalSubmissionToPk,
                                  finalOnly, notFinalOnly, null, null);
        // A null return, not an empty workbook, signals that no proposals matched.
        if (statVOs.isEmpty()) {
            return null;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("Start generating the xls file for " + statVOs.size() + " proposals taken in account for deadline");
	        if (withDetails) {
		        LOG.info("Detail sheet is required");
	        }
        }
        // Without a start date, the range comes from the first and last entries, so it follows the
        // order findProposalsForStats returns.
        if (startDate == null) {
            startDate = statVOs.get(0).getCreationDate();
            endDate = statVOs.get(statVOs.size() - 1).getCreationDate();
        }
        List<ProposalSubmissionStatVO> lateList = new ArrayList<ProposalSubmissionStatVO>();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Long[] proposalPks = new Long[statVOs.size()];
        FileInputStream template = new FileInputStream(templateName);
        int[] nbByType = new int[typePks.length];
        int nbValid = 0;
        int nbNotValid = 0;
        int nbInErrors = 0;
        int nbNotInErrors = 0;
        List<Long> proposalsInError = new ArrayList<Long>();
        XSSFWorkbook wb = new XSSFWorkbook(template);
        Long lastPk = statVOs.get(statVOs.size() - 1).getPk();
        Date lastCreatedDate = statVOs.get(statVOs.size() - 1).getCreationDate();
        boolean isOdd = true;
        int indPks = 0;
        XSSFSheet detailSheet = null;
        Font fontDetail = null;
        // Row 0 of the detail sheet is the template header, so data starts at row 1.
        int detailRowNum = 1;
        // The detail font copies the name and height of the header cell. Without details the sheet
        // is removed, and the other sheets are later looked up by name, so index shifts do not
        // matter.
        if (withDetails) {
	        detailSheet = wb.getSheet(props.getTrimmedProperty("proposals.deadline.stats.sheet3"));
	        CreationHelper createDateHelper = wb.getCreationHelper();
			CellStyle dateCreateStyle = wb.createCellStyle();
			dateCreateStyle.setDataFormat(createDateHelper.createDataFormat().getFormat("dd MMM yyyy hh:mm"));
	        fontDetail = wb.createFont();
	        fontDetail.setFontName(detailSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontName());
	        fontDetail.setFontHeight(detailSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontHeight());
        } else {
	        int indexSheet = wb.getSheetIndex(props.getTrimmedProperty("proposals.deadline.stats.sheet3"));
	        wb.removeSheetAt(indexSheet);
        }
        for (Iterator<ProposalSubmissionStatVO> iterator = statVOs.iterator(); iterator.hasNext();) {
            ProposalSubmissionStatVO proposalSubmissionStatVO = iterator.next();
            proposalPks[indPks++] = proposalSubmissionStatVO.getPk();
            // A null or false valid flag both count as late.
            if (Boolean.TRUE.equals(proposalSubmissionStatVO.getValid())) {
                nbValid++;
            } else {
                nbNotValid++;
                lateList.add(proposalSubmissionStatVO);
            }
            // Any non-null file error counts the proposal as in error, whatever its validity.
            if (proposalSubmissionStatVO.getFileError() != null) {
                proposalsInError.add(proposalSubmissionStatVO.getPk());
                nbInErrors++;
            } else {
                nbNotInErrors++;
            }
            boolean found = false;
            // Only the first matching type is counted. A proposal whose type is not in typePks
            // appears in the totals but in no type row.
            for (int i = 0; i < typePks.length && !found; i++) {
                if (proposalSubmissionStatVO.getTypeProposalPk().compareTo(typePks[i]) == 0) {
                	found = true;
                    nbByType[i]++;
                }
            }
			XSSFRow detailRow = null;
			if (withDetails) {
				detailRow = detailSheet.createRow(detailRowNum++);
				createCell(wb, detailRow, 0, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getPk(), isOdd, fontDetail);
				createCell(wb, detailRow, 1, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getCreationDate(), isOdd, fontDetail, "dd MMM yyyy hh:mm");
				createCell(wb, detailRow, 2, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getTypeProposalDesc(), isOdd, fontDetail);
				createCell(wb, detailRow, 3, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getFirstCategory(), isOdd, fontDetail);
			}
            // Non-PRP detail columns 4 to 7 hold the names of bl1 to bl4, each looked up through
            // the beamline service, blank when the pk is null.
            if (!isPRP) {
	            if (withDetails) {
		            if (proposalSubmissionStatVO.getBl1() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl1(), false, false, false, false, false);
			            createCell(wb, detailRow, 4, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 4, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
		            if (proposalSubmissionStatVO.getBl2() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl2(), false, false, false, false, false);
			            createCell(wb, detailRow, 5, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 5, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
		            if (proposalSubmissionStatVO.getBl3() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl3(), false, false, false, false, false);
			            createCell(wb, detailRow, 6, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 6, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
		            if (proposalSubmissionStatVO.getBl4() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl4(), false, false, false, false, false);
			            createCell(wb, detailRow, 7, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 7, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
	            }
            } else {
                // PRP rows list each principal in SUBMISSION state as two columns: beamline name,
                // then its alternatives.
                SelectedBeamlineService selectedBeamlineService =
                    (SelectedBeamlineService) Ejb3ServiceLocator.getInstance().getLocalService(SelectedBeamlineService.class);
                SelectedBeamlineVO[] selectedBeamlineVOs =
                    selectedBeamlineService.findPrincipalsByProposalSubPk(proposalSubmissionStatVO.getPk(), false, true, false);
	            int colNum = 4;
                int nbBL = 0;
                // Only an empty result counts as "No Beamline". Principals that exist but are not
                // in SUBMISSION add nothing.
                if (selectedBeamlineVOs == null || selectedBeamlineVOs.length == 0) {
                    String[] bl = (String[]) listBls.get(indexNoBL);
                    Integer nb = MISNumberUtils.toInteger(bl[1]) + 1;
                    bl[1] = nb.toString();
                }
                for (int i = 0; selectedBeamlineVOs != null && i < selectedBeamlineVOs.length; i++) {
                    if (selectedBeamlineVOs[i].getState().equals(SelectedBeamlineState.SUBMISSION)) {
                        nbBL++;
                        SelectedBeamlineVO principal = selectedBeamlineVOs[i];
	                    if (withDetails) {
		                    createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, principal.getBeamline().getName(), isOdd, fontDetail);
	                    }
                        boolean blFound = false;
                        // Matching is by exact name against the beamlines loaded above, and
                        // unknown names are not counted. Alternatives are counted too, so one
                        // proposal can raise several beamline counts.
                        for (int j = 0; j < listBls.size() && !blFound; j++) {
                            String[] bl = (String[]) listBls.get(j);
                            String blName = bl[0];
                            if (blName.equals(principal.getBeamline().getName())) {
                                blFound = true;
                                Integer nb = MISNumberUtils.toInteger(bl[1]) + 1;
                                bl[1] = nb.toString();
                            }
                        }
                        if (principal.getAlternativeBeamlines() != null) {
                            String alternatives = "";
                            for (SelectedBeamlineVO alternative : principal.getAlternativeBeamlines()) {
                                // Names are joined with two spaces, leaving a trailing separator,
                                // e.g. "A  B  ".
                                alternatives = alternatives + alternative.getBeamline().getName() + "  ";
                                blFound = false;
                                for (int j = 0; j < listBls.size() && !blFound; j++) {
                                    String[] bl = (String[]) listBls.get(j);
                                    String blName = bl[0];
                                    if (blName.equals(alternative.getBeamline().getName())) {
                                        blFound = true;
                                        Integer nb = MISNumberUtils.toInteger(bl[1]) + 1;
                                        bl[1] = nb.toString();
                                    }
                                }
                            }
	                        if (withDetails) {
		                        createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, alternatives, isOdd, fontDetail);
	                        }
                        } else {
	                        if (withDetails) {
		                        createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
	                        }
                        }
                    }
                }
                // Pads to three principals so each PRP row fills columns 4 to 9. More than three
                // principals extend the row beyond that.
                if (nbBL < 3) {
	                if (withDetails) {
		                for (int i = nbBL; i < 3; i++) {
			                createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
			                createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		                }
	                }
                }
            }

            // Alternates row shading passed to createCell.
            isOdd = !isOdd;
        }
	    if (withDetails) {
		    detailSheet.autoSizeColumn(0, false);
		    detailSheet.autoSizeColumn(1, false);
		    detailSheet.autoSizeColumn(2, false);
		    detailSheet.autoSizeColumn(3, false);
		    detailSheet.autoSizeColumn(4, false);
		    detailSheet.autoSizeColumn(5, false);
		    detailSheet.autoSizeColumn(6, false);
		    detailSheet.autoSizeColumn(7, false);
	    }
        if (LOG.isInfoEnabled()) {
            LOG.info("Start Writing Summary");
        }
        XSSFSheet summary = wb.getSheet(props.getTrimmedProperty("proposals.deadline.stats.sheet1"));

        XSSFRow row = summary.getRow(2);
        XSSFCell cell = row.createCell(1);
        // Row 2, column 1 holds the generation time. The template style is changed in place, so
        // every cell sharing it gets this date format and left alignment.
        cell.setCellValue(new Date());
        CellStyle dateStyle = row.getCell(1).getCellStyle();
        CreationHelper createHelper = wb.getCreationHelper();
        dateStyle.setDataFormat(createHelper.createDataFormat().getFormat("dd MMM yyyy hh:mm"));
        dateStyle.setAlignment(CellStyle.ALIGN_LEFT);
        cell.setCellStyle(dateStyle);
        // Round and date rows are only written when a start date exists, either given or taken
        // from the first proposal.
        if (startDate != null) {
            row = summary.getRow(3);
            String strRound = RoundUtils.calcRoundAsString(endDate);
            row.createCell(1).setCellValue(strRound);
            row = summary.getRow(4);
            row.getCell(1).setCellValue(startDate);
            row.getCell(3).setCellValue(endDate);
            row.getCell(1).setCellStyle(dateStyle);
            row.getCell(3).setCellStyle(dateStyle);
        }
        // Rows 6 to 13, column 1 are fixed template positions for the totals and the first and
        // last proposal.
        row = summary.getRow(6);
        row.getCell(1).setCellValue(statVOs.size());
        row = summary.getRow(7);
        row.getCell(1).setCellValue(nbInErrors);
        row = summary.getRow(8);
        row.getCell(1).setCellValue(nbNotInErrors);
        row = summary.getRow(9);
        row.getCell(1).setCellValue(nbValid);
        row = summary.getRow(10);
        row.getCell(1).setCellValue(nbNotValid);
        row = summary.getRow(12);
        row.getCell((short) 1).setCellValue(statVOs.get(0).getPk().longValue());
        row = summary.getRow(13);
        row.getCell((short) 1).setCellValue(lastPk.longValue());
        row.getCell((short) 3).setCellValue(lastCreatedDate);
        row.getCell(3).setCellStyle(dateStyle);

        Font font = wb.createFont();
        font.setFontName(summary.getRow(6).getCell(1).getCellStyle().getFont().getFontName());
        font.setFontHeight(summary.getRow(6).getCell(1).getCellStyle().getFont().getFontHeight());
        // These styles belong to the template's row 12 cells and are realigned in place, which
        // also affects row 12.
        XSSFCellStyle descStyle = summary.getRow(12).getCell(0).getCellStyle();
        descStyle.setAlignment(HorizontalAlignment.RIGHT);
        XSSFCellStyle valueStyle = summary.getRow(12).getCell(1).getCellStyle();
        valueStyle.setAlignment(HorizontalAlignment.LEFT);

        // Type rows start at row 16. The category and beamline rows below copy their styles from
        // row 16, the first type row written here.
        int numRow = 16;
        XSSFRow detailRow = null;
        for (int i = 0; i < types.length; i++) {
            if (nbByType[i] > 0) {
                detailRow = summary.createRow(numRow);
                detailRow.createCell(0).setCellValue(types[i]);
                detailRow.getCell(0).setCellStyle(descStyle);
                detailRow.createCell(1).setCellValue(nbByType[i]);
                detailRow.getCell(1).setCellStyle(valueStyle);

                numRow++;
            }
        }
        // Leaves one empty row before the categories title.
        numRow++;
        summary.createRow(numRow).createCell(0).setCellValue(props.getTrimmedProperty("proposals.deadline.stats.categories"));
        // Set title style
        summary.getRow(numRow).getCell((short) 0).setCellStyle(summary.getRow(12).getCell(0).getCellStyle());

        numRow++;
        ProposalSubmissionDAO proposalSubmissionDAO = ProposalSubmissionDAO.getInstance();
        // The pk range is narrowed to the first and last proposals actually found, so the category
        // and beamline counts cover the same set as the totals.
        proposalSubmissionFromPk = statVOs.get(0).getPk();
        proposalSubmissionToPk = statVOs.get(statVOs.size() - 1).getPk();
        List<Object[]> countByCateg =
            proposalSubmissionDAO.countByCategory(startDate, endDate, typePks, proposalSubmissionFromPk,
                                                  proposalSubmissionToPk, finalOnly, notFinalOnly);
        for (Iterator<Object[]> iterator = countByCateg.iterator(); iterator.hasNext();) {
            Object[] object = (Object[]) iterator.next();
            // Each DAO entry is {String label, Integer count}.
            summary.createRow(numRow).createCell(0).setCellValue((String) object[0]);
            // Set entry description style
            summary.getRow(numRow).getCell(0).setCellStyle(summary.getRow(16).getCell(0).getCellStyle());
            summary.getRow(numRow).createCell(1).setCellValue((Integer) object[1]);
            summary.getRow(numRow).getCell(1).setCellStyle(summary.getRow(16).getCell(1).getCellStyle());

            numRow++;
        }
        numRow++;
        summary.createRow(numRow).createCell(0).setCellValue(props.getTrimmedProperty("proposals.deadline.stats.beamlines"));
        // Set title style
        summary.getRow(numRow++).getCell((short) 0).setCellStyle(summary.getRow(12).getCell(0).getCellStyle());

        // Non-PRP beamline counts come from the DAO. PRP counts come from the tallies built in the
        // proposal loop.
        if (!isPRP) {

            List<Object[]> countByBeamline =
                proposalSubmissionDAO.countByBeamline(startDate, endDate, typePks, proposalSubmissionFromPk,
                                                      proposalSubmissionToPk, finalOnly, notFinalOnly);
            for (Iterator<Object[]> iterator = countByBeamline.iterator(); iterator.hasNext();) {
                Object[] object = (Object[]) iterator.next();
                summary.createRow(numRow).createCell(0).setCellValue((String) object[0]);
                // Set entry description style
                summary.getRow(numRow).getCell(0).setCellStyle(summary.getRow(16).getCell(0).getCellStyle());
                summary.getRow(numRow).createCell(1).setCellValue((Integer) object[1]);
                summary.getRow(numRow).getCell(1).setCellStyle(summary.getRow(16).getCell(1).getCellStyle());

                numRow++;
            }
        } else {
            Object[] array = listBls.toArray();
            // Sorts by count ascending, so the most selected beamlines end up last. Counts 3, 0, 1
            // are written as 1 then 3, and zero counts are skipped.
            Arrays.sort(array, new Comparator<Object>() {
                @Override
                public int compare(Object s1, Object s2) {
                    String[] o1 = (String[]) s1;
                    String[] o2 = (String[]) s2;
                    Integer nb1 = MISNumberUtils.toInteger(o1[1]);
                    Integer nb2 = MISNumberUtils.toInteger(o2[1]);
                    return nb1.compareTo(nb2);
                }
            });
            for (int j = 0; j < array.length; j++) {
                String[] bl = (String[]) array[j];
                if (MISNumberUtils.toInteger(bl[1]) > 0) {
                    summary.createRow(numRow).createCell(0).setCellValue(bl[0]);
                    // Set entry description style
                    summary.getRow(numRow).getCell(0).setCellStyle(summary.getRow(16).getCell(0).getCellStyle());
                    summary.getRow(numRow).createCell(1).setCellValue(MISNumberUtils.toInteger(bl[1]));
                    summary.getRow(numRow).getCell(1).setCellStyle(summary.getRow(16).getCell(1).getCellStyle());

                    numRow++;
                }
            }
        }
        summary.autoSizeColumn(0, false);
        summary.autoSizeColumn(1, false);
        summary.autoSizeColumn(2, false);
        summary.autoSizeColumn(3, false);
        ListServiceLocal listService =
            (ListServiceLocal) ServiceLocator.getInstance().getService(ListServiceLocalHome.class);
        // The "LATE" list is emptied and refilled with the matricules of late proposals on every
        // export. This happens before the workbook is written, so it takes effect even if writing
        // fails.
        ListVO listVO = listService.getList("LATE", false, true);
        listService.removeAllMembers(listVO.getPk());
        XSSFSheet lateListSheet = wb.getSheet(props.getTrimmedProperty("proposals.deadline.stats.sheet2"));
        // The late sheet header font is reused for the error sheet.
        Font fontLate = wb.createFont();
        fontLate.setFontName(lateListSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontName());
        fontLate.setFontHeight(lateListSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontHeight());
        if (!lateList.isEmpty()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Start Writing late list");
            }
            isOdd = true;
            // Row 0 of the late sheet is the template header.
            int lateListRowNum = 1;
            for (Iterator<ProposalSubmissionStatVO> iterator = lateList.iterator(); iterator.hasNext();) {
                ProposalSubmissionStatVO proposalSubmissionStatVO = iterator.next();
                listService.addMember(listVO.getPk(), proposalSubmissionStatVO.getMatricule());
                XSSFRow lateListRow = lateListSheet.createRow(lateListRowNum++);
                createCell(wb, lateListRow, 0, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getPk(), isOdd, fontLate);
                createCell(wb, lateListRow, 1, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposer(), isOdd,
                        fontLate);
                createCell(wb, lateListRow, 2, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposerEmail(),
                        isOdd, fontLate);
                isOdd = !isOdd;
            }
            lateListSheet.autoSizeColumn(0, false);
            lateListSheet.autoSizeColumn(1, false);
            lateListSheet.autoSizeColumn(2, false);

        }
        if (!proposalsInError.isEmpty()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Start Writing error list");
            }

            // The error sheet is not in the template. It is created only when some proposal has a
            // file error.
            XSSFSheet errorSheet = wb.createSheet("Proposals in error");
            isOdd = true;
            int errorListRowNum = 1;

            XSSFRow errorListRow = errorSheet.createRow(0);
            createCell(wb, errorListRow, 0, CellStyle.ALIGN_LEFT, "Ref.No", isOdd, fontLate);
            XSSFCell cellError = errorListRow.getCell(0);
            CellStyle cellStyle = lateListSheet.getRow(0).getCell(0).getCellStyle();
            // Replaces the style createCell set with the late sheet's header style.
            cellError.setCellStyle(cellStyle);
            for (Iterator<Long> iterator = proposalsInError.iterator(); iterator.hasNext();) {
                Long pk = iterator.next();
                XSSFRow rowError = errorSheet.createRow(errorListRowNum++);
                createCell(wb, rowError, 0, CellStyle.ALIGN_LEFT, pk, isOdd, fontLate);
                isOdd = !isOdd;

            }
            errorSheet.autoSizeColumn(0, false);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("End generating the xls file");
        }
        wb.write(outputStream);
        outputStream.flush();
        return outputStream.toByteArray();
    }
}
