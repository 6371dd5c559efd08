package fr.bridavo.smis.ejb3.service.trainings;

/**
 * Names of the safety trainings (TRAINING.TRAINING_NAME) a participant needs.
 */
public class SafetyTrainingConstants {

	public static final String USER_SAFETY = "USER_SAFETY";
	public static final String REMOTE_USER_SAFETY = "REMOTE_USER_SAFETY";
	public static final String STAFF_REFRESHER = "STAFF_REFRESHER";

	private SafetyTrainingConstants() {
	}

	/** Trainings a user coming on site needs. */
	public static String[] getTrainingsForUser() {
		return new String[] { USER_SAFETY };
	}

	/** Trainings a remote user (not coming on site) needs. */
	public static String[] getTrainingsForRemoteUser() {
		return new String[] { REMOTE_USER_SAFETY };
	}
}
