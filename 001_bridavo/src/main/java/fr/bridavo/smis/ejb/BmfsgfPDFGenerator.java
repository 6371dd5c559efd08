/*
 * Builds a filled BMF&SGF form as a PDF, merges it with the form's attached files, and assembles
 * PDF bundles for one proposal or for several. For a form, generate calls createPDF first.
 * createPDF picks a template, completes the expert and participant data through
 * fillParticipantsInfo, and maps every template field to a value in fillPdfFields. The
 * per-instance pdfFormFiller is then driven in the order init, setFields, render.
 * concatenatePdfFiles appends up to five stored attachments into a temporary file. The concatAll
 * methods load a proposal and join its submission file, its relevant reports and this generated
 * form.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb3.vos.bmfsgf.AnimalHouseVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgfScientistVO;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.pdf.PDFFormFiller;
import fr.bridavo.utils.pdf.PDFGenerator;
import fr.bridavo.utils.pdf.PDFMerger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class BmfsgfPDFGenerator extends PDFGenerator {

   private static final Logger LOG = Logger
         .getLogger(BmfsgfPDFGenerator.class);


   /**
    * Filler state lives on the instance and is rebuilt by init on each createPDF call, so init
    * must run before setFields and render within that call.
    */
   private final PDFFormFiller pdfFormFiller = new PDFFormFiller();
   /**
    * Properties are fetched once when the generator is built and are used by createPDF to find the
    * template paths.
    */
   private final MISApplicationProperties props = MISApplicationProperties.getInstance();

   private BmfsgfPDFGenerator() {
      super();
   }

   /**
    * Each call returns a fresh generator, so the form filler is never shared between two callers
    * that each called getInstance.
    */
   public static BmfsgfPDFGenerator getInstance() {
      return new BmfsgfPDFGenerator();
   }

   /**
    * Appends the form's attached PDF files (expert CV, protocol, delivery order,
    * sanitary certificate, annex 18) to the generated form into a temporary file.
    * 
    * @param BmfsgFormVO
    * @param inputStream the generated form
    * @return the merged temporary file, or null
    */
   private File concatenatePdfFiles(BmfsgFormVO BmfsgFormVO, InputStream inputStream) throws Exception{
      // A null form or null stream yields null. Because generate passes createPDF's result
      // straight in, a failed form rendering ends here as a null file.
      if(BmfsgFormVO == null || inputStream == null){
         return null;
      }
      File file = null;
      // File paths are built by plain string concatenation, so this directory value must end with
      // its separator for the joined path to land inside it.
      String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
            "bmfsgf.pdffiles.directory");
      if(MISStringUtils.isNull(pathToStorageDirectory)){
         return null;
      }
      // The slots are fixed in order: 0 CV, 1 protocol, 2 delivery order, 3 sanitary certificate,
      // 4 annex 18. A slot is filled only when its name is non-empty and the file exists on disk;
      // otherwise it stays null, and slot 0 also stays null when there is no expert.
      String[] pdfFilePaths = new String[5];

      // CV of the expert
      BmfsgfScientistVO expert = BmfsgFormVO.getExpert();
      if(expert != null){
         String CVFileName = MISStringUtils.nvl(expert.getCvFile());
         file = new File(pathToStorageDirectory + CVFileName);
         pdfFilePaths[0] = (MISStringUtils.isEmpty(CVFileName) || !file.exists()) ? null
               : pathToStorageDirectory + CVFileName;
      }

      // Experiment protocol file
      file = new File(pathToStorageDirectory + BmfsgFormVO.getProtocolFile());
      pdfFilePaths[1] = (MISStringUtils.isEmpty(BmfsgFormVO.getProtocolFile()) || !file.exists()) ? null
            : pathToStorageDirectory + BmfsgFormVO.getProtocolFile();

      // Delivery order file
      file = new File(pathToStorageDirectory
            + BmfsgFormVO.getLastFacility().getDeliveryOrderFile());
      // getLastFacility is dereferenced without a check, so a form with no last facility throws
      // NullPointerException here. When called from generate, fillPdfFields has already replaced
      // null facility file names with empty strings.
      pdfFilePaths[2] = (MISStringUtils.isEmpty(BmfsgFormVO.getLastFacility().getDeliveryOrderFile()) || !file
            .exists()) ? null : pathToStorageDirectory
            + BmfsgFormVO.getLastFacility().getDeliveryOrderFile();

      // Sanitary certificates file
      file = new File(pathToStorageDirectory
            + BmfsgFormVO.getLastFacility().getSanitaryCertificateFile());
      pdfFilePaths[3] = (MISStringUtils.isEmpty(BmfsgFormVO.getLastFacility()
            .getSanitaryCertificateFile()) || !file.exists()) ? null
            : pathToStorageDirectory
                  + BmfsgFormVO.getLastFacility().getSanitaryCertificateFile();

      // Annex 18 file
      file = new File(pathToStorageDirectory + BmfsgFormVO.getLastFacility().getAnnexe18File());
      pdfFilePaths[4] = (MISStringUtils.isEmpty(BmfsgFormVO.getLastFacility().getAnnexe18File()) || !file
            .exists()) ? null : pathToStorageDirectory
            + BmfsgFormVO.getLastFacility().getAnnexe18File();
      // initialize merger , with PDF files and uri where to create file
      File result = MISFileUtils.newTempFile(null, null);

      PDFMerger.getInstance().toFile(inputStream, pdfFilePaths,
            result);
      return result;
   }


   /**
    * Method allowing to output a PDF File containing the whole BMF&SGF form (including
    * all concatenated additionnal PDF files).
    * 
    * @param BmfsgFormVO
    * @return obj File
    * @throws Exception
    */
   public File generate(BmfsgFormVO BmfsgFormVO) throws Exception {
      // createPDF is evaluated first as the argument. It also mutates the form (null strings
      // become ""), which concatenatePdfFiles then reads.
      return concatenatePdfFiles(BmfsgFormVO, createPDF(BmfsgFormVO));
   }

   /**
    * Method allowing to output the BMF&SGF PDF Form
    * 
    * @param bmfsgFormVO
    * @return obj InputStream
    * @throws Exception
    */
   public InputStream createPDF(BmfsgFormVO bmfsgFormVO) throws Exception {

      // This runs outside the try, so whatever the check throws reaches the caller instead of
      // being turned into a null return by the catch below.
      MISCheckUtils.assertParam(bmfsgFormVO, "bmfsgFormVO");

      try {
         // The filled PDF is rendered entirely into memory, then copied into a
         // ByteArrayInputStream once render has finished.
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


         String basePathToPDFForm = Constants.EAR_RESOURCES_PATH;
         String trailPathToPDFForm = "";

         // Either the step2 or the finalStep2 flag selects the step2 template; any other
         // combination uses step1. For example, finalStep2 true with step2 false still gives the
         // step2 template.
         if(bmfsgFormVO.getStep2() || bmfsgFormVO.getFinalStep2()){
            trailPathToPDFForm = props
                  .getTrimmedProperty("bmfsgf.path.pdf.template.step2");
         }else{
            trailPathToPDFForm = props
                  .getTrimmedProperty("bmfsgf.path.pdf.template.step1");
         }

         // This exception is caught by the surrounding catch, so a missing template path ends as a
         // null return rather than a thrown error.
         if(MISStringUtils.isNull(basePathToPDFForm) || MISStringUtils.isNull(trailPathToPDFForm)){
            throw new Exception(props.getTrimmedProperty("errors.pdf.template"));
         }
         this.pdfFormFiller.init(basePathToPDFForm + trailPathToPDFForm, outputStream);


         // A null primary key or a failed lookup gives null. fillPdfFields reads the proposal at
         // once, so that case raises NullPointerException, which the catch converts to null.
         ProposalVO proposalVO = getLinkedProposal(bmfsgFormVO.getProposalPk());

         BmfsgfScientistVO expert = bmfsgFormVO.getExpert();
         List<BmfsgfScientistVO> otherPeople = bmfsgFormVO.getPeopleParticipating();
         // Participant VOs are completed in place with name, laboratory and address. This must
         // happen before fillPdfFields, which formats those values.
         fillParticipantsInfo(expert, otherPeople);

         AnimalHouseVO lastFacility = bmfsgFormVO.getLastFacility();
         List<AnimalHouseVO> previousFacilities = bmfsgFormVO.getPreviousFacilities();

         // Field Names and Values map creation
         Map<String, String> fieldNamesAndValues = new HashMap<String, String>();

         // Besides filling the map, this call normalises several null string properties of the
         // form and last facility to "", and those changes stay on the VOs.
         fillPdfFields(bmfsgFormVO, proposalVO, expert, otherPeople, lastFacility,
               previousFacilities, fieldNamesAndValues);

         // Set the field names and values in pdfFormFiller.
         this.pdfFormFiller.setFields(fieldNamesAndValues);

         // Render the content of the PDF file.
         this.pdfFormFiller.render();

         ByteArrayInputStream is = new ByteArrayInputStream(outputStream.toByteArray());
         
         return is;
      } catch (Exception e) {
         // Every failure inside the try, including lookup errors from fillParticipantsInfo, is
         // printed and reported to the caller only as a null stream.
         e.printStackTrace();
         return null;
      }
   }


   /**
    * Each key must match a field name in the PDF template. Values are plain strings, choice fields
    * become "Yes"/"No" or "1"/"0", and the proposal and last facility must be non-null.
    */
   private void fillPdfFields(BmfsgFormVO bmfsgFormVO, ProposalVO proposalVO,
         BmfsgfScientistVO expert, List<BmfsgfScientistVO> otherPeople,
         AnimalHouseVO lastFacility, List<AnimalHouseVO> previousFacilities,
         Map<String, String> fieldNamesAndValues) {
      // PROPOSAL BIO
      fieldNamesAndValues.put("proposal_title", proposalVO.getTitleAsStr());
      fieldNamesAndValues.put("proposal_ref", proposalVO.getCategoryCodeAndCounter());
      fieldNamesAndValues.put("main_proposer", proposalVO.getMainProposer().getScientistVO()
            .getFullName());

      // EXPERT
      if(expert != null){
         fieldNamesAndValues.put("expert_name", expert.getFullName());
         // The lab name comes first, then each address element on its own line. Participants in
         // formatOtherPeopleList instead get a comma-joined address.
         fieldNamesAndValues.put("expert_lab", expert.getLabName() + "\n"
               + MISStringUtils.arrayToString(expert.getLabAddress(), "\n"));
         fieldNamesAndValues.put("expert_spec", expert.getSpeciality());
         fieldNamesAndValues.put("expert_funct", expert.getFunction());
         // A null auth type is replaced with "" so the equals call cannot fail. The value "Other
         // ..." switches the field to the free-text alternative.
         if(MISStringUtils.isNull(expert.getAuthType())){
            expert.setAuthType("");
         }
         fieldNamesAndValues.put(
               "expert_authType",
               (expert.getAuthType().equals("Other ...")) ? expert.getAuthTypeIfOther() : expert
                     .getAuthType());
         fieldNamesAndValues.put("expert_authNum", expert.getAuthId());
         // "Yes" depends only on a non-empty CV name. concatenatePdfFiles also requires the file
         // to exist before appending it, so the two can differ.
         fieldNamesAndValues.put("expert_hasCv",
               (MISStringUtils.isEmpty(expert.getCvFile())) ? "No" : "Yes");
      }

      // OTHER PEOPLE PARTICIPATING
      fieldNamesAndValues.put("otherPeople_list", formatOtherPeopleList(otherPeople));


      // ANIMAL INFO
      if(MISStringUtils.isNull(bmfsgFormVO.getProtocol())){
         // Only the exact value "Y" prints "Yes"; null, empty or any other value prints "No". The
         // same rule is used for pathology and protected species below.
         bmfsgFormVO.setProtocol("");
      }
      fieldNamesAndValues.put("experimentProtocol", (bmfsgFormVO.getProtocol().equals("Y")) ? "Yes"
            : "No");

      fieldNamesAndValues.put("animals_num", (bmfsgFormVO.getAnimalsNumber() != null) ? bmfsgFormVO
            .getAnimalsNumber().toString() : "");
      if(MISStringUtils.isNull(bmfsgFormVO.getAnimalsName())){
         bmfsgFormVO.setAnimalsName("");
      }
      fieldNamesAndValues.put(
            "animals_name",
            (bmfsgFormVO.getAnimalsName().equals("Other ...")) ? bmfsgFormVO
                  .getAnimalsNameIfOther() : bmfsgFormVO.getAnimalsName());

      fieldNamesAndValues.put("animals_strain", bmfsgFormVO.getAnimalsStrain());
      fieldNamesAndValues.put("animals_sex", bmfsgFormVO.getAnimalsGender());

      // The weight and its unit are joined by a space, for example weight 250 with unit "g" gives
      // "250 g". A null weight leaves the field empty regardless of the unit.
      fieldNamesAndValues.put("animals_weight", (bmfsgFormVO.getAnimalsWeight() == null) ? ""
            : (bmfsgFormVO.getAnimalsWeight() + " " + bmfsgFormVO.getAnimalsWeightUnit()));

      if(MISStringUtils.isNull(bmfsgFormVO.getAnimalsOrigin())){
         bmfsgFormVO.setAnimalsOrigin("");
      }
      // The same "Other ..." rule as for the auth type applies: a null origin is normalised first,
      // then the free-text value replaces the choice.
      fieldNamesAndValues
            .put(
                  "animals_origin",
                  (bmfsgFormVO.getAnimalsOrigin().equals("Other ...")) ? bmfsgFormVO
                        .getAnimalsOriginIfOther() : bmfsgFormVO.getAnimalsOrigin());

      fieldNamesAndValues.put("animals_provider", bmfsgFormVO.getAnimalsProvider());

      if(MISStringUtils.isNull(bmfsgFormVO.getPathology())){
         bmfsgFormVO.setPathology("");
      }
      fieldNamesAndValues
            .put("animals_pathYN", (bmfsgFormVO.getPathology().equals("Y")) ? "Yes" : "No");
      fieldNamesAndValues.put("animals_pathDesc", bmfsgFormVO.getPathologyDesc());
      if(bmfsgFormVO.getProtectedSpecies() == null)
         bmfsgFormVO.setProtectedSpecies("");
      fieldNamesAndValues.put("animals_protectYN", (bmfsgFormVO.getProtectedSpecies().equals("Y")) ? "Yes"
            : "No");
      fieldNamesAndValues.put("animals_protectD", bmfsgFormVO.getProtectedSpeciesDesc());
      fieldNamesAndValues.put("animals_housing", bmfsgFormVO.getHousing());
      // FACILITIES INFO

      // previousFacilities
      fieldNamesAndValues.put("fac_previousList", formatPreviousFacilitiesList(previousFacilities));

      // Fac_last
      fieldNamesAndValues.put("fac_lastAddress", lastFacility.getAddress());
      fieldNamesAndValues.put("fac_lastMail", lastFacility.getEmail());
      fieldNamesAndValues.put("fac_lastAgreem", lastFacility.getAgreementNumber());
      fieldNamesAndValues.put("fac_lastPhone", lastFacility.getPhone());
      fieldNamesAndValues.put("fac_lastManName", lastFacility.getManagerName());
      fieldNamesAndValues.put("fac_lastManMail", lastFacility.getManagerEmail());
      // Each attachment field shows only whether a file name was recorded. Null names are stored
      // back as "" on the facility before the check.
      if(MISStringUtils.isNull(lastFacility.getDeliveryOrderFile()))
         lastFacility.setDeliveryOrderFile("");
      fieldNamesAndValues.put("fac_delivOrder", (MISStringUtils.isEmpty(lastFacility
            .getDeliveryOrderFile())) ? "No" : "Yes");
      if(MISStringUtils.isNull(lastFacility.getSanitaryCertificateFile()))
         lastFacility.setSanitaryCertificateFile("");
      fieldNamesAndValues.put("fac_sanCert",
            (MISStringUtils.isEmpty(lastFacility.getSanitaryCertificateFile())) ? "No" : "Yes");
      if(MISStringUtils.isNull(lastFacility.getAnnexe18File()))
         lastFacility.setAnnexe18File("");
      fieldNamesAndValues.put("fac_ann18", (MISStringUtils.isEmpty(lastFacility.getAnnexe18File())) ? "No"
            : "Yes");

      // PROJECT RATIONALE AND THEORETICAL BACKGROUND

      fieldNamesAndValues.put("proj_justif", bmfsgFormVO.getProjectJustification());
      fieldNamesAndValues.put("proj_synopsis", bmfsgFormVO.getExperimentSynopsis());

      // EXPERIMENTAL PROCEDURE

      fieldNamesAndValues
            .put("exp_AnimArrival", MISDateUtils.dateToString(bmfsgFormVO.getAnimalsArrival()));

      fieldNamesAndValues.put("exp_AnimOfflineFrom",
            MISDateUtils.dateToString(bmfsgFormVO.getAnimalsOfflineFrom()));

      fieldNamesAndValues.put("exp_AnimOfflineTo",
            MISDateUtils.dateToString(bmfsgFormVO.getAnimalsOfflineTo()));

      fieldNamesAndValues.put("exp_AnimOnlineFrom",
            MISDateUtils.dateToString(bmfsgFormVO.getAnimalsOnlineFrom()));

      fieldNamesAndValues.put("exp_AnimOnlineTo",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsOnlineTo())));

      fieldNamesAndValues.put("exp_AnimDepart",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsDeparture())));

      fieldNamesAndValues.put("exp_AnimEndOfStay",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsEndOfStay())));

      fieldNamesAndValues.put("exp_AnimPreparLabFrom",
            MISDateUtils.dateToString(bmfsgFormVO.getAnimalsPreparLabFrom()));

      fieldNamesAndValues.put("exp_AnimPreparLabTo",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsPreparLabTo())));

      fieldNamesAndValues.put("exp_AnimL1LabFrom",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsL1LabFrom())));

      fieldNamesAndValues.put("exp_AnimL1LabTo",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsL1LabTo())));

      fieldNamesAndValues.put("exp_AnimL2LabFrom",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsL2LabFrom())));

      fieldNamesAndValues.put("exp_AnimL2LabTo",
            MISDateUtils.dateToString((bmfsgFormVO.getAnimalsL2LabTo())));

      fieldNamesAndValues.put("exp_depRequir", bmfsgFormVO.getDepatureRequirements());
      if(MISStringUtils.isNull(bmfsgFormVO.getDailyCare()))
         bmfsgFormVO.setDailyCare("");
      // These two fields take "1"/"0" rather than "Yes"/"No"; again only the exact value "Y" maps
      // to the positive value.
      fieldNamesAndValues.put("exp_dailyCare", (bmfsgFormVO.getDailyCare().equals("Y")) ? "1" : "0");
      if(MISStringUtils.isNull(bmfsgFormVO.getPaperWork()))
         bmfsgFormVO.setPaperWork("");
      fieldNamesAndValues
            .put("exp_paperWork", (bmfsgFormVO.getPaperWork().equals("Y")) ? "1" : "0");

      fieldNamesAndValues.put("exp_equipmentSupply", bmfsgFormVO.getEquipmentSupply());
      fieldNamesAndValues.put("exp_drugSupply", bmfsgFormVO.getDrugSupply());
      fieldNamesAndValues.put("exp_staffSupply", bmfsgFormVO.getStaffSupply());

      fieldNamesAndValues.put("exp_euthRequirement", bmfsgFormVO.getEuthRequirement());
      fieldNamesAndValues.put("exp_extraComment", bmfsgFormVO.getExtraComment());

      // FOOTER
      String status = "";
      // Draft flags are tested first, so a form with both step2 and finalStep2 set is labelled
      // SAVED. With no flag set, the status stays empty and the footer shows "[  ]".
      if(bmfsgFormVO.getStep1() || bmfsgFormVO.getStep2()){
         status = "SAVED";
      }else if(bmfsgFormVO.getFinalStep1() || bmfsgFormVO.getFinalStep2()){
         status = "SUBMITTED";
      }
      // The footer reads: category code and counter, wide space padding, the bracketed status,
      // then the current time in LONG date and time style for the US locale.
      fieldNamesAndValues.put(
            "footer",
            proposalVO.getCategoryCodeAndCounter() + "                                                      ["+ " "  + status + " "  + "]"  
                                                  +  ""
                                                  +  "                                                      "
                                                  + "(Generated on "
                                                  + DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                        DateFormat.LONG, Locale.US).format(
                                                        new Date()) + ")");
   }

   /**
    * Numbering counts only the entries that are printed. For a list [empty, A, B], A becomes "1)"
    * and B becomes "2)", because the skipped entry does not advance i.
    */
   private String formatPreviousFacilitiesList(List<AnimalHouseVO> previousFacilities) {
      if((previousFacilities == null) || (previousFacilities.size() == 0)){
         return "";
      }
      StringBuffer descList = new StringBuffer("");
      int i = 1;
      for(AnimalHouseVO facility : previousFacilities){
         String address = facility.getAddress();
         String phone = facility.getPhone();
         String mail = facility.getEmail();
         String agreement = facility.getAgreementNumber();

         // It is possible that sometimes there are some empty facility VOs : in that case we choose
         // not to
         // bother adding them to the formated String :
         if(MISStringUtils.isEmpty(address) && MISStringUtils.isEmpty(phone)
               && MISStringUtils.isEmpty(mail) && MISStringUtils.isEmpty(agreement)){
            continue;
         }
         descList.append(i + ") ADDRESS: " + address + ".  PHONE: " + phone + "."
               + "\n   AGREEMENT#: " + agreement + ".  MAIL: " + mail + ".\n\n");
         i++;
      }

      // descList is never null here. The emptiness check returns "" when every facility was
      // skipped as blank.
      return (descList != null) && (descList.length() > 0) ? descList.toString() : "";
   }


   /**
    * Entries are unnumbered and separated by a blank line. A participant whose efface value is "Y"
    * is left out, and a null efface counts as not removed.
    */
   private String formatOtherPeopleList(List<BmfsgfScientistVO> otherPeople) {
      if((otherPeople == null) || (otherPeople.size() == 0)){
         return "";
      }
      StringBuffer descList = new StringBuffer("");
      for(BmfsgfScientistVO bmfsgfScientistVO : otherPeople){
         // skip people marked as removed
         if(MISStringUtils.nvl(bmfsgfScientistVO.getEfface()).equals("Y")){
            continue;
         }

         String fullName = bmfsgfScientistVO.getFullName();
         String labName = bmfsgfScientistVO.getLabName();
         String labAddress = MISStringUtils.arrayToString(bmfsgfScientistVO.getLabAddress(), ", ");
         String speciality = bmfsgfScientistVO.getSpeciality();
         String function = bmfsgfScientistVO.getFunction();
         // The auth type is kept as is when it is empty or not "Other ..."; only the exact "Other
         // ..." is replaced by the free-text value.
         String authType = MISStringUtils.isEmpty(bmfsgfScientistVO.getAuthType())
               || !bmfsgfScientistVO.getAuthType().equals("Other ...") ? bmfsgfScientistVO
               .getAuthType() : bmfsgfScientistVO.getAuthTypeIfOther();
         String authNumber = bmfsgfScientistVO.getAuthId();

         descList.append(fullName + "  |  SPECIALITY: " + speciality + ".  FUNCTION: " + function
               + ".  AUTH.TYPE: " + authType + ".  AUTH.#: " + authNumber + "." + "\n"
               + "LABORATORY: " + labName + "   ADDRESS: " + labAddress + "\n\n");
      }

      return (descList != null) && (descList.length() > 0) ? descList.toString() : "";
   }


   /**
    * The scientist service is looked up through ServiceLocator on every call. Any lookup exception
    * propagates to createPDF's catch.
    */
   private void fillParticipantsInfo(BmfsgfScientistVO expert, List<BmfsgfScientistVO> otherPeople)
         throws Exception {
      ScientistServiceHome scientistServiceHome = (ScientistServiceHome) ServiceLocator
            .getInstance().getHome(ScientistServiceHome.class);

      ScientistService scientistService = scientistServiceHome.create();

      // The expert's stored scientist key is resolved to a full ScientistVO. Name, lab institution
      // name and address array are copied onto the form VO, overwriting earlier values.
      if(expert != null){
         Long expertSc_mat = expert.getSc_mat();
         ScientistVO expertScientistVO = scientistService.findScientistByPk(expertSc_mat, true,
               false);

         expert.setFullName(expertScientistVO.getFullName());
         expert.setLabName(expertScientistVO.getLaboratoryVO().getLabInstName());
         expert.setLabAddress(expertScientistVO.getLaboratoryVO().getAddressAsArray());
      }

      // Other people participating
      if((otherPeople != null) && (otherPeople.size() > 0)){
         // Every participant is resolved, including ones marked removed. Those are only filtered
         // out later, in formatOtherPeopleList.
         for(BmfsgfScientistVO bmfsgfScientistVO : otherPeople){
            Long sc_mat = bmfsgfScientistVO.getSc_mat();
            ScientistVO scientistVO = scientistService.findScientistByPk(sc_mat, true, false);

            bmfsgfScientistVO.setFullName(scientistVO.getFullName());
            bmfsgfScientistVO.setLabName(scientistVO.getLaboratoryVO().getLabInstName());
            bmfsgfScientistVO.setLabAddress(scientistVO.getLaboratoryVO().getAddressAsArray());
         }
      }
   }


   /**
    * Failures are logged with the key and turned into null, so callers must cope with a missing
    * proposal.
    */
   private ProposalVO getLinkedProposal(Long proposalPk){
      if(proposalPk == null){
         return null;
      }
      
      try {
          ProposalServiceHome proposalServiceHome = (ProposalServiceHome)ServiceLocator.getInstance().getHome(ProposalServiceHome.class);
          ProposalService proposalService = proposalServiceHome.create();
          ProposalVO proposalVO = proposalService.findProposalByPk(proposalPk, false, true, true, true, false, false, true,  false, false, false, false, false, false, false, false, false);
          
          return proposalVO;
       } catch (Exception e) {
          LOG.error("Proposal lookup failed for proposal " + proposalPk, e);
          return null;
       }
   }


   /**
    * Returns null for a null key, or when no report file is found, or when the submission lists no
    * relevant proposals. Otherwise it returns a merged stream of every existing report file.
    */
   private InputStream concatenateRelevantReportsPdfFiles(Long proposalSubmissionPk) throws Exception{
      if(proposalSubmissionPk == null){
         return null;
      }

      InputStream pdfGenerated = null;
      ProposalSubmissionServiceLocal proposalSubmissionService = (ProposalSubmissionServiceLocal) ServiceLocator.getInstance()
            .getService(ProposalSubmissionServiceLocalHome.class);
      
      ProposalSubmissionVO proposalSubmissionVO = proposalSubmissionService.findProposalSubmissionByPk(proposalSubmissionPk, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
      
      ProposalVO[] relevantReportsProposalVOList =  proposalSubmissionVO.getRelevantReportsProposalVOs();

      List<String> relevantReportsFilenames =  new ArrayList<String>();
      if(relevantReportsProposalVOList != null && relevantReportsProposalVOList.length > 0){
         for(int i=0; i<relevantReportsProposalVOList.length; i++){
            ProposalVO relevantReportsProposalVO = relevantReportsProposalVOList[i];
            // Entries that are null or have no primary key are skipped. For the others, each
            // report's file name is collected in array order, with no removal of duplicates.
            if(relevantReportsProposalVO != null && relevantReportsProposalVO.getPk() != null){
               
                  ReportVO[] reportsList = relevantReportsProposalVO.getReports();
                  for (int j = 0; j < MISArrayUtils.getSize(reportsList); j++) {
                     relevantReportsFilenames.add(reportsList[j].getFileName());
                  }
                  
               }
            }
      
         File file = null;
         List<String> pdfFilePaths = new ArrayList<String>();
         String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
               "proposals.fileupload.directory.reports");

         // Each name is joined to the reports directory. Only non-empty names whose file exists
         // are passed to the merger, in collection order.
         if(relevantReportsFilenames != null && relevantReportsFilenames.size() > 0){
            Iterator<String> iterator = relevantReportsFilenames.iterator();
            while(iterator.hasNext()){
               String reportFilename = iterator.next();

               if(!MISStringUtils.isEmpty(reportFilename)){
                  file = new File(pathToStorageDirectory + reportFilename);
                  if(file.exists()){
                     pdfFilePaths.add(pathToStorageDirectory + reportFilename);
                  }
               }
            }
         }
        

         if(pdfFilePaths != null && pdfFilePaths.size() > 0){
            pdfGenerated = PDFMerger.getInstance().toStream(pdfFilePaths.toArray(new String[0]), null);
         }
      }
      
      return pdfGenerated;
   }



   /**
    * Result order: the proposal's submission file, then its relevant reports, then the generated
    * BMF&SGF form. If the form cannot be generated, the stream without it is returned and the
    * error is logged.
    */
   public InputStream concatAllPdfForOneProposalAsIS(Long proposalPk)
         throws Exception {
      
      if (proposalPk == null){
         return null;
      }
      
      ProposalServiceLocal proposalService = (ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
      ProposalVO proposalVO = proposalService.findProposalByPk(proposalPk, false, false, false, false, false, false, false, true, false, false, false, true, false, false, false, false);

      String pathToStorageDirectory =  MISApplicationProperties.getInstance().getTrimmedProperty(
            "proposals.fileupload.directory.proposals");
   
      InputStream inputStream = PDFMerger.getInstance().toStream(new String[] {pathToStorageDirectory + proposalVO.getProposalSubmissionVO().getWholeFileName()}, null);
            
      InputStream relevantReportsInputStream = concatenateRelevantReportsPdfFiles(proposalVO.getProposalSubmissionPk());
      if(relevantReportsInputStream != null){
          // The report stream is merged onto the submission stream, and the result replaces
          // inputStream for the later steps.
          inputStream = PDFMerger.getInstance().toStream(new InputStream[] {inputStream, relevantReportsInputStream}, null);
      }

      File result = null;
      if(proposalVO.getBmfsgFormVO() != null){
         File bmfFile = this.generate(proposalVO.getBmfsgFormVO());
         if(bmfFile == null){
            LOG.error("BMF&SGF form could not be generated for proposal " + proposalPk);
            return inputStream;
         }
         result = MISFileUtils.newTempFile(null, null);
         // The combined stream and the form file are merged into the temporary result file; a
         // FileInputStream on that file is returned below.
         InputStream resultInputStream = PDFMerger.getInstance().toStream(new InputStream[] {inputStream, new BufferedInputStream(new FileInputStream(bmfFile))}, result);
         // When no temporary file was obtained, the merger's returned stream is handed back
         // directly.
         if(result == null){
            return resultInputStream;
         }
      }

      // without a BMF&SGF form there is nothing more to append
      if(result == null){
         return inputStream;
      }

      return new FileInputStream(result);
   }



      /**
       * Streams are collected in order (submission, reports, generated form), then merged once
       * into a new temporary file. The merger's returned stream is not used; the file is the
       * result.
       */
      public File concatAllPdfForOneProposal(Long proposalPk)
            throws Exception {
          
          if (proposalPk == null) {
              return null;
          }
          
          ProposalServiceLocal proposalService = (ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
          ProposalVO proposalVO = proposalService.findProposalByPk(proposalPk, false, false, false, false, false, false, false, true, false, false, false, true, false, false, false, false);
          
          String pathToStorageDirectory =  MISApplicationProperties.getInstance().getTrimmedProperty(
                  "proposals.fileupload.directory.proposals");

          ArrayList<InputStream> streams = new ArrayList<InputStream>();

          InputStream tmpStream = PDFMerger.getInstance()
                  .toStream(
                          new String[] { pathToStorageDirectory
                                  + proposalVO.getProposalSubmissionVO()
                                          .getWholeFileName() }, null);
          streams.add(tmpStream);

          InputStream relevantReportsInputStream = concatenateRelevantReportsPdfFiles(proposalVO
                  .getProposalSubmissionPk());
          if (relevantReportsInputStream != null) {
              streams.add(relevantReportsInputStream);
          }
          
          if (proposalVO.getBmfsgFormVO() != null) {
              File bmfFile = this.generate(proposalVO.getBmfsgFormVO());
              // A missing form is logged and skipped, so the bundle still holds the submission and
              // reports.
              if (bmfFile != null) {
                  streams.add(new FileInputStream(bmfFile));
              } else {
                  LOG.error("BMF&SGF form could not be generated for proposal " + proposalPk);
              }
          }

          File result = MISFileUtils.newTempFile(null, null);
          PDFMerger.getInstance().toStream(streams.toArray(new InputStream[0]), result);

          return result;
      }


      /**
       * Builds one file per proposal in array order, then merges them all into a single temporary
       * file. A null key makes concatAllPdfForOneProposal return null, and opening that null file
       * then throws NullPointerException.
       */
      public File concatAllProposalsPdfInOneFile(Long[] proposalPksList) throws Exception{

         if(proposalPksList == null || proposalPksList.length == 0){
            return null;
         }

         // Every proposal bundle is fully written to disk before any merging starts, so the files
         // array keeps the input order.
         File[] files = new File [proposalPksList.length];
         for(int i =0; i<proposalPksList.length; i++){
            files[i] = this.concatAllPdfForOneProposal(proposalPksList[i]);
         }

         File result = MISFileUtils.newTempFile(null, null);

         InputStream[] streams = new InputStream[files.length];
         for(int i=0; i<files.length; i++){
               streams[i] = new FileInputStream(files[i]);
         }

         PDFMerger.getInstance().toStream(streams, null, null, 4, result);

         return result;
      }

      }
