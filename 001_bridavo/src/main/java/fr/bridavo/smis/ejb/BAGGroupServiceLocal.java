package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGGroupVO;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the BAGGroup service.
 */
public interface BAGGroupServiceLocal extends EJBLocalObject {

    /**
     * BAGGroupService creation: Creation of an BAGGroup.
     * @param vo the entered BAGGroup
     * @return the created BAGGroup within a VO
     * @throws Exception
     */
    public BAGGroupVO createBAGGroup(BAGGroupVO vo) throws Exception;

    /**
     * BAGGroupService update: Update of a BAGGroup.
     * pk field has to be filled.
     * @param vo the entered BAGGroup
     * @return the updated BAGGroup within a VO
     * @throws Exception
     */
    public BAGGroupVO updateBAGGroup(BAGGroupVO vo) throws Exception;

    /**
     * BAGGroupService Deletion.
     * @param pk the BAGGroup primary key
     * @throws Exception
     */
    public void removeBAGGroup(Long pk) throws Exception;

    /**
     * Finds the VO with pk given
     * @param pk the look up key
     * @return the found BAGGroup within a VO
     * @throws Exception
     */
    public BAGGroupVO findBAGGroupByPk(Long pk) throws Exception;

    /**
     * Finds all BAGGroups
     * @return a BAGGroupVO[] array
     * @throws Exception
     */
    public BAGGroupVO[] findAll() throws Exception;
}
