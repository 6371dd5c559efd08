package fr.bridavo.smis.ejb;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionEntityLocal;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISSSHUtils;
import fr.bridavo.utils.ftp.FTPConnection;
import fr.bridavo.utils.pdf.PDFMerger;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.mail.MessagingException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ProposalSubmissionServiceBean implements SessionBean {
private static final Logger LOG =Logger.getLogger(ProposalSubmissionServiceBean.class);

/**
   * Return true when generation OK
   */
  public boolean generateWholeFiles(ProposalSubmissionVO proposalSubmissionVO, Long userPk) throws Exception {
    MISApplicationProperties props = MISApplicationProperties.getInstance();

    // A bagged submission that is not a new proposal must have a report VO, and this check is what
    // guarantees it before getBagReportVO() is read further down. A non-bagged one needs a
    // description file only when its experiment group says so; a null setting counts as not
    // needed.
    if (proposalSubmissionVO.getBag()) {
      // Bag mode & No report file
      if (proposalSubmissionVO.getBagReportVO() == null && !proposalSubmissionVO.getNewProposal()) {
        if (LOG.isDebugEnabled())
          LOG.debug("generateWholeFiles() won't do anything. No bagReport file to merge for prpsbm " + proposalSubmissionVO.getPk());
        return false;
      }
    } else {
      // Not Bag / No description file
      if (proposalSubmissionVO.getFileName() == null && Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getExpDescriptionFileNeededForProposalSubmission())) {
        if (LOG.isDebugEnabled())
          LOG.debug("generateWholeFiles() won't do anything. No description file to merge for prpsbm " + proposalSubmissionVO.getPk());
        return false;
      }
    }
    // The access check runs only after the early returns, so a call with nothing to merge returns
    // false without checking access.
    checkChangeRemoveAccess(proposalSubmissionVO.getPk(), userPk);

    String pathToTmp = props.getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");
    String pathToProposals = props.getTrimmedProperty("proposals.fileupload.directory.proposals");

    List<String> filesToMerge = new ArrayList<String>();
    String proposalsFormFile = null;
    String proposalsWholeFilePath = null;
    String proposalsWholeFileName = null;

    /*
     * Valid or not ?
     * if Not valid, stored in tmp
     * if Valid, stored in Proposals dir
     */
    if (proposalSubmissionVO.getValid()) {
      proposalsFormFile = pathToProposals + proposalSubmissionVO.getFormFileName();
      filesToMerge.add(proposalsFormFile);
      if (proposalSubmissionVO.getFileName() != null) {
        filesToMerge.add(pathToProposals + proposalSubmissionVO.getFileName());
      }
      proposalsWholeFilePath = pathToProposals + "p" + proposalSubmissionVO.getPk() + ".pdf";
    } else {
      proposalsFormFile = pathToTmp + proposalSubmissionVO.getFormFileName();
      filesToMerge.add(proposalsFormFile);
      if (proposalSubmissionVO.getFileName() != null) {
        filesToMerge.add(pathToTmp + proposalSubmissionVO.getFileName());
      }
      proposalsWholeFilePath = pathToTmp + "p" + proposalSubmissionVO.getPk() + ".pdf";
    }

    if (proposalSubmissionVO.getBag() && !proposalSubmissionVO.getNewProposal()) {
      // Add the bag report pdf file, if there is one
      Long reportId = proposalSubmissionVO.getBagReportVO().getPk();
      // Only a positive report pk is looked up. A report with a blank pdf name adds nothing to the
      // merge.
      if (reportId != null && reportId.compareTo(new Long(0L)) > 0) {
        BAGReportServiceLocal bagReportServiceLocal = (BAGReportServiceLocal) ServiceLocator.getInstance().getService(
            BAGReportServiceLocalHome.class);
        BAGReportVO bagReportVO = bagReportServiceLocal.findBAGReportByPk(reportId, false, false, false);
        String bagReportFileName = bagReportVO.getPdf();
        String bagReportFilePath = props.getTrimmedProperty("bagr.reportfiles.directory");
        if (bagReportFileName != null && bagReportFileName.trim().length() > 0) {
          filesToMerge.add(bagReportFilePath + bagReportFileName);
        }
      }
    }
    String[] listOfFiles = filesToMerge.toArray(new String[0]);
    proposalsWholeFileName = "p" + proposalSubmissionVO.getPk() + ".pdf";
    if (proposalSubmissionVO.getWholeFileName() != null) {
      if (LOG.isInfoEnabled())
        LOG.info("proposalSubmission PK : " + proposalSubmissionVO.getPk() + ". Dropping " + proposalsWholeFilePath);
      // The old merged file is dropped before merging because the merge writes to the same path.
      // If a failed merge left the old file in place, the length check in
      // mergeWholeFileAndCopyToOut would still pass on it.
      MISFileUtils.dropFile(proposalsWholeFilePath);
    }
    String[] wholeFiles = mergeWholeFileAndCopyToOut(listOfFiles, proposalsWholeFilePath, proposalSubmissionVO.getPk(),
        proposalSubmissionVO.getBag());
    if (wholeFiles[0] != null) {
      // Generation worked
      proposalSubmissionVO.setWholeFileName(proposalsWholeFileName);
      // A null out name happens when the copy failed. In that case any earlier out name stays on
      // the VO.
      if (wholeFiles[1] != null)
        proposalSubmissionVO.setWholeOutFileName(wholeFiles[1]);
      updateProposalSubmission(proposalSubmissionVO);
      return true;
    } else {
      // Remove whole file anyway...
      MISFileUtils.dropFile(proposalsWholeFilePath);
      proposalSubmissionVO.setFileName(null);
      proposalSubmissionVO.setWholeFileName(null);
      proposalSubmissionVO.setWholeOutFileName(null);
      updateProposalSubmission(proposalSubmissionVO);
    }
    return false;
  }

/**
 * Load the ProposalSubmissionVO, make merged files if possible.
 *
 * @return true if MergeFile has been generated
 */
public boolean generateWholeFiles(Long propsbmPk, Long userPk) throws Exception {
  // Loads the submission and hands it to the VO overload, which may return false without
  // generating anything.
  ProposalSubmissionVO proposalSubmissionVO = findProposalSubmissionByPk(propsbmPk,
      false, false, true, false, true, false, false,
      false, false, false, false, false,
      false, false, true, false, false, false);
  return generateWholeFiles(proposalSubmissionVO, userPk);
}

  /**
   * Merges the pdf files into wholeFilePath and, if the merge is successful, copies the result to the out server.
   *
   * @param listOfFilePaths full paths of the pdf files to merge
   * @param wholeFilePath   full path of the merged file
   * @param pk              primary key of the ProposalSubmission VO
   * @param isBag           true if the proposal submission is bagged
   * @return result string[0]=wholePathTo or null, string[1]=wholeFileOut or null
   */
  private String[] mergeWholeFileAndCopyToOut(String listOfFilePaths[], String wholeFilePath, Long pk, boolean isBag) {
    String[] result = new String[2];
    boolean isMergeOk = false;
    // Section to create a different name for the whole file
    SecureRandom r = new SecureRandom();
    // The token is a random base-36 string, so each generation gets a new out name. For pk 42 the
    // out name is "p42" + token + ".pdf".
    String token = Long.toString(Math.abs(r.nextLong()), 36);
    String pathToOutProposals = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.out");
    String wholeOutFileName = "p" + pk + token + ".pdf";
    String wholeOutFilePath = pathToOutProposals + wholeOutFileName;


    String body = null;
    // Merge pdf
    try {
      File resultFile = new File(wholeFilePath);
      PDFMerger.getInstance().toFile(listOfFilePaths, resultFile);
      // Both an empty result file and any Throwable from the merger count as a failed merge.
      isMergeOk = resultFile.length() > 0;
      if (isMergeOk) {
        if (LOG.isInfoEnabled())
          LOG.info("ProposalSubmission : " + pk + " Pdf Merge to " + wholeFilePath + " successful");
      }
    } catch (Throwable e) {
      LOG.error("ProposalSubmission : " + pk + " Pdf Merge to " + wholeFilePath + " failed !", e);
    }
    if (!isMergeOk) {
      body = "ProposalSubmission : " + pk + " Pdf Merge to " + wholeFilePath + " failed !";
      LOG.error(body);
      return result;
    }
    // Copy file to out server
    String username = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.username");
    String pwd = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.pwd");
    String host = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out");
    String port = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.port");
    String transfertMode = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.mode");
    // This is set before the copy, so a failed copy still reports the merged file as generated,
    // with only result[1] left null.
    result[0] = wholeFilePath;
    FTPConnection ftpConnection = null;
    try {
      if ("scp".equals(transfertMode)) {
        MISSSHUtils.scpTo(wholeFilePath, wholeOutFilePath, username, pwd, host, port);
      }
      else {
        if ("ftp".equals(transfertMode)) {
          ftpConnection = new FTPConnection();
          Integer transfertPort = new Integer(port);
          ftpConnection.connect(host, transfertPort);
          ftpConnection.login(username, pwd);
          ftpConnection.changeDirectory(wholeOutFilePath);
          ftpConnection.uploadFile(wholeOutFilePath, wholeFilePath);
          ftpConnection.logout();
        } else {
          // Only "scp" and "ftp" are accepted. Any other mode, including an unset one, ends up in
          // the copy-failure branch below, which logs and sends a mail.
          throw new Exception("Unknown transfert mode : " + transfertMode);
        }
      }
    } catch (Exception e) {
      body = "ProposalSubmission : " + pk + " Copy " + wholeFilePath + " to " + "//" + host + wholeOutFilePath + " failed !";
      LOG.error(body);
      sendErrorMail(body, pk);
      return result;
    } finally {
      // The FTP connection is closed on success and on failure alike.
      if (ftpConnection != null) {
        ftpConnection.disconnect();
      }
    }
    if (LOG.isInfoEnabled()) {
      LOG.info("ProposalSubmission : " + pk + " Copy " + wholeFilePath + " to " + "//" + host + wholeOutFilePath + " successful");
    }
    result[1] = wholeOutFileName;
    return result;
  }

  public void deleteDescriptionFile(Long proposalSubmissionPk) throws Exception {
    MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
    try {
      ProposalSubmissionEntityLocal local =
          getHome().findByPrimaryKey(proposalSubmissionPk);
      ProposalSubmissionVO vo = local.getData();
      // A submission that already has a proposal pk is final, and its description file cannot be
      // deleted.
      if (vo.getProposalPk() != null) {
        throw new Exception("ERROR : Trying to delete a description file of a finalized submission");
      }
      String fileName = vo.getFileName();
      String wholeFileName = vo.getWholeFileName();
      if (LOG.isInfoEnabled())
        LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " Description file has been removed. Droppping " + fileName + "& " + wholeFileName);
      // Both files are removed while the VO still carries its original valid flag, before that
      // flag is cleared below.
      removeFile(fileName, vo.getValid());
      removeFile(wholeFileName, vo.getValid());
      if (vo.getValid()) {
        // Move the form file back to tmp
        String pathToTmp = MISApplicationProperties.getInstance().getTrimmedProperty(
            "proposals.fileupload.directory.proposals.tmp");
        String pathToProposals = MISApplicationProperties.getInstance().getTrimmedProperty(
            "proposals.fileupload.directory.proposals");
        String sourceFormFile = pathToProposals + vo.getFormFileName();
        // The form file is removed from the proposals dir only after a successful copy to tmp. If
        // the copy fails, an error mail is sent, but the submission is still marked not valid
        // below.
        boolean isCopyFormFileOK = MISFileUtils.copyFile(sourceFormFile, pathToTmp + vo.getFormFileName());
        if (!isCopyFormFileOK) {
          String body = "proposalSubmission PK : " + proposalSubmissionPk + " copy " + vo.getFormFileName() + "to " + pathToTmp + " failed !";
          sendErrorMail(body, vo.getPk());
          LOG.error(body);
        } else {
          removeFile(sourceFormFile, vo.getValid());
          if (LOG.isInfoEnabled())
            LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " copy " + vo.getFormFileName() + "to " + pathToTmp + " successful");
        }
      }
      vo.setFileName(null);
      vo.setWholeFileName(null);
      vo.setWholeOutFileName(null);
      vo.setValid(Boolean.FALSE);
      local.setData(vo);
    } catch (FinderException e) {
      LOG.error("Could not find the ProposalSubmission. PK : " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (NamingException e) {
      LOG.error("Error NamingException ProposalSubmission. PK :  " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (VOValidateException e) {
      LOG.error("Error VOValidation  ", e);
      throw new Exception(e);
    }
  }

  public void deleteBagReport(Long proposalSubmissionPk, Long bagReportPk) throws Exception {
    MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
    MISCheckUtils.assertParam(bagReportPk, "bagReportPk");
    try {

      // Remove the bagreport
      if (bagReportPk != null && bagReportPk.compareTo(new Long(0l)) > 0) {
        ProposalSubmissionServiceLocalHome propsbmlocalHome = (ProposalSubmissionServiceLocalHome) ServiceLocator.getInstance().getHome(
            ProposalSubmissionServiceLocalHome.class);
        ProposalSubmissionServiceLocal proposalSubmissionServiceLocal = propsbmlocalHome.create();

        ProposalSubmissionVO proposalSubmissionVO = findProposalSubmissionByPk(
            proposalSubmissionPk,
            false, false, false,
            false, false, false, false, false, false,
            false, false, false, false, false, true, false, false, false);

        // Change the proposal submission to be not valid
        if (proposalSubmissionVO.getValid()) {
          proposalSubmissionVO.setValid(false);
          proposalSubmissionServiceLocal.movePdfFiles(proposalSubmissionVO,
              ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
          proposalSubmissionServiceLocal.updateProposalSubmission(proposalSubmissionVO);
        }

        BAGReportServiceHome bagReportServiceHome = (BAGReportServiceHome) ServiceLocator.getInstance().getHome(
            BAGReportServiceHome.class);
        BAGReportService bagReportService = bagReportServiceHome.create();
        bagReportService.removeBAGReport(bagReportPk);
        // The entity is read again after the update above, so removeFile sees the valid flag as it
        // is now.
        ProposalSubmissionEntityLocal local =
            getHome().findByPrimaryKey(proposalSubmissionPk);
        ProposalSubmissionVO vo = local.getData();
        String wholeFileName = vo.getWholeFileName();
        if (LOG.isInfoEnabled())
          LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " bag Report has been removed. Droppping " + wholeFileName);
        removeFile(wholeFileName, vo.getValid());
        vo.setWholeFileName(null);
        vo.setWholeOutFileName(null);
        local.setData(vo);
      }
    } catch (FinderException e) {
      LOG.error("Could not find the ProposalSubmission. PK : " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (NamingException e) {
      LOG.error("Error NamingException ProposalSubmission. PK :  " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (VOValidateException e) {
      LOG.error("Error VOValidation  ", e);
      throw new Exception(e);
    }
  }


  /**
   * Mail failures are only logged, so callers never get an exception from sending this mail. The
   * subject is the configured text with the pk appended.
   */
  private void sendErrorMail(String body, Long pk) {
    // Send mail to the problems address
    String from = MISApplicationProperties.getInstance().getTrimmedProperty("email.noreply");
    String[] to = new String[1];
    to[0] = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.problems.email.to");
    String subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.problems.email.subject") + pk;
    try {
      MISMailUtils.sendMail(from, null, to, null, subject,
          body, false);
    } catch (MessagingException e) {
      LOG.error(body, e);
    }
  }

  /**
   * File names are rebuilt from the pk rather than taken from the VO. For pk 42 they are "f42.pdf"
   * and "p42.pdf", and they are dropped from both tmp and proposals whatever the valid flag. Only
   * local directories are touched.
   */
  public void deletePdfFiles(ProposalSubmissionVO vo) {
    // Local files Treatment
    String pathToTmpFiles = MISApplicationProperties.getInstance().getTrimmedProperty(
        "proposals.fileupload.directory.proposals.tmp");
    String pathToProposalFiles = MISApplicationProperties.getInstance().getTrimmedProperty(
        "proposals.fileupload.directory.proposals");
    String FormFileName = "f" + vo.getPk() + ".pdf";
    String WholeFileName = "p" + vo.getPk() + ".pdf";
    MISFileUtils.dropFile(pathToTmpFiles + FormFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToTmpFiles + FormFileName + " if exists");
    MISFileUtils.dropFile(pathToTmpFiles + WholeFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToTmpFiles + WholeFileName + " if exists");
    MISFileUtils.dropFile(pathToProposalFiles + FormFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToProposalFiles + FormFileName + " if exists");
    MISFileUtils.dropFile(pathToProposalFiles + WholeFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToProposalFiles + WholeFileName + " if exists");
  }

}
