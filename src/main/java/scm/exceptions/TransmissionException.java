package scm.exceptions;

/**
 *  Thrown when an exchange with the server fails.
 */
public class TransmissionException extends Exception {

	public TransmissionException(String message) {
		super(message);
	}
}
