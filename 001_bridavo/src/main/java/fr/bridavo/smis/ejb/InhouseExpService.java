package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Exposes all business logic methods for various
 * app users.
 */
public interface InhouseExpService extends EJBObject {

    /**
     * @param vo An InhouseExpVO
     * @param checkConflicts A boolean that triggers a conflict check if its value is true
     * @return An InhouseExpVO
     * @throws CreateException If something goes wrong during the creation
     * @throws ConflictException If the experiment conflicts with existing experiments
     * @throws AccessDeniedException If the current user is not allowed
     * to create an InhouseExp
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public InhouseExpVO createInhouseExp(InhouseExpVO vo, boolean checkConflicts)
        throws CreateException, ConflictException, AccessDeniedException, VOValidateException,
	RemoteException;

    /**
     * @param vo An InhouseExpVO
     * @param checkConflict A boolean that triggers a conflict check if its value is true
     * @return An InhouseExpVO
     * @throws CreateException If something goes wrong during the update
     * @throws ConflictException If the experiment conflicts with existing experiments
     * @throws AccessDeniedException If the current user is not allowed
     * to change an InhouseExp
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public InhouseExpVO updateInhouseExp(InhouseExpVO vo, boolean checkConflict)
        throws CreateException, ConflictException, AccessDeniedException, VOValidateException,
	RemoteException;

    /**
     * @param pk An InhouseExpVO pk
     * @throws RemoveException Thrown if something goes wrong during
     * the removal of the data
     * @throws AccessDeniedException If the current user is not allowed
     * to remove an InhouseExp
     */
    public void removeInhouseExperiment(Long pk)
	throws RemoveException, AccessDeniedException, RemoteException;

    /**
     * @param pk An InhouseExpVO primary key
     * @param withBeamlines A boolean parameter that specifies if the set of beamlines must be fetched too
     * @param withExperimenters A boolean parameter that specifies if the set of experimenters must be fetched too
     * @param withSamples A boolean parameter that specifies if the set of samples must be fetched too
     * @param withProposals A boolean parameter that specifies if the set of proposals must be fetched too
     * @param withDetails A boolean parameter that specifies if the set of details must be fetched too
     * @return An InhouseExpVO
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpVO findInhouseExpByPk(Long pk, boolean withBeamlines,
					   boolean withExperimenters, boolean withSamples,
					   boolean withProposals, boolean withDetails)
	throws FinderException, RemoteException;

    /**
     * @param vo An InhouseExpVO whose conflicting experiments must be found
     * @param withBeamlines A boolean parameter that specifies if the set of beamlines must be fetched too
     * @param withExperimenters A boolean parameter that specifies if the set of experimenters must be fetched too
     * @param withSamples A boolean parameter that specifies if the set of samples must be fetched too
     * @param withProposals A boolean parameter that specifies if the set of proposals must be fetched too
     * @param withDetails A boolean parameter that specifies if the set of details must be fetched too
     * @return An InhousExpVO array of conflicting experiments
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpVO[] findConflictingExperiments(InhouseExpVO vo, boolean withBeamlines,
						     boolean withExperimenters, boolean withSamples,
						     boolean withProposals, boolean withDetails)
	throws FinderException, RemoteException;

    /**
     * @param beamlineId A primary key of a beamline that conflicting experiments must be searched on.
     * @param startDate A starting Date
     * @param endDate An ending Date
     * @param withBeamlines A boolean parameter that specifies if the set of beamlines must be fetched too
     * @param withExperimenters A boolean parameter that specifies if the set of experimenters must be fetched too
     * @param withSamples A boolean parameter that specifies if the set of samples must be fetched too
     * @param withProposals A boolean parameter that specifies if the set of proposals must be fetched too
     * @param withDetails A boolean parameter that specifies if the set of details must be fetched too
     * @return An InhousExpVO array of conflicting experiments
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpVO[] findConflictingExperiments(Long beamlineId, Date startDate, Date endDate,
						     boolean withBeamlines, boolean withExperimenters,
						     boolean withSamples, boolean withProposals,
						     boolean withDetails)
	throws FinderException, RemoteException;


    /**
     * Gets in house experiments according to some combinations of arguments. This method is long
     * because it is complex, but it follows these rules:
     *
     * - A list of experiment ids, proposal ids or beamlines ids must not be specified with another list
     *   of experiment ids, proposal ids or beamline ids
     * - If none of the experiment ids, proposal ids or beamline ids list is specified, then the specified startDate
     *   and endDate must not be null
     * - If any of the experiment ids, proposal ids or beamline ids list is specified, then the specified startDate
     *   and endDate must be null
     * - A valid in house experiment query must have at least one parameter. However one may want,
     *   for exemple to find all INM090 experiments. Then it should specify names = new String[] {"INM090"} and years =
     *   new Integer[] {2009}
     * - If numerous years are specified, as in the previous example, then they must be chronogically successives.
     *   One must not specify a list of years such as {2007, 2009} but simply {2007, 2008, 2009}
     * - If a months parameter is specified, then the specified years list must not be empty.
     * @param expIds An optional array of experiment Ids
     * @param proposalIds An optional array proposal Ids
     * @param beamlineIds An optional array of beamline Ids
     * @param names An optional array of proposal names
     * @param years An optional array of years
     * @param months An optional array of months
     * @param startDate An optional starting date
     * @param endDate An optional ending date
     * @param categoryIds An optional array of in-house experiment category Ids
     * @param withBeamlines A boolean parameter that specifies if beamlines related page collection must be initialized.
     * @param withExperimenters A boolean parameter that specifies if experimenters related page collection must be initialized.
     * @param withSamples A boolean parameter that specifies if samples related page collection must be initialized.
     * @param withProposals A boolean parameter that specifies if proposals related page collection must be initialized
     * @param withDetails A boolean parameter that specifies if details related page collection must be initialized.
     * @return An InhouseExpVO array
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpVO[] findInhouseExpByComplexParams(Long[] expIds, Long[] proposalIds,
							Long[] beamlineIds, String[] names,
							Integer[] years, Integer[] months,
							Date startDate, Date endDate,
							Long[] categoryIds,
							boolean withBeamlines,
							boolean withExperimenters,
							boolean withSamples,
							boolean withProposals,
							boolean withDetails)
	throws FinderException, RemoteException;

    /**
     * Finds all the experiments scheduled on one or more beamlines during an optional time
     * interval. The time interval is the semi-open interval [startDate, endDate[. This means
     * that an experiment which start date is exactly equal to the endDate won't be in the result.
     * @param startDate The start date of the time interval
     * @param endDate The end date of the time interval
     * @param beamlineIds A non null Long array of beamlines to find experiments for. This arrays contains
     * at least one beamline Id
     * @param withBeamlines A boolean parameter that specifies if beamlines related page collection must be initialized.
     * @param withExperimenters A boolean parameter that specifies if experimenters related page collection must be initialized.
     * @param withSamples A boolean parameter that specifies if samples related page collection must be initialized.
     * @param withProposals A boolean parameter that specifies if proposals related page collection must be initialized
     * @param withDetails A boolean parameter that specifies if details related page collection must be initialized.
     * @return A non null, possibly empty array of InhouseExpVO
     * @throws FinderException If something goes wrong during the search.
     */
    public InhouseExpVO[] findInhouseExpForBeamlines(
	Date startDate, Date endDate, Long[] beamlineIds,
	boolean withBeamlines, boolean withExperimenters, boolean withSamples,
	boolean withProposals, boolean withDetails)
	throws FinderException, RemoteException;

    /**
     * Finds all the experiments scheduled on a beamline during an optional time
     * interval. The time interval is the semi-open interval [startDate, endDate[. This means
     * that an experiment which start date is exactly equal to the endDate won't be in the result.
     * @param startDate The start date of the time interval
     * @param endDate The end date of the time interval
     * @param beamlineId The id of the beamline to find experiments for
     * @param withBeamlines A boolean parameter that specifies if beamlines related page collection must be initialized.
     * @param withExperimenters A boolean parameter that specifies if experimenters related page collection must be initialized.
     * @param withSamples A boolean parameter that specifies if samples related page collection must be initialized.
     * @param withProposals A boolean parameter that specifies if proposals related page collection must be initialized
     * @param withDetails A boolean parameter that specifies if details related page collection must be initialized.
     * @return An InhouseExpVO array of in-house experiments schedules by a particular beamline during a particular
     * date interval
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpVO[] findInhouseExpForBeamline(
	Date startDate, Date endDate, Long beamlineId,
	boolean withBeamlines, boolean withExperimenters, boolean withSamples,
	boolean withProposals, boolean withDetails)
	throws FinderException, RemoteException;


    /**
     * Checks the conflicts between a new (that is, without a primary key) in-house experiment and
     * other experiments.
     * @param vo The newly created experiment to check for conflicts.
     * @param checkConflicts A boolean parameter that specifies if conflicts will be checked for
     * the specified experiment
     * @throws ConflictException If the experiment conflicts with other ones and if checkConflicts
     * is set to true. This exception is thrown even in the case where the new experiment conflicts
     * with an already existing experiment. In this case, the previous experiment is the blocking
     * part, not the new one.
     * @throws FinderException If something goes wrong during the search
     */
    public void checkNewInhouseExpForConflicts(InhouseExpVO vo, boolean checkConflicts)
	throws ConflictException, FinderException, RemoteException;
}
