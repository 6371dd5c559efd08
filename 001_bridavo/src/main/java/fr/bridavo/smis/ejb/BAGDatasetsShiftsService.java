package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalVO;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
 * Remote interface of the BAGDatasetsShifts session bean
 */
public interface BAGDatasetsShiftsService extends EJBObject
{
   /**
    * Remote variant of generatePDF. It returns null when the PDF cannot be generated.
    */
   byte[] generatePDF(HashMap formData, ProposalVO[] proposals)
   throws RemoteException;
} // BAGDatasetsShiftsService
