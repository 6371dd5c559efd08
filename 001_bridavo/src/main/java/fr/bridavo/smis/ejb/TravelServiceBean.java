package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionParticipantEntityLocal;
import fr.bridavo.smis.ejb.entities.ScientistEntityLocal;
import fr.bridavo.smis.ejb.entities.ScientistEntityLocalHome;
import fr.bridavo.smis.ejb.entities.TravelEntityLocal;
import fr.bridavo.smis.ejb.entities.TravelEntityLocalHome;
import fr.bridavo.smis.ejb.entities.TravelStepEntityLocal;
import fr.bridavo.smis.ejb.entities.TravelStepEntityLocalHome;
import fr.bridavo.smis.ejb.entities.TravelTransportTypeEntityLocal;
import fr.bridavo.smis.ejb.entities.TravelTransportTypeEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.smis.vos.utils.travel.TravelNotifier;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class TravelServiceBean implements SessionBean {

    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(TravelServiceBean.class);
    private SessionContext context = null;

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.context = ctx;
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbCreate() throws CreateException {
    }


    /**
     * Create a new TravelVO into the system.
     * @param vo the VO to create.
     * @return the created TravelVO.
     * @throws CreateException if the new travel can't be created.
     * @throws VOValidateException if the VO is not complete enough to be persisted.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel.
     */
    public TravelVO createNewTravelHeader(TravelVO vo) throws CreateException, VOValidateException, AccessDeniedException {
        MISCheckUtils.assertParam(vo, "vo");
        this.checkTravelAccess();

        try {
            TravelEntityLocal travel = this.getTravelHome().create(vo);
            return travel.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Update an existing TravelVO into the system.
     * @param vo the VO to update.
     * @throws CreateException if the new travel can't be updated.
     * @throws VOValidateException if the VO is not complete enough to be persisted.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel.
     */
    public void updateTravel(TravelVO vo) throws CreateException, AccessDeniedException, VOValidateException {

        this.checkTravelAccess();
        try {
            TravelEntityLocal travel = this.getTravelHome().findByPrimaryKey(vo.getPk());
            travel.setData(vo);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Remove an existing TravelVO into the system.
     * @param pk the Pk of the TravelVO to remove.
     * @throws RemoveException if the travel can't be removed.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel.
     */
    public void removeTravel(Long pk) throws RemoveException, AccessDeniedException, CreateException {
        this.checkTravelAccess();

        try {
            TravelEntityLocal travel = this.getTravelHome().findByPrimaryKey(pk);
            travel.remove();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove one of the needed beans", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Retrieve an existing TravelVO from the system.
     * @param pk the Pk of the TravelVO to retrieve.
     * @param withSteps If true, also read the linked steps.
     * @return The matching TravelVO.
     * @throws FinderException if one of the beans can't be found.
     */
    public TravelVO findTravelByPk(Long pk, boolean withSteps) throws FinderException {
        MISCheckUtils.assertParam(pk, "pk");
        try {
            TravelEntityLocal bean = this.getTravelHome().findByPrimaryKey(pk);
            TravelVO travelVO = bean.getData();
            setLinkedVOs(travelVO,withSteps);
            return travelVO;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Find all the travels associated with an Exp. Session.
     * @param expSessionPk The pk of the exp. session.
     * @param withSteps If true, also fill the list of steps
     * @return The list of matching travels.
     * @throws FinderException if one of the bean can't be created.
     */
    public TravelVO[] findTravelByExpSession(Long expSessionPk, boolean withSteps) throws FinderException {
        MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
        try {
            TravelVO[] result = this.getTravelVOs(this.getTravelHome().findByExpSession(expSessionPk));
            setLinkedVOs(result,withSteps);
            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Check if the caller is allowed to access a TravelVO.
     */
    private void checkTravelAccess() throws AccessDeniedException {
        //XXX do the job
    }


    /**
     * @return the Home (bean factory) for the TravelEntityEJB.
     * @throws NamingException
     */
    private TravelEntityLocalHome getTravelHome() throws NamingException {
        return (TravelEntityLocalHome) ServiceLocator.getInstance().getHome(TravelEntityLocalHome.class);
    }

    /**
     * @return the Home (bean factory) for the TravelTransportTypeEntityEJB.
     * @throws NamingException
     */
    private TravelTransportTypeEntityLocalHome getTravelTransportTypeHome() throws NamingException {
        return (TravelTransportTypeEntityLocalHome) ServiceLocator.getInstance().getHome(TravelTransportTypeEntityLocalHome.class);
    }

    /**
     * @return the Home (bean factory) for the TravelStepEntityEJB.
     * @throws NamingException
     */
    private TravelStepEntityLocalHome getTravelStepHome() throws NamingException {
        return (TravelStepEntityLocalHome) ServiceLocator.getInstance().getHome(TravelStepEntityLocalHome.class);
    }

    /**
     * @return the Home (bean factory) for the ScientistEntityEJB.
     * @throws NamingException
     */
    private ScientistEntityLocalHome getScientistHome() throws NamingException {
        return (ScientistEntityLocalHome) ServiceLocator.getInstance().getHome(ScientistEntityLocalHome.class);
    }

    /**
     * Convert a collection of TravelEntityLocal to an array of
     * TravelVOs.
     * @param travels the collection of TravelEntityLocal objects to convert.
     * @return the fetched TravelVO array.
     *
     * @throws FinderException
     */
    private TravelVO[] getTravelVOs(Collection<TravelEntityLocal> travels) throws FinderException {
        List<TravelVO> results = new ArrayList<TravelVO>();
        if (travels.size() > 0) {
            for (Iterator<TravelEntityLocal> it = travels.iterator(); it.hasNext();) {
                results.add(it.next().getData());
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("getTravelVOs: added following travelVOs=" + MISBeanUtils.beansToString(results));
        }

        TravelVO[] tmpResults = new TravelVO[results.size()];
        // It is mandatory to do. results.toArray will return an array
        // of Object not an array of TravelVO.
        TravelVO[] resultVOs = (TravelVO[]) results.toArray(tmpResults);
        return(resultVOs);
    }

    /**
     * Set linked VOs
     * @param vos array of TravelVO.
     * @param withSteps yes or no.
     * @throws FinderException if one of the relationship is not valid.
     */
    private void setLinkedVOs(TravelVO[] vos,boolean withSteps) throws FinderException {
        if(vos != null && vos.length > 0){
            for(int i=0;i<vos.length;i++){
                setLinkedVOs(vos[i],withSteps);
            }
        }
    }

    /**
     * Set linked VOs
     * @param travelVO TravelVO.
     * @param withSteps yes or no.
     * @throws FinderException if one of the relationship is not valid.
     */
    private void setLinkedVOs(TravelVO travelVO,boolean withSteps) throws FinderException {
        if(withSteps){
            TravelStepVO[] steps = this.findTravelStepByTravel(travelVO.getPk());
            if(steps != null)
                travelVO.setTravelStepVOs(steps);
        }
    }


    /**
     * Create new TravelVO (and related TravelStepVOs) or update existing one into the system.
     * @param vo the VO to create.
     * @return the Pk of the created VO.
     * @throws CreateException if the new travel can't be updated.
     * @throws VOValidateException if the VO is not complete enough to be persisted.
     * @throws FinderException if the new travel can't be updated.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel.
     */
    public Long createOrUpdateTravelWithSteps(TravelVO vo) throws CreateException, VOValidateException, FinderException, AccessDeniedException {
        MISCheckUtils.assertParam(vo, "vo");
        this.checkTravelAccess();

        Long travelID = new Long(-1);

        if (vo.getPk() == null) {
            travelID = createNewTravelHeader(vo).getPk();
            // In a second time create TravelStepVOs
            if (vo.getTravelStepVOs() != null){
                for(int i = 0; i< vo.getTravelStepVOs().length; i++){
                    TravelStepVO travelStepVO = (TravelStepVO) vo.getTravelStepVOs()[i];
                    if(travelStepVO.isSignificant()){
                        travelStepVO.setTravelPk(travelID);
                        createNewTravelStep(travelStepVO);
                    }
                }
            }
        } else {
            this.updateTravel(vo);
            if (vo.getTravelStepVOs() != null){
                createOrUpdateTravelSteps(vo);
            }
            travelID = vo.getPk();
        }
        return travelID;
    }



    /**
     * Create or update existing or new TravelStepVO into the system.
     * @param vo the TravelVO holding the steps to create, update or remove.
     * @throws CreateException if one of the steps can't be created, updated or removed.
     */
    private void createOrUpdateTravelSteps(TravelVO vo) throws  CreateException {
        MISCheckUtils.assertParam(vo, "vo");
        try{
            TravelStepVO[] travelStepVOs = vo.getTravelStepVOs();
            for (int i = 0; i< travelStepVOs.length;i++){
                travelStepVOs[i].setTravelPk(vo.getPk());
                if(travelStepVOs[i].getPk()!=null && travelStepVOs[i].getPk().longValue()>0){
                    if(travelStepVOs[i].getEfface()!= null && travelStepVOs[i].getEfface().equals("Y")){
                        removeTravelStep(travelStepVOs[i].getPk());
                    }else{
                        updateTravelStep(travelStepVOs[i]);
                    }
                }else {
                    travelStepVOs[i].setPk(null);
                    travelStepVOs[i] = createNewTravelStep(travelStepVOs[i]);
                }
            }
            vo.setTravelStepVOs(travelStepVOs);
        }catch(Exception e){
            this.context.setRollbackOnly();
            throw new CreateException(e.getMessage());
        }
    }

    /**
     * Retrieve an existing TravelVO from the system.
     * The associated list of steps is ordered by step's DisplayORder
     * @param pk the Pk of the TravelVO to retrieve.
     * @return The matching TravelVO.
     * @throws FinderException if one of the beans can't be found.
     */
    public TravelVO findTravelByPkWithStepsOrderedByDisplayOrder(Long pk) throws FinderException {
        MISCheckUtils.assertParam(pk, "pk");
        try {
            TravelEntityLocal bean = this.getTravelHome().findByPrimaryKey(pk);
            TravelVO travelVO = bean.getData();
            travelVO.setTravelStepVOs(findTravelStepsOrderByDisplayOrder(pk));
            return travelVO;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

   /**
     * Retrieve an existing TravelStepVO from the system ordered by DisplayOrder
     * @param travelPk the Pk of the TravelVO to retrieve.
     * @return The matching TravelStepVO array.
     * @throws FinderException if one of the beans can't be found.
     */
   private TravelStepVO[] findTravelStepsOrderByDisplayOrder(Long travelPk) throws FinderException {
        MISCheckUtils.assertParam(travelPk, "travelPk");
        try {
            Collection<TravelStepEntityLocal> travelSteps = this.getTravelStepHome().findByTravelSortOnDisplayOrder(travelPk);

            TravelStepVO[] result = this.getTravelStepVOs(travelSteps);
            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Convert a collection of TravelStepEntityLocal to an array of
     * TravelStepVOs.
     * @param travelSteps the collection of TravelStepEntityLocal objects to convert.
     * @return the fetched TravelStepVO array.
     *
     * @throws FinderException
     */
    private TravelStepVO[] getTravelStepVOs(Collection<TravelStepEntityLocal> travelSteps) throws FinderException {
        ArrayList<TravelStepVO> results = new ArrayList<TravelStepVO>();
        if (travelSteps.size() > 0) {
            for (Iterator<TravelStepEntityLocal> it = travelSteps.iterator(); it.hasNext();) {
                results.add(it.next().getData());
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("getTravelStepVOs: added following travelStepVOs=" + MISBeanUtils.beansToString(results));
        }

        TravelStepVO[] tmpResults = new TravelStepVO[results.size()];
        // It is mandatory to do. results.toArray will return an array
        // of Object not an array of TravelStepVO.
        TravelStepVO[] resultVOs = (TravelStepVO[]) results.toArray(tmpResults);
        return(resultVOs);
    }

    /**
     * Retrieve the TravelStepVOs linked to a TravelVO
     * @param travelPk The TravelVO pk
     * @return The matching TravelStepVO array.
     * @throws FinderException if one of the beans can't be created.
     */
    private TravelStepVO[] findTravelStepByTravel(Long travelPk) throws FinderException {
        MISCheckUtils.assertParam(travelPk, "travelPk");
        try {
            Collection<TravelStepEntityLocal> findByTravel = this.getTravelStepHome().findByTravel(travelPk);
            TravelStepVO[] result = this.getTravelStepVOs(findByTravel);
            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Create a new TravelStepVO into the system.
     * @param vo the VO to create.
     * @return the created TravelStepVO, or null if the step is not significant.
     * @throws CreateException if the new travel  step can't be created.
     * @throws VOValidateException if the VO is not complete enough to be persisted.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel  step.
     */
    public TravelStepVO createNewTravelStep(TravelStepVO vo) throws CreateException,VOValidateException,AccessDeniedException {
        MISCheckUtils.assertParam(vo, "vo");
        this.checkTravelAccess();
        if(vo.isSignificant() ){
            try {
                TravelStepEntityLocal travelStep = this.getTravelStepHome().create(vo);
                return travelStep.getData();
            } catch (NamingException e) {
                LOG.error("Could not look up one of the needed beans", e);
                this.context.setRollbackOnly();
                throw new CreateException("Could not look up one of the needed beans");
            } catch (CreateException e) {
                LOG.error("Could not create one of the needed beans", e);
                this.context.setRollbackOnly();
                throw e;
            } catch (VOValidateException e) {
                LOG.error("Could not validate value object", e);
                this.context.setRollbackOnly();
                throw e;
            }
        }
        return null;
    }


    /**
     * Update an existing TravelStepVO into the system.
     * @param vo the VO to update.
     * @throws CreateException if the new travel step can't be updated.
     * @throws VOValidateException if the VO is not complete enough to be persisted.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel step.
     */
    public void updateTravelStep(TravelStepVO vo) throws CreateException, AccessDeniedException, VOValidateException {

        this.checkTravelAccess();
        try {
            TravelStepEntityLocal travelStep = this.getTravelStepHome().findByPrimaryKey(vo.getPk());
            travelStep.setData(vo);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Remove an existing TravelStepVO into the system.
     * @param pk the Pk of the TravelStepVO to remove.
     * @throws RemoveException if the travel step can't be removed.
     * @throws AccessDeniedException if the caller is not authorized to modify the travel step.
     */
    public void removeTravelStep(Long pk) throws  RemoveException, AccessDeniedException {
        this.checkTravelAccess();

        try {
            TravelStepEntityLocal travelStep = this.getTravelStepHome().findByPrimaryKey(pk);
            travelStep.remove();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove one of the needed beans", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }


    /**
     * Retrieve an existing TravelStepVO from the system.
     * @param pk the Pk of the TravelStepVO to retrieve.
     * @return The matching TravelStepVO.
     * @throws FinderException if one of the beans can't be found.
     */
    public TravelStepVO findTravelStepByPk(Long pk) throws FinderException {

        MISCheckUtils.assertParam(pk, "pk");
        try {
            TravelStepEntityLocal bean = this.getTravelStepHome().findByPrimaryKey(pk);
            TravelStepVO travelStepVO = bean.getData();
            return travelStepVO;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }



    /**
     * Find all the travel-transport-type.
     * @return The collection of the transport types.
     * @throws FinderException if one of the bean can't be created.
     */
    public Collection findTransportTypes() throws FinderException {
        try {
            Collection result= this.getTravelTransportTypeHome().findAllTypes();
            Collection results = getTravelTransportTypeVOs(result);
            return results;
        }catch (FinderException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }

    }


    /**
     * Convert a collection of TravelTransportTypeEntityLocal to a collection of
     * their value objects.
     * @param transportTypes the collection of TravelTransportTypeEntityLocal objects to convert.
     * @throws FinderException

     */
    private Collection getTravelTransportTypeVOs(Collection transportTypes) throws FinderException {
        ArrayList results = new ArrayList();

        if (transportTypes.size() > 0) {
            for (Iterator it = transportTypes.iterator(); it.hasNext(); ) {
                results.add(((TravelTransportTypeEntityLocal)it.next()).getData());
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("getTraveltransportTypeVOs: added following TravelTransportTypeVOs=" + MISBeanUtils.beansToString(results));
        }

        return results;
    }



    /**
     * Find Travel options foe a given Travel,a given journey type and a transport type designation.
     * @param travelPk the Travel pk.
     * @param journeyType journey type  Aller ou retour
     * @param designation transport type designation
     * @return the fetched TravelStepVO array.
     * @throws FinderException if one of the beans can't be found.
     */
    public TravelStepVO[] findTravelStepByTravelJourneyTransport(Long travelPk,String journeyType,String designation) throws FinderException{
        MISCheckUtils.assertParam(journeyType, "journeyType");
        MISCheckUtils.assertParam(travelPk, "travelPk");
        MISCheckUtils.assertParam(designation, "designation");
        TravelStepVO[] result=null;
        try{
            Long transportTypeFk= new Long(-1);
            TravelTransportTypeEntityLocal tttEntityLocal=this.getTravelTransportTypeHome().findByDesignation(designation);
            transportTypeFk = tttEntityLocal.getPk();
            result = findTravelStepByTravelJourneyTypeAndTransportType(travelPk,journeyType,transportTypeFk);
            return result;
        }catch (FinderException e) {
            e.printStackTrace();
            throw new FinderException("Could not look up one of the needed beans");
        }catch (NamingException e) {
            e.printStackTrace();
            throw new FinderException("Could not look up one of the needed beans");
    }

    }

    /**
     * Find Travel steps from a Travel,a journeyType and a transport type Pk.
     * @param travelPk the Travel pk.
     * @param journeyType the journey type Aller ou retour.
     * @param transportTypeFk the traport type pk.
     * @return the fetched TravelStepVO array.
     * @throws FinderException if one of the relationship is not valid.
     */
     public TravelStepVO[] findTravelStepByTravelJourneyTypeAndTransportType(Long travelPk,String journeyType,Long transportTypeFk) throws FinderException{
        MISCheckUtils.assertParam(journeyType, "journeyType");
        MISCheckUtils.assertParam(travelPk, "travelPk");
        MISCheckUtils.assertParam(transportTypeFk, "transportTypeFk");
        try {
            TravelStepVO[] result=getTravelStepVOs(this.getTravelStepHome().findByTravelJourneyTransport(travelPk,journeyType,transportTypeFk));
            return result;
        }catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }




    /**
     * Find all the transport types.
     * @return all the transport type.
     * @throws FinderException if one of the beans can't be found.
     */
    public Collection findAllTransportType() throws FinderException{
        Collection result=null;
        try {
            result= this.getTravelTransportTypeVOs(getTravelTransportTypeHome().findAllTypes());
            return result;
        } catch (NamingException e) {
            e.printStackTrace();
            throw new FinderException("Could not look up one of the needed beans");
        }
    }


    /**
     * Send notifications for changes between an old version of a travel and a new one
     * @param oldTravelVO An old TravelVO
     * @param newTravelVO The new TravelVO
     * @param emailsToNotify destination smail adreesses
     * @param header header of the email.
     * @param subject subject of the email
     * @param withUserRequestSteps boolean
     * @param withManagerCreatedSteps boolean
     * @param sendNotificationIncoming boolean
     * @param sendNotificationOutgoing boolean
     */
    public void notifications(TravelVO oldTravelVO, TravelVO newTravelVO,String[] emailsToNotify,String header,String subject,boolean withUserRequestSteps, boolean withManagerCreatedSteps, boolean sendNotificationIncoming, boolean sendNotificationOutgoing) {
        TravelNotifier.notify(oldTravelVO, newTravelVO, emailsToNotify, header, subject, withUserRequestSteps, withManagerCreatedSteps, sendNotificationIncoming, sendNotificationOutgoing);
    }


    /**
     * Count the number of travels associated with a given transportTypePk
     * @param transportTypePk the transport type pk
     * @param listeTravelNO liste des travels"pas encore accepted"
     * @return the number of travels
     * @throws FinderException if one of the relationship is not valid.
         */
    public int countByTransportType(Long transportTypePk, String[] listeTravelNO) throws FinderException {
        MISCheckUtils.assertParam(transportTypePk, "pk");
        MISCheckUtils.assertParam(listeTravelNO, "listeTravelNO");
        try {
            int result=this.getTravelStepHome().countByTransportType(transportTypePk,listeTravelNO);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new FinderException("countByTransportType : "+e);
        }catch (NamingException e) {
            throw new FinderException("countByTransportType "+e);
        }
    }

    /**
     * Count the number of travels associated with a given place (nationnal or international)
     * @param place the place designation (Nat or Inter)
     * @param listeTravelNO liste des travels"pas encore accepted"
     * @return the number of travels
     * @throws FinderException if one of the relationship is not valid.
     */
    public int countByPlace(String place, String[] listeTravelNO) throws FinderException {
        MISCheckUtils.assertParam(place, "place");
        MISCheckUtils.assertParam(listeTravelNO, "listeTravelNO");
        try {
            int result=this.getTravelStepHome().countByPlace(place,listeTravelNO);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new FinderException("countByTransportType : "+e);
        }catch (NamingException e) {
            throw new FinderException("countByTransportType "+e);
        }
    }

    /**
     * Retrieve all existing TravelVOs from the system with a given req origin.
     * @param reqOrigin the origin of the travels to "W" or "S" or "*" for both
     * @param withSteps If true, also read the linked steps.
     * @return The matching TravelVO.
     * @throws FinderException if one of the beans can't be created.
     */
    public TravelVO[] findTravelByOrigin(String reqOrigin, boolean withSteps)throws FinderException{
        MISCheckUtils.assertParam(reqOrigin, "reqOrigin");

        try {
            TravelVO[] result = getTravelVOs(this.getTravelHome().findByReqOrigin(reqOrigin));
            setLinkedVOs(result,withSteps);
            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }


    /**
     * Retrieve all existing TravelVOs from the system given some parameters
     * @param reqOrigin the origin of the travels to "W" or "S" or "*" for both
     * @param eventName name of an event or ""
     * @param participantName beginning of a participant name to filter on, or empty
     * @param departureDateFrom start date between which a departure or arrival could have been for event
     * @param departureDateTo last date between which a departure or arrival could have been for event
     * @param departurePlace origin (country) of a travel
     * @param status  F or  J or N or *
     * @param withSteps If true, also read the linked steps.
     * @param withParticipants recherche si on demande les participants
     * @param withExperiment recherche si on demande l'experiment
     * @return The matching TravelVOs.
     * @throws FinderException if one of the beans can't be created.
     */
     public TravelVO[] findByComplexParams(String reqOrigin, String eventName,
                                          String participantName,
                                          Date departureDateFrom,
                                          Date departureDateTo,  String departurePlace, String status,
                                          boolean withSteps,boolean withParticipants, boolean withExperiment) throws FinderException{
        MISCheckUtils.assertParam(reqOrigin, "reqOrigin");
        List<TravelVO> resultat= null;
        try {
            TravelVO[] result = getTravelVOs(getTravelHome().findByComplexParams(reqOrigin, eventName,
                                                                                departureDateFrom,
                                                                                departureDateTo,
                                                                                departurePlace, status));
            if(LOG.isDebugEnabled()){LOG.debug("nb travels dans result "+ result.length);}
            resultat=setLinkedVOs(result, withSteps,withParticipants,withExperiment,participantName);
         if(LOG.isDebugEnabled()){LOG.debug("nb travels dans resultat apres linked vos "+ resultat.size());}
            return resultat.toArray(new TravelVO[resultat.size()]);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }


    /**
     * Recherche les steps d'un Travel, les participants et le Sesssion correspondant s'il y en a
     * @param travelVOs un tableau de TravelVO
     * @param withSteps si l'on veut les steps
     * @param withParticipants si l'on veut les participants
     * @param withExperiment si l'on veut l'Experiment correspondant.
     * @param name le nom du scientist que l'on recherche s'il y en a un.
     * @return List  de Travels qui obeissent aux criteres de recherche.
     * @exception FinderException
     */
    private List<TravelVO> setLinkedVOs(TravelVO[] travelVOs, boolean withSteps, boolean withParticipants,
                                   boolean withExperiment, String name) throws FinderException {
        List<TravelVO> travelList = new ArrayList<TravelVO>();
        if(travelVOs != null && travelVOs.length > 0){
            for(int i=0;i<travelVOs.length;i++){
                if(LOG.isDebugEnabled()){LOG.debug("setlinked vos for travel pk = " + travelVOs[i].getPk());}
                setLinkedVOs(travelVOs[i],withSteps);

                boolean isOK=true;
                if(travelVOs[i].getTravelReqOrigin().equals("W")){
                    if(withParticipants){
                        if(travelVOs[i].getTravelCreatorScMat() != null){
                           ScientistVO[] scientistvos = null;
                           scientistvos = new ScientistVO[1];
                           scientistvos[0]=findParticipantByPk(new Long(travelVOs[i].getTravelCreatorScMat()));
                           String [] names = new String[1];
                           names[0] = scientistvos[0].getRealNameOrName();
                           travelVOs[i].setParticipants(scientistvos);
                           if(MISStringUtils.isEmpty(name)||isNameFound(names, name)){
                           }else{
                               if(LOG.isDebugEnabled()){LOG.debug("ignore travel pk = " + travelVOs[i].getPk());}
                               isOK = false;
                           }
                        }
                    }
                }else if(withParticipants || withExperiment){
                    TravelVO travelVO = travelVOs[i];
                    try{
                        ExpSessionParticipantServiceLocal participantService = (ExpSessionParticipantServiceLocal) ServiceLocator.getInstance().getService(ExpSessionParticipantServiceLocalHome.class);
                        ExpSessionParticipantVO[] expSessionParticipantVOs = participantService.findExpSessionParticipantByTravel(travelVO.getPk(), true,false,true);

                        if(expSessionParticipantVOs != null && expSessionParticipantVOs.length > 0){
                            ScientistVO[] scientists = new ScientistVO[expSessionParticipantVOs.length];
                            travelVO.setParticipants(scientists);
                            boolean expFound=false;
                            for(int j=0;j<expSessionParticipantVOs.length;j++){
                                scientists[j] = expSessionParticipantVOs[j].getProposalParticipantVO().getScientistVO();
                                if(!expFound) {

                                    ExpSessionParticipantVO expSessionParticipantVO = (ExpSessionParticipantVO) expSessionParticipantVOs[j];
                                    if(expSessionParticipantVO != null && expSessionParticipantVO.getExpSessionVO() != null){
                                        ExpSessionVO expSessionVO = expSessionParticipantVO.getExpSessionVO();
                                        if(expSessionVO.getExperimentVO() != null){
                                            ExperimentVO experimentVO = expSessionVO.getExperimentVO();
                                            if(experimentVO != null&&  withExperiment){
                                                expFound=true;
                                                travelVO.setExperimentVO(experimentVO);
                                            }

                                        }
                                    }
                                }
                            }
                            String [] names = new String[travelVO.getParticipants().length];
                            for(int j=0;j<travelVO.getParticipants().length;j++){
                                ScientistVO participant = travelVO.getParticipants()[j];
                                names[j]=participant.getRealNameOrName();
                            }
                            if(MISStringUtils.isEmpty(name)){
                            }else{
                                if(isNameFound(names, name)){
                                }else{
                                    isOK=false;
                                }
                            }
                        }else{
                            travelVO.setParticipants(null);
                            travelVO.setExperimentVO(null);
                        }
                    }catch (NamingException e) {
                        LOG.error("Could not look up ExpSessionParticipants needed beans", e);
                        throw new FinderException("Could not look up ExpSessionParticipants  needed beans");
                    }catch (CreateException e){
                        LOG.error("Could not look up ExpSessionParticipants needed beans", e);
                        throw new FinderException("Could not look up ExpSessionParticipants  needed beans");
                    }
                }
                if(isOK){
                       if(LOG.isDebugEnabled()){LOG.debug("travel added to travellist pk = " + travelVOs[i].getPk());}
                       travelList.add(travelVOs[i]);
                }
            }
        }
        return travelList;
    }

    /**
     *
     * @param names liste des noms des scientists
     * @param name le nom recherch?dans la liste
     * @return true if found else false
     */
      private boolean isNameFound(String[] names,String name){
       boolean found=false;
       for(int i=0;i<names.length&&!found;i++){
           String nameToCompare= names[i].trim().toUpperCase();
           int length =Math.min(nameToCompare.length(), name.trim().length());
           if(nameToCompare.substring(0, length).equals(name.trim().toUpperCase())){
               found = true;
           }
       }
       return found;
    }

    private ExpSessionParticipantVO[] getExpSessionParticipantVOs(Collection localEntities) {

        if (localEntities == null) {
            return null;
        }

        ArrayList results = new ArrayList(localEntities.size());
        for (Iterator it = localEntities.iterator(); it.hasNext();) {
            results.add(((ExpSessionParticipantEntityLocal)it.next()).getData());
        }

        ExpSessionParticipantVO[] tmpResults = new ExpSessionParticipantVO[results.size()];
        return (ExpSessionParticipantVO[]) results.toArray(tmpResults);
    }

    /**
     * Retrieve an existing ScientistVO from the system.
     * @param pk the Pk of the ScientistVO to retrieve.
     * @return The matching ScientistVO.
     * @throws FinderException if one of the beans can't be found.
     */
    public ScientistVO findParticipantByPk(Long pk) throws FinderException {

        MISCheckUtils.assertParam(pk, "pk");
        try {
            ScientistEntityLocal bean = this.getScientistHome().findByPrimaryKey(pk);
            ScientistVO scientistVO= bean.getData();
            return scientistVO;
        } catch (NamingException e) {
            LOG.error("Could not look up Scientist needed beans", e);
            throw new FinderException("Could not look up Scientist   needed beans");
        }
    }


}
