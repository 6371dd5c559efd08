package fr.bridavo.smis.ejb3.service.accesscontrol;

import java.util.Date;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.accesscontrol.EntrySitePeopleVO;

/**
 * People registered at the site entrance.
 */
@Local
public interface EntrySitePeopleService {

	/** The people with one of the roles whose stay covers the given day, role by role, each ordered by name. */
	EntrySitePeopleVO[] findAllByRoleAndStayDate(String[] roles, Date date);
}
