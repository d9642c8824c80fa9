package scm.utilities;

/**
 *  The client's heartbeat towards the server.
 */
public class Heart {

	/** default delay between pings, in milliseconds */
	public static final int DEFAULT_HEARTRATE = 60000;
}
