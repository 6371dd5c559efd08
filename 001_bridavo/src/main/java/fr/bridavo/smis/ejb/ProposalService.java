/*
 * Declares the remote client contract for proposal work: creating, updating and removing
 * proposals, finding them by key, category and counter, round, reviewer or many combined filters,
 * building PDFs and letters, and sending safety-letter e-mails. Clients reach it through the EJB
 * home, and each call crosses RMI, so every argument and result is serialized and must be an
 * RMI-legal type. Most finders take a long run of positional boolean flags named after related
 * data, so callers must follow each signature's exact order. The method set matches
 * ProposalServiceLocal in content and order, and the bean must provide each method, so a signature
 * change has to be made in all three.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Remote view of ProposalServiceBean, with RemoteException added to every method. Value objects
 * cross the call by value.
 */
public interface ProposalService extends EJBObject {

    /**
     * Because the argument is serialized, the bean works on its own copy; anything it fills in
     * reaches the caller only through the returned ProposalVO, so callers should keep the result
     * rather than the object they passed.
     */
    public ProposalVO createNewProposal(ProposalVO vo) throws CreateException, VOValidateException, RemoteException;

    /**
     * Overloaded by the two-argument form below. AccessDeniedException is not imported, so it
     * resolves to the class of that name in this package.
     */
    public void updateProposal(ProposalVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * Adds userPk as a boxed Long, so null is a legal argument here; what null means is up to the
     * bean.
     */
    public void updateProposal(ProposalVO vo, Long userPk) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * Since Exception is declared, a caller only needs a catch of Exception, which also covers
     * RemoteException; the narrower clauses add no further compile-time duty.
     */
    public void removeProposal(Long pk) throws NamingException, FinderException, CreateException, VOValidateException, RemoveException, AccessDeniedException, Exception, RemoteException;

    /**
     * After the key come 16 booleans of one type, so the compiler cannot catch two swapped flags;
     * for example loadOnlyIfScientistNotObsolete is the eleventh and withSentLetters the
     * sixteenth, and each position must be checked against this list.
     */
    public ProposalVO findProposalByPk(Long pk, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo, boolean withSentLetters) throws FinderException, RemoteException;

    /**
     * Differs from the overload further down only by a twelfth trailing boolean,
     * loadParticipantsOnlyIfScientistsNotObsolete; leaving that argument off still compiles and
     * quietly selects the eleven-flag form.
     */
    public ProposalVO[] findProposalsByPk(Long[] proposalPks, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withReports, boolean loadParticipantsOnlyIfScientistsNotObsolete) throws FinderException, Exception, RemoteException;

    /**
     * Takes the key alone, with none of the flags that findProposalByPk needs.
     */
    public ProposalVO findProposalForIspybByPk(Long pk) throws FinderException, RemoteException;

    /**
     * Keyed by a String category and an Integer counter, the same pair
     * getProposalPkByCategAndCounter uses; its twelve flags end with withReports and withOpmode
     * instead of the obsolete-scientist flag.
     */
    public ProposalVO findProposalByCategAndCounter(String category, Integer number, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withReports, boolean withOpmode) throws FinderException, RemoteException;

    /**
     * The round is one String here, while the committee finders below take roundMonth and
     * roundYear as separate Integers, so the two families cannot share round arguments directly.
     */
    public ProposalVO[] findByReviewerAndCategoryAndRound(Long reviewerPk, String proposalCategoryCode, String proposalRound, boolean withProposals, boolean withReports, boolean withReviewer) throws FinderException, RemoteException;

    /**
     * Takes the category as a Long key, whereas findProposalsForRCCByRound takes a String
     * categoryCode; both then share the same fifteen flags in the same order.
     */
    public ProposalVO[] findProposalsForRCByCategAndRound(Long scientistPk, Long categoryPk, Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo) throws FinderException, RemoteException;

    public ProposalVO[] findProposalsForRCCByRound(Long scientistPk, String categoryCode, Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo) throws FinderException, RemoteException;

    /**
     * Selects by the committee key rcPk with month then year, followed by the same fifteen flags
     * as the two finders above, ending at withReviewProcessInfo.
     */
    public ProposalVO[] findProposalsByReviewCommitteeAndRound(Long rcPk, Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo) throws FinderException, RemoteException;

    /**
     * Returns only the Long key, not a value object, for the same category and counter pair as
     * findProposalByCategAndCounter.
     */
    public Long getProposalPkByCategAndCounter(String category, Integer number) throws FinderException, RemoteException;

    public ProposalVO[] findProposalsByPk(Long[] proposalPks, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withReports) throws FinderException, Exception, RemoteException;

    /**
     * Both category and round are single Strings, unlike the Integer month and year pair used
     * elsewhere.
     */
    public ProposalVO[] findByProposalByCategoryAndRound(String proposalCategoryCode, String proposalRound) throws FinderException, RemoteException;

    /**
     * rounds is one String although categoryCounters and dates are arrays; orderById is a
     * primitive int, so it can never be null.
     */
    public ProposalVO[] findBAGProposals(String[] categoryCounters, String rounds, String[] dates, int orderById, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException, RemoteException;

    /**
     * isContinuableOnly comes first, ahead of the ten flags that follow in their usual order.
     */
    public ProposalVO[] findBAGProposalsByBAGGroup(boolean isContinuableOnly, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException, RemoteException;

    /**
     * Has exactly the same parameter list as findProposalsBmfsgfAuthorized, so calling the wrong
     * one of the pair compiles without any warning.
     */
    public ProposalVO[] findProposalsBmfsgfNeeded(Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException, RemoteException;

    public ProposalVO[] findProposalsBmfsgfAuthorized(Integer roundMonth, Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException, RemoteException;

    /**
     * counterMin and counterMax are boxed Integers, so null passes the compiler.
     */
    public ProposalVO[] findProposalsBmfsgfAuthorizedByCounterRange(String category, Integer counterMin, Integer counterMax, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException, RemoteException;

    /**
     * Takes one String array instead of the separate category and counter range used by the method
     * above.
     */
    public ProposalVO[] findProposalsBmfsgfAuthorizedByCategCodeAndCounter(String[] categCodeAndCounterList, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, boolean withBMFSGForms) throws FinderException, RemoteException;

    /**
     * onlyAllocated sits between beamlinePk and the ten data flags, a primitive boolean easy to
     * confuse with them by position.
     */
    public ProposalVO[] findProposalsForExperiments(Integer roundMonth, Integer roundYear, Long beamlinePk, boolean onlyAllocated, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException, RemoteException;

    /**
     * Returns a single ProposalVO for a submission key, whereas
     * findContinuationsByProposalSubmissionPk returns an array for the same kind of key.
     */
    public ProposalVO findProposalByProposalSubmissionPk(Long proposalSubmissionPk, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException, RemoteException;

    /**
     * The six findProposalsByComplexParams overloads take 25, 26, 7, 5, 10 and 15 parameters, so
     * the compiler picks one by argument count and passing nulls cannot make a call ambiguous;
     * reportReceived and oldScmats are boxed Booleans, so null is legal for them.
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] mainProposerPks, Long[] proposerPks, Long[] userPks, boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds, Integer[] roundYearEnds, String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments) throws FinderException, RemoteException;

    /**
     * Takes one scientistPks array where the overload above takes three key arrays, then appends a
     * primitive int maxOfproposalsReturned and two more flags, giving 26 parameters.
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds, Integer[] roundYearEnds, String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withSamples, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission, boolean withExpCategory, boolean withPropComments, int maxOfproposalsReturned, boolean withUsers, boolean withBMFSGForms) throws FinderException, RemoteException;

    /**
     * nbOfProposals is a primitive int, and only five flags follow, starting at withExperiments
     * with no withSamples.
     */
    public ProposalVO[] findContinuationsByProposalSubmissionPk(Long proposalSubmissionPk, int nbOfProposals, boolean withExperiments, boolean withParticipants, boolean withScientist, boolean withLaboratory, boolean withCountry) throws FinderException, RemoteException;

    public String getProposalPdfLink(Long proposalPk) throws FinderException, RemoteException;

    /**
     * Dates arrive as Strings and keys return as a primitive long[], unlike the Long[] arrays used
     * elsewhere; CreateException is declared on this finder too.
     */
    public long[] findNewMXProposalPKs(String startDateStr, String endDateStr) throws FinderException, CreateException, RemoteException;

    /**
     * RemoteException is its only checked exception, so any other failure inside the bean can
     * reach a remote client only as a RemoteException wrapping it; the whole byte array is
     * serialized in the reply.
     */
    public byte[] generateBAGGroupsPDF() throws RemoteException;

    /**
     * finalCategory and manualCountNumber are a String and a boxed Integer, so null can be passed;
     * the declared Exception makes the other clauses redundant for callers.
     */
    public ProposalVO createNewProposalFromProposalSubmission(ProposalSubmissionVO proposalSubmissionVO, Long[] requestedBeamlinePks, String finalCategory, Integer manualCountNumber) throws CreateException, VOValidateException, FinderException, Exception, RemoteException;

    /**
     * Takes only the proposal key; removeReportDataFromProposal below has the same shape and the
     * same exceptions.
     */
    public void addReportDataToProposal(Long proposalPk) throws CreateException, VOValidateException, RemoteException;

    public void removeReportDataFromProposal(Long proposalPk) throws CreateException, VOValidateException, RemoteException;

    /**
     * Takes its date bounds as java.util.Date objects, while findNewMXProposalPKs takes dates as
     * Strings.
     */
    public ProposalVO[] findProposalsForCRGUtils(Long mainProposerPk, boolean showHiddenProposals, String[] categories, Integer counterStart, Integer counterEnd, Date startDate, Date endDate) throws FinderException, RemoteException;

    /**
     * Returns a String rather than the bytes generateBAGGroupsPDF returns; the two methods after
     * it return Strings in the same way.
     */
    public String commonProposalsPdf(Long[] proposalPks) throws Exception, RemoteException;

    public String commonRelevantReportsPdf(Long[] proposalSubmissionPKs) throws Exception, RemoteException;

    /**
     * Takes whole ProposalVO objects instead of keys, so every element of the array is serialized
     * into the request.
     */
    public String commonExperimentReportsPdf(ProposalVO[] proposalVOs) throws Exception, RemoteException;

    public String commonCompletePdfForProposals(Long[] proposalPks) throws Exception, RemoteException;

    public void removeExtractionFile(String name) throws RemoteException;

    public ProposalVO[] findProposalsByComplexParams(Integer roundMonth, Integer roundYear, Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long runPK) throws FinderException, RemoteException;

    public ProposalVO[] findProposalsByComplexParams(Integer roundMonth, Integer roundYear, String[] categories, Integer[] counterStarts, Integer[] counterEnds) throws FinderException, RemoteException;

    /**
     * Range and year values are all Strings here, including yearComparator, unlike the Integer
     * counter arrays of the other overloads.
     */
    public ProposalVO[] findProposalsByComplexParams(Long scientistPk, boolean showHiddenProposals, String scientistRole, Long beamLinePk, String category, String counterFrom, String counterTo, String submissionYear, String yearComparator, boolean reportReceivedOnly) throws FinderException, RemoteException;

    /**
     * roundYears comes before roundMonths, the reverse of the month-then-year order of most other
     * signatures, so the parallel arrays must be passed in this order.
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals, Long[] beamLinePks, String[] categories, String[] counterFroms, String[] counterTos, String[] years, Long[] colorPks, Integer[] roundYears, Integer[] roundMonths, Long[] runPKs, boolean withSafetyComments, boolean withExperiments, boolean coPropooserAlso, Long safetyCodePk) throws FinderException, RemoteException;

    public ProposalVO[] findProposalsForSafetyLetter(Integer roundMonth, Integer roundYear, String[] categories, boolean onlyIfLetterfNotSent) throws Exception, RemoteException;

    /**
     * isModeTest precedes the ScientistVO sender here, while printSafetyLetterFromProposals puts
     * its ScientistVO before isModeTest.
     */
    public void sendSafetyLetterEMailFromProposals(Long[] proposalPks, boolean isModeTest, ScientistVO sender, boolean withReturnReceipt, Integer roundMonth, Integer roundYear) throws Exception, RemoteException;

    public String printSafetyLetterFromProposals(Long[] proposalPks, ScientistVO manager, boolean isModeTest) throws Exception, RemoteException;

    /**
     * Takes eleven parameters, three of them String arrays for to, replyTo and cc; both
     * ScientistVO arguments are serialized into the call.
     */
    public void sendSafetyLetterEMailForAProposal(Long proposalPk, boolean isModeTest, ScientistVO sender, boolean withReturnReceipt, String subject, String body, Long flextextPk, ScientistVO mainProposer, String[] to, String[] replyTo, String[] cc) throws Exception, RemoteException;

    /**
     * Puts sender before isModeTest, matching printSafetyLetterFromProposals and opposite to
     * sendSafetyLetterEMailForAProposal.
     */
    public String printSafetyLetterForAProposal(Long proposalPk, ScientistVO sender, boolean isModeTest, String body, Long flextextPk, ScientistVO mainProposer) throws Exception, RemoteException;

    /**
     * Takes year before month, both as Strings, whereas most finders take Integer month then year;
     * the result is a boxed Integer[].
     */
    public Integer[] MinAndMaxCounterValueForACategAndRound(String categoryCode, String year, String month) throws FinderException, RemoteException;

    /**
     * allocatedOnly is a boxed Boolean, so null is a legal argument unlike the primitive flags
     * elsewhere.
     */
    public ProposalVO[] findProposalsForSafetyComments(Long[] proposalPks, Boolean allocatedOnly) throws Exception, RemoteException;

    /**
     * Differs from generateLettersPdfForProposals only by the String from placed between letterPks
     * and roundMonth; both return nothing.
     */
    public void generatePdfForProposalsLetter(Long[] proposalPks, Long managerPk, boolean isModeTest, Long[] letterPks, String from, Integer roundMonth, Integer roundYear) throws Exception, RemoteException;

    public void generateLettersPdfForProposals(Long[] proposalPks, Long managerPk, boolean isModeTest, Long[] letterPks, Integer roundMonth, Integer roundYear) throws Exception, RemoteException;

    /**
     * blPks comes last, after month-then-year and the category and counter arrays.
     */
    public ProposalVO[] findProposalsByComplexParamsAndAllocatedBeamtime(Integer roundMonth, Integer roundYear, String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long[] blPks) throws FinderException, RemoteException;
}
