/*
 * Local client view of the publication entity, exposing the bean's getData, setData and getPk as
 * business methods.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface PublicationEntityLocal
        extends EJBLocalObject {

    public PublicationVO getData();

    public void setData(PublicationVO data)
            throws VOValidateException;

    public Long getPk();

}
