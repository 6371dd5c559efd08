/*
 * Implements the proposal comment session bean on top of two entity types: comment texts, and
 * proposal comments that link one text to one proposal. It hands all results back as value
 * objects. Each mutating public method first runs the commenter authorization check, then works
 * through local homes fetched from the ServiceLocator. On a checked failure it logs, marks the
 * container transaction for rollback through the stored SessionContext, and rethrows, often recast
 * to the method's declared exception type. The finder methods skip both the check and the
 * rollback. Proposal comments returned to callers get their text object attached by a second
 * lookup on the text home.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalCommentEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalCommentEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ProposalCommentTextEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalCommentTextEntityLocalHome;
import fr.bridavo.smis.vos.ProposalCommentTextVO;
import fr.bridavo.smis.vos.ProposalCommentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * implementation of remote interfaces for proposal comment services;
 * also makes use of services in {@link AuthorizationServiceLocal AuthorizationServiceLocal}
 */
public class ProposalCommentServiceBean implements SessionBean {

	/**
	 * Shared by all bean instances; every catch block logs through it before rethrowing.
	 */
	private static final Logger LOG = Logger.getLogger(ProposalCommentServiceBean.class);
	
	/**
	 * Set by the container before any business call. The catch blocks need it for setRollbackOnly,
	 * so a business method called before setSessionContext would fail with a null reference on its
	 * first error.
	 */
	private SessionContext context = null;
	
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}
	
	/**
	 * The lifecycle callbacks are empty because the bean keeps no state besides the context; homes
	 * are looked up fresh on each call.
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * finds the proposal comment with the given pk and returns it; 
	 */
	public ProposalCommentVO findProposalCommentByPk(Long proposalCommentPk) throws FinderException {
		ProposalCommentEntityLocal bean = null;
		try {
	        // A missing pk surfaces as the FinderException from findByPrimaryKey itself; only the
	        // naming failure is translated below, and no rollback is marked because nothing was
	        // written.
	        bean = this.getCommentHome().findByPrimaryKey(proposalCommentPk);
	        return bean.getData();
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
        }
	}
	
	public ProposalCommentTextVO findCommentTextByPk(Long commentTextPk) throws FinderException {
		ProposalCommentTextEntityLocal text = null;
		try {
	        // Same pattern as the proposal comment lookup, but against the text home, so the
	        // result carries no proposal link.
	        text = getTextHome().findByPrimaryKey(commentTextPk);
	        return text.getData();
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
        }
	}

	public ProposalCommentTextVO[] findCommentTextByCode(String code) throws FinderException {
		try {
	        // The finder's collection is converted by getProposalCommentTextVOs, which turns a
	        // null collection into a null array and an empty one into a zero-length array.
	        Collection texts = getTextHome().findByCode(code);
	        return getProposalCommentTextVOs(texts);
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
        }
	}

	public ProposalCommentTextVO createStandardComment(ProposalCommentTextVO vo) throws CreateException, AccessDeniedException, VOValidateException {
		// Authorization runs before the type check, so an unauthorized caller gets
		// AccessDeniedException even for a non-standard VO.
		checkCommenterAccess();
		// The IllegalArgumentException is unchecked and is not caught by the handlers below, so it
		// leaves without the explicit setRollbackOnly call.
		if (!vo.isStandardType())
			throw new IllegalArgumentException("Comment code is not of type standard!!!");
		try {
	        // The text entity is built from the caller's VO; reading getData back returns the
	        // stored state including the generated pk, which createStandardProposalComment relies
	        // on.
	        ProposalCommentTextEntityLocal text = this.getTextHome().create(vo);
	        return text.getData();
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
        }
        catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (VOValidateException e) {
			LOG.error("Could not validate value object", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}

	public ProposalCommentVO addStandardCommentToProposal(Long standardCommentTextPk, Long proposalPk) 
			throws CreateException, AccessDeniedException, VOValidateException {
		checkCommenterAccess();
		try {
			// Only the text pk and proposal pk are set; the order field is left at whatever
			// ProposalCommentVO defaults to, unlike createProposalComment, which sets it
			// explicitly.
			ProposalCommentVO propCommentVO = new ProposalCommentVO();
			propCommentVO.setCommentTextPk(standardCommentTextPk);
			propCommentVO.setProposalPk(proposalPk);
	        ProposalCommentEntityLocal propComment = this.getCommentHome().create(propCommentVO);
	        ProposalCommentVO result = propComment.getData();
	        // Attaches the text VO by a second lookup, so a text pk that does not exist is
	        // reported as a FinderException and recast to CreateException after the link row has
	        // already been created; the rollback mark undoes it.
	        return this.setProposalCommentText(result);
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find up one of the needed beans");
        }
        catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (VOValidateException e) {
			LOG.error("Could not validate value object", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}
	
	public ProposalCommentVO createStandardProposalComment(ProposalCommentTextVO textVO, Long proposalPk) throws CreateException, AccessDeniedException, VOValidateException {
	    // Both calls go through this instance, so the access check runs twice and both creations
	    // share one transaction; if the link step fails, setRollbackOnly also discards the new
	    // text.
	    textVO = this.createStandardComment(textVO);
	    // Uses the pk from the returned VO, not the caller's, because the caller's VO has no pk
	    // before creation.
	    return this.addStandardCommentToProposal(textVO.getPk(), proposalPk);
	}
	
	public ProposalCommentVO createProposalComment(ProposalCommentTextVO textVO, Long proposalPk, int order) throws CreateException, AccessDeniedException, VOValidateException {
		checkCommenterAccess();
		try {
			// Overwrites the code on the caller's own VO object, so the caller sees "PART"
			// afterwards whatever code it passed in.
			textVO.setCode("PART");
	        ProposalCommentTextEntityLocal text = this.getTextHome().create(textVO);

	        ProposalCommentVO propCommentVO = new ProposalCommentVO();
			// The link needs the pk of the text just created, so the text must be created first;
			// the two steps rely on the shared transaction to stay together.
			propCommentVO.setCommentTextPk(text.getPk());
			propCommentVO.setProposalPk(proposalPk);
			// The int is boxed as given; no range or uniqueness check is made here against the
			// proposal's existing comments.
			propCommentVO.setOrder(Integer.valueOf(order));

	        ProposalCommentEntityLocal propComment = this.getCommentHome().create(propCommentVO);
	        ProposalCommentVO result = propComment.getData();
	        return this.setProposalCommentText(result);
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find up one of the needed beans");
        }
        catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (VOValidateException e) {
			LOG.error("Could not validate of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}
	
	public void removeProposalComment(Long proposalCommentPk) throws RemoveException, AccessDeniedException {
		checkCommenterAccess();
		try {
	        // Only the link entity is removed; the comment text it points to is left in place.
	        ProposalCommentEntityLocal proposalComment = this.getCommentHome().findByPrimaryKey(proposalCommentPk);
	        proposalComment.remove();
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find up one of the needed beans");
        }
        catch (RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}

	public void removeProposalCommentsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException {
		checkCommenterAccess();
		try {
	        // Every comment of the proposal is loaded before removal starts, so the loop works on
	        // a fixed snapshot.
	        Collection locals = this.getCommentHome().findByProposal(proposalPk);
	        
	        // A proposal with no comments is not an error; the method returns without touching the
	        // transaction.
	        if (locals == null || locals.isEmpty())
	            return;
	        Iterator it = locals.iterator();
	        while (it.hasNext()) {
	            ProposalCommentEntityLocal proposalComment = (ProposalCommentEntityLocal)it.next();
	            // Each removal goes through the public method again, which repeats the access
	            // check and re-finds the entity by pk, so n comments cost n extra authorization
	            // calls and lookups.
	            this.removeProposalComment(proposalComment.getPk());
	        }
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find up one of the needed beans");
        }
        catch (RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}

	public ProposalCommentTextVO changeCommentText(ProposalCommentTextVO newTextVO) throws CreateException, AccessDeniedException, VOValidateException {
	    checkCommenterAccess();
		try {
	        // A null pk in the VO, or one with no text entity, ends as a FinderException recast to
	        // CreateException, as the interface documents.
	        ProposalCommentTextEntityLocal text = this.getTextHome().findByPrimaryKey(newTextVO.getPk());
	        ProposalCommentTextVO textVO = text.getData();
	        // Only the text string is copied from the caller; code and every other field keep
	        // their stored values. This is what separates this method from updateCommentText,
	        // which writes the whole VO.
	        textVO.setText(newTextVO.getText());
	        text.setData(textVO, false);
	        // Reads the entity again so the returned VO reflects what was actually stored after
	        // setData.
	        return text.getData();
        }
        catch (AccessDeniedException e) {
			LOG.error("No access for user", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (VOValidateException e) {
			LOG.error("Could not validate value object", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find up one of the needed beans");
        }
	}

	public void obsoleteStandardComment(Long commentTextPk) throws RemoveException, AccessDeniedException {
	    checkCommenterAccess();
	    try {
	        ProposalCommentTextEntityLocal text = this.getTextHome().findByPrimaryKey(commentTextPk);
	        // Only texts whose stored data is of the standard type may be removed here; others
	        // cause an IllegalArgumentException after the lookup. That exception is not caught by
	        // the handlers below.
	        if (!text.getData().isStandardType()) {
	            LOG.error("obsoleteStandardComment: cannot obsolete comment since it is not a standard comment with pk="+commentTextPk);
	            throw new IllegalArgumentException("Cannot obsolete comment since it is not a standard comment!");
	        }
	        
	        // The obsolete step is an entity removal of the text itself, not a flag change on it.
	        text.remove();
	    }
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find up one of the needed beans");
        }
        catch (RemoveException e) {
			LOG.error("Could not remove one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}

	public ProposalCommentTextVO[] findAllStandardComments(boolean includeObsolete) throws FinderException {
		try {
	        // The flag is passed straight to the entity finder, which decides which texts count as
	        // obsolete.
	        Collection comments = this.getTextHome().findAllStandardComments(includeObsolete);
	        return getProposalCommentTextVOs(comments);
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
        }
	}


	public ProposalCommentVO[] findAllProposalCommentsForProposal(Long proposalPk) throws FinderException {
		try {
	        // Each returned comment gets its text attached by getProposalCommentVOs, so one extra
	        // text lookup is made per comment.
	        Collection comments = this.getCommentHome().findByProposal(proposalPk);
	        return getProposalCommentVOs(comments);
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
        }
	}
	
	/**
	 * All passed comments must belong to one proposal, with element 0 naming it, and together they
	 * must match that proposal's stored comments in count. Their array positions become the new
	 * 1-based order values.
	 */
	public ProposalCommentVO[] orderProposalComments(ProposalCommentVO[] proposalCommentVOs) throws CreateException, AccessDeniedException, VOValidateException {
		// Runs before the access check, so a bad array is rejected without consulting the
		// authorization service.
		MISCheckUtils.assertArrayParam(proposalCommentVOs, "proposalCommentVOs");
		checkCommenterAccess();
		try {
		    // first ensure that all array elements correspond to the data in the DB
	        Collection comments = this.getCommentHome().findByProposal(proposalCommentVOs[0].getProposalPk());
	        // Count check example: the proposal has 3 stored comments and the caller passes 2. The
	        // sizes differ, so a CreateException is thrown and nothing is reordered.
	        if (comments.size() != proposalCommentVOs.length) {
	            LOG.error("orderProposalComments: cannot update order of comments since number of " +
	            		"passed comments="+proposalCommentVOs.length+" differs from database="+comments.size());
	            throw new CreateException("Cannot update order of comments since number of " +
	            		"passed comments differs from order in database!");
	        }

	        // update order
	        for (int i = 0; i < proposalCommentVOs.length; i++) {
	            ProposalCommentVO commentVO = proposalCommentVOs[i];
	            // The pk of each element is looked up fresh; a pk with no entity gives a
	            // FinderException that the catch below recasts to CreateException.
	            ProposalCommentEntityLocal comment = getCommentHome().findByPrimaryKey(commentVO.getPk());

	            // check that all VO have their corresponding DB objects
	            ProposalCommentVO dbCommentVO = comment.getData();
	            // Guards against stale or forged VOs. The passed pk, text pk and proposal pk must
	            // all equal the stored ones before the new order is written.
	            if (!areProposalCommentsEqual(commentVO, dbCommentVO)) {
            	    LOG.error("orderProposalComments: passed proposal comment at array position="+i+
            	            " does not correspond to comment in DB; passedVO="+MISBeanUtils.beanToString(commentVO)+
            	            ", DB VO="+MISBeanUtils.beanToString(dbCommentVO));
            	    throw new CreateException("Cannot update order of comments since at least " +
            	    		"one of the passed proposal comments does not correspond to the DB data.");
	            }

	            // Order is 1-based from array position. For example, passing comments with pks 7,
	            // 3, 5 stores order 1 on 7, order 2 on 3 and order 3 on 5.
	            dbCommentVO.setOrder(Integer.valueOf(i+1));
	            // Writes the stored VO with only the order changed, so any other field the caller
	            // altered in its own VO is ignored.
	            comment.setData(dbCommentVO);
	        }

	        // Re-reads the whole proposal after the updates; the sequence of the returned array
	        // comes from the finder, not from the order values just set.
	        return this.findAllProposalCommentsForProposal(proposalCommentVOs[0].getProposalPk());
        }
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
        }
        catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (VOValidateException e) {
			LOG.error("Could not validate value object", e);
			this.context.setRollbackOnly();
			throw e;
        }
	}
	
	/**
	 * Compares only the three keys; order and text content are not compared. Each key of the first
	 * VO must be non-null because equals is called on it.
	 */
	private boolean areProposalCommentsEqual(ProposalCommentVO firstVO, ProposalCommentVO secondVO) {
	    if (!firstVO.getPk().equals(secondVO.getPk()))
	        return false;
	    if (!firstVO.getCommentTextPk().equals(secondVO.getCommentTextPk()))
	        return false;
	    if (!firstVO.getProposalPk().equals(secondVO.getProposalPk()))
	        return false;
	    return true;
	}
	
	private ProposalCommentVO[] getProposalCommentVOs(Collection localEntities) throws NamingException, FinderException {
	    // A null collection gives a null array, while an empty one gives a zero-length array;
	    // callers must handle both.
	    if (localEntities == null)
	        return null;
	    ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            ProposalCommentEntityLocal proposalComment = (ProposalCommentEntityLocal)it.next();
            // Each VO is enriched before it is collected, so a single missing text aborts the
            // whole conversion with a FinderException.
            results.add(this.setProposalCommentText(proposalComment.getData()));
        }
        
        ProposalCommentVO[] tmpResults = new ProposalCommentVO[results.size()];
        // The typed array is sized exactly, so toArray fills and returns it rather than allocating
        // another.
        return (ProposalCommentVO[])results.toArray(tmpResults);
	}

	private ProposalCommentTextVO[] getProposalCommentTextVOs(Collection localEntities) throws NamingException, FinderException {
	    if (localEntities == null)
	        return null;
	    ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            ProposalCommentTextEntityLocal commentText = (ProposalCommentTextEntityLocal)it.next();
            // Texts need no enrichment, so this conversion does no further lookups.
            results.add(commentText.getData());
        }
        
        ProposalCommentTextVO[] tmpResults = new ProposalCommentTextVO[results.size()];
        return (ProposalCommentTextVO[])results.toArray(tmpResults);
	}
	
	/**
	 * Fills the text VO in place on the given comment and returns that same object. It throws
	 * FinderException when the comment names a text pk with no entity.
	 */
	private ProposalCommentVO setProposalCommentText(ProposalCommentVO commentVO) 
	throws NamingException, FinderException {
	    
	    if (commentVO == null)
	        return null;
	    
        ProposalCommentTextEntityLocal text = 
            this.getTextHome().findByPrimaryKey(commentVO.getCommentTextPk());
        commentVO.setCommentTextVO(text.getData());
        return commentVO;
	}
	
	private ProposalCommentEntityLocalHome getCommentHome() throws NamingException {
		// The homes are looked up through the locator on every call, so a naming failure can
		// appear at any step of a method, not only the first one.
		ServiceLocator lLocator = ServiceLocator.getInstance();
		ProposalCommentEntityLocalHome home = (ProposalCommentEntityLocalHome)
		        lLocator.getHome(ProposalCommentEntityLocalHome.class);
		return home;
	}
	
	private ProposalCommentTextEntityLocalHome getTextHome() throws NamingException {
		ServiceLocator lLocator = ServiceLocator.getInstance();
		ProposalCommentTextEntityLocalHome home = (ProposalCommentTextEntityLocalHome)
		        lLocator.getHome(ProposalCommentTextEntityLocalHome.class);
		return home;
	}

	/**
	 * Checks the admin-data right through the authorization service. The error handling matches
	 * checkCommenterAccess: denial is rethrown, while creation and naming failures are recast to
	 * AccessDeniedException.
	 */
	private void checkAdminAccess() throws AccessDeniedException {
		try {
	        AuthorizationServiceLocal autService = 
	            (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
	        autService.checkUserRightToChangeAdminData();
        } 
        catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
        }
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }

	/**
	 * Every check failure, whether a real denial or a failure to reach the authorization service,
	 * marks the transaction for rollback and surfaces to the caller as AccessDeniedException.
	 */
	private void checkCommenterAccess() throws AccessDeniedException {
		try {
	        AuthorizationServiceLocal autService = 
	            (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
	        // The right checked is the one for creating proposal comments. It also guards
	        // removals, reordering and text changes in this bean.
	        autService.checkUserRightToCreateProposalComment();
        } 
        catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
        }
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }

	public void updateCommentText(ProposalCommentTextVO newTextVO) throws CreateException, AccessDeniedException, VOValidateException {
		checkCommenterAccess();
		try {
	        ProposalCommentTextEntityLocal text = this.getTextHome().findByPrimaryKey(newTextVO.getPk());
	        // Writes the caller's whole VO onto the found entity, unlike changeCommentText, which
	        // copies only the text. Nothing is returned, so a caller that needs the stored state
	        // must read it again.
	        text.setData(newTextVO, false);
        }
        catch (AccessDeniedException e) {
			LOG.error("No access for user", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (VOValidateException e) {
			LOG.error("Could not validate value object", e);
			this.context.setRollbackOnly();
			throw e;
        }
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not find up one of the needed beans");
        }
	}
	
	public ProposalCommentTextVO[] findAllComments() throws FinderException {
		try {
	        // Returns texts of every code, standard and "PART" alike, with no filtering on
	        // obsolescence here.
	        Collection comments = this.getTextHome().findAllComments();
	        return getProposalCommentTextVOs(comments);
        } 
        catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
        }
	}

}
