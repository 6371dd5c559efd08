/*
 * Takes print-letters requests off the queue and hands them to the proposal service, which builds
 * the letters. The proposal and letter pks, manager pk, test flag and optional round come from
 * string properties read through MDBUtils. A request with no proposals or no letters is dropped
 * with a warning. Any failure, including a pk that does not parse as a number, is logged and not
 * rethrown.
 */
package fr.bridavo.smis.ejb.mdb;

import fr.bridavo.smis.ejb.ProposalServiceLocal;
import fr.bridavo.smis.ejb.ProposalServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

/**
 * Consumer of "queue/printLetters": makes the letters PDF of the proposals and mails its link to
 * the manager (ProposalService.generateLettersPdfForProposals). Message properties (from
 * ProposalServiceBean.generatePdfForProposalsLetter): proposalPks and flexTextpks (joined with
 * ";"), scientistPk (the manager), isModeTest, roundYear and roundMonth (both or none), from.
 */
public class PrintLettersMDB implements MessageDrivenBean, MessageListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = Logger.getLogger(PrintLettersMDB.class);

    private MessageDrivenContext context;

    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        this.context = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() throws EJBException {
    }

    public void onMessage(Message message) {
        // The raw string is kept outside the try so the error log can name the proposals even when
        // parsing them fails.
        String proposals = null;
        try {
            proposals = message.getStringProperty("proposalPks");
            // For "12;13, 14" this gives [12, 13, 14]. An absent property, or one holding only
            // empty or "null" items, gives null.
            Long[] proposalPks = MDBUtils.getLongList(message, "proposalPks");
            Long[] letterPks = MDBUtils.getLongList(message, "flexTextpks");
            if (proposalPks == null || letterPks == null) {
                LOG.warn("onMessage: no proposal or no letter given, nothing to print");
                return;
            }
            // Null when the property is absent or blank, and passed on as null.
            Long managerPk = MDBUtils.getLong(message, "scientistPk");
            ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator.getInstance().getService(
                    ProposalServiceLocalHome.class);
            // Month and year are each null when absent; the code here does not check that both or
            // neither are given.
            proposalService.generateLettersPdfForProposals(proposalPks, managerPk, MDBUtils.getFlag(message, "isModeTest"),
                    letterPks, MDBUtils.getInteger(message, "roundMonth"), MDBUtils.getInteger(message, "roundYear"));
        } catch (Exception e) {
            LOG.error("onMessage: letters of proposals " + proposals + " not made", e);
        }
    }
}
