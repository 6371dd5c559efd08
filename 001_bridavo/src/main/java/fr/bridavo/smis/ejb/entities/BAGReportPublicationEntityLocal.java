package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.EJBLocalObject;

/**
 * Local component interface for BAGReportPublication entity.
 */ 
public interface BAGReportPublicationEntityLocal extends EJBLocalObject {

    /**
     * Implicite Getter
     * @return the value object <BAGReportPublicationVO> encapsulating all BAGReportPublication data
     */
    BAGReportPublicationVO getData();

    /**
     * Implicite Setter
     * @param data BAGReportPublicationVO encapsulating all BAGReportPublication data
     * @throws VOValidateException if non-null and non-blank validation fails 
     */
    void setData(BAGReportPublicationVO data) throws VOValidateException;

    /**
     * EJB 2.1 spec recommends to implement a getter for the primary key
     * @return primary key of the entity bean
     */ 
    Long getPk();

}
