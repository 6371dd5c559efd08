package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.VOValidateException;

/**
 * The local interface for the ProposalGrading business entity. The main
 * purpose of a business entity is to model the persistent state of a
 * real world object as a Enterprise Bean. Business objects can take many
 * different structural forms: from simple container-managed beans to
 * complex bean-managed beans that represent large objects in bounded domains.<br>
 * In addition to entity specific interfaces (here getData() and
 * setData()), the local interface provides access to Enterprise JavaBean state information and
 * business logic related to the entity.<br>
 * All business methods defined should be valid in the local context only (the local interface
 * does not provide explicit methods that are used by remote clients).
 */
public interface ProposalGradingEntityLocal extends javax.ejb.EJBLocalObject {

    /**
     * Get data
     */
    ProposalGradingVO getData();

    /**
     * Set data
     */
    void setData(ProposalGradingVO data) throws VOValidateException;

    /**
     * Get le pk
     */
    Long getPk();

} // ProposalGradingEntityLocal
