package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of the category service. COMP_NAME lies in the java:comp/env namespace, while
 * JNDI_NAME is a separate name.
 */
public interface InhouseExpCategoryServiceLocalHome extends EJBLocalHome {

    /** The component name */
    public final static String COMP_NAME =
		"java:comp/env/ejb/InhouseExpCategoryServiceLocal";

    /** The name of InhouseExpCategoryServiceLocal */
    public final static String JNDI_NAME = "InhouseExpCategoryServiceLocal";

    /**
     * @return An InhouseExpCategoryServiceLocal reference
     * @throws CreateException If something goes wrong during the create
     */
    public InhouseExpCategoryServiceLocal create() throws CreateException;
}
