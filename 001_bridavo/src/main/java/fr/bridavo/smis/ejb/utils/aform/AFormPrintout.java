package fr.bridavo.smis.ejb.utils.aform;

import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that builds a printout message (HTML format) for the A-form users <br>
 *
 */
public class AFormPrintout {

    private VelocityFiller velocityFiller;
    private ExpSessionVO expSessionVO;
    private ExpSessionParticipantVO[] users;

    /**
     * Keeps references to the given session and users array; each instance gets its own
     * VelocityFiller.
     */
    public AFormPrintout(ExpSessionVO expSessionVO, ExpSessionParticipantVO[] users) {
        this.expSessionVO = expSessionVO;
        this.users = users;
        this.velocityFiller = new VelocityFiller();
    }

    /**
     * Uses Apache VELOCITY to fill the printout template
     *
     * @return: the text as html of the printout message
     * @throws Exception
     */
    public String buildPrintout() throws Exception {

        MISApplicationProperties appProperties = MISApplicationProperties.getInstance();
        // Keys put below are the names the printout template reads, so renaming a key means
        // changing the template too.
        Map map = new HashMap();

        //map the objects with the velocity template
        map.put("proposal", expSessionVO.getExperimentVO().getProposalVO());
        map.put("beamline", expSessionVO.getExperimentVO().getBeamlineVO());
        map.put("session", expSessionVO);
        map.put("startDate", MISDateUtils.dateToString(expSessionVO.getStartDate()));
        map.put("endDate", MISDateUtils.dateToString(expSessionVO.getEndDate()));
        map.put("localContacts", expSessionVO.getLocalContacts());
        // Walks session, experiment, proposal and main proposer; any null link throws
        // NullPointerException before anything is rendered.
        map.put("mp", expSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO());
        // The users array goes in as given; HashMap accepts a null value, so a null array does not
        // fail here.
        map.put("users", users);
        map.put("userComment", expSessionVO.getAformComment());

        //create the specific object for the template in the VelocityFiller
        velocityFiller.setFields(map);
        //load the velocity template
        velocityFiller.init(appProperties.getProperty("aform.path.mailer.templates.printout"));
        //format
        StringWriter renderedContent = velocityFiller.render();
        return renderedContent.toString();
    }

}
