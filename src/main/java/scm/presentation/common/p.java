package scm.presentation.common;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import scm.utilities.ScmCompManager;

/**
 * The About dialog.
 */
public class p
{
	/**
	 * Shows the About dialog over the main window.
	 */
	public static void if_()
	{
		JOptionPane.showMessageDialog((Component) ScmCompManager.locate(9), "SCM Client", "About",
			JOptionPane.INFORMATION_MESSAGE, new ImageIcon(ScmBaseFrame.resourceUrl("images/Icon64.gif")));
	}
}
