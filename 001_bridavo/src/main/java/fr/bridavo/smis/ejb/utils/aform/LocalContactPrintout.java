package fr.bridavo.smis.ejb.utils.aform;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that builds a printout message (HTML format) for the Local Contact <br>
 *
 */
public class LocalContactPrintout {

    private VelocityFiller velocityFiller;
    private ExpSessionEnvironmentVO environmentVO;
    private ExpSessionParticipantVO[] expSessionParticipantVOs;

    /**
     * newParticipants must not be null, because buildPrintout reads its length.
     */
    public LocalContactPrintout(ExpSessionEnvironmentVO environmentVO, ExpSessionParticipantVO[] newParticipants) {
        this.environmentVO = environmentVO;
        this.velocityFiller = new VelocityFiller();
        this.expSessionParticipantVOs = newParticipants;
    }

    /**
     * Uses Apache VELOCITY to fill the local contact printout template
     *
     * @return: the text as html of the printout message
     * @throws Exception
     */
    public String buildPrintout() throws Exception {
        MISApplicationProperties appProperties = MISApplicationProperties.getInstance();
        Map map = new HashMap();

        //map the objects with the velocity template
        map.put("environmentVO", environmentVO);
        
        //check if the experiment is remote
        boolean remoteExperiment = false;
        // One remote participant is enough to mark the whole experiment remote; an empty array
        // leaves it false. Array elements must not be null.
        for(int i=0; i<expSessionParticipantVOs.length; i++){
            ExpSessionParticipantVO expSessionParticipantVO = expSessionParticipantVOs[i];
            // The flag is a Boolean; the null check avoids a NullPointerException when unboxing,
            // and null counts as not remote.
            if(expSessionParticipantVO.getRemoteUser()!=null && expSessionParticipantVO.getRemoteUser()){
                remoteExperiment = true;
            }
        }
        
        // Autoboxed to Boolean so the template receives a true or false value.
        map.put("remoteExperiment", remoteExperiment);
        
        //create the specific object for the template in the VelocityFiller
        velocityFiller.setFields(map);
        //load the velocity template
        velocityFiller.init(appProperties.getProperty("aform.path.mailer.templates.localcontactprintout"));
        //format
        StringWriter renderedContent = velocityFiller.render();
        return renderedContent.toString();
    }

}
