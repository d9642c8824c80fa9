package scm.presentation.common;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import scm.utilities.ScmCompManager;

/**
 * The help window.
 */
public class am
{
	/** The help window, made when first needed */
	private static ScmBaseFrame frame = null;

	/** The pane showing the help page */
	private static JEditorPane pane = null;

	/**
	 * Opens the help window at the page of a topic.
	 *
	 * @param topic The topic, the name of its page under help/.
	 */
	public static void w(String topic)
	{
		show("help/" + topic + ".html");
	}

	/**
	 * Opens the help window at the help contents.
	 */
	public static void fM()
	{
		show("help/index.html");
	}

	/**
	 * Shows a page in the help window, or an error dialog when there is no such page.
	 */
	private static void show(String page)
	{
		if (frame == null)
		{
			frame = new ScmBaseFrame("Help", true, 500, 400);
			pane = new JEditorPane();
			pane.setEditable(false);
			frame.getContentPane().add(new JScrollPane(pane));
		}

		try
		{
			URL url = ScmBaseFrame.resourceUrl(page);
			// Opened here first, because setPage loads a page in the background once an HTML
			// page is shown and so does not report a missing one.
			url.openStream().close();
			pane.setPage(url);
		}
		catch (IOException e)
		{
			ScmDialog.showError((JFrame) ScmCompManager.locate(9), "No help page " + page, e);
			return;
		}

		frame.setVisible(true);
	}
}
