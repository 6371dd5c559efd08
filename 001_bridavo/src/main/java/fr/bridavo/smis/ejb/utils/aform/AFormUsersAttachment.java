package fr.bridavo.smis.ejb.utils.aform;

import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that builds the mail attachment for the A-form users <br>
 *
 */
public class AFormUsersAttachment {
    private VelocityFiller velocityFiller;

    private ExpSessionVO expSessionVO;

    public AFormUsersAttachment(ExpSessionVO expSessionVO) {
        this.velocityFiller = new VelocityFiller();
        this.expSessionVO = expSessionVO;
    }

    public AFormUsersAttachment() {
        this.velocityFiller = new VelocityFiller();
    }

    /**
     * Uses Apache VELOCITY to fill the user attachment template
     *
     * @return: the text of the attachment
     * @throws Exception
     */
    public String buildUserMailAttachment() throws Exception {
        MISApplicationProperties appProperties = MISApplicationProperties.getInstance();
        // Same keys as the A-form printout minus mp, users and userComment; the user template can
        // only rely on these six.
        Map map = new HashMap();

        //map the objects with the velocity template
        map.put("proposal", expSessionVO.getExperimentVO().getProposalVO());
        // Proposal and beamline are both read through getExperimentVO(), so a session without an
        // experiment throws NullPointerException here.
        map.put("beamline", expSessionVO.getExperimentVO().getBeamlineVO());
        map.put("session", expSessionVO);
        map.put("startDate", MISDateUtils.dateToString(expSessionVO.getStartDate()));
        map.put("endDate", MISDateUtils.dateToString(expSessionVO.getEndDate()));
        map.put("localContacts", expSessionVO.getLocalContacts());

        //create the specific object for the template in the VelocityFiller
        velocityFiller.setFields(map);
        //load the velocity template
        velocityFiller.init(appProperties.getProperty("aform.path.mailer.templates.user"));

        //format
        StringWriter renderedContent = velocityFiller.render();
        return renderedContent.toString();

    }

}
