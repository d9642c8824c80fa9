package scm.presentation.common;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Standard dialogs of the SCM client.
 */
public class ScmDialog
{
	/**
	 * Shows a modal error dialog with the message and the exception's message.
	 *
	 * @param parent  The frame the dialog is shown over, or null.
	 * @param message The message.
	 * @param e       The exception that caused the error.
	 */
	public static void showError(JFrame parent, String message, Exception e)
	{
		JOptionPane.showMessageDialog(parent, message + "\n" + e.getMessage(), "Error",
			JOptionPane.ERROR_MESSAGE);
	}
}
