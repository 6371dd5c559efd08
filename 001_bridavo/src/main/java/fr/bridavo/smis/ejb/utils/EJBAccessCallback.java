package fr.bridavo.smis.ejb.utils;

/**
 * The work a session bean runs through EJBAccessTemplate.execute.
 */
public interface EJBAccessCallback {

    /**
     * @param parent the bean given to the template, to reach its private helpers
     * @return the result handed back by execute
     */
    Object doInEJBAccess(Object parent) throws Exception;

}
