package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.SampleSheetDAO;
import fr.bridavo.smis.ejb.ExpSessionServiceLocal;
import fr.bridavo.smis.ejb.ExpSessionServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * <p>Abstract implementation of an Entity Bean to encapsulate access to sample objects.</p>
 */
public abstract class SampleSheetAbstractEntityBean implements EntityBean {

    private static final String EJB_LOG_MSG_BASE = "{0}::{1}";
	
	private static final Logger LOG = Logger.getLogger(SampleSheetAbstractEntityBean.class);

    private Long pk = null;
	private SampleSheetVO sampleVO;
	private EntityContext context;
    /**
     * Opmode the row had when it was last created, loaded or stored. ejbStore compares against it,
     * and only a difference gets a fresh opmode date and a colour-change mail.
     */
    private Long lastOpmodePk = null;

	// **************************************
	// BMP
	// **************************************
	protected abstract void makeDirty();
	
	// **************************************
	// Getters & Setters
	// **************************************
    public Long getPk(){
        return pk;
    }

    public SampleSheetVO getData(){
        try{
            // Callers get a copy. Changing it does not touch the cached row and does not mark the
            // bean dirty; setData is the only way back in.
            return (SampleSheetVO)MISBeanUtils.newBeanInstance(sampleVO);
        }
        catch (Exception e){
        	String msg = MISApplicationProperties.getInstance().getProperty("errors.copy.vo");
        	LOG.error("getData: " + msg, e);
            throw new EJBException("#" + msg + ";" + e.getMessage());
        }
    }

    public void setData(SampleSheetVO data) throws VOValidateException{
    	MISCheckUtils.assertParam(data, "data");
    	
    	// A VO without a pk takes this bean's pk, which writes into the caller's object. A VO
    	// carrying a different pk is rejected, so one entity can never be overwritten with another
    	// row's data.
    	if( data.getPk() == null ){
    		data.setPk(pk);
        }
    	else if( !data.getPk().equals( pk ) ){
    		String msg = MISApplicationProperties.getInstance().getFormattedProperty("errors.incoherent.pk", new String[] {data.getPk().toString(), pk.toString()});
    		LOG.error("setData: " + msg);
    		throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }
    	
    	// Validation and completion run before anything is copied. A VOValidateException therefore
    	// leaves the cached state and the dirty flag untouched.
    	SampleSheetDAO.getInstance().checkAndCompleteData(data, false);
        
        try{
            MISBeanUtils.copyBeanProperties(data, sampleVO);
            // Marks the bean dirty only after the copy has fully succeeded, so ejbStore writes the
            // new values.
            makeDirty();
        }
        catch (Exception e){
        	String msg = MISApplicationProperties.getInstance().getTrimmedProperty("errors.copy.vo");
        	LOG.error("setData: " + msg, e);
            throw new EJBException("#" + msg + ";" + e.getMessage());
        }
    }

    /**
     * Keeps the field and the cached VO's pk in step. sampleVO must already exist when this is
     * called.
     */
    public void setPk(Long pk){
        this.pk = pk;
        sampleVO.setPk(pk);
    }

    // **************************************
    // EJB Methods
    // **************************************

    public Long ejbCreate(SampleSheetVO sampleVO) throws CreateException, VOValidateException {
    	
        try{
        	// The DAO receives a copy, so the object passed by the caller is not the one handed on
        	// or kept. The bean keeps whatever create returns.
        	SampleSheetVO dataCopy = (SampleSheetVO)MISBeanUtils.newBeanInstance(sampleVO);
            this.sampleVO = SampleSheetDAO.getInstance().create(dataCopy);
            pk = this.sampleVO.getPk();
            // Seeding the snapshot from the created row means the first ejbStore does not count
            // the initial opmode as a change.
            lastOpmodePk = this.sampleVO.getOpmodePk();
            
            if ( LOG.isDebugEnabled() ){
            	LOG.debug("ejbCreate: created sample sheet=" + MISBeanUtils.beanToString(this.sampleVO));
            }
        }
        catch (SQLException e){
            LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(sampleVO), e);
            throw new CreateException("Could not create object in DB: " + e.getMessage() );
        }
        catch (VOValidateException e){
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(sampleVO), e);
            throw e;
        }
        catch (Exception e){
            LOG.error("ejbCreate: could not create sample sheet=" + MISBeanUtils.beanToString(sampleVO), e);
            throw new CreateException("#" + e.getMessage() );
        }
       
        return pk;
    }

    public void ejbPostCreate(SampleSheetVO sampleVO){
        // Runs on this.sampleVO, the row returned by create with its pk, not on the caller's
        // argument. Both steps here only log on failure, so a failed reordering or mail never
        // undoes the creation.
        try{
            SampleSheetDAO.getInstance().updateSamplesOrderInProposal(this.sampleVO);
        }
        catch (Exception e){
            LOG.error("ejbPostCreate: could not update sample order", e);
        }
        
        try{
        	sendEmailToSafety();
        }
        catch (Exception e){
            LOG.error("ejbPostCreate: could not send e-mails to safety", e);
        }
    }

    public void ejbLoad() throws EJBException{
    	Long objPk = null;
        try{
        	objPk = (Long) context.getPrimaryKey();
            this.sampleVO = SampleSheetDAO.getInstance().load( objPk );
            pk = this.sampleVO.getPk();
            // Reset on every load, so a change is measured against the row as last read from the
            // database and not against earlier in-memory state.
            lastOpmodePk = this.sampleVO.getOpmodePk();
            
            if ( LOG.isDebugEnabled() ){
            	LOG.debug("ejbLoad: loaded sample sheet=" + MISBeanUtils.beanToString(sampleVO));
            }
        }
        catch (Exception e){
            LOG.error("ejbLoad: could not load sample sheet for pk=" + context.getPrimaryKey(), e);
            String[] args = {"load", objPk.toString()};
            throw new NoSuchEntityException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.ejb.action", args));
        }
    }

    /**
     * The opmode check has to run before the DAO store, so that the new opmode date is part of the
     * row written. The snapshot is then moved forward only after the store has succeeded. If the
     * store throws, lastOpmodePk keeps its old value, and the next store sees the same change
     * again and stamps it again.
     */
    public void ejbStore() throws EJBException{
        try{
        	// Tells whether opmode has changed
        	boolean opmodeChanged = ! MISNumberUtils.areEqual(this.sampleVO.getOpmodePk(), lastOpmodePk);
        	
        	if ( LOG.isDebugEnabled() ){
        		LOG.debug("ejbStore: opmodeChanged=" + opmodeChanged);
        	}
        	
        	if ( opmodeChanged  ){
        		// Sets opmode date to sysdate
        		this.sampleVO.setOpmodeDate( new Date() );
        		if ( LOG.isDebugEnabled() ){
        			LOG.debug("ejbStore: set new opmode date=" + MISDateUtils.dateAndTimeToString( this.sampleVO.getOpmodeDate() ) );
        		}
        	}
        	            
            SampleSheetDAO.getInstance().store( this.sampleVO );
            if ( LOG.isDebugEnabled() ){
            	LOG.debug("ejbStore: stored sample sheet=" + MISBeanUtils.beanToString(this.sampleVO));
            }
            
            
            // Send e-mail about sample color changes
            try{
            	// Mail failures, including Errors, are only logged here. The row is already stored
            	// and must not be reported as a failed store because a mail could not be sent.
            	if ( opmodeChanged ){
                	sendEmailOpModeChanged();
                }
            }
            catch (Throwable t){
                LOG.error("ejbStore: could not send opmode changed mail", t);
            }
            
            // Keeps track of the last opmodePk
            lastOpmodePk = this.sampleVO.getOpmodePk(); 
        }
        catch (Throwable t){
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(sampleVO), t);
            throw new EJBException( "Could not store object to DB: " + t.getMessage() );
        }
    }
    
    /**
     * @param   expSessionPk 	The ExpSession to be added
     * @param   submit			Allows adding other already imported samples
     */
    public void addExpSession(Long expSessionPk, boolean submit) throws FinderException{
    	MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    	
        try{
        	// SQL failures are surfaced as FinderException to match the declared throws clause.
        	SampleSheetDAO.getInstance().addToExpSession(pk, expSessionPk, submit);
        }
        catch (SQLException e){
            LOG.error("ejbStore: could not add ExpSession=" + expSessionPk + " to SampleSheet=" + MISBeanUtils.beanToString(sampleVO), e);
            throw new FinderException("Could not store object to DB: " + e.getMessage());
        }        
    }

    public void ejbRemove() throws RemoveException{
    	// The pk is captured as text before removing so the error message can still name it. The
    	// fields are cleared only after both DAO calls succeed, so after a failure the instance
    	// still holds its pk and data.
    	String deletedObjPk = "";
    	
        try{
        	deletedObjPk = pk.toString();
            SampleSheetDAO.getInstance().remove( pk );
            // Reordering after the delete uses the data still held in sampleVO. That is why
            // sampleVO is nulled only afterwards.
            SampleSheetDAO.getInstance().updateSamplesOrderInProposal(sampleVO);
            
            if ( LOG.isDebugEnabled() ){
            	LOG.debug("ejbRemove: removed sample sheet for primary key=" + this.pk);
            }
            
            pk = null;
            sampleVO = null;
        }
        catch (Exception e){
            LOG.error("ejbRemove: could not remove sample sheet with pk=" + pk, e );
            throw new RemoveException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.ejb.action", new String[] {"remove", deletedObjPk}));
        }
    }

    // **************************************
    // Find By... Methods
    // **************************************
    /**
     * <p>Finder for some entry by its PK.</p>
     *
     * @param   sampleSheetPk   Entry  PK.
     * @return                  Its PK.
     *
     * @throws  FinderException  Error while getting entries from DB, or no entry found
     */
    public Long ejbFindByPrimaryKey(Long sampleSheetPk) throws FinderException{
        // A null key is reported as ObjectNotFoundException, a FinderException subclass, so
        // callers handle it like a missing row.
        if (sampleSheetPk == null){
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }
        try{
            // The local pk hides the field. The DAO returns null when no row matches, and that is
            // turned into ObjectNotFoundException below.
            Long pk = SampleSheetDAO.getInstance().findByPK(sampleSheetPk);
            
            //If no object in the DB matches pk, ObjectNotFound is launched 
            if ( pk == null ){
                LOG.error("ejbFindByPrimaryKey: No entry found with pk=" + sampleSheetPk.toString());
                throw new ObjectNotFoundException("No entry found with pk=" + sampleSheetPk.toString());
            }
            
            return pk;
        }
        catch (SQLException e){
            LOG.error("ejbFindByPrimaryKey: could not find entry with pk=" + sampleSheetPk, e);
            throw new FinderException("Could not find entry in DB: " + e.getMessage() );
        }
    }

    /**
     * <p>Finds a collection of SampleSheets based on the proposalPk passed as parameter.</p>
     * @param proposalPk The proposal entity bean primary key
     * @return A collection with all SampleSheet entity beans with proposalPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByProposal(Long proposalPk) throws FinderException {
    	
    	if (proposalPk == null){
            LOG.error("ejbFindByProposal: proposalPk is null");
            throw new ObjectNotFoundException( MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Proposal" ) );
        }
    	
        try{
        	Collection res = SampleSheetDAO.getInstance().findByProposal( proposalPk );
        	// An empty result is returned as an empty collection, not as an exception. It is
        	// logged only at debug level. The same holds for the other finders.
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByProposal: No samplesheet found with proposalPk=" + proposalPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByProposal: could not find samplesheet with proposalPk=" + proposalPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalPk.toString() ) + " " + e.getMessage() );
        }
    }
    
    /**
     * <p>Finds a collection of SampleSheets based on the proposalPk passed as parameter.</p>
     * @param proposalPk The proposal entity bean primary key
     * @return A collection with all SampleSheet entity beans with proposalPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByProposalOrderByAcronym(Long proposalPk) throws FinderException {
    	
    	if (proposalPk == null){
            LOG.error("ejbFindByProposalOrderByAcronym: proposalPk is null");
            throw new ObjectNotFoundException( MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Proposal" ) );
        }
    	
        try{
        	Collection res = SampleSheetDAO.getInstance().findByProposalOrderByAcronym(proposalPk);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByProposalOrderByAcronym: No samplesheet found with proposalPk=" + proposalPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByProposalOrderByAcronym: could not find samplesheet with proposalPk=" + proposalPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalPk.toString() ) + " " + e.getMessage() );
        }
    } 

    /**
     * <p>Finds a collection of SampleSheets based on the proposalPk passed as parameter.</p>
     * @param proposalPk The proposal entity bean primary key
     * @return A collection with all SampleSheet entity beans with proposalPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindOnlyProposalLinked(Long proposalPk) throws FinderException {
    	
    	if (proposalPk == null){
            LOG.error("ejbFindOnlyProposalLinked: proposalPk is null");
            throw new ObjectNotFoundException( MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Proposal" ) );
        }
    	
        try{
        	Collection res = SampleSheetDAO.getInstance().findOnlyProposalLinked(proposalPk);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindOnlyProposalLinked: No samplesheet found with proposalPk=" + proposalPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindOnlyProposalLinked: could not find samplesheet with proposalPk=" + proposalPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalPk.toString() ) + " " + e.getMessage() );
        }
    } 

    
    
    /**
     * <p>Finds a collection of SampleSheets based on the proposalSubmissionPK passed as parameter.</p>
     * @param proposalSubmissionPk The proposal submission entity bean primary key
     * @return a collection with all sample sheets with the ProposalSubmission passed as parameter
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByProposalSubmissionPK(Long proposalSubmissionPk) throws FinderException{
    	
    	if (proposalSubmissionPk == null){
            LOG.error("ejbFindByProposalSubmissionPK: proposalSubmissionPk is null");
            throw new ObjectNotFoundException( MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "ProposalSubmission" ) );
        }
        
        try{
        	Collection res = SampleSheetDAO.getInstance().findByProposalSubmissionPK( proposalSubmissionPk );
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByProposalSubmissionPK: No samplesheet found with proposalSubmissionPk=" + proposalSubmissionPk.toString());
        	}
        	return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByProposalSubmissionPK: could not find samplesheet with proposalSubmissionPk=" + proposalSubmissionPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalSubmissionPk.toString() ) + " " + e.getMessage() );
        }
    }
    
 
    /**
     * <p>Finds a collection of SampleSheets based on the proposalPk passed as
     * parameter and on the fact that they are not bound to an expSession.</p>
     * 
     * @param proposalPk The proposal entity bean primary key
     * @return A collection with all SampleSheet entity beans with proposalPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByProposalAndNotInASession(Long proposalPk) throws FinderException {
    	
    	if (proposalPk == null){
            LOG.error("ejbFindByProposalAndNotInASession: proposalPk is null");
            throw new ObjectNotFoundException( MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Proposal" ) );
        }
    	
        try{
        	//TODO: should we also check the proposalSubmission field???
        	Collection res = SampleSheetDAO.getInstance().findByProposalAndNotInASession(proposalPk);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByProposalAndNotInASession: No samplesheet found with proposalPk=" + proposalPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByProposalAndNotInASession: could not find samplesheet with proposalPk=" + proposalPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalPk.toString() ) + " " + e.getMessage() );
        }
    }
    
    /**
     * <p>Finds a collection of SampleSheets based on the proposalPk passed as
     * parameter and on the dates when they were modified.</p>
     * 
     * @param proposalPk The proposal entity bean primary key
     * @param dateStart	The date when modifications must occur in order to include results
     * @param dateEnd	Optional end date. The date when modifications must not occur any longer to include results
     * @return A collection with all SampleSheet entity beans with proposalPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByProposalAndDates(Long proposalPk, String dateStart, String dateEnd) throws FinderException {
    	
    	if (proposalPk == null){
            LOG.error("ejbFindByProposalAndDates: proposalPk is null");
            throw new ObjectNotFoundException( MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Proposal" ) );
        }
    	
        try{
        	// Both date strings go to the DAO unchanged. No parsing or range check is done here.
        	Collection res = SampleSheetDAO.getInstance().findByProposalAndDates(proposalPk, dateStart, dateEnd);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByProposalAndDates: No samplesheet found with proposalPk=" + proposalPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByProposalAndDates: could not find samplesheet with proposalPk=" + proposalPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", proposalPk.toString() ) + " " + e.getMessage() );
        }
    }
    
    
    /**
     * <p>Finds a collection of SampleSheets based on the expSessionPk passed as parameter.</p>
     * @param expSessionPk The ExpSession primary key
     * @return A collection with all SampleSheet entity beans with expSessionPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByExpSession(Long expSessionPk) throws FinderException {
    	
    	if (expSessionPk == null){
            LOG.error("ejbFindByExpSession: expSessionPk is null");
            throw new ObjectNotFoundException( "#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Experiment session" ) );
        }
    	
        try{
        	Collection res = SampleSheetDAO.getInstance().findByExpSession(expSessionPk);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByExpSession: No samplesheet found with expSessionPk=" + expSessionPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByExpSession: could not find samplesheet with expSessionPk=" + expSessionPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", expSessionPk.toString() ) + " " + e.getMessage() );
        }
    }

    /**
     * <p>Finds a collection of SampleSheets based on the expSessionPk passed as parameter.</p>
     * 
     * @param expSessionPk The ExpSession primary key
     * @return A collection with all SampleSheet entity beans with expSessionPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindTempByExpSession(Long expSessionPk) throws FinderException {
    	
    	if (expSessionPk == null){
            LOG.error("ejbFindByExpSession: expSessionPk is null");
            throw new ObjectNotFoundException( "#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Experiment session" ) );
        }
    	
        try{
        	Collection res = SampleSheetDAO.getInstance().findTempByExpSession(expSessionPk);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByExpSession: No samplesheet found with expSessionPk=" + expSessionPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByExpSession: could not find samplesheet with expSessionPk=" + expSessionPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", expSessionPk.toString() ) + " " + e.getMessage() );
        }
    }    
    
    /**
     * <p>Finds a collection of SampleSheets based on the scientistPk passed as parameter.</p>
     * @param scientistPk The scientist primary key
     * @param showHiddenProposals     If true then hidden proposals will be included
     * @return A collection with all SampleSheet entity beans with scientistPk
     * @throws FinderException If there is an error finding the entities.
     */
    public Collection ejbFindByScientistPk(Long scientistPk, boolean showHiddenProposals) throws FinderException {
    	
    	if (scientistPk == null){
            LOG.error("ejbFindByExpSession: scientistPk is null");
            throw new ObjectNotFoundException( "#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.pk.null", "Scientist" ) );
        }
    	
        try{
        	Collection res = SampleSheetDAO.getInstance().findByScientistPk(scientistPk, showHiddenProposals);
        	if ( res.size() == 0 && LOG.isDebugEnabled() ){
        		LOG.debug("ejbFindByExpSession: No samplesheet found with scientistPk=" + scientistPk.toString());
        	}
            return res;
        }
        catch (SQLException e){
            LOG.error("ejbFindByExpSession: could not find samplesheet with scientistPk=" + scientistPk, e);
            throw new FinderException("#" + MISApplicationProperties.getInstance().getFormattedProperty("samplesheet.errors.proposal.samples", scientistPk.toString() ) + " " + e.getMessage() );
        }
    }
        
    /**
     * Nothing is kept across passivation beyond the fields that ejbLoad fills again.
     */
    public void ejbActivate() throws EJBException, RemoteException{
    }

    public void ejbPassivate() throws EJBException, RemoteException{
    }

    /**
     * The context is needed in ejbLoad to get the primary key of the row to read.
     */
    public void setEntityContext(EntityContext context) throws EJBException, RemoteException{
        this.context = context;
    }

    public void unsetEntityContext() throws EJBException, RemoteException{
        context = null;
    }
    
    // **************************************
    // Private Methods
    // **************************************
    private void sendEmailToSafety(){
    	ProposalEntityLocal proposal = null;
    	try{
    		ProposalEntityLocalHome proposalHome = (ProposalEntityLocalHome)ServiceLocator.getInstance().getHome(ProposalEntityLocalHome.class);
    		
    		// Proposal lookup prefers proposalPk and falls back to the submission pk. A missing
    		// proposal on the fallback path only gives an info log and no mail, because the
    		// proposal may not exist yet.
    		if ( sampleVO.getProposalPk() != null ) {
    			proposal = proposalHome.findByPrimaryKey(sampleVO.getProposalPk());
            } else {
            	try {
            			proposal = proposalHome.findByProposalSubmissionPK(sampleVO.getProposalSubmissionPk());
            	} catch (FinderException e) {
	            	LOG.info("sendEmailToSafety: could not find a proposal value object, perhaps it has not yet been created; sampleVO=" + MISBeanUtils.beanToString(sampleVO), e);
	            	return;
	            }
    		}
    			       		   		    		
    		ProposalVO proposalVO = proposal.getData();
		
    		// nvl keeps a null category from failing the comparison. Only FX, IN and MX proposals,
    		// in any letter case, get a safety mail.
    		String categoryCode = MISStringUtils.nvl(proposalVO.getCategoryCode());
    		if ( !categoryCode.equalsIgnoreCase("FX") && !categoryCode.equalsIgnoreCase("IN") && !categoryCode.equalsIgnoreCase("MX")){
    			return;
    		}

    		String messageBody = MISStringUtils.nvl(
    					MISApplicationProperties.getInstance().getTrimmedProperty("samplesheet.text.email.sample.submitted"));
    		String proposalReference = proposalVO.getCategoryCode() + "-" + proposalVO.getCategoryCounter();

    		// Message arguments. Argument 0 is the category label: "FX" becomes "Industrial FX",
    		// "IN" becomes "Industrial IN", and "MX" becomes "MX Rolling Application SAXS".
    		// Arguments 1 and 2 are the quoted description with acronym, and the user name with
    		// email. Argument 3 is the proposal reference, e.g. category MX and counter 123 give
    		// "MX-123". Argument 4 is the sample sheet link.
    		String[] args = {
    				((categoryCode.equalsIgnoreCase("FX") || categoryCode.equalsIgnoreCase("IN")) ? "Industrial " : "") + categoryCode + ((categoryCode.equalsIgnoreCase("MX"))? " Rolling Application SAXS" : ""),
    						"\"" + sampleVO.getDescription() + " (" + sampleVO.getAcronym() + ")\"",
    						sampleVO.getUserName() + " (" + sampleVO.getUserEmail() + ")",
    						proposalReference,
    						linkToSampleSheet() 
    		};

    		messageBody = MISStringUtils.format(messageBody, args);
   			// Recipients are the comma-separated list in the email.safety property.
   			String[] to = MISApplicationProperties.getInstance().getPropertyArray("email.safety", ",");
   			String emailTitle = MISStringUtils.nvl(MISApplicationProperties.getInstance().getTrimmedProperty("samplesheet.title.email.sample.submitted"));
   			MISMailUtils.sendMail("mailer@lab.example", null, to, null, emailTitle, messageBody, false);

    		if ( LOG.isDebugEnabled() ){
   				LOG.debug("sendEmailToSafety: send mail successfully to=" + MISStringUtils.arrayToString(to) + ", title=" + emailTitle + ", body=" + messageBody);
   			}
    	}
    	catch (FinderException e){
            LOG.error("sendEmailToSafety: could not find a proposal value object; sampleVO=" + MISBeanUtils.beanToString(sampleVO), e);
    	}
    	catch (Exception e){
            LOG.error("sendEmailToSafety: error while sending mail", e);
        }
    }

    private void sendEmailOpModeChanged(){
    	if ( sampleVO != null ){
	        try{
	        	ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
	        	// get the expSession linked to sample, including Beamline, Proposal, Experiment and local contacts
	            ExpSessionVO[] expSessionVOs = expSessionService.findSessionWithProposalsBySampleSheet(pk, true, false, false, true, false, true, false, false );
	            if ( expSessionVOs == null || expSessionVOs.length == 0 ){
	            	return;
	            }
	            
	            ExpSessionVO expSessionVO = expSessionVOs[0];
	            if ( expSessionVO != null && expSessionVO.getPk() != null ){
		            BeamlineVO beamlineVO = expSessionVO.getExperimentVO().getBeamlineVO();
		            ProposalVO proposalVO = expSessionVO.getExperimentVO().getProposalVO();
		            ScientistVO[] lcVOs = expSessionVO.getLocalContacts();
		            
		            // If there are no local contacts, the recipient list starts as null. Only the
		            // FX merge below can add addresses to it.
		            String[] lcEmails = null;
		            if ( lcVOs != null && lcVOs.length > 0 ){
			            lcEmails = new String[lcVOs.length];
			            for(int i=0; i<lcVOs.length; i++){
			            	lcEmails[i] = lcVOs[i].getEmail();
			            }
		            }
	            
		            // email addresses to whom the e-mail will be delivered:
		            String[] to = lcEmails;  
		            if ( proposalVO != null && proposalVO.getPk() != null ){
			            if ( proposalVO.getCategoryCode().equalsIgnoreCase("FX") ){
			            	// for FX proposals, add the MXInd e-mail addresses
			    			String[] otherEmails = MISApplicationProperties.getInstance().getPropertyArray("samplesheet.email.mxind", ",");
			    			to = MISStringUtils.merge(to, otherEmails);
			    		}
			    	}
		    		
		    		// get the default text of the e-mail
			    	String messageBody = MISStringUtils.nvl(MISApplicationProperties.getInstance().getTrimmedProperty("samplesheet.text.email.sample.color.change"));
			    	
			    	// format text with parameters 0-5
			    	String session = 
			    		MISDateUtils.dateToString( expSessionVO.getStartDate(), "dd-MMM-yy") + "/" +
			    					MISDateUtils.dateToString( expSessionVO.getEndDate(), "dd-MMM-yy") + " on " + 
			    					(( beamlineVO != null && beamlineVO.getPk() != null) ? beamlineVO.getName() : "[Beamline Unknown]");
		    		// Placeholder arguments 0 to 5. Argument 0 is the proposal reference such as
		    		// "MX-123", and argument 1 is "dd-MMM-yy/dd-MMM-yy on <beamline name>".
		    		// Argument 2 is the sample pk, argument 3 the opmode pk or "0", argument 4 the
		    		// default colour for that opmode, and argument 5 the raw email.safety value.
		    		// Unknown parts get bracketed placeholders instead of failing.
		    		String[] args = {
		    				( proposalVO != null && proposalVO.getPk() != null ) ? proposalVO.getCategoryCode() + "-" + proposalVO.getCategoryCounter() : "[Proposal Ref. Unknown]" ,
		    						session,
		    						( pk != null ) ? pk.toString() : "[Sample Id Unknown]",
		    						( sampleVO != null && sampleVO.getPk() != null && sampleVO.getOpmodePk() != null) ? sampleVO.getOpmodePk().toString() : "0",
		    						OpmodeVO.getDefaultColorForOpmodePk( sampleVO.getOpmodePk() ),
		    						MISApplicationProperties.getInstance().getTrimmedProperty("email.safety")
		    		};
	    		
		    		messageBody = MISStringUtils.format(messageBody, args);
		    		MISMailUtils.sendMail("mailer@lab.example", null, to, null, MISStringUtils.nvl(MISApplicationProperties.getInstance().getTrimmedProperty("samplesheet.title.email.sample.color.change")), messageBody, false);
			
		    		if ( LOG.isDebugEnabled() ){
		   				LOG.debug("sendEmailOpModeChanged: send mail to=" + MISStringUtils.arrayToString(to) + ", with text=" + messageBody);
		   			}
	            }
	            else {
	            	return;
	            }
	        }
	        catch (Exception e){
	            // Errors are only logged. The caller in ejbStore also catches, so a mail problem
	            // never affects the stored row.
	            LOG.error("sendEmailOpModeChanged: error while sending mail", e);
	        }
    	}
    }
    
    /**
     * The link is the samplesheet.url.change.opmode value with the sample pk appended, e.g. pk 42
     * adds "42". On any failure it returns an empty string, so the mail is still sent without a
     * link.
     */
    private final String linkToSampleSheet(){
        StringBuffer linkBuff = new StringBuffer(32);
        String linkStr = "";
        
        try{
            linkBuff.append( MISApplicationProperties.getInstance().getTrimmedProperty("samplesheet.url.change.opmode") + sampleVO.getPk().toString() );

            linkStr = MISStringUtils.nvl( linkBuff.toString() );
        }
        catch (Exception e){
            LOG.error("linkToSampleSheet: could not create links to sample sheets for sample: " + MISBeanUtils.beanToString(sampleVO), e);
            linkStr = "";
        }
        
        return linkStr;
    }
      
}
