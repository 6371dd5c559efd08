package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.BAGGroupEntityLocal;
import fr.bridavo.smis.ejb.entities.BAGGroupEntityLocalHome;
import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean implementing the BAGGroup service.
 */
public class BAGGroupServiceBean implements SessionBean {
	/**
     * The log4j logger for this class.
     */
	private static final Logger LOG = Logger.getLogger(BAGGroupServiceBean.class);
	/**
	 * The session context
	 */
	private SessionContext context = null;

	/**
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext context) throws EJBException, RemoteException {
		this.context = context;
	}

	/**
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * BAGGroupService create: Creation of a BAGGroup.
	 * 
	 * @param vo
	 *            the VO to create
	 * @return the created BAGGroup within a VO
	 * @throws Exception
	 */
	public BAGGroupVO createBAGGroup(BAGGroupVO vo) throws Exception {
		MISCheckUtils.assertParam(vo, "vo");
		checkCreateChangeRemoveAccess();
		BAGGroupEntityLocal local = getHome().create(vo);
		return local.getData();
	}

	/**
	 * BAGGroupService update: Update of a BAGGroup. pk field has to be
	 * filled.
	 * 
	 * @param vo
	 *            the entered BAGGroup
	 * @return the updated BAGGroup within a VO
	 * @throws Exception
	 */
	public BAGGroupVO updateBAGGroup(BAGGroupVO vo) throws Exception {
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		checkCreateChangeRemoveAccess();
		BAGGroupEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
		local.setData(vo);
		return local.getData();
	}

	/**
	 * BAGGroupService Deletion.
	 * 
	 * @param pk
	 *            the BAGGroup primary key
	 * @throws Exception
	 */
	public void removeBAGGroup(Long pk) throws Exception {
		MISCheckUtils.assertParam(pk, "pk");
		checkCreateChangeRemoveAccess();
		BAGGroupEntityLocal local = getHome().findByPrimaryKey(pk);
		local.remove();
	}

	/**
	 * Finds the VO with pk given
	 * 
	 * @param pk
	 *            the look up key
	 * @return the found BAGGroup within a VO
	 * @throws Exception
	 */
	public BAGGroupVO findBAGGroupByPk(Long pk) throws Exception {
		MISCheckUtils.assertParam(pk, "pk");

		try {
			BAGGroupEntityLocal local = getHome().findByPrimaryKey(pk);
			return local.getData();
		} catch (FinderException fe) {
			LOG.warn("Could not look up one of the needed beans", fe);
			throw fe;
		}
	}

	/**
	 * Finds all BAGGroups
	 * 
	 * @return a BAGGroupVO[] array
	 * @throws Exception
	 */
	public BAGGroupVO[] findAll() throws Exception {
		try {
			Collection res = getHome().findAll();
			return getBAGGroupVOs(res);
		} catch (FinderException fe) {
			LOG.warn("Could not look up one of the needed beans", fe);
			throw fe;
		}
	}

	/**
	 * Returns the Local Home of BAGGroup
	 * 
	 * @return the Local Home of BAGGroup
	 * @throws NamingException
	 */
	private BAGGroupEntityLocalHome getHome() throws NamingException {
		return (BAGGroupEntityLocalHome) ServiceLocator.getInstance().getHome(BAGGroupEntityLocalHome.class);
	}

	/**
	 * Empty method, not currently needed
	 * 
	 * @throws Exception
	 */
	private void checkCreateChangeRemoveAccess() throws Exception {

	}

	/**
	 * Converts local BAGGroup entities into VOs.
	 * 
	 * @param localEntities
	 *            the local entities
	 * @return the VOs, or null if localEntities is null
	 */
	private BAGGroupVO[] getBAGGroupVOs(Collection localEntities) {
		if (localEntities == null) {
			return null;
		}

		ArrayList results = new ArrayList(localEntities.size());

		Iterator it = localEntities.iterator();

		while (it.hasNext()) {
			results.add(((BAGGroupEntityLocal) it.next()).getData());
		}

		BAGGroupVO[] tmpResults = new BAGGroupVO[results.size()];
		return (BAGGroupVO[]) (BAGGroupVO[]) results.toArray(tmpResults);
	}
}
