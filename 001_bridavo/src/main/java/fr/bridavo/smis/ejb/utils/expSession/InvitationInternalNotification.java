/*
 * Renders the internal invitation notification body from a flex text whose content serves as a
 * Velocity template rather than a template file. The map begins with what
 * FlexTextContext.getMapForDates() returns, gains the proposal, its industrial flag, main proposer
 * scientist and proposal comments, and is handed to the filler before the template is loaded and
 * rendered.
 */
package fr.bridavo.smis.ejb.utils.expSession;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.StringWriter;
import java.util.Map;

/**
 * 
 * Builds the body for an experimental session notification.
 * 
 */

public class InvitationInternalNotification {

    /**
     * the Velocity template
     */
    private final VelocityFiller velocityFiller;

    private final ExpSessionVO expSessionVO;

    private final FlexTextVO flexTextVO;

    public InvitationInternalNotification(ExpSessionVO expSessionVO, FlexTextVO flexTextVO) {
        this.expSessionVO = expSessionVO;
        this.flexTextVO = flexTextVO;
        this.velocityFiller = new VelocityFiller();
    }

    /**
     * Builds the internal notification
     * 
     * @return the notification body
     * @throws Exception
     */
    public String buildNotification() throws Exception {
        MISApplicationProperties.getInstance();

        // Later puts use the keys proposal, proposalIndus, mainProposer and proposalComments, so
        // any entry under those keys from the base map is replaced.
        Map map = FlexTextContext.getMapForDates();
        map.put("proposal", this.expSessionVO.getExperimentVO().getProposalVO());
        map.put("proposalIndus", this.expSessionVO.getExperimentVO().getProposalVO().isIndustrial());
        map.put("mainProposer", this.expSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO());
        map.put("proposalComments", this.expSessionVO.getExperimentVO().getProposalVO().getProposalComments());
        velocityFiller.setFields(map);

        // build the notification with the specific data
        String formatedText = flexTextVO.getContentAsVelocityTemplate();
        velocityFiller.setFields(map);
        // The flex text code is passed as the template's name, and its content as the template
        // text.
        velocityFiller.initFromStringContents(flexTextVO.getFlexTextCode(), formatedText);

        // format
        StringWriter renderedContent = velocityFiller.render();

        return renderedContent.toString();
    }
}
