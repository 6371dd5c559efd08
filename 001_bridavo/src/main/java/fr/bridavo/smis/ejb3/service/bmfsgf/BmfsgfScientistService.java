package fr.bridavo.smis.ejb3.service.bmfsgf;

import javax.ejb.Local;

/**
 * Scientists taking part in BMF/SGF forms.
 */
@Local
public interface BmfsgfScientistService {

	/** Moves every form participation of oldScientistPk to newScientistPk. */
	void changeScientistLinks(Long oldScientistPk, Long newScientistPk);
}
