package scm.utilities;

/**
 *  The client's log, written to standard error.
 */
public class SCMLog {

	public static void log(String message) {
		System.err.println(message);
	}

	public static void printStackTrace(Exception e) {
		e.printStackTrace();
	}
}
