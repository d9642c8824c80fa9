package scm.utilities;

import java.util.Hashtable;

/**
 *  Keeps the client's single components under their component ids,
 *  such as 5 the chat component, 6 the login screen and 9 the main window.
 */
public class ScmCompManager {

	private static Hashtable components = new Hashtable();

	/**
	 *  Register a component under an id, replacing any other.
	 */
	public static void register(int id, Object component) {
		components.put(new Integer(id), component);
	}

	/**
	 *  Find the component registered under an id, null if none.
	 */
	public static Object locate(int id) {
		return components.get(new Integer(id));
	}
}
