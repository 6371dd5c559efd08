/*
 * Local client view of the BAG report entity. Its methods run in BAGReportAbstractEntityBean:
 * getData and setData exchange the value object, and the other methods forward to the DAO using
 * the bean key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface BAGReportEntityLocal extends EJBLocalObject {

    public Long getPk();

    public void unlockBAGReportForUserSession() throws Exception;

    public void lockBAGReportForUserSession(String userSessionId) throws Exception;

    public void finalizeBAGReportByPrimaryKey() throws Exception;

    public BAGReportVO getData();

    public void setData(BAGReportVO data) throws VOValidateException;

}
