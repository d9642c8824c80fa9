package scm.presentation;

import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.ScmDialog;
import scm.utilities.ClientSocketManager;

/**
 * Starts the SCM client: connects to the server, opens the main window
 * and creates the chat window.
 */
public class ScmClient
{
	/**
	 * @param args [host [port]], by default localhost and 1102.
	 */
	public static void main(String[] args)
	{
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1102;

		try
		{
			new ClientSocketManager(host, port) {};
		}
		catch (Exception e)
		{
			ScmDialog.showError(null, ClientSocketManager.connectionFailedMessage, e);
			System.exit(1);
		}

		// 9 is the component id of the main window
		ScmBaseFrame mainWindow = new ScmBaseFrame("SCM Client", true, 9, 640, 480);
		mainWindow.getScmMenuBar().rebuildHelpMenu("main");
		mainWindow.setVisible(true);

		// Made after the main window, so that its Raise Main Window item is live
		new ScmChatComponent();
	}
}
