package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGReportParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;

/**
 * Remote interface of the BAGReportParticipant service.
 */
public interface BAGReportParticipantService extends EJBObject {

    /**
     * BAGReportParticipant creation: Creation of a BAGReportParticipant.
     * 
     * @param vo
     *            the BAGReportParticipantVO to create
     * @return the created BAGReportParticipant within a VO
     * @throws Exception
     * @throws CreateException
     * @throws VOValidateException
     * @throws AccessDeniedException
     * @throws RemoteException
     */
    public BAGReportParticipantVO createBAGReportParticipant(BAGReportParticipantVO vo) throws Exception, CreateException,
	    AccessDeniedException, VOValidateException, RemoteException;

    /**
     * BAGReportParticipant update: Update of a BAGReportParticipant. pk field
     * has to be filled.
     * 
     * @param vo
     *            the created BAGReportParticipant
     * @return the updated BAGReportParticipant within a VO
     * @throws Exception
     * @throws CreateException
     * @throws VOValidateException
     * @throws AccessDeniedException
     * @throws RemoteException
     */
    public BAGReportParticipantVO updateBAGReportParticipant(BAGReportParticipantVO vo) throws Exception, CreateException,
	    AccessDeniedException, VOValidateException, RemoteException;

    /**
     * BagReportParticipant Deletion.
     * 
     * @param pk
     *            the BAGReportParticipant primary key
     * @throws Exception
     * @throws RemoteException
     */
    public void removeBAGReportParticipant(Long pk) throws Exception, RemoteException;

    /**
     * Finds the VO with pk given.
     * 
     * @param pk
     *            the look up key
     * @param withScientist
     *            do we need scientist sub object
     * @param withProposal
     *            do we need a proposal sub object
     * @param withDetails
     *            do we need to link on detailed sub object within proposal
     * @return the found BAG Report Participant
     * @throws Exception
     * @throws RemoteException
     */
    public BAGReportParticipantVO findBAGReportParticipantByPk(Long pk, boolean withScientist, boolean withProposal, boolean withDetails)
	    throws Exception, RemoteException;

    /**
     * Finds the VOs with BAGReportPk given.
     * 
     * @param pk
     *            the look up key
     * @param withScientist
     *            do we need scientist sub objects
     * @param withProposal
     *            do we need proposal sub objects
     * @param withDetails
     *            do we need sub objects linked to proposals
     * @return the found BAGReportParticipants array
     * @throws Exception
     * @throws RemoteException
     */
    public BAGReportParticipantVO[] findBAGReportParticipantsByBAGReportPk(Long pk, boolean withScientist, boolean withProposal,
	    boolean withDetails) throws Exception, RemoteException;
}
