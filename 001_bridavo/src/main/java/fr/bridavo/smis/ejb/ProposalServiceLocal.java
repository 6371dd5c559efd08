/*
 * Declares the in-container contract for proposal work with the same business methods, parameter
 * lists and return types as ProposalService, in the same order, so a signature change must be made
 * here, in the remote view and in the bean. Callers in the same application obtain it through the
 * local home and call it without RMI, so arrays and value objects are shared between caller and
 * bean rather than copied. Failures the bean does not declare reach a local caller as the
 * unchecked EJBException rather than as RemoteException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Local view of ProposalServiceBean: same business methods as the remote view, without
 * RemoteException; value objects are passed by reference.
 */
public interface ProposalServiceLocal extends EJBLocalObject {

    /**
     * The ProposalVO is passed by reference, so caller and bean hold one object during the call
     * and a change either makes is seen by the other.
     */
    public ProposalVO createNewProposal(ProposalVO vo) throws CreateException, VOValidateException;

    /**
     * Overloaded by the form with userPk below; AccessDeniedException is resolved from this
     * package since it is not imported.
     */
    public void updateProposal(ProposalVO vo) throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * userPk is a boxed Long, so null compiles; its meaning is left to the bean.
     */
    public void updateProposal(ProposalVO vo, Long userPk) throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * Declaring Exception means a single catch of Exception satisfies the compiler for all listed
     * types.
     */
    public void removeProposal(Long pk) throws NamingException, FinderException, CreateException, VOValidateException, RemoveException, AccessDeniedException, Exception;

    /**
     * Sixteen same-typed booleans follow the key; a swap between any two still compiles, so match
     * positions carefully, with withSentLetters last.
     */
    public ProposalVO findProposalByPk(Long pk, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo, boolean withSentLetters) throws FinderException;

    /**
     * Has one more trailing boolean than the findProposalsByPk overload below; omitting it
     * silently calls that eleven-flag overload instead.
     */
    public ProposalVO[] findProposalsByPk(Long[] proposalPks, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withReports, boolean loadParticipantsOnlyIfScientistsNotObsolete) throws FinderException, Exception;

    public ProposalVO findProposalForIspybByPk(Long pk) throws FinderException;

    /**
     * Its twelve flags close with withReports and withOpmode.
     */
    public ProposalVO findProposalByCategAndCounter(String category, Integer number, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withReports, boolean withOpmode) throws FinderException;

    /**
     * Takes the round as one String, not as separate month and year values.
     */
    public ProposalVO[] findByReviewerAndCategoryAndRound(Long reviewerPk, String proposalCategoryCode, String proposalRound, boolean withProposals, boolean withReports, boolean withReviewer) throws FinderException;

    /**
     * Category is a Long key here and a String code in findProposalsForRCCByRound; both share the
     * same fifteen flags.
     */
    public ProposalVO[] findProposalsForRCByCategAndRound(Long scientistPk, Long categoryPk, Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo) throws FinderException;

    public ProposalVO[] findProposalsForRCCByRound(Long scientistPk, String categoryCode, Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo) throws FinderException;

    /**
     * Same fifteen flags as the two methods above, keyed by rcPk plus month and year.
     */
    public ProposalVO[] findProposalsByReviewCommitteeAndRound(Long rcPk, Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo) throws FinderException;

    /**
     * Yields only the Long key for a category and counter.
     */
    public Long getProposalPkByCategAndCounter(String category, Integer number) throws FinderException;

    public ProposalVO[] findProposalsByPk(Long[] proposalPks, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withReports) throws FinderException, Exception;

    public ProposalVO[] findByProposalByCategoryAndRound(String proposalCategoryCode, String proposalRound) throws FinderException;

    /**
     * rounds is a single String while the other selectors are arrays; orderById is a primitive
     * int.
     */
    public ProposalVO[] findBAGProposals(String[] categoryCounters, String rounds, String[] dates, int orderById, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException;

    public ProposalVO[] findBAGProposalsByBAGGroup(boolean isContinuableOnly, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException;

    /**
     * Parameter list identical to findProposalsBmfsgfAuthorized, so the compiler cannot tell a
     * mix-up between them.
     */
    public ProposalVO[] findProposalsBmfsgfNeeded(Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException;

    public ProposalVO[] findProposalsBmfsgfAuthorized(Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException;

    /**
     * counterMin and counterMax are boxed and may be null.
     */
    public ProposalVO[] findProposalsBmfsgfAuthorizedByCounterRange(String category, Integer counterMin, Integer counterMax, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException;

    public ProposalVO[] findProposalsBmfsgfAuthorizedByCategCodeAndCounter(String[] categCodeAndCounterList, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException;

    /**
     * onlyAllocated precedes the ten data flags and is easy to misplace among them.
     */
    public ProposalVO[] findProposalsForExperiments(Integer roundMonth, Integer roundYear, Long beamlinePk, boolean onlyAllocated, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException;

    /**
     * Returns one ProposalVO for a submission key; findContinuationsByProposalSubmissionPk returns
     * an array for the same kind of key.
     */
    public ProposalVO findProposalByProposalSubmissionPk(Long proposalSubmissionPk, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException;

    /**
     * Overloads of findProposalsByComplexParams take 25, 26, 7, 5, 10 and 15 parameters, so
     * argument count alone picks the one called.
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] mainProposerPks, Long[] proposerPks, Long[] userPks, boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds, Integer[] roundYearEnds, String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException;

    /**
     * Uses one scientistPks array instead of three key arrays and adds a primitive int cap plus
     * two flags.
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds, Integer[] roundYearEnds, String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, int maxOfproposalsReturned, boolean withUsers, boolean withBMFSGForms) throws FinderException;

    /**
     * nbOfProposals is a primitive int; only five flags follow.
     */
    public ProposalVO[] findContinuationsByProposalSubmissionPk(Long proposalSubmissionPk, int nbOfProposals, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry) throws FinderException;

    public String getProposalPdfLink(Long proposalPk) throws FinderException;

    /**
     * Dates are Strings and the result is a primitive long[].
     */
    public long[] findNewMXProposalPKs(String startDateStr, String endDateStr) throws FinderException, CreateException;

    /**
     * No checked exception is declared, so any failure surfaces as an unchecked exception; the
     * returned array is handed over by reference.
     */
    public byte[] generateBAGGroupsPDF();

    /**
     * finalCategory and manualCountNumber accept null; the requestedBeamlinePks array is shared
     * with the bean, not copied.
     */
    public ProposalVO createNewProposalFromProposalSubmission(ProposalSubmissionVO proposalSubmissionVO, Long[] requestedBeamlinePks, String finalCategory, Integer manualCountNumber) throws CreateException, VOValidateException, FinderException, Exception;

    public void addReportDataToProposal(Long proposalPk) throws CreateException, VOValidateException;

    public void removeReportDataFromProposal(Long proposalPk) throws CreateException, VOValidateException;

    /**
     * The Date arguments are mutable and shared by reference, so a caller changing them after the
     * call affects any copy the bean kept.
     */
    public ProposalVO[] findProposalsForCRGUtils(Long mainProposerPk, boolean showHiddenProposals, String[] categories, Integer counterStart, Integer counterEnd, Date startDate, Date endDate) throws FinderException;

    /**
     * Returns a String, as do the three common PDF methods after it.
     */
    public String commonProposalsPdf(Long[] proposalPks) throws Exception;

    public String commonRelevantReportsPdf(Long[] proposalSubmissionPKs) throws Exception;

    /**
     * Takes the ProposalVO array itself, shared with the bean rather than serialized.
     */
    public String commonExperimentReportsPdf(ProposalVO[] proposalVOs) throws Exception;

    public String commonCompletePdfForProposals(Long[] proposalPks) throws Exception;

    /**
     * Declares no checked exception, so callers get no compile-time signal of failure.
     */
    public void removeExtractionFile(String name);

    public ProposalVO[] findProposalsByComplexParams(Integer roundMonth, Integer roundYear, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long runPK) throws FinderException;

    public ProposalVO[] findProposalsByComplexParams(Integer roundMonth, Integer roundYear, String[] categories, Integer[] counterStarts, Integer[] counterEnds) throws FinderException;

    /**
     * Every range and year value here is a String, including yearComparator.
     */
    public ProposalVO[] findProposalsByComplexParams(Long scientistPk, boolean showHiddenProposals, String scientistRole, Long beamLinePk, String category, String counterFrom, String counterTo, String submissionYear, String yearComparator, boolean reportReceivedOnly) throws FinderException;

    /**
     * roundYears precedes roundMonths here, reversing the usual month-then-year order.
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals, Long[] beamLinePks, String[] categories, String[] counterFroms, String[] counterTos, String[] years, Long[] colorPks, Integer[] roundYears, Integer[] roundMonths, Long[] runPKs, boolean withSafetyComments, boolean withExperiments, boolean coPropooserAlso, Long safetyCodePk) throws FinderException;

    public ProposalVO[] findProposalsForSafetyLetter(Integer roundMonth, Integer roundYear, String[] categories, boolean onlyIfLetterfNotSent) throws Exception;

    /**
     * isModeTest comes before the sender ScientistVO, unlike the print methods.
     */
    public void sendSafetyLetterEMailFromProposals(Long[] proposalPks, boolean isModeTest, ScientistVO sender, boolean withReturnReceipt, Integer roundMonth, Integer roundYear) throws Exception;

    public String printSafetyLetterFromProposals(Long[] proposalPks, ScientistVO manager, boolean isModeTest) throws Exception;

    /**
     * Eleven parameters, with to, replyTo and cc as String arrays.
     */
    public void sendSafetyLetterEMailForAProposal(Long proposalPk, boolean isModeTest, ScientistVO sender, boolean withReturnReceipt, String subject, String body, Long flextextPk, ScientistVO mainProposer, String[] to, String[] replyTo, String[] cc) throws Exception;

    /**
     * sender precedes isModeTest, the opposite of sendSafetyLetterEMailForAProposal.
     */
    public String printSafetyLetterForAProposal(Long proposalPk, ScientistVO sender, boolean isModeTest, String body, Long flextextPk, ScientistVO mainProposer) throws Exception;

    /**
     * Year comes before month, both as Strings, and the result is a boxed Integer[].
     */
    public Integer[] MinAndMaxCounterValueForACategAndRound(String categoryCode, String year, String month) throws FinderException;

    /**
     * allocatedOnly is a boxed Boolean, so null compiles.
     */
    public ProposalVO[] findProposalsForSafetyComments(Long[] proposalPks, Boolean allocatedOnly) throws Exception;

    /**
     * Identical to generateLettersPdfForProposals except for the String from parameter before
     * roundMonth.
     */
    public void generatePdfForProposalsLetter(Long[] proposalPks, Long managerPk, boolean isModeTest, Long[] letterPks, String from, Integer roundMonth, Integer roundYear) throws Exception;

    public void generateLettersPdfForProposals(Long[] proposalPks, Long managerPk, boolean isModeTest, Long[] letterPks, Integer roundMonth, Integer roundYear) throws Exception;

    /**
     * blPks is the final parameter, after month and year and the category and counter arrays.
     */
    public ProposalVO[] findProposalsByComplexParamsAndAllocatedBeamtime(Integer roundMonth, Integer roundYear, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long[] blPks) throws FinderException;
}
