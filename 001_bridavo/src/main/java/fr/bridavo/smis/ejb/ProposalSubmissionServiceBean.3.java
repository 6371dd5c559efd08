package fr.bridavo.smis.ejb;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.utils.resources.ResourceRepositoryFactory;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.pdf.PDFMerger;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;

import org.apache.log4j.Logger;

public class ProposalSubmissionServiceBean implements SessionBean {   

	static private final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);
	
	/**
	 * Each property is a ";"-separated list and its second field is the numeric type code; a value
	 * with fewer than two fields fails when the class is initialised. The dispatch below compares
	 * typeOfDocument against these codes.
	 */
	public static final int AppForm = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppForm", ";")[1]);
	public static final int ExpMeth = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpMeth", ";")[1]);
	public static final int AppFormExpMeth = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppFormExpMeth", ";")[1]);
	public static final int AppFormExpMethRlvRep = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppFormExpMethRlvRep", ";")[1]);
	public static final int ExpRep = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpRep", ";")[1]);
	public static final int ExpRlvRep = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpRlvRep", ";")[1]);
	
	private String preparePrefix(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds,
	           Integer[] roundMonths, Integer[] roundYears, Date startDate, Date endDate, Long submissionFrom, Long submissionTo, String blFrom, int typeOfDocument) throws Exception  {
		
		String prefix = "";
 		BeamlineVO bl = null;
		BeamlineServiceLocal beamlineServiceLocal = (BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
			
		if (requestedBeamlinePks != null && requestedBeamlinePks.length > 0) {
			for (int i=0; i<requestedBeamlinePks.length; i++) {
				// Null and non-positive pks are skipped, so 0 can mean no beamline.
				if (requestedBeamlinePks[i] != null && requestedBeamlinePks[i].compareTo(new Long(0)) > 0) {
					bl = beamlineServiceLocal.findByPk(requestedBeamlinePks[i], false, false, false, false, false);
					prefix += bl.getName() + "_";
				}
			}
		}
		
		if (categories != null && categories.length > 0)
			for (int i=0; i<categories.length; i++ ) {
				if (!MISStringUtils.isEmpty(categories[i])) {
					prefix += categories[i];
					// counterStarts and counterEnds are read at index i, so when counterStarts is
					// non-empty they must be at least as long as categories and hold no nulls.
					// Without counters the categories are joined with no separator; a start of 0
					// adds only "_".
					if (counterStarts != null && counterStarts.length > 0) {
						//Report by counter
						prefix += "_";
						// Example: category "SC" with counters 1 and 50 gives "SC_1_50_".
						if (counterStarts[i] > 0) {
							prefix += counterStarts[i] + "_" + counterEnds[i] + "_";
						}
					}
				}
			}
		// -1 marks an unused round; 0 and above are kept, with roundYears read at the same index.
		if (roundMonths != null && roundMonths.length > 0)
			for (int i=0; i<roundMonths.length; i++)
				if (roundMonths[i] != null && roundMonths[i].compareTo(Integer.valueOf(-1)) > 0)
					prefix += roundMonths[i] + "_" + roundYears[i] + "_";
		
		// endDate is only used when startDate is set, and submissionTo only when submissionFrom is
		// set.
		if (startDate != null)
			prefix += MISDateUtils.dateToString(startDate) + "_" + MISDateUtils.dateToString(endDate) + "_";
		
		if (submissionFrom != null)
			prefix += submissionFrom + "_" + submissionTo + "_";
		
		// typeOfDocument is used as an index into DOCS, so it must lie within its bounds. Example:
		// beamlines "A" and "B" with category "SC" and counters 1 to 50 give "A_B_SC_1_50_"
		// followed by the DOCS entry and "_".
		prefix += DOCS[typeOfDocument] + "_";
		return prefix;
	}
	
	/**
	 * generateProposalsAndReportsPdfs
	 * 
	 * @param vos   the proposal submissions whose documents are to be put in pdf.
	 * @param numberOfDocumentsByPdf the number of document to be put in each pdf, 0 = put all documents in one PDF
	 * @param prefix a prefix for the generated pdf e.g. 3JUN10_FR2_12_7_2010_12_10_2010_FD_SM_ESRF.pdf
	 * @param typeOfDocument   one of AppForm, ExpMeth, ExpRep, AppFormExpMeth, AppFormExpMethRlvRep, ExpRlvRep
	 * @return the names of the generated files, or null for an unknown document type
	 * @throws Exception
	 */
	public List<String> generateProposalsAndReportsPdfs(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {

		// Checked in this order, so if two properties share a code the earlier branch wins.
		if (typeOfDocument == AppForm || typeOfDocument == ExpMeth || typeOfDocument == AppFormExpMeth) {
			return generatePdfsFromProposals(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			
		} else if (typeOfDocument == ExpRep) {
			return generatePdsFromExperimentReports(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			
		} else if (typeOfDocument == ExpRlvRep || typeOfDocument == AppFormExpMethRlvRep) {
			return generatePdfsFromRelevantReports(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
		}
		// Any code not matching one of the six properties yields null, not an empty list.
		return null;
	}
	
	/**
	 * generateProposalsAndReportsPdfs
	 * 
	 * @param proposalSubmissionPks   the pks of the proposal submissions whose documents are to be put in pdf.
	 * @param numberOfDocumentsByPdf the number of document to be put in each pdf, 0 = put all documents in one PDF
	 * @param prefix a prefix for the generated pdf e.g. 3JUN10_FR2_12_7_2010_12_10_2010_FD_SM_ESRF.pdf
	 * @param typeOfDocument   one of AppForm, ExpMeth, ExpRep, AppFormExpMeth, AppFormExpMethRlvRep, ExpRlvRep
	 * @return the names of the generated files, or null for an unknown document type
	 * @throws Exception
	 */
	public List<String> generateProposalsAndReportsPdfs(List<Long> proposalSubmissionPks, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		// Loads the submissions for the given pks, then applies the same dispatch as the array
		// overload.
		ProposalSubmissionVO[] vos = findProposalSubmissionsByPks(proposalSubmissionPks, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		return generateProposalsAndReportsPdfs(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
	}
	
	private List<String> generatePdfsFromProposals(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		 
		 File file = null;
		 Boolean[] separateFile = new Boolean[0];
		 String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
		 // With a positive size the array is fixed and filled by position, so a short last batch
		 // keeps trailing null slots, which generatePdf strips. With 0 it starts empty and grows
		 // by one per found file (line 155). A null Integer fails on unboxing here.
		 String[] pdfFilePaths = new String[numberOfDocumentsByPdf];
		 List<String> fileNames = new ArrayList<String>();
		 int index = 1;
		 int nbProposalsInPdf = 0;
		 
			if (typeOfDocument == AppForm || typeOfDocument == ExpMeth || typeOfDocument == AppFormExpMeth) {
   	  	   for (int i=0; i<vos.length; i++) {
   	  		   // The check runs before the current item is added, so a full batch is written only
   	  		   // when another submission follows; the last batch is written after the loop.
   	  		   // Missing files do not advance the count, so each PDF but the last holds exactly
   	  		   // numberOfDocumentsByPdf found files.
   	  		   if (pdfFilePaths != null && nbProposalsInPdf > numberOfDocumentsByPdf-1 && numberOfDocumentsByPdf != 0 ) {
   	  			   //The max number of documents is reached, prepare a pdf
   	  			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
   	  			   pdfFilePaths = new String[numberOfDocumentsByPdf];
					nbProposalsInPdf = 0;
   	  		   }
   	  		   
   	  		   file = null;
			   String filename = null;
	  		   if (typeOfDocument == AppForm || typeOfDocument == ExpMeth || typeOfDocument == AppFormExpMeth) {
	  			  // At most one branch matches. An empty name leaves file null, which is logged as
	  			  // a null file name.
	  			  if (typeOfDocument == AppForm && !MISStringUtils.isEmpty(vos[i].getFormFileName())) {
	  				  file = new File(pathToStorageDirectory + vos[i].getFormFileName());
	  				  filename = vos[i].getFormFileName();
	  			  }
	  			  if (typeOfDocument == ExpMeth && !MISStringUtils.isEmpty(vos[i].getFileName())) {
	  				  file = new File(pathToStorageDirectory + vos[i].getFileName());
	  				  filename = vos[i].getFileName();
	  			  }
	  			  if (typeOfDocument == AppFormExpMeth && !MISStringUtils.isEmpty(vos[i].getWholeFileName())) {
	  				  file = new File(pathToStorageDirectory + vos[i].getWholeFileName());
	  				  filename = vos[i].getWholeFileName();
	  			  }
	  		   }
   	  		   if (file != null && file.exists()) {
   	  			   //Found, put this file in the future pdf
      			   if (numberOfDocumentsByPdf == 0) {
	   	  			   pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
      			   }
   	  			   pdfFilePaths [nbProposalsInPdf] = file.getCanonicalPath();
   	  			   separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
   	  			   // Every entry is TRUE, so each application document starts as its own separate
   	  			   // part.
   	  			   separateFile [nbProposalsInPdf++] = Boolean.TRUE;
   	  			   
   	  		   } else {
   	  			  if (LOG.isInfoEnabled()) {
	   	  			   if (file == null) 
	   	  				  LOG.info("ProposalSubmission PK " + vos[i].getPk() + " file name is null in VO");
	   	  			   else 
	   	  				  LOG.info("ProposalSubmission PK " + vos[i].getPk() + " file name  " + filename + " not found");
   	  			  }
   	  		   }
   	  	   }
			} else {
				// Unreachable through the public dispatch; for another type no PDF is made and the
				// result is null.
				fileNames = null;
			}

   	   if (nbProposalsInPdf > 0) {
			   //Generate last pdf
			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
		   }
		   
   	   return fileNames;
	} 
	
	private List<String> generatePdsFromExperimentReports(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		 
		 File file = null;
		 Boolean[] separateFile = new Boolean[0];
		 String pathToStorageDirectoryReports = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.reports");
		 String[] pdfFilePaths = new String[0];
		 List<String> fileNames = new ArrayList<String>();
		 int index = 1;
		 int ind2 = 0;
		 int nbProposalsInPdf = 0;
		 
   	  	for (int i = 0; i < vos.length; i++) {
			if (vos[i].getProposalPk() != null && vos[i].getProposalVO().getReports() != null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Generate reports Pdf for Proposal Submission pk : "
							+ vos[i].getPk() + "  Proposal pk :" + vos[i].getProposalPk() + " i = " + i);
				}
				for (int ind = 0; ind < vos[i].getProposalVO().getReports().length; ind++ ) {
					// nbProposalsInPdf counts submissions, not reports, yet this is checked before
					// each report, so a batch ends only when a later submission with reports
					// starts.
					if (pdfFilePaths != null && nbProposalsInPdf > numberOfDocumentsByPdf-1 && numberOfDocumentsByPdf != 0) {
						// Max number of doc step reach, generate pdf
						generatePdf(prefix, index++, pdfFilePaths, fileNames,
								separateFile);
						pdfFilePaths = new String[0];
						ind2 = 0;
						nbProposalsInPdf = 0;
					}
					ReportVO reportVO = vos[i].getProposalVO().getReports()[ind];
					file = new File(pathToStorageDirectoryReports
							+ reportVO.getFileName());
					if (file.exists()) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Generate reports Pdf for Proposal  pk : "
									+ vos[i].getProposalPk()
									+ " report  pk " + reportVO.getPk()
									+ " file name :  " + reportVO.getUserFileName()
									+ " ind2 : " + ind2);
						}
						pdfFilePaths = (String[]) MISArrayUtils.expandArray(
								pdfFilePaths, 1);
						pdfFilePaths[ind2] = pathToStorageDirectoryReports
								+ reportVO.getFileName();
						separateFile = (Boolean[]) MISArrayUtils.expandArray(
								separateFile, 1);
						// Reports of one proposal are marked false except the last, which is
						// marked true, so the merger keeps a proposal's reports together and
						// separates at its end.
						if (ind < vos[i].getProposalVO().getReports().length-1) {
							separateFile[ind2++] = false;
						} else {
							separateFile[ind2++] = true;
						}
					}
				}
			}
			// Every submission is counted, including one with no reports or whose report files are
			// all missing.
			nbProposalsInPdf++;
		}

   	   if (nbProposalsInPdf > 0) {
			   //Generate last pdf
			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
		   }
		   
   	   return fileNames;
	}

	private List<String> generatePdfsFromRelevantReports(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		 
		 File file = null;
		 Boolean[] separateFile = new Boolean[0];
		 String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
		 String pathToStorageDirectoryReports = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.reports");
		 String[] pdfFilePaths = new String[0];
		 List<String> fileNames = new ArrayList<String>();
		 int index = 1;
		 int ind2 = 0;
		 int nbProposalsInPdf = 0;
		 if (LOG.isDebugEnabled()) {
		 	LOG.debug("Start generatePdfsFromRelevantReports");
		}
		 Boolean separate = Boolean.FALSE;

		 // For each proposal submission
		   for (int i=0; i<vos.length; i++) {
			   boolean proposalReportsFound = false;
			   if (LOG.isDebugEnabled()) {
				   if (vos[i].getProposalVO() != null) {
					   LOG.debug("ProposalSub No  " + i + " " + vos[i].getPk() + " proposal " + vos[i].getProposalVO().getCategoryCodeAndCounter());
				   } else {
					   LOG.debug("ProposalSub No  " + i + " " + vos[i].getPk());
				   }
				   LOG.debug(" Nb proposals in pdf = " + nbProposalsInPdf);
			   }
			   // Checked before the current submission adds anything, so its whole file and
			   // reports always land in the same PDF.
			   if (pdfFilePaths != null && nbProposalsInPdf > numberOfDocumentsByPdf-1 && numberOfDocumentsByPdf != 0 ) {
				   //Max number of doc step reach, generate pdf
				   if (LOG.isDebugEnabled()) {
					   LOG.debug("Prepare to generatePdf No " + index + " Nb proposals in pdf = " + nbProposalsInPdf);
				   }
				   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
				   pdfFilePaths = new String[0];
				   ind2 = 0;
				   nbProposalsInPdf = 0;
			   }
			   file = null;
			   // Only AppFormExpMethRlvRep puts the whole file first. Its separate flag is false
			   // when any relevant proposal has at least one report, so the whole file runs
			   // straight into those reports; with no reports it is closed on its own.
			   if (typeOfDocument == AppFormExpMethRlvRep) {
				   if (!MISStringUtils.isEmpty(vos[i].getWholeFileName()))
					   file = new File(pathToStorageDirectory + vos[i].getWholeFileName());
				   if (file != null && file.exists()) {
					   	  if (LOG.isDebugEnabled()) {
							  LOG.debug("ProposalSub  " + vos[i].getPk() + "  wholeFile  found");
						  }
						   //The whole files exist, put this file in the pdf
						   proposalReportsFound = true;
						   boolean reportFound = false;
						   if (vos[i].getRelevantReportsProposalVOs() != null) {
							   for (int j=0; j < vos[i].getRelevantReportsProposalVOs().length && !reportFound; j++) {
								   if (vos[i].getRelevantReportsProposalVOs()[j].getReports() != null && vos[i].getRelevantReportsProposalVOs()[j].getReports().length > 0) {
									   reportFound = true;
								   }
							   }
						   }
						   if (reportFound) {
								separate = Boolean.FALSE;
						   } else {
						   		if (LOG.isDebugEnabled()) {
						   			LOG.debug("ProposalSub  " + vos[i].getPk() + " no relevant reports - Separate  = true");
								}
						   		separate = Boolean.TRUE;

						   }
		  			  	pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
				   		pdfFilePaths [ind2] = file.getCanonicalPath();
				   		separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
				   		separateFile[ind2++] = separate;

			  		}else {
				   		LOG.warn("ProposalSub  " + vos[i].getPk() + "  wholeFile not found");
			   		}
			   }
	// end of wholeFileName processing
			   
			   if (vos[i].getRelevantReportsProposalVOs() != null) {
				   for (int j=0; j < vos[i].getRelevantReportsProposalVOs().length; j++) {
					   ProposalVO proposalVO =  vos[i].getRelevantReportsProposalVOs()[j];
					   if (proposalVO.getReports() != null) {
						   if (LOG.isDebugEnabled()) {
						   	   LOG.debug("Generate relevant reports Pdf for Proposal Submission pk : " + vos[i].getPk() + " Relevant  Proposal pk :" + proposalVO.getPk() + " i = " + i + " j  =  " + j);
						   }
					   		for (int ind = 0; ind < proposalVO.getReports().length; ind++ ) {
					   			ReportVO reportVO = proposalVO.getReports()[ind];
					   			file = new File(pathToStorageDirectoryReports + reportVO.getFileName());
					   			// Inside this loop separate only ever turns TRUE; only the
					   			// whole-file step sets it back to FALSE.
					   			if (ind == proposalVO.getReports().length - 1) {
					   				separate = Boolean.TRUE;
					   			    if (LOG.isDebugEnabled()) {
					   					LOG.debug("Separate  = true  since last report for this proposal");					   			    	
					   			    }
								}
					   			// A missing report file is replaced by the configured empty PDF
					   			// instead of being skipped, so each listed report still takes one
					   			// position and one separate flag.
					   			if (file.exists()) {
					   				if (LOG.isDebugEnabled()) {
					   					LOG.debug("Generate relevant reports Pdf  for Proposal   : " + proposalVO.getCategoryCodeAndCounter() + " report  pk " + reportVO.getPk() + " file name :  " + reportVO.getFileName() + " ind2 : " + ind2 + " nb proposals in pdf = " + nbProposalsInPdf);					   				
					   				}
					   				pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
					   				pdfFilePaths[ind2] = pathToStorageDirectoryReports + reportVO.getFileName();
					   			} else {
					   				if (LOG.isDebugEnabled()) {
					   					LOG.debug("Relevant reports Pdf  for Proposal   : " + proposalVO.getCategoryCodeAndCounter() + " report  pk " + reportVO.getPk() + " not found  " + reportVO.getFileName() + " ind2 : " + ind2 + " add blank page " + " nb proposals in pdf = " + nbProposalsInPdf);					   				
					   				}
					   				pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
					   				pdfFilePaths[ind2] = Constants.EAR_RESOURCES_PATH + MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
					   			}
					   			separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
				   				separateFile[ind2++] = separate;
				   				proposalReportsFound = true;
		   					}
					   }
				   }
				   separate = Boolean.TRUE;
	   			   if (LOG.isDebugEnabled()) {
					   LOG.debug("Separate  = true  since end of  proposal");			   			    	
				   }
			   }
			   // A submission counts towards the batch if it added the whole file or any report
			   // entry, including a blank placeholder.
			   if (proposalReportsFound)
				   nbProposalsInPdf++;
		   }
	   
		   if (nbProposalsInPdf > 0) {
			   if (LOG.isDebugEnabled()) {
				   LOG.debug("Prepare to generatePdf No " + index + " Nb proposals in pdf = " + nbProposalsInPdf);
			   }
			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
		   }
		   if (LOG.isDebugEnabled()) {
			   LOG.debug("End generatePdfsFromRelevantReports");
		   }
		   return fileNames;
	}

	private void generatePdf(String prefix, int index, String[] pdfFilePaths, List<String> fileNames, Boolean[] separateFile) throws Exception {
		
		String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
		ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);

		int mustBeMultipleOf = 4;
		// Null slots left by fixed-size batches are dropped before merging.
		pdfFilePaths = (String[]) MISArrayUtils.removeNullElements(pdfFilePaths);
		// Output files are named prefix + index + ".pdf" with index from 1, e.g. prefix "P_" gives
		// "P_1.pdf", "P_2.pdf"; only the bare name goes into fileNames.
		File generatedFile = ProposalServiceBean.getFileForExtraction(prefix + index + ".pdf");
			
	   	PDFMerger.getInstance().toFile(
	   			pdfFilePaths, 
	   			mustBeMultipleOf, 
	   			emptyPdf.getData(), 
	   			separateFile,
	   			false,
	   			generatedFile);
	   					
	   	fileNames.add(generatedFile.getName());
	}
	
	

	public String getProposalSubmissionPdfLink(Long proposalSubmissionPk) throws FinderException {
		ProposalSubmissionVO vo = findProposalSubmissionByPk(proposalSubmissionPk, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		// A null or blank name gives null. Otherwise the trimmed name is joined to the configured
		// base with "/".
		if (vo.getWholeOutFileName() != null && vo.getWholeOutFileName().trim().length() != 0) {
            return MISApplicationProperties.getInstance().getTrimmedProperty("smis.proposal.file.link") + "/" + vo.getWholeOutFileName().trim();
		} else {
			return null;
		}
	}
}
