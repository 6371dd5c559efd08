package fr.bridavo.smis.ejb.utils.expSession;

import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Builds the body for an experimental session notification.
 *
 */

public class ExpSessionNotification {

	/**
	 * session changed
	 */
	public static final String ACTION_CHANGED = "changed";
	/**
	 * session created
	 */
	public static final String ACTION_CREATED = "created";
   /**
   * session cancelled
   */
   public static final String ACTION_CANCELLED = "cancelled";
   /**
    * session re-created
    */
   public static final String ACTION_RECREATED = "re-created";
   
   /**
    * Unlike the other actions, a deletion takes every value from oldExpSessionVO.
    */
   public static final String ACTION_DELETED = "deleted";
	
	/**
	 * the Velocity template
	 */
	private final VelocityFiller velocityFiller;

	
   private final ExpSessionVO expSessionVO;
   private final ExpSessionVO oldExpSessionVO;
	


	/**
	 * Which session may be null depends on the action: created reads only the new one, deleted
	 * only the old one, and the others read both.
	 */
	public ExpSessionNotification(ExpSessionVO expSessionVO, ExpSessionVO oldExpSessionVO) {
		this.expSessionVO = expSessionVO;
		this.oldExpSessionVO = oldExpSessionVO;
		this.velocityFiller = new VelocityFiller();
	}



	
	/**
	 * @param user the scientist who is concerned by the information
	 * @param action  the type of action that happens - one of the available constants
	 * @param bodyTemplatePath the path to the velocity template file
	 *
	 * @return the body as formated string  
	 * @throws Exception
	 */
	public String buildNotification(ScientistVO user, String action, String bodyTemplatePath) throws Exception {

		Map map = new HashMap();
		
		// The user is only used to build the mail for the specific user
		map.put("user", user);
		velocityFiller.setFields(map);

		// action must not be null. Codes given to the template: changed is U, deleted is D,
		// created is A, re-created is R, cancelled is C.
		if(action.equals(ACTION_CHANGED)) {
			//
			// put all parameters we need in the velocity template
			// 
			map.put("newExpSessionVO", this.expSessionVO);
			// Every old-session value in this branch dereferences oldExpSessionVO, so a change
			// notification needs both sessions.
			map.put("oldExpSessionVO", this.oldExpSessionVO);

			map.put("proposal", this.expSessionVO.getExperimentVO().getProposalVO());

			map.put("newStartDate", MISDateUtils.dateToString(this.expSessionVO.getStartDate()));
			map.put("oldStartDate", MISDateUtils.dateToString(this.oldExpSessionVO.getStartDate()));

			map.put("newBeamline", this.expSessionVO.getExperimentVO().getBeamlineVO());
			map.put("oldBeamline", this.oldExpSessionVO.getExperimentVO().getBeamlineVO());
			
			map.put("newLocalContacts", this.expSessionVO.getLocalContacts());
			map.put("oldLocalContacts", this.oldExpSessionVO.getLocalContacts());

			map.put("newEndDate", MISDateUtils.dateToString(this.expSessionVO.getEndDate()));
			map.put("oldEndDate", MISDateUtils.dateToString(this.oldExpSessionVO.getEndDate()));
			
			map.put("action", "U");
		}
      else if(action.equals(ACTION_DELETED)) {
         // The deleted session is only available as the old session
         map.put("action", "D");
         
         // The template key is expSessionVO, the same as in the other branches, even though the
         // old session is put under it.
         map.put("expSessionVO", this.oldExpSessionVO);
         
         map.put("proposal", this.oldExpSessionVO.getExperimentVO().getProposalVO());
         map.put("startDate", MISDateUtils.dateToString(this.oldExpSessionVO.getStartDate()));
         map.put("endDate", MISDateUtils.dateToString(this.oldExpSessionVO.getEndDate()));
         map.put("beamline", this.oldExpSessionVO.getExperimentVO().getBeamlineVO());
         map.put("localContacts", this.oldExpSessionVO.getLocalContacts());
      }
		else {
		   //
			// put all parameters we need in the velocity template
			// 
			map.put("expSessionVO", this.expSessionVO);
			
			map.put("proposal", this.expSessionVO.getExperimentVO().getProposalVO());
			
			map.put("startDate", MISDateUtils.dateToString(this.expSessionVO.getStartDate()));
			map.put("endDate", MISDateUtils.dateToString(this.expSessionVO.getEndDate()));
	
			// An action matching no constant ends here with only session, proposal and dates,
			// without localContacts, beamline or action.
			if(action.equals(ACTION_CREATED)){
				map.put("localContacts", this.expSessionVO.getLocalContacts());
				map.put("beamline", this.expSessionVO.getExperimentVO().getBeamlineVO());
                map.put("action", "A");
			}
			else if(action.equals(ACTION_RECREATED)){
                // Re-created and cancelled take contacts and beamline from the old session, while
                // proposal and dates come from the new one.
                map.put("localContacts", this.oldExpSessionVO.getLocalContacts());
                map.put("beamline", this.oldExpSessionVO.getExperimentVO().getBeamlineVO());
                map.put("action", "R");
            }
			else if(action.equals(ACTION_CANCELLED)){
                map.put("localContacts", this.oldExpSessionVO.getLocalContacts());
                map.put("beamline", this.oldExpSessionVO.getExperimentVO().getBeamlineVO());
                map.put("action", "C");
            }
         
		}

		// format
		velocityFiller.init(bodyTemplatePath);
		StringWriter renderedContent = velocityFiller.render();
		
		return renderedContent.toString();
	}
	

}
