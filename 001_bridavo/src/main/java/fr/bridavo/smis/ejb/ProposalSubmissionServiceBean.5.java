package fr.bridavo.smis.ejb;
import fr.bridavo.smis.ejb3.service.proposals.ProposalSubmissionSocietalThemeService;
import fr.bridavo.smis.ejb3.service.reviewProcess.SelectedBeamlineService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalSubmissionSocietalThemeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineState;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineSubmissionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.UserPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class represents a bean for managing proposal submission data.
 * 
 * @ejb.bean name="ProposalSubmissionService" display-name="ProposalSubmission Management"
 *           description="Session Bean for managing ProposalSubmission data." type="Stateless" view-type="remote"
 *           jndi-name="PUM2/ProposalSubmissionServiceHome"
 *
 *
 * @jboss.security security-domain="java:/jaas/PUM2"
 *
 * @ejb.transaction type="Required"
 * 
 */
public class ProposalSubmissionServiceBean implements SessionBean {
	
	/**
	* The Logger.
	*/
	private static final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

	/**
	* The session context, used to mark the transaction for rollback.
	*/
	private SessionContext context = null;


	/**
	* Methods which creates, updates, deletes and find vos
	* 
	* @param proposalSubmissionVO the vo to save,to delete
	* @param participantsToAdd the list of vo to add 
	* @param participantsTodelete the list of vo to delete 
	* @return proposalSubmissionPk or Exception
	* @ejb.interface-method view-type="remote"
	* @jboss.method-attributes read-only="false" transaction-timeout="1800"
	*/
	public Long SaveProposalSubmission(ProposalSubmissionVO proposalSubmissionVO,List<ProposalParticipantVO> participantsToAdd,List<ProposalParticipantVO>participantsTodelete,List<PublicationVO> publicationVOs,List<ProposalParticipantVO>participantsBackground) throws Exception {
		 
		 MISCheckUtils.assertParam(proposalSubmissionVO, "proposalSubmissionVO");
		
		
		ProposalSubmissionVO resultVO=null;
		
		//Create or update
		if (proposalSubmissionVO.getPk()==null) {
			resultVO=createProposalSubmission(proposalSubmissionVO);
			if (LOG.isInfoEnabled()) {
				LOG.info("ProposalSubmission " + resultVO.getPk()+ " added");
			}		
		}
		else {
			//Nettoyage eventuellement du BAGReport
			if (Boolean.TRUE.equals(proposalSubmissionVO.getBag())){
				BAGReportServiceLocalHome bAGReportServiceLocalHome=(BAGReportServiceLocalHome)ServiceLocator.getInstance().getHome(BAGReportServiceLocalHome.class);
				BAGReportServiceLocal bAGReportServiceLocal=bAGReportServiceLocalHome.create();
				//Si nouveau
				if (Boolean.TRUE.equals(proposalSubmissionVO.getNewProposal()) && proposalSubmissionVO.getBagReportVO()!=null){
					//il n y a pas de continuation: on supprime le report
					bAGReportServiceLocal.removeBAGReport(proposalSubmissionVO.getBagReportVO().getPk());
				}
				else {
					//si pas nouveau on cherche la propsoal submission en base
					ProposalSubmissionVO previousVO=findProposalSubmissionByPk(proposalSubmissionVO.getPk(),false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false);
					if (previousVO.getBagReportVO()!=null
							&& previousVO.getContinuationOfProposalPk()!=null
							&& proposalSubmissionVO.getContinuationOfProposalPk()!=null
							&& previousVO.getContinuationOfProposalPk().compareTo(proposalSubmissionVO.getContinuationOfProposalPk())!=0){
						//on a modifie la continuation: on supprime le report
						bAGReportServiceLocal.removeBAGReport(proposalSubmissionVO.getBagReportVO().getPk());
					}
				}
				
				
			}
			resultVO=updateProposalSubmission(proposalSubmissionVO);
			if (LOG.isInfoEnabled()) {
				LOG.info("ProposalSubmission " + resultVO.getPk()+ " updated");
				
			}		
		}
		
		//Si je suis membre du service TEST_PRP
		AuthorizationServiceLocal authorizationServiceLocal=(AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
		if (authorizationServiceLocal.isUserMember("TEST_PRP")){
			//Updating proposal PK for SelectedBeamline VOs
			if (proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()!=null){
				for ( SelectedBeamlineSubmissionVO principalBeamline  	: proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()){
					principalBeamline.setProposalSubmissionPk(resultVO.getPk());
					principalBeamline.setScientistPk(proposalSubmissionVO.getSubmitterPk());
					principalBeamline.setState(SelectedBeamlineState.SUBMISSION);
					//Alternative beamlines
					if (principalBeamline.getAlternativeBeamlines()!=null){
						for ( SelectedBeamlineVO alternativeBeamline  	: principalBeamline.getAlternativeBeamlines()){
							alternativeBeamline.setProposalSubmissionPk(resultVO.getPk());
							alternativeBeamline.setScientistPk(proposalSubmissionVO.getSubmitterPk());
							alternativeBeamline.setState(SelectedBeamlineState.SUBMISSION);
							alternativeBeamline.setPrincipalBeamline(principalBeamline);

						}
					}
				}
			}
				
				if (proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()!=null){
					SelectedBeamlineService selectedBeamlineService=(SelectedBeamlineService)Ejb3ServiceLocator.getInstance().getLocalService(SelectedBeamlineService.class);
					Collection<SelectedBeamlineVO> selectedBeamlines=new ArrayList<SelectedBeamlineVO>();
					SelectedBeamlineSubmissionVO[] submissionArray=proposalSubmissionVO.getSelectedBeamlineSubmissionVOs();
					int count=submissionArray.length;
					for (int i=0;i<count;i++){
						SelectedBeamlineVO selectedBeamlineVO=submissionArray[i];
						//Drop alternative beamlines with a negative beamline pk
						if (selectedBeamlineVO.getAlternativeBeamlines()!=null){
							Iterator iter=selectedBeamlineVO.getAlternativeBeamlines().iterator();
							while(iter.hasNext()){
							    SelectedBeamlineVO alter =(SelectedBeamlineVO)iter.next();
							    if(alter.getBeamlinePk().compareTo(new Long(0))<0){
							       iter.remove();
							    }
							}
						}
						selectedBeamlines.add(selectedBeamlineVO);
					}
					selectedBeamlineService.setSelectedBeamlines(
				    		proposalSubmissionVO.getPk(),SelectedBeamlineState.SUBMISSION, selectedBeamlines);
				}
				
		}
		
		//update proposers
		if ((participantsToAdd!=null && participantsToAdd.size()>0)
				|| (participantsTodelete!=null && participantsTodelete.size()>0)) {
			addAndDeleteProposers(participantsToAdd,participantsTodelete,resultVO.getPk());
			
		}
		
		//update publications
		if (publicationVOs!=null && publicationVOs.size()>0) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("save publications for proposalSubmission  "+resultVO.getPk());
			}
			addAndDeletePublications(publicationVOs,resultVO.getPk());
		}
		
	//Saving user publications 
		if (participantsBackground!=null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("save user publications for new bag proposalSubmission  "+resultVO.getPk());
			}
			for (ProposalParticipantVO proposalParticipantVO	: participantsBackground) {
				//Update Scientific Background
				ScientistServiceLocalHome home=(ScientistServiceLocalHome)ServiceLocator.getInstance().getHome(ScientistServiceLocalHome.class);
				ScientistServiceLocal scientistServiceLocal = home.create();
				ScientistVO scientistVO=scientistServiceLocal.findScientistByPk(proposalParticipantVO.getScientistVO().getPk(),false,false);
				scientistVO.setScientificBackground(proposalParticipantVO.getScientistVO().getScientificBackground());
				scientistServiceLocal.updateScientist(scientistVO,false,true);

			//Remove old publications if any 
				if (LOG.isDebugEnabled()) {
					LOG.debug("Remove old  publications for scientist pk "+proposalParticipantVO.getScientistVO().getPk());
				}
				PublicationServiceLocalHome publicationServiceLocalHome=(PublicationServiceLocalHome)ServiceLocator.getInstance().getHome(PublicationServiceLocalHome.class);
				PublicationServiceLocal publicationServiceLocal=publicationServiceLocalHome.create();
				
				UserPublicationServiceLocalHome userPublicationServiceLocalHome=(UserPublicationServiceLocalHome)ServiceLocator.getInstance().getHome(UserPublicationServiceLocalHome.class);
				UserPublicationServiceLocal userPublicationServiceLocal=userPublicationServiceLocalHome.create();

				UserPublicationVO[] oldUserPublications=userPublicationServiceLocal.findPublicationsByProposer(proposalParticipantVO.getScientistVO().getPk());
				
				for (UserPublicationVO userPublicationVO	: oldUserPublications) {
					userPublicationServiceLocal.removeUserPublication(userPublicationVO.getPk(), resultVO.getPk());
					if (LOG.isDebugEnabled()) {
						LOG.debug("remove old  userPublication for scientist pk "+proposalParticipantVO.getScientistVO().getPk()+ " publication pk "+userPublicationVO.getPublicationPk());
					}
					publicationServiceLocal.removePublication(userPublicationVO.getPublicationPk());
					if (LOG.isDebugEnabled()) {
						LOG.debug("remove old  publication pk "+userPublicationVO.getPublicationPk());
					}
				}
				
			//	Add new publications
				if (LOG.isDebugEnabled()) {
					LOG.debug("Add new  userPublications for scientist pk "+proposalParticipantVO.getScientistVO().getPk());
				}
				
				PublicationVO[] newPublications=proposalParticipantVO.getPublicationVOs();
				for (PublicationVO newPublicationVO	: newPublications) {
					if (!MISStringUtils.isEmpty(newPublicationVO.getDescription())){
						newPublicationVO.setPk(null);
						PublicationVO result=publicationServiceLocal.createPublication(newPublicationVO);
						if (LOG.isDebugEnabled()) {
							LOG.debug("Add new  publication pk "+result.getPk());
						}
						UserPublicationVO userPub=new UserPublicationVO();
						userPub.setProposerPk(proposalParticipantVO.getScientistVO().getPk());
						userPub.setPublicationPk(result.getPk());
						userPub.setPk(null);
						UserPublicationVO result2=userPublicationServiceLocal.createUserPublication(userPub,resultVO.getPk());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Add new userPublication  publication pk "+result2.getPk()+ " scientist pk "+proposalParticipantVO.getScientistVO().getPk()+" publiaction pk "+result.getPk());
						}

					}
				}
				
			}
		}
		
		if (proposalSubmissionVO.getMpSocietalTheme()!=null){
		
			//Remove old   if any
			ProposalSubmissionSocietalThemeService stService=(ProposalSubmissionSocietalThemeService)Ejb3ServiceLocator.getInstance().getLocalService(ProposalSubmissionSocietalThemeService.class);
			

			//Get the existing societal theme for the submission
			try {
				ProposalSubmissionSocietalThemeVO themeVO=stService.findByProposalSubmissionForScientisPk(resultVO.getPk(), null,false);

				//To remove
				if (themeVO!=null) {
					stService.delete(themeVO);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Remove SocietalTheme pk "+themeVO.getPk()+" for proposalSubmission pk "+resultVO.getPk());
					}
				}


			}
			catch (Exception e ) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("No societal theme to remove  for proposalSubmission pk "+resultVO.getPk());
				}


			}

			//Add new

			try {
				ProposalSubmissionSocietalThemeVO voToAdd=new ProposalSubmissionSocietalThemeVO();
				voToAdd.setProposalSubmissionPk(resultVO.getPk());
				voToAdd.setKeywords(proposalSubmissionVO.getMpSocietalTheme().getKeywords());
				voToAdd.setSocietalThemeVO(proposalSubmissionVO.getMpSocietalTheme().getSocietalThemeVO());
				ProposalSubmissionSocietalThemeVO newThemeVO=stService.create(voToAdd);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Add SocietalTheme pk "+newThemeVO.getPk()+" "+newThemeVO.getSocietalThemeVO().getName()+" for proposalSubmission pk "+resultVO.getPk());
				}

			}
			catch (Exception e ) {
				throw e;
			}
		}
		
		return resultVO.getPk();

	 }
	
	private void addAndDeleteProposers(List<ProposalParticipantVO> participantsToAdd,List<ProposalParticipantVO>participantsTodelete,Long proposalSubmissionPk) throws Exception {
      try{
    	  ProposalParticipantServiceLocalHome home=(ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
          ProposalParticipantServiceLocal proposalParticipantServiceLocal=home.create();
          int index=0;
          
          if (participantsToAdd!=null && participantsToAdd.size()>0){
        	  for ( ProposalParticipantVO participantToAdd  	: participantsToAdd){
        		  if (participantToAdd.getProposalSubmissionPk()==null){
        			  participantToAdd.setProposalSubmissionPk(proposalSubmissionPk);
        		  }
        		  proposalParticipantServiceLocal.createProposalParticipant(participantToAdd);
        		  if (LOG.isDebugEnabled()){
        			  LOG.debug("ProposalParticipant "+participantToAdd.getScientistPk()+" added in  proposalSubmission "+proposalSubmissionPk );
        		  }
        	  }
          
        	// Envoi de mails aux coproposants si la soumission est validee
	        boolean withParticipants = true;
	        boolean withType = true;
	        ProposalSubmissionVO proposalSubmissionVO=findProposalSubmissionByPk(proposalSubmissionPk, false, false, false, false, false, false,  false, withParticipants, true, true,  false, false, false, false, withType, false, false, false);
	        
	        if (Boolean.TRUE.equals(proposalSubmissionVO.getValid())){
	        	if (LOG.isDebugEnabled()){
	        		LOG.debug("Prepare to send mail to coproposera for proposalsubmission  "+proposalSubmissionPk );
	        	}
	            sendMailToCoproposers(proposalSubmissionVO.getParticipants(),proposalSubmissionVO);
	        }
          }
        
          if (participantsTodelete!=null && participantsTodelete.size()>0){
        	  for ( ProposalParticipantVO participantToDelete  	: participantsTodelete){
        		  proposalParticipantServiceLocal.removeProposalParticipant(participantToDelete.getPk());
        		  if (LOG.isDebugEnabled()){
        			  LOG.debug("ProposalParticipant "+participantToDelete.getScientistPk()+" removed from proposalSubmission "+proposalSubmissionPk );
        		  }
        	  }
        	  
          }
      } catch (AccessDeniedException e) {
	          LOG.error("Could not access one of the needed beans", e);
	          context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (NamingException e) {
	    	  LOG.error("Could not look up one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (CreateException e) {
	    	  LOG.error("Could not create one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (VOValidateException e) {
	    	  LOG.error("Could not validate the vo ", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (RemoveException e) {
	    	  LOG.error("Could not remove the bean", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      }
	}
	
	

	private void addAndDeletePublications(List<PublicationVO> publicationVOs,
			Long proposalSubmissionPk)  throws Exception {
	      	try {
			PublicationServiceLocalHome publicationHome=(PublicationServiceLocalHome)ServiceLocator.getInstance().getHome(PublicationServiceLocalHome.class);
			PublicationServiceLocal publicationServiceLocal=publicationHome.create();
			ProposalPublicationServiceLocalHome proposalPublicationHome=(ProposalPublicationServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalPublicationServiceLocalHome.class);
			ProposalPublicationServiceLocal proposalPublicationServiceLocal=proposalPublicationHome.create();
		
			//We check the flag efface to add, delete or update each publication and its proposalPublication
			for (Iterator<PublicationVO> iterator = publicationVOs.iterator(); iterator
					.hasNext();) {
				PublicationVO publicationVO =  iterator
						.next();
				PublicationVO resultPublicationVO=null;
				if (publicationVO.getPk()==null && (publicationVO.getEfface()==null || publicationVO.getEfface()==false)){
					resultPublicationVO=publicationServiceLocal.createPublication(publicationVO);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Add publication  "+resultPublicationVO.getPk());
					}
					ProposalPublicationVO proposalPublicationVO=new ProposalPublicationVO();
					proposalPublicationVO.setProposalSubmissionPk(proposalSubmissionPk);
					proposalPublicationVO.setPublicationPk(resultPublicationVO.getPk());
					ProposalPublicationVO resultProposalPublicationVO=proposalPublicationServiceLocal.createProposalPublication(proposalPublicationVO);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Add proposalPublication  "+resultProposalPublicationVO.getPk());
					}
	
				}
				else {
					// We check the efface and the pk to know if  we must update , delete or add publication
					if (publicationVO.getPk()!=null && publicationVO.getEfface()!=null && publicationVO.getEfface()==true){
						ProposalPublicationVO vo=proposalPublicationServiceLocal.findPublicationsByPublicationAndProposal(publicationVO.getPk(),proposalSubmissionPk);
						proposalPublicationServiceLocal.removeProposalPublication(vo.getPk());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Delete proposalPublication "+vo.getPk());
						}
						publicationServiceLocal.removePublication(publicationVO.getPk());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Delete publication   "+publicationVO.getPk());
						}
					}
					else {
						if (publicationVO.getPk()!=null && (publicationVO.getEfface()==null || publicationVO.getEfface()==false)){
							PublicationVO publicationVOToUpdate=publicationServiceLocal.findPublicationByPk(publicationVO.getPk());
							if (!publicationVOToUpdate.getDataESRFOnly().equals(publicationVO.getDataESRFOnly())){
							  publicationVOToUpdate.setDataESRFOnly(publicationVO.getDataESRFOnly());
							  publicationServiceLocal.updatePublication(publicationVOToUpdate);
							}
						}
						
					}
			
				}
				
			}
	
		} catch (AccessDeniedException e) {
	          LOG.error("Could not access one of the needed beans", e);
	          context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (NamingException e) {
	    	  LOG.error("Could not look up one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (CreateException e) {
	    	  LOG.error("Could not create one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (VOValidateException e) {
	    	  LOG.error("Could not validate the vo ", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (RemoveException e) {
	    	  LOG.error("Could not remove the bean", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      }
		
	}
	
}
