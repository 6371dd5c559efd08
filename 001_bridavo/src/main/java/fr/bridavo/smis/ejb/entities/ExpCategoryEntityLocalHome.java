/*
 * Local home for ExpCategory entities. create takes an ExpCategoryVO and may fail validation.
 * findByPrimaryKey, findByCode and findByScientificArea each yield one local object, while the
 * other finders return collections. Each finder is served by the bean's matching ejbFind method.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ExpCategoryEntityLocalHome extends EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/ExpCategoryEntityLocal";
	public static final String JNDI_NAME = "ExpCategory";

	public ExpCategoryEntityLocal create(ExpCategoryVO data)
			throws CreateException, VOValidateException;

	public ExpCategoryEntityLocal findByPrimaryKey(Long primaryKey)
			throws FinderException;

	public Collection findAll(boolean includeObsoletes) throws FinderException;
	
	public Collection findAllPublic(boolean includeObsoletes) throws FinderException;

	public Collection findByExpGroup(Long expgroupPk) throws FinderException;
	
	public Collection findByExpGroupOrderByDisplayOrder(Long expgroupPk) throws FinderException;
	
	public Collection findAllByExpGroup(Long expgroupPk) throws FinderException;
	
	public ExpCategoryEntityLocal findByCode(String code, boolean includeObsolete) throws FinderException;
	
	public ExpCategoryEntityLocal findByScientificArea(Long scAreaPk) throws FinderException;
	
	public Collection findAllReviewCommittees() throws FinderException;
	
	/**
	 * Home method served by ejbHomeGetAllNames; it returns the DAO's String arrays rather than
	 * entity references.
	 */
	public Collection getAllNames(boolean includeObsoletes, boolean includeInhouseQuestion) throws FinderException;
}
