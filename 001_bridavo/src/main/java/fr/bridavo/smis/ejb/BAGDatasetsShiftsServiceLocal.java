package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalVO;

import java.util.HashMap;

import javax.ejb.EJBLocalObject;

/** Local interface of the BAGDatasetsShifts session bean */
public interface BAGDatasetsShiftsServiceLocal extends EJBLocalObject
{
   /**
    * Same contract as the remote method: null is returned when generation fails.
    */
   byte[] generatePDF(HashMap formData, ProposalVO[] proposals);
} // BAGDatasetsShiftsServiceLocal
