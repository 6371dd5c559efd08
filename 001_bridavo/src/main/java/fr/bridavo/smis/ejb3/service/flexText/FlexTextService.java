package fr.bridavo.smis.ejb3.service.flexText;

import java.util.List;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextTypeVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;

/**
 * The stored flexible texts (letters and mails as Velocity templates) and their types. Texts are
 * returned with their type, permanent attachments and sub texts.
 */
@Local
public interface FlexTextService {

	/** The text of that pk, or null. */
	FlexTextVO findByPk(Long pk);

	/** The text of that code in that context, or null. */
	FlexTextVO findByCodeAndContext(String code, String contextName);

	/** The texts of a context whose type has the given code, by pk. */
	List<FlexTextVO> findByContextNameAndType(String contextName, String typeCode);

	/** The type of that code, sub code and CRG flag, with its texts, or null. */
	FlexTextTypeVO findFlexTextTypeByCodeScode(String code, String scode, boolean crg);

	/** The invitation letter sent for an experimental session. */
	FlexTextVO findInvitationLetter();

	/** The printed safety letter sent to main proposers. */
	FlexTextVO findSafetyLetter();

	/** The safety letter sent by e-mail to main proposers. */
	FlexTextVO findSafetyLetterEmail();
}
