/*
 * Declares the remote component interface for searching library publications, authors and
 * journals. As an EJBObject, every method declares RemoteException, and arguments and results
 * travel by value between JVMs. The List-returning lookups leave their element type unstated in
 * the signature, so callers must cast the elements.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.utils.ever.LibrarySearchRecord;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

public interface LibrarySearchService extends EJBObject {

    /**
     * Overloads of this search drop trailing parameters in turn, from keywords, libraries and a
     * result cap down to keywords alone.
     */
    LibrarySearchRecord[] findPublicationsForProposalOrReport( String[] keywords, String[] libraries,int maxNrOfResults) throws FinderException,
            RemoteException;

    LibrarySearchRecord[] findPublicationsForProposalOrReport( String[] keywords, String[] libraries) throws FinderException,
            RemoteException;

    LibrarySearchRecord[] findPublicationsForProposalOrReport( String[] keywords) throws FinderException,
            RemoteException;

    LibrarySearchRecord[] findPublicationsForProposalOrReport_2( String[] keywords) throws FinderException,
            RemoteException;
    
    LibrarySearchRecord[] findPublicationsOnBasicIndex (String library, String[] keywords, int maxResult, String sort)
    throws FinderException, RemoteException;
    
    LibrarySearchRecord[] findPublicationsOnBasicIndex (String index, String keyword) throws FinderException, RemoteException;
    
    List findAuthors(String authorName) throws FinderException, UnsupportedEncodingException, RemoteException;
    
    List findJournals(String datafileNumber) throws FinderException, UnsupportedEncodingException, RemoteException;
    
}
