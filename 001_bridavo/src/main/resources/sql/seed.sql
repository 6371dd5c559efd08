-- Seed data: only what the program needs to start and to authorize.
-- Rights are read from list memberships (LIST/LISTSC, also seen through VSMIS_USERS and
-- VSMIS_USERS_GROUPS). Keys below 1000; the sequences start at 1000.

-- The lists the code names by code.
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (1, 'AL_ADM', 'User office administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (2, 'AL_ABS', 'User office super administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (3, 'RT_ADM', 'Run and schedule administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (4, 'SAF_ADM', 'Safety administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (5, 'SAF_OPMODE', 'Safety operation mode editors', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (6, 'SAFETY_MANAGER', 'Safety managers', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (7, 'WPPP_ADM', 'Work plan administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (8, 'AL_CNS', 'Statistics (council)', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (9, 'AL_SFT', 'Statistics (staff)', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (10, 'PERSONNEL', 'Personnel administration', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (11, 'BATCH', 'Batch users', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (12, 'BMFSG_ADM', 'BM/FSG form administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (13, 'BMFSG_ADM_SU', 'BM/FSG form super administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (14, 'BAG_ADM', 'BAG report administrators', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (15, 'CRG_USER', 'CRG users', 1, 'seed', SYSDATE);
INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT, UCR, DCR) VALUES (16, 'LATE', 'Main proposers of late submissions (deadline statistics)', 1, 'seed', SYSDATE);

-- The facility's own laboratory and its country: the administrator's employer (the scientist
-- services read the employer and its country with the user).
INSERT INTO ORIGINE (ORIGINE_CODE, ISO_CODE, ORIGINE_NOM, UCR, DCR) VALUES ('FR', 'FR', 'FRANCE', 'seed', SYSDATE);
INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LABO_VILLE, LABO_PAYS_CODE, LABO_DATE_CREATE) VALUES (1, 'USER OFFICE', 'SITE', 'FR', SYSDATE);

-- The administrator (key 1; the sign-in stand-in has user 1).
INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_TITRE, SC_BIT, SC_NOMREEL, SC_PRENOMREEL, SC_EMP_NO, SC_DATE_CREAT, UCR, DCR)
  VALUES (1, 'ADMIN', 'User Office', 'Dr', 'useroffice@localhost', 'ADMIN', 'User Office', 1, SYSDATE, 'seed', SYSDATE);
-- A plain scientist (key 2; the sign-in stand-in has user 2), in no list.
INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_TITRE, SC_BIT, SC_NOMREEL, SC_PRENOMREEL, SC_EMP_NO, SC_DATE_CREAT, UCR, DCR)
  VALUES (2, 'USER', 'Plain', 'Dr', 'user2@localhost', 'USER', 'Plain', 1, SYSDATE, 'seed', SYSDATE);

-- The administrator belongs to the administration lists.
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (1, 1, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (2, 2, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (3, 3, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (4, 4, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (5, 7, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (6, 12, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (7, 13, 1, 'seed', SYSDATE);
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, UCR, DCR) VALUES (8, 14, 1, 'seed', SYSDATE);
-- The deadline statistics empty the LATE list (marking its rows deleted) before refilling it, and
-- that fails on a list that never had a row: one row, already marked deleted, makes nobody a member.
INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT, LISTSC_EFFACE, UCR, DCR) VALUES (9, 16, 1, 'Y', 'seed', SYSDATE);

-- Reference rows that no service creates, read by the jobs named.
-- Submission types: a new submission needs one (ProposalSubmission.SaveProposalSubmission); the
-- type service only updates, obsoletes and links them to experiment groups.
INSERT INTO PROPSBM_TYPES (PROPSBM_TYPE_NO, PROPSBM_TYPE_CODE, PROPSBM_TYPE_DESCRIPTION, PROPSBM_TYPE_SHORT_DESC, PROPSBM_TYPE_MAX_CATEG,
  PROPSBM_TYPE_OTHER_CATEG, PROPSBM_TYPE_MAIL_FINAL_NUMBER, PROPSBM_TYPE_DISPLAY_ORDER, PROPSBM_TYPE_SEND_MAIL, PROPSBM_TYPE_DUPLICABLE)
  VALUES (1, 'STD', 'Standard proposal', 'Standard', 3, 'Y', 'useroffice@localhost', 1, 'Y', 'Y');
INSERT INTO PROPSBM_TYPES (PROPSBM_TYPE_NO, PROPSBM_TYPE_CODE, PROPSBM_TYPE_DESCRIPTION, PROPSBM_TYPE_SHORT_DESC, PROPSBM_TYPE_MAX_CATEG,
  PROPSBM_TYPE_MAIL_FINAL_NUMBER, PROPSBM_TYPE_DISPLAY_ORDER, PROPSBM_TYPE_SEND_MAIL)
  VALUES (2, 'LTP', 'Long term proposal', 'Long term', 1, 'useroffice@localhost', 2, 'Y');
-- Run modes a submission asks for (the run-mode service only updates them).
INSERT INTO PROPSBM_RUN_MODES (PROPSBM_RM_NO, PROPSBM_RM_COMMENT, PROPSBM_RM_DISPLAY_ORDER) VALUES (1, 'Uniform filling', 1);
INSERT INTO PROPSBM_RUN_MODES (PROPSBM_RM_NO, PROPSBM_RM_COMMENT, PROPSBM_RM_DISPLAY_ORDER) VALUES (2, 'Timing mode', 2);
-- Means of transport of a travel step (the travel service only reads and counts them; the
-- reception service looks them up by these designations).
INSERT INTO TRAVEL_TRANSPORT_TYPE (TRAVEL_TRSP_TYPE_NO, DESIGNATION) VALUES (1, 'Flight');
INSERT INTO TRAVEL_TRANSPORT_TYPE (TRAVEL_TRSP_TYPE_NO, DESIGNATION) VALUES (2, 'Train');
INSERT INTO TRAVEL_TRANSPORT_TYPE (TRAVEL_TRSP_TYPE_NO, DESIGNATION) VALUES (3, 'Car');
-- Review committees a beamline belongs to (the beamline and proposal services only read them).
INSERT INTO REVIEW_COMMITTEE (RC_NO, RC_CODE) VALUES (1, 'RC1');
INSERT INTO REVIEW_COMMITTEE (RC_NO, RC_CODE) VALUES (2, 'RC2');
