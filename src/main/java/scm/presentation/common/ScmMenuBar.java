package scm.presentation.common;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import scm.utilities.ScmCompManager;

/**
 * This class gives the SCM client forms and dialogs a standard menu
 * with a "File" and an "Action" menu and an optional "Help" menu.
 */

public class ScmMenuBar extends JMenuBar
{
	/** The "File" menu */
	private JMenu fileMenu = null;
	/** The "Action" menu */
	private JMenu actionMenu = null;
	/** The "Help" menu */
	private JMenu helpMenu = null;
	/** The "Quit" or "Close" menu item */
	private JMenuItem quitItem = null;
	/** The "Raise Main Window" menu item */
	private JMenuItem raiseItem = null;
	/** The "Help" menu item */
	private JMenuItem helpItem = null;
	/** The "Screen Help" menu item */
	private JMenuItem screenHelpItem = null;
	/** The "About" menu item */
	private JMenuItem aboutItem = null;	
	
	/**
	 * The default constructor draws a bevel around the menu to mark
	 * it off from the rest of the form or dialog, and builds the
	 * "File" and "Action" menus.
	 * 
	 * @param main if this is a menu for the main window
	 */
	public ScmMenuBar(boolean main)
	{
		setBorder(new BevelBorder(BevelBorder.RAISED));

		// File is added before Action, so the bar reads File, Action from the left, with any help
		// menu after them.
		buildFileMenu(main);
		buildActionMenu();
	}

	/**
	 * This method provides direct access to the quit window
	 * menu item hosted by the menu bar.
	 *
	 * @return Returns the quit menu item reference.
	 */
	public JMenuItem getQuitItem()
	{
		return quitItem;
	}

	/**
	 * This method provides direct access to the raise main window
	 * menu item controlled by the menu bar. It is disabled when no
	 * main window exists.
	 *
	 * @return Returns the raise main window menu item reference.
	 */
	public JMenuItem getRaiseItem()
	{
		return raiseItem;
	}

	/**
	 * This method provides direct access to the help menu item 
	 * that is associated with the menu bar class. 
	 *
	 * @return Returns the help menu item object reference.
	 */
	public JMenuItem getHelpItem()
	{
		return helpItem;
	}

	/**
	 * Adds the passed menu to the menu bar.
	 *
	 * @param drop The drop menu to add.
	 */
	public void addMenu(JMenu drop)
	{
		this.add(drop);
	}

	/**
	 * Inserts a menu item into the "File" drop down. If null
	 * is passed, a separator is inserted.
	 *
	 * @param inMenu The java menu item to insert.
	 * @param slot   The zero based slot to insert the menu item,
	 *               or separator into.
	 */
	public void insertFileItem(JMenuItem inMenu, int slot)
	{
		if (inMenu == null)
			fileMenu.insertSeparator(slot);
		else
			fileMenu.insert(inMenu, slot);
	}

	/**
	 * Adds a menu item to the "File" drop down. If null is 
	 * passed, a separator is added.
	 *
	 * @param inMenu The java menu item to add to the set of other
	 *               menu items. A null argument places a line
	 *               or separator.
	 */
	public void addFileItem(JMenuItem inMenu)
	{
		if (inMenu == null)
			fileMenu.addSeparator();
		else
			fileMenu.add(inMenu);
	}

	/**
	 * Inserts a menu item into the "Action" drop down. If null
	 * is passed, a separator is inserted.
	 *
	 * @param inMenu The java menu item to insert.
	 * @param slot   The zero based slot to insert the menu item,
	 *               or separator into.
	 */
	public void insertActionItem(JMenuItem inMenu, int slot)
	{
		if (inMenu == null)
			actionMenu.insertSeparator(slot);
		else
			actionMenu.insert(inMenu, slot);
	}

	/**
	 * Adds a menu item to the "Action" drop down. If null
	 * is passed, a separator is added.
	 *
	 * @param inMenu The java menu item to add to the set of 
	 *               other menu items. A null argument places
	 *               a line or separator.
	 */
	public void addActionItem(JMenuItem inMenu)
	{
		if (inMenu == null)
			actionMenu.addSeparator();
		else
			actionMenu.add(inMenu);
	}
	
	/**
	 * Adds a "Help" menu to the given menu bar and stores the created
	 * help menu, help item, screen help item and about item in
	 * <code>menus</code>.
	 */
	public static void addHelpMenu(JMenuBar scbar, final String helpstr, JMenuItem[] menus)
	{
		final JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');

		// Get the help item set up next as well

		scbar.add(Box.createHorizontalGlue());
		// The glue added just before pushes Help to the right edge of the bar.
		scbar.add(helpMenu);
		JMenuItem screenHelp = new JMenuItem("Screen Help", KeyEvent.VK_S);
		screenHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
		screenHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				am.w(helpstr);
			}
		});

		helpMenu.add(screenHelp);

		// hookup the help item, wire contents

		JMenuItem help = new JMenuItem("Help", KeyEvent.VK_H);
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				am.fM();
			}
		});

		helpMenu.add(help);

		// build the "About..." menu

		helpMenu.insertSeparator(2);
		JMenuItem about = new JMenuItem("About ...", KeyEvent.VK_A);

		about.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				p.if_();
			}
		});

		helpMenu.add(about);
		
		// menus must have at least four slots. Whatever it held is overwritten, never read.
		menus[0] = helpMenu;
		menus[1] = help;
		menus[2] = screenHelp;
		menus[3] = about;		
	}
	
	/**
	 * This method creates and adds the help menu to this menu bar. To replace
	 * an existing help menu use <code>resetHelpMenu</code> instead.
	 * 
	 * @param helpstr the help string used when screen help is clicked
	 */
	public void rebuildHelpMenu(String helpstr)
	{
		// The current values are not used by addHelpMenu. The array only carries the four new
		// items back.
		JMenuItem[] menus = {helpMenu, helpItem, screenHelpItem, aboutItem};
		
		addHelpMenu(this, helpstr, menus);
		
		// The cast holds because addHelpMenu always stores a JMenu in slot 0.
		helpMenu = (JMenu) menus[0];
		helpItem = menus[1];
		screenHelpItem = menus[2];
		aboutItem = menus[3];
	}
	/**
	 * This method provides modification access to the help menu for adding
	 * additional menu items. If a null item is passed, a separator is added
	 * at the specified slot.
	 *
	 * @param inMenu The java menu item to insert
	 * @param slot   The slot number the item can be inserted in
	 */

	public void insertHelpItem(JMenuItem inMenu, int slot)
	{
		// helpMenu is null until rebuildHelpMenu has run. slot is zero based, so 0 puts the item
		// first.
		if (inMenu == null)
			helpMenu.insertSeparator(slot);
		else
			helpMenu.insert(inMenu, slot);
	}
	
	/**
	 * This method removes the current help menu and rebuilds it using the
	 * given help string.
	 */
	public void resetHelpMenu(String theString)
	{
		// Expects a help menu built earlier, and removes only that menu before building a new one.
		this.remove(helpMenu);
		rebuildHelpMenu(theString);
	}

	/** 
	 * This method initializes the File menu set and adds it to the
	 * menu bar. The main window gets a "Quit" item, other windows a
	 * "Close" item.
	 *
	 * @param main whether this is the menu for the main window
	 */
	private void buildFileMenu(boolean main)
	{
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		this.add(fileMenu);

		if (main)
		{
			quitItem = new JMenuItem("Quit", KeyEvent.VK_Q);
		}
		else
		{
			quitItem = new JMenuItem("Close", KeyEvent.VK_C);
		}

		// Quit and Close share Ctrl+Q and differ only in label and mnemonic.
		quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));

		fileMenu.add(quitItem);
	}
	/** 
	 * This method initializes the Action menu set and adds it to the
	 * menu bar. The menus in the set are:
	 * <OL>
	 *      <LI><B> Raise Main Window </LI>
	 * </OL>
	 */
	private void buildActionMenu()
	{
		actionMenu = new JMenu("Action");
		actionMenu.setMnemonic('A');
		this.add(actionMenu);

		raiseItem = new JMenuItem("Raise Main Window");
		raiseItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
		actionMenu.add(raiseItem);

		// 9 is the component id of the main window. It is looked up once, when the bar is built.
		// If it is registered afterwards, this item stays disabled.
		if (ScmCompManager.locate(9) == null)
		{
			raiseItem.setEnabled(false);
		}
		else
		{
			raiseItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					raiseMainWindow();
				}
			});
		}
	}
	
	/**
	 * <p>
	 * Removes the file menu mnemonic.
	 * </p>
	 */
	public void clearFileMnemonic()
	{
		// A mnemonic of 0 removes the Alt shortcut but keeps the menu.
		this.fileMenu.setMnemonic(0);
	}
	
	/**
	 * <p>
	 * Removes the action menu mnemonic.
	 * </p>
	 */
	public void clearActionMnemonic()
	{
		this.actionMenu.setMnemonic(0);
	}

	/**
	 * This method handles the raisemain user action of bringing the main
	 * frame to the top of the z-order and giving focus to it. It also
	 * sets the window to be normal if it was in a minimized state.
	 */
	public static void raiseMainWindow()
	{
		ScmBaseFrame mainForm = (ScmBaseFrame) ScmCompManager.locate(9);
		// NORMAL restores a minimized main window before it is shown and focused. The item that
		// calls this is wired only when a main window existed at build time.
		mainForm.setState(Frame.NORMAL);
		mainForm.show();
		mainForm.requestFocus();
	}
}
