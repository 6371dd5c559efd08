/*
 * Local home through which callers create a country entity from a CountryVO, find one by its
 * String primary key, or fetch collections from three bulk finders. COMP_NAME and JNDI_NAME are
 * the names the home is looked up under.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CountryEntityLocalHome extends EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/CountryEntityLocal";
	public static final String JNDI_NAME = "Country";

	public CountryEntityLocal create(CountryVO data) throws CreateException,
			VOValidateException;

	public CountryEntityLocal findByPrimaryKey(String primaryKey)
			throws FinderException;

	public Collection findAll() throws FinderException;

	public Collection findAllMembers() throws FinderException;

	public Collection findAllIncludingSite() throws FinderException;

}
