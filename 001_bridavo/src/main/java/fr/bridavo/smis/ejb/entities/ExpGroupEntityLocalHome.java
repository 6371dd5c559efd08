package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local Home Interface for the Experiment Group
 * 
 * 
 */
public interface ExpGroupEntityLocalHome extends EJBLocalHome {
	
	/**
	 * The name to get a reference to the corresponding entity
	 */
	public static final String COMP_NAME="java:comp/env/ejb/ExpGroupEntityLocal";

	/**
	 * The JNDI name of the EJB
	 */
	public static final String JNDI_NAME="ExpGroup";

	/**
	 * Create method to insert a new data
	 * 
	 * @param data the data of the bean
	 */
	public ExpGroupEntityLocal create(ExpGroupVO data) throws CreateException, VOValidateException;
	
	/**
	 * Find an ExpGroupEntityLocal entity by id
	 * @param pk is the primary key of the entity
	 */
	public ExpGroupEntityLocal findByPrimaryKey(Long pk) throws FinderException;
	
	/**
     * Find an ExpGroup using its code
     */
	public ExpGroupEntityLocal findByCode(String code) throws FinderException;
	
	/**
     * Find ExpGroup with expCategCode
     */
	public ExpGroupEntityLocal findByExpCategCode(String expCategCode) throws FinderException;
	
	/**
     * Find the experiment groups for a Beamline
     * 
     * @param beamlinePk the pk of the beamline
     * @return guaranteed to be not null
     */
    public Collection findByBeamline(Long beamlinePk) throws FinderException;
    
    /**
     * Find the experiment groups for a Proposal Type
     * 
     * @param propsbmTypePk the pk of the proposal type
     * @return guaranteed to be not null
     */
    public Collection findByPropsbmType(Long propsbmTypePk) throws FinderException;
    
    /**
     * Find the experiment groups for a GenericGroup
     * 
     * @param genericGroupPk the pk of the generic group
     * @return guaranteed to be not null
     */
    public Collection findByGenericGroup(Long genericGroupPk) throws FinderException;
    
    /**
     * Finds all the experiment groups.
     * 
     * @param inludeObsoletes if true also the obsoletes objects will be included
     * @return guaranteed to be not null
     */
    public Collection findAll(boolean inludeObsoletes) throws FinderException;
    
    /**
     * Find experiment group for code LIKE code
     * 
     * @param code pattern to look for in the code field of the table
     * @return the list of ExpGroupEntityLocal with field 'code' matching the pattern
     */
    public Collection findByCodeLike(String code) throws FinderException;
    
    /**
     * Home method, implemented by ejbHomeCountMaxPrincipalsNumber in the bean class. It is called
     * on the home, not on an entity, so no particular experiment group is involved. It returns the
     * maximum number of principals over the experiment groups, and a database error reaches the
     * caller as FinderException.
     */
    public int countMaxPrincipalsNumber() throws FinderException;
}
