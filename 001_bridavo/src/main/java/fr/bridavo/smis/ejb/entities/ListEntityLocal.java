/*
 * Local client view of a list entity, served by the same-named methods of ListAbstractEntityBean:
 * copies of the list data with or without the password, and member changes keyed by the entity's
 * pk.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public interface ListEntityLocal extends EJBLocalObject
{
    public ListVO getData();

    /**
     * The stored password survives this call, so setDataWithPwd is needed to replace it.
     */
    public void setData(ListVO data, boolean doCheck) throws VOValidateException;

    public ListVO getDataWithPwd();

    public void setDataWithPwd(ListVO data, boolean doCheck) throws VOValidateException;

    public Long getPk();

    public void addMember(Long scientistPk) throws CreateException;

    public void removeMember(Long scientistPk) throws RemoveException;

    public void removeAllMembers() throws RemoveException;

}
