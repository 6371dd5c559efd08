/*
 * Local business view of one travel: read or replace its TravelVO, get its key, and delete all of
 * its steps.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public interface TravelEntityLocal extends EJBLocalObject {

    TravelVO getData();

    void setData(TravelVO data) throws VOValidateException;

    Long getPk();

    void removeAllSteps() throws RemoveException;

}
