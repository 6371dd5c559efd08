/*
 * Local client view of a report: read or replace its value object and read its primary key.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

public interface ReportEntityLocal extends EJBLocalObject {
 
  public ReportVO getData();
  public void setData(ReportVO data) throws VOValidateException;
  public Long getPk();
}
