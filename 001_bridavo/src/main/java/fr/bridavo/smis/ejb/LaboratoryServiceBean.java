/*
 * Session bean behind LaboratoryService that turns each remote call into work on the laboratory
 * entity home, which it fetches from ServiceLocator on every use. updateLaboratory,
 * removeLaboratory and changeLaboLinks first pass checkCreateChangeRemoveAccess. On failure the
 * write methods log, mark the container transaction rollback-only through the stored
 * SessionContext and rethrow as the exception type the method declares. Finders get an entity
 * collection, copy it into VOs with getLaboratoryVOs, then let setLinkedVOs fill generic groups,
 * country or scientists per VO from other services as the flags ask. Finder errors become
 * FinderException without marking rollback.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.dao.LaboratoryDAO;
import fr.bridavo.smis.ejb.entities.BAGReportParticipantEntityLocalHome;
import fr.bridavo.smis.ejb.entities.LaboratoryEntityLocal;
import fr.bridavo.smis.ejb.entities.LaboratoryEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ProposalParticipantEntityLocalHome;
import fr.bridavo.smis.ejb.entities.ScientistEntityLocalHome;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.GenericGroupVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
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

public class LaboratoryServiceBean implements SessionBean
{
	private static final Logger LOG = Logger.getLogger( LaboratoryServiceBean.class );
	private String[] emailParamVars;
	private int maxParams;
	private String[] emailParamDataNames;
	/**
	 * Set by the container in setSessionContext before any business method runs; every catch block
	 * in the write paths uses it to call setRollbackOnly.
	 */
	private SessionContext context;
	
	public void setSessionContext( SessionContext ctx ) throws EJBException, RemoteException
	{
		this.context = ctx;
	}

	/**
	 * These container callbacks do nothing because the bean keeps no open resources: every home
	 * and service is looked up again inside each call.
	 */
	public void ejbRemove() throws EJBException, RemoteException
	{
	}

	public void ejbActivate() throws EJBException, RemoteException
	{
	}

	public void ejbPassivate() throws EJBException, RemoteException
	{
	}

	public void ejbCreate() throws CreateException
	{
	}
	
	/**
	 * Takes an LaboratoryVO value object, adds this to the database and returned the newly updated value object
	 * @param <code>vo</code> Laboratory value object to create
	 * @return The Laboratory value object newly created
	 */
	public LaboratoryVO createLaboratory( LaboratoryVO vo ) throws CreateException, AccessDeniedException, VOValidateException
	{
		// Checked before any lookup, so a bad argument fails without touching the entity home.
		MISCheckUtils.assertParam( vo, "vo" );

		try
		{
			LaboratoryEntityLocal local = getHome().create( vo );
			// The returned VO is read back from the new entity rather than echoing the argument,
			// so it reflects what the entity stored.
			return local.getData();
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			// Rollback is marked before rethrowing so the container does not commit anything done
			// earlier in the same transaction. NamingException is wrapped because the method only
			// declares CreateException.
			context.setRollbackOnly();
			throw new CreateException( "Could not look up one of the needed beans" );
		}
		catch ( CreateException e )
		{
			LOG.error( "Could not create one of the needed beans", e );
			context.setRollbackOnly();
			throw e;
		}
		catch ( VOValidateException e )
		{
			LOG.error( "Could not validate the value object", e );
			context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * Takes an LaboratoryVO value object, updates the database and returned the newly updated value object
	 * @param <code>vo</code> Laboratory value object to update
	 * @return The Laboratory value object newly updated
	 */
	public LaboratoryVO updateLaboratory( LaboratoryVO vo ) throws CreateException, AccessDeniedException, VOValidateException
	{
		MISCheckUtils.assertParam( vo, "vo" );
		// The pk is required because the entity is located by it; a VO without one cannot be
		// updated, only created.
		MISCheckUtils.assertParam( vo.getPk(), "vo.getPk" );
		// The access check runs after the argument checks but before any entity work, and it marks
		// rollback itself when access is denied.
		checkCreateChangeRemoveAccess();

		try
		{
			// Finding by pk and then calling setData changes the existing row in place. A missing
			// pk raises FinderException, which is turned into CreateException below to match the
			// declared exceptions.
			LaboratoryEntityLocal local = getHome().findByPrimaryKey( vo.getPk() );
			local.setData( vo );
			return local.getData();
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			context.setRollbackOnly();
			throw new CreateException( "Could not look up one of the needed beans" );
		}
		catch ( FinderException e )
		{
			LOG.error( "Could not find one of the needed beans", e );
			context.setRollbackOnly();
			throw new CreateException( "Could not find one of the needed beans" );
		}
		catch ( VOValidateException e )
		{
			LOG.error( "Could not validate the value object", e );
			context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * Removes a Laboratory from the database based on the primary key parameter
	 * The associations between this laboratory and its attached generic groups
	 * are removed too.
	 * 
	 * @param <code>pk</code> Primary key of Laboratory to remove
	 */
	public void removeLaboratory( Long pk ) throws RemoveException, AccessDeniedException
	{
		MISCheckUtils.assertParam( pk, "pk" );
		checkCreateChangeRemoveAccess();

		try
		{
			// remove the associations between this laboratory & the attached generic groups
			GenericGroupServiceLocal service = (GenericGroupServiceLocal)ServiceLocator.getInstance().getService( GenericGroupServiceLocalHome.class );
			// The generic group associations are removed before the laboratory entity. Because
			// both happen in one transaction, a failure in the later steps rolls back the
			// association removal too through setRollbackOnly.
			service.removeLaboratory( pk );
			
			// remove the laboratory
			LaboratoryEntityLocal local = getHome().findByPrimaryKey( pk );
			local.remove();
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			context.setRollbackOnly();
			throw new RemoveException( "Could not look up one of the needed beans" );
		}
		catch ( CreateException e )
		{
			// A CreateException here comes from creating the generic group service bean, not from
			// the laboratory; it is reported as RemoveException to fit the signature.
			LOG.error( "Could not create one of the needed beans", e );
			context.setRollbackOnly();
			throw new RemoveException( "Could not create one of the needed beans" );
		}
		catch ( FinderException e )
		{
			LOG.error( "Could not find one of the needed beans", e );
			context.setRollbackOnly();
			throw new RemoveException( "Could not find one of the needed beans" );
		}
		catch ( RemoveException e )
		{
			LOG.error( "Could not remove the bean", e );
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Changes all links of the scientists, proposal participants and BAG report participants
	 * associated with another laboratory to the new Laboratory
	 * @param <code>oldLabPk</code> the old laboratory's primary key
	 * @param <code>newLabPk</code> the new laboratory's primary key
	 */
	public void changeLaboLinks( Long oldLabPk, Long newLabPk ) throws CreateException, AccessDeniedException
	{
		MISCheckUtils.assertParam( oldLabPk, "oldLabPk" );
		MISCheckUtils.assertParam( newLabPk, "newLabPk" );
		checkCreateChangeRemoveAccess();
		
		try 
		{				
			// The three relinks run in sequence: scientists, then proposal participants, then BAG
			// report participants. A lookup or create failure in any of them marks rollback, so
			// earlier relinks from this call are not committed alone.
			ScientistEntityLocalHome scientistHome = (ScientistEntityLocalHome)ServiceLocator.getInstance().getHome( ScientistEntityLocalHome.class );
			scientistHome.changeLabo( oldLabPk, newLabPk );			
			
			ProposalParticipantEntityLocalHome participantHome = (ProposalParticipantEntityLocalHome)ServiceLocator.getInstance().getHome( ProposalParticipantEntityLocalHome.class );
			participantHome.changeLabo( oldLabPk, newLabPk ); 
			
			BAGReportParticipantEntityLocalHome bagreportParticipantHome = (BAGReportParticipantEntityLocalHome)ServiceLocator.getInstance().getHome( BAGReportParticipantEntityLocalHome.class );
			bagreportParticipantHome.changeLabo( oldLabPk, newLabPk ); 
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			context.setRollbackOnly();
			throw new CreateException( "Could not look up one of the needed beans" );
		}
		catch(CreateException createEx) {
			// Unlike the other handlers this one does not log; it only marks rollback and rethrows
			// the original exception.
			context.setRollbackOnly();
			throw createEx;
		}
	}
	
	/**
	 * Tries to find an Laboratory by the primary key
	 * @param <code>pk</code>
	 * @param <code>withGenericGroups</code>, <code>withCountry</code> and <code>withScientists</code> are
	 * 			flags to populate additional information to the returned vo
	 * @return The Laboratory found
	 */
	
	public LaboratoryVO findLaboratoryByPk( Long pk, boolean withGenericGroups, boolean withCountry, boolean withScientists ) throws FinderException
	{
		try
		{
			// pk is not checked here. A pk with no matching row surfaces as FinderException from
			// findByPrimaryKey and passes straight to the caller, and the transaction is not
			// marked for rollback.
			LaboratoryEntityLocal bean = getHome().findByPrimaryKey( pk );
			LaboratoryVO vo = bean.getData();
			setLinkedVOs( vo, withGenericGroups, withCountry, withScientists );
			return vo;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}
	}
	
	public LaboratoryVO findLaboratoryByPk( Long pk, boolean withGenericGroups, boolean withCountry, boolean withScientists, boolean withPassWord ) throws FinderException
	{
		try
		{
			LaboratoryEntityLocal bean = getHome().findByPrimaryKey( pk );
			
			LaboratoryVO vo = bean.getData();
			setLinkedVOs( vo, withGenericGroups, withCountry, withScientists );
			return vo;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}
	}
	
	public LaboratoryVO findLaboratoryByPk( Long pk, boolean withGenericGroups, boolean withCountry ) throws FinderException {
		// Delegates with withScientists false, so the two scientist lookups in setLinkedVOs are
		// skipped.
		return findLaboratoryByPk( pk, withGenericGroups, withCountry, false );
	}
	
	/**
	 * Tries to find laboratories by a given generic group
	 * @param <code>fk_genericgroup</code> The generic group in which the laboratory should be found
	 * @param <code>withGenericGroups</code> and <code>withCountry</code> are additional information which will be populated to the 
	 * 			returned laboratories
	 * @return An array of all Laboratories which are assigned to the given generic group
	 */
	 public LaboratoryVO[] findLaboratoriesByGenericGroup( Long fk_genericgroup, boolean withGenericGroups, boolean withCountry ) throws FinderException
	 {
		try
		{
			// A null collection from the finder yields a null array, which setLinkedVOs tolerates,
			// so callers may receive null instead of an empty array.
			Collection laboratories = getHome().findByGenericGroup( fk_genericgroup );
			LaboratoryVO[] vos = getLaboratoryVOs( laboratories );
			setLinkedVOs(vos, withGenericGroups, withCountry );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "findByGenericGroup: could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}
	}
	 
		/**
		 * Tries to find laboratories by a name pattern
		 * @param <code>namePattern</code> The given name pattern
		 * @param <code>withGenericGroups</code> and <code>withCountry</code> are additional information which will be populated to the 
		 * 			returned laboratories
		 * @return An array of all Laboratories matching the name pattern
		 */
		public LaboratoryVO[] findLaboratoriesByNamePattern( String namePattern, boolean withGenericGroups, boolean withCountry ) throws FinderException
		{
			try
			{
				Collection laboratories = getHome().findByNamePattern( namePattern );
				LaboratoryVO[] vos = getLaboratoryVOs( laboratories );
				setLinkedVOs( vos, withGenericGroups, withCountry );
				return vos;
			}
			catch ( NamingException e )
			{
				LOG.error( "findByNamePattern: could not look up one of the needed beans", e );
				throw new FinderException( "Could not look up one of the needed beans" );
			}
		}

		/**
		 * Returns all laboratories
		 * 
		 * @param includeObsolete specifies, if the obsolete laboratories should be returned as well
		 * @param withGenericGroups,  withCountry are additional informations which
		 * 			 will be populated to the returned laboratories
		 * @return  An Array of all Laboratories
		 */
		public LaboratoryVO[] findAllLaboratories( boolean includeObsolete, boolean withGenericGroups, boolean withCountry ) throws FinderException
		{
			try
			{
				// includeObsolete is passed straight to the entity finder, which decides which
				// rows count as obsolete.
				Collection locals = getHome().findAll( includeObsolete );
				LaboratoryVO[] vos = getLaboratoryVOs( locals );
				setLinkedVOs( vos, withGenericGroups, withCountry );
				return vos;
			}
			catch ( NamingException e )
			{
				LOG.error( "Could not look up one of the needed beans", e );
				throw new FinderException( "Could not look up one of the needed beans" );
			}
		}
		/**
		 * Returns all laboratories matching the given country code and city
		 * 
		 * @param <code>countryCode</code> the given country code
		 * @param <code>city</code> The given city name
		 * @param <code>withGenericGroups</code> and <code>withCountry</code> are additional information which
		 * 			 will be populated to the returned laboratories
		 * @return An array of matching Laboratories
		 */
		public LaboratoryVO[] findLaboratoriesByCountryCodeAndCity( String countryCode, String city, boolean withGenericGroups, boolean withCountry ) throws FinderException
		{
			try
			{
				Collection locals = getHome().findByCountryCodeAndCity( countryCode, city );
				LaboratoryVO[] vos = getLaboratoryVOs( locals );
				setLinkedVOs( vos, withGenericGroups, withCountry );
				return vos;
			}
			catch ( NamingException e )
			{
				LOG.error( "Could not look up one of the needed beans", e );
				throw new FinderException( "Could not look up one of the needed beans" );
			}
		}

		/**
		 * Returns all cities matching the given country code
		 * 
		 * @param <code>countryCode</code> the given country code
		 * @return A String array containing all city names
		 */
		public String[] getCitiesForCountryCode( String countryCode ) throws FinderException
		{
			try
			{
				Collection cities = getHome().getCitiesForCountryCode( countryCode );
				// The array is presized to the collection, so toArray fills it and returns it
				// rather than allocating another. For example, 3 cities give a String[3] in the
				// finder's order.
				String tmpArray[] = new String[cities.size()];
				return (String[])cities.toArray( tmpArray );
			}
			catch ( NamingException e )
			{
				LOG.error( "Could not look up one of the needed beans", e );
				throw new FinderException( "Could not look up one of the needed beans" );
			}
		}

		/**
		 * Returns all cities matching the given country code from existing laboratories for a 
		 * given country
		 * 
		 * @param <code>countryCode</code> the given country code
		 * @return A String array containing all city names
		 */
		public String[] getCitiesForCountryCodeFromLabs( String countryCode ) throws FinderException
		{
			try
			{
				Collection cities = getHome().getCitiesForCountryCodeFromLabs( countryCode );
				String tmpArray[] = new String[cities.size()];
				return (String[])cities.toArray( tmpArray );
			}
			catch ( NamingException e )
			{
				LOG.error( "Could not look up one of the needed beans", e );
				throw new FinderException( "Could not look up one of the needed beans" );			
			}
		}
		
		/**
		 * No caching here: each call asks ServiceLocator again, and a NamingException propagates
		 * for the caller to translate into its own declared exception.
		 */
		private LaboratoryEntityLocalHome getHome() throws NamingException
		{
			return (LaboratoryEntityLocalHome)ServiceLocator.getInstance().getHome( LaboratoryEntityLocalHome.class );
		}
			
		/**
		 * Collapses every failure of the authorization step into AccessDeniedException and marks
		 * rollback, so write methods only need to declare that one type for it. A lookup or create
		 * failure of the authorization service therefore also reads as access denied.
		 */
		private void checkCreateChangeRemoveAccess() throws AccessDeniedException
		{
			try {
				AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService( AuthorizationServiceLocalHome.class );
				autService.checkUserRightToChangeAdminData();
			}
			catch ( AccessDeniedException e )
			{
				LOG.warn( "Access denied for user", e );
				context.setRollbackOnly();
				throw e;
			}
			catch ( CreateException e )
			{
				LOG.error( "Could not create one of the needed beans", e );
				context.setRollbackOnly();
				throw new AccessDeniedException( "Could not create one of the needed beans" );
			}
			catch ( NamingException e )
			{
				LOG.error( "Could not look up one of the needed beans", e );
				context.setRollbackOnly();
				throw new AccessDeniedException( "Could not look up one of the needed beans" );
			}
		}

		/**
		 * Copies each entity's data into a VO in iterator order. An empty collection gives a
		 * zero-length array, while a null collection gives null.
		 */
		private LaboratoryVO[] getLaboratoryVOs( Collection laboratories )
		{
			// a null collection gives a null result
			if ( laboratories == null )
			{
				return null;
			}
				
			ArrayList results = new ArrayList( laboratories.size() );
			Iterator it = laboratories.iterator();
			
			while ( it.hasNext() )
			{
				// Each element must be a LaboratoryEntityLocal; any other type in the collection
				// raises ClassCastException here.
				results.add( ((LaboratoryEntityLocal)it.next()).getData() );
			}
			
			LaboratoryVO tmpResults[] = new LaboratoryVO[results.size()];
			return (LaboratoryVO[])results.toArray( tmpResults );
		}
		
	/**
	 * Null and empty arrays are skipped. Otherwise each VO is changed in place, so the caller's
	 * array holds the linked data afterwards.
	 */
	private void setLinkedVOs( LaboratoryVO[] vos, boolean withGenericGroups, boolean withCountry )
		throws FinderException 
	{
		if( vos != null && vos.length > 0 ) {
			for( int i=0; i < vos.length; i++ ) {
				setLinkedVOs( vos[i], withGenericGroups, withCountry );
			}
		}
	}		
	
	
	/**
	 * Four-flag array form, used where the scientist flag has to be passed through.
	 */
	private void setLinkedVOs( LaboratoryVO[] vos, boolean withGenericGroups, boolean withCountry, boolean withScientists  )
	throws FinderException 
{
	if( vos != null && vos.length > 0 ) {
		for( int i=0; i < vos.length; i++ ) {
			setLinkedVOs( vos[i], withGenericGroups, withCountry, withScientists );
		}
	}
}	
	
	/**
	 * The flags are independent and each costs a service lookup and call per VO. For example, 10
	 * laboratories with all three flags set make 10 generic group calls, 10 country calls and 20
	 * scientist calls. With every flag false, nothing is called and the VO keeps only its entity
	 * data.
	 */
	private void setLinkedVOs( LaboratoryVO vo, boolean withGenericGroups, boolean withCountry, boolean withScientists ) throws FinderException
	{
		try 
		{
			if( withGenericGroups ) {
				GenericGroupServiceLocal genGrpService = (GenericGroupServiceLocal)ServiceLocator.getInstance().getService( GenericGroupServiceLocalHome.class );
				GenericGroupVO[] genGroups = genGrpService.findGenericGroupsForLaboratory( vo.getPk(), false, false );
				vo.setGenericGroupVOs(genGroups);
			}
			
			if( withCountry ) {
				CountryServiceLocal countryService = (CountryServiceLocal)ServiceLocator.getInstance().getService( CountryServiceLocalHome.class );
				// The country is looked up by the VO's own country code, so that code must already
				// be set on the VO from getData.
				CountryVO country = countryService.findCountryByPk( vo.getCountryCode() );
				vo.setCountryVO(country);
			}
			
			if ( withScientists ) {
				ScientistServiceLocal ScientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService( ScientistServiceLocalHome.class );
				// findByLabo is called twice, differing only in its last argument: the call with
				// true fills the scientist list, and the call with false fills the active
				// scientist list.
				ScientistVO[] scientists = ScientistService.findByLabo( vo.getPk(), false, false, true );
				ScientistVO[] activeScientists = ScientistService.findByLabo( vo.getPk(), false, false, false );
				vo.setScientistVOs(scientists);
				vo.setActiveScientistVOs(activeScientists);
			}	
		} 
		catch ( NamingException e ) 
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}
		catch ( CreateException e ) 
		{
			LOG.error( "Could not create one of the needed beans", e );
			throw new FinderException( "Could not create one of the needed beans" );
		}	
	}
	
	/**
	 * Three-flag form, delegating with withScientists false so callers of the shorter finders
	 * never trigger scientist lookups.
	 */
	private void setLinkedVOs( LaboratoryVO vo, boolean withGenericGroups, boolean withCountry )
		throws FinderException
	{
		setLinkedVOs( vo, withGenericGroups, withCountry, false );
	}

	
	public LaboratoryVO[] findLaboratoriesToBeValidated() throws FinderException
	{
		try 
		{
			Collection locals = getHome().findLaboratoriesToBeValidated();
			LaboratoryVO[] vos = getLaboratoryVOs( locals );
			// With both flags false, setLinkedVOs makes no service calls here, so the returned VOs
			// carry only the entity data.
			setLinkedVOs(vos, false, false );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
	}
	
	public LaboratoryVO[] findAllLaboratoriesWithAddressTransfered( boolean includeObsoletes ) throws FinderException
	{
		try 
		{
			Collection locals = getHome().findAllWithAddressTransfered( includeObsoletes );
			LaboratoryVO[] vos = getLaboratoryVOs( locals );
			setLinkedVOs(vos, false, false );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
	}

	public LaboratoryVO[] findValidLaboratoriesByCountryCodeAndCity( String countryCode, String city, boolean withScientists ) throws FinderException
	{
		LaboratoryVO[] vos = null;
		try 
		{
			// Two different sources: with scientists, a DAO query builds the VOs directly, which
			// is why SQLException must be caught. Without them, the entity finder is used.
			if( withScientists)
			{
				vos = LaboratoryDAO.getInstance().findValidLaboratoriesByCountryCodeAndCityWithScientists( countryCode, city );
			}
			else 
			{
				Collection locals = getHome().findValidLaboratoriesByCountryCodeAndCity( countryCode, city );
				vos = getLaboratoryVOs( locals );			
				// In this branch withScientists is always false, so this call adds no linked data.
				setLinkedVOs(vos, false, false, withScientists );
			}
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
		catch ( SQLException e )
		{
			LOG.error( "Error in SQL statement", e );
			throw new FinderException( "Error in SQL statement" );
		}
	}
	
	public String[] getAllCities() throws FinderException
	{
		try
		{
			// Same presized toArray conversion as the country-based city lookups, over every city
			// the home returns.
			Collection cities = getHome().getAllCities();
			String tmpArray[] = new String[cities.size()];
			return (String[])cities.toArray( tmpArray );
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}
	}
	
	public LaboratoryVO[] findLaboratoriesByComplexParams( String name, String address, String countryCode, String city, String adStatus, String laboStatus ) throws FinderException
	{
		try 
		{
			// Calls the home's findByComplexParams, with countryCode before city and two separate
			// status strings, unlike the overloads below.
			Collection locals = getHome().findByComplexParams( name, address, countryCode, city, adStatus, laboStatus );
			LaboratoryVO[] vos = getLaboratoryVOs( locals );
			setLinkedVOs(vos, false, false );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
	}

	public LaboratoryVO[] findLaboratoriesByKeywords( String name, String countryCode, String city, String keywords ) throws FinderException
	{
		try 
		{
			// keywords is passed straight to the home finder; its matching rules belong to that
			// finder.
			Collection locals = getHome().findLaboratoriesByKeywords( name, countryCode, city, keywords );
			LaboratoryVO[] vos = getLaboratoryVOs( locals );
			setLinkedVOs( vos, false, false );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
	}
	
	public LaboratoryVO[] findLaboratoriesByComplexParams( String name, String address, String city, String countryCode, String status, boolean val ) throws FinderException
	{
		try 
		{
			// This overload calls findLaboratoriesByComplexParams on the home with city before
			// countryCode and one status plus the boolean val.
			Collection locals = getHome().findLaboratoriesByComplexParams( name, address, city, countryCode, status, val );
			LaboratoryVO[] vos = getLaboratoryVOs( locals );

			setLinkedVOs( vos, false, false );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
	}

	public LaboratoryVO[] findLaboratoriesByComplexParams( String name, String address, String city, String countryCode, String status, String dpt, boolean val ) throws FinderException
	{
		try 
		{
			// Same as the previous overload, with dpt added between status and val.
			Collection locals = getHome().findLaboratoriesByComplexParams( name, address, city, countryCode, status, dpt, val );
			LaboratoryVO[] vos = getLaboratoryVOs( locals );

			setLinkedVOs( vos, false, false );
			return vos;
		}
		catch ( NamingException e )
		{
			LOG.error( "Could not look up one of the needed beans", e );
			throw new FinderException( "Could not look up one of the needed beans" );
		}	
	}
}
