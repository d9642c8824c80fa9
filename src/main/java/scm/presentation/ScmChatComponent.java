package scm.presentation;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import scm.presentation.common.ScmBaseFrame;

/**
 * The chat window. It shows the chat messages the server sends and
 * shows itself when one arrives.
 */
public class ScmChatComponent extends ScmBaseFrame
{
	/** The messages received */
	private JTextArea messages = new JTextArea();

	/**
	 * Creates the chat window and registers it as component 5.
	 */
	public ScmChatComponent()
	{
		super("Chat", true, 5, 400, 300);

		messages.setEditable(false);
		getContentPane().add(new JScrollPane(messages));
	}

	/**
	 * Shows a message from a user.
	 *
	 * @param userId  The user.
	 * @param message The message.
	 */
	public void messageFromServer(String userId, String message)
	{
		messageFromServer(userId + ": " + message);
	}

	/**
	 * Shows a message.
	 *
	 * @param message The message.
	 */
	public void messageFromServer(final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				messages.append(message + "\n");
				setVisible(true);
			}
		});
	}
}
