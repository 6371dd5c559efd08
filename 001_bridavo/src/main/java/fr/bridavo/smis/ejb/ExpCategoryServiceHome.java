package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExpCategoryServiceHome extends EJBHome
{
    /**
     * COMP_NAME is looked up under the component's java:comp/env; JNDI_NAME is the global binding.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ExpCategoryService"; 
    public static final String JNDI_NAME = "ExpCategoryService";
    
    /**
     * @throws CreateException if the bean could not be created
     * @throws RemoteException a technical exception might occur when creating the bean
     */
    public ExpCategoryService create() throws CreateException, RemoteException;
}
