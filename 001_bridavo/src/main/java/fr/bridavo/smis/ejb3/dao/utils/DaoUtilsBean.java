package fr.bridavo.smis.ejb3.dao.utils;

import java.util.ArrayList;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextAttachmentVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;

@Stateless
public class DaoUtilsBean implements DaoUtils {

	private static final Logger LOG = Logger.getLogger(DaoUtilsBean.class);

	/**
	 * The services read rows into fresh VOs and write only through explicit calls, so a VO is
	 * never tied to its row. Detaching only gives the VO its own lists, so that changes to them
	 * cannot reach lists shared with another holder.
	 */
	public void detach(FlexTextVO vo) {
		if (vo == null) {
			return;
		}
		if (vo.getAttachments() != null) {
			vo.setAttachments(new ArrayList<FlexTextAttachmentVO>(vo.getAttachments()));
		}
		if (vo.getSubTexts() != null) {
			vo.setSubTexts(new ArrayList<FlexTextVO>(vo.getSubTexts()));
		}
		if (LOG.isDebugEnabled()) LOG.debug("FlexText " + vo.getPk() + " detached");
	}
}
