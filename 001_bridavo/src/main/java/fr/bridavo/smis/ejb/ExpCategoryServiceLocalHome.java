package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExpCategoryServiceLocalHome extends EJBLocalHome
{
    /**
     * The local names differ from the remote ones, so both views can be bound side by side.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ExpCategoryServiceLocal"; 
    public static final String JNDI_NAME = "ExpCategoryServiceLocal";
    
    /**
     * @throws CreateException if the bean could not be created
     */
    public ExpCategoryServiceLocal create() throws CreateException;
}
