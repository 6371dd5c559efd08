package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalVO;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session Bean implementation class BAGDatasetsShiftsServiceBean
 */

public class BAGDatasetsShiftsServiceBean implements SessionBean
{
   /** Our logger */
   private static final Logger LOG = Logger.getLogger(BAGDatasetsShiftsServiceBean.class);

   /** The session context - set at bean creation */
   private SessionContext context = null;

   /** @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext) */
   @Override
   public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException
   {
      // Kept so the access check can call setRollbackOnly() on failure.
      this.context = ctx;
   } // setSessionContext()

   /** @see javax.ejb.SessionBean#ejbRemove() */
   @Override
   public void ejbRemove() throws EJBException, RemoteException { }

   /** @see javax.ejb.SessionBean#ejbActivate() */
   @Override
   public void ejbActivate() throws EJBException, RemoteException { }

   /** @see javax.ejb.SessionBean#ejbPassivate() */
   @Override
   public void ejbPassivate() throws EJBException, RemoteException { }

   /** Called by the container at bean creation */
   public void ejbCreate() throws CreateException { }


   //============================================
   // PDF file generation
   //============================================
   public byte[] generatePDF(HashMap formData, ProposalVO[] proposals)
   {
      // Any failure, including rejected input, is logged and turned into a null return. Callers
      // must check for null rather than catch an exception.
      try
      {
         //-----------------
         /* PDF generation */
         //-----------------
         return BAGDatasetsShiftsPDFBean.getInstance().generate(formData, proposals);
      }
      catch (Exception e)
      {
         LOG.error("generateQueryResult: " + e.getMessage());
         return null;
      }
   } // generatePDF()


   /**
    * Checks that the caller has sufficient authorities to update the object
    * @throws AccessDeniedException
    */
   private void checkCreateChangeRemoveAccess() throws AccessDeniedException
   {
      // Every failure path marks the current transaction for rollback before throwing. Callers
      // therefore always see AccessDeniedException, whatever the cause.
      try
      {
         //------------
         /* Security */
         //------------

         /* Checks if user has enough rights for writing */
         AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocal.class);
         // An AccessDeniedException from this call is logged and rethrown unchanged.
         autService.checkUserRightToChangeAdminData();
      }
      catch (AccessDeniedException e)
      {
         LOG.warn("Access denied for user", e);
         context.setRollbackOnly();
         throw e;
      }
      catch (CreateException e)
      {
         LOG.error("Could not create one of the needed beans", e);
         context.setRollbackOnly();
         // Bean creation and lookup failures are reported as AccessDeniedException too, so callers
         // handle a single exception type.
         throw new AccessDeniedException("Could not create one of the needed beans");
      }
      catch (NamingException e)
      {
         LOG.error("Could not look up one of the needed beans", e);
         context.setRollbackOnly();
         throw new AccessDeniedException("Could not look up one of the needed beans");
      }
   } // checkCreateChangeRemoveAccess()


} // class BAGDatasetsShiftsServiceBean
