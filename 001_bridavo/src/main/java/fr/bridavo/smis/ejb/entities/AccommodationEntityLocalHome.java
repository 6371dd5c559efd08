package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Finder results are primary keys from the ejbFind methods; the container returns them as local
 * objects. create maps to ejbCreate and ejbPostCreate.
 */
public interface AccommodationEntityLocalHome extends EJBLocalHome {

	/*
	 * JNDI name for local references to this bean.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/AccommodationEntityLocal";
	
	public static final String JNDI_NAME = "accommodation";
	
	/**
	 * Create an accommodation
	 * @param data
	 * @return
	 * @throws CreateException
	 * @throws VOValidateException
	 * 			if the data that are passed in are not valid
	 */
	AccommodationEntityLocal create(AccommodationVO data) throws CreateException, VOValidateException;


	/**
	 * Find the accommodation with the specified id
	 * @param pk
	 * @return
	 * @throws FinderException
	 */
	public AccommodationEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	/**
	 * Find the accommodations that havent been deleted yet, except for
	 * the GH accommodation
	 * @return
	 * @throws FinderException
	 */
	public Collection findAllExceptGH() throws FinderException;
}
