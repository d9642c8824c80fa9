/*
 * Drives the whole client against an in-process server stub. start runs ScmClient.main against the
 * stub once, then finds the main window and the chat window under component ids 9 and 5, and every
 * test shares them. Test order is not fixed, so a test that changes that shared state puts it
 * back. The helpers poll with a ten-second limit and click menu items on the event thread. They
 * also find, read and dispose modal dialogs, so a dialog never leaves the test thread waiting. The
 * tests cover menu layout, Close and Raise, help and About, look and feel switching, the wait
 * glass pane, menu item placement and resource lookup.
 */
package scm.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.presentation.common.ScmBaseFrame;
import scm.presentation.common.ScmMenuBar;
import scm.stubs.ScmServerStub;
import scm.utilities.ScmCompManager;

public class ScmClientTest {

	/**
	 * Class rule: one folder serves all tests and is deleted after the last one; the stub keeps
	 * its store in it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ScmServerStub server;
	private static ScmBaseFrame main;
	private static ScmChatComponent chat;

	@BeforeClass
	public static void start() throws Exception {
		// The stub is started with port 0, and getPort then gives the port it really listens on,
		// which main is passed as its second argument.
		server = new ScmServerStub(0, tmp.newFolder());
		// main is called directly, so a failed connection would reach its System.exit(1) and end
		// the whole test run.
		ScmClient.main(new String[] { "localhost", "" + server.getPort() });
		main = (ScmBaseFrame) ScmCompManager.locate(9);
		chat = (ScmChatComponent) ScmCompManager.locate(5);
	}

	@AfterClass
	public static void stop() {
		// Only the stub is stopped; the frames built by main stay open for the rest of the run.
		server.stop();
	}

	/**
	 * Calls the condition every 50 ms and fails the test once 10 000 ms have passed; an exception
	 * thrown by the condition ends the wait at once.
	 */
	private static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(50);
		}
	}

	private static void click(JMenuItem item) throws Exception {
		// invokeAndWait returns only after the click's handlers have run, so the assertions that
		// follow see their effects; it must not be used for items that open a modal dialog.
		SwingUtilities.invokeAndWait(item::doClick);
	}

	/** Clicks an item that opens a modal dialog, closes the dialog and returns its option pane. */
	private static JOptionPane clickForDialog(JMenuItem item) throws Exception {
		// invokeLater, because a click that shows a modal dialog does not return until the dialog
		// closes; waiting on it here would block the test thread, which is the thread that has to
		// close the dialog.
		SwingUtilities.invokeLater(item::doClick);
		return closeDialog();
	}

	private static JOptionPane closeDialog() throws Exception {
		// One-element array, so the lambda can store the dialog it finds.
		final JDialog[] shown = new JDialog[1];
		until(() -> {
			// Takes the last showing JDialog in Window.getWindows order, so exactly one modal
			// dialog is expected to be open.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					shown[0] = (JDialog) w;
			return shown[0] != null;
		});
		// Relies on the dialog built for a JOptionPane holding the option pane as the first
		// component of its content pane.
		JOptionPane pane = (JOptionPane) shown[0].getContentPane().getComponent(0);
		// Disposed on the event thread; this returns the blocked call that showed the dialog, and
		// the pane can still be read afterwards.
		SwingUtilities.invokeAndWait(shown[0]::dispose);
		return pane;
	}

	/**
	 * Checks every menu for the title Help and fails if two are found, so a rebuilt or reset Help
	 * menu must replace the old one and not add a second; getMenu gives null for a bar component
	 * that is not a JMenu.
	 */
	private static JMenu helpMenu() {
		JMenu help = null;
		for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
			if (main.getJMenuBar().getMenu(i) != null && "Help".equals(main.getJMenuBar().getMenu(i).getText())) {
				assertNull("two Help menus", help);
				help = main.getJMenuBar().getMenu(i);
			}
		return help;
	}

	/**
	 * Searches every frame, hidden ones too, by title; gives null until the help window has been
	 * made, because it is only created on its first use.
	 */
	private static ScmBaseFrame helpWindow() {
		for (Frame f : Frame.getFrames())
			if ("Help".equals(f.getTitle()))
				return (ScmBaseFrame) f;
		return null;
	}

	@Test
	public void startOpensMainWindowAndCreatesChatWindow() {
		// Checks the size given by ScmClient (640 by 480), the 64-pixel icon and the File, Action
		// and Help menus of the main window.
		assertTrue(main.isVisible());
		assertEquals("SCM Client", main.getTitle());
		assertEquals(new Dimension(640, 480), main.getSize());
		assertEquals(64, main.getIconImage().getWidth(null));
		ScmMenuBar bar = main.getScmMenuBar();
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Action", bar.getMenu(1).getText());
		assertNotNull(helpMenu());
		assertEquals("Quit", bar.getQuitItem().getText());

		assertEquals("Chat", chat.getTitle());
		// The chat frame's quit item reads Close, and its Raise item is enabled because the main
		// window existed when the chat frame was built.
		assertEquals("Close", chat.getScmMenuBar().getQuitItem().getText());
		assertTrue(chat.getScmMenuBar().getRaiseItem().isEnabled());
	}

	@Test
	public void closeHidesAFrameAndRaiseBringsBackTheMainWindow() throws Exception {
		chat.setVisible(true);
		// Close on the chat frame only hides that frame; the main window stays visible.
		click(chat.getScmMenuBar().getQuitItem());
		assertFalse(chat.isVisible());
		assertTrue(main.isVisible());

		// Raise from another frame must restore an iconified main window to NORMAL.
		main.setState(Frame.ICONIFIED);
		click(chat.getScmMenuBar().getRaiseItem());
		assertEquals(Frame.NORMAL, main.getState());
		assertTrue(main.isVisible());
	}

	@Test
	public void helpMenuOpensHelpPagesAndAbout() throws Exception {
		// Item 0 is the screen help for the topic main and item 1 the help contents; the page
		// loads in the background, so its text is polled for.
		click(helpMenu().getItem(0));
		final JEditorPane page = (JEditorPane) ((JScrollPane) helpWindow().getContentPane().getComponent(0)).getViewport().getView();
		assertTrue(helpWindow().isVisible());
		until(() -> page.getText().contains("The main window is where the client starts"));
		click(helpMenu().getItem(1));
		until(() -> page.getText().contains("SCM Client Help"));

		// Item 3 is About; the dialog shows the title text with an icon.
		JOptionPane about = clickForDialog(helpMenu().getItem(3));
		assertEquals("SCM Client", about.getMessage());
		assertNotNull(about.getIcon());

		// For a topic with no page, the Help menu still has 4 items, and screen help gives an
		// error dialog starting with the page path and a line break, followed by the exception
		// message.
		main.getScmMenuBar().resetHelpMenu("nothere");
		assertEquals(4, helpMenu().getItemCount());
		JOptionPane error = clickForDialog(helpMenu().getItem(0));
		assertTrue(String.valueOf(error.getMessage()).startsWith("No help page help/nothere.html\n"));
		assertEquals(JOptionPane.ERROR_MESSAGE, error.getMessageType());

		JMenuItem extra = new JMenuItem("Extra");
		// A null item goes in as a separator, which getItem reports as null; the two inserts push
		// Screen Help from index 0 to index 2.
		main.getScmMenuBar().insertHelpItem(extra, 0);
		main.getScmMenuBar().insertHelpItem(null, 1);
		assertSame(extra, helpMenu().getItem(0));
		assertNull(helpMenu().getItem(1));
		assertEquals("Screen Help", helpMenu().getItem(2).getText());
		// Restores the main topic, because other tests click these items on the same shared main
		// window.
		main.getScmMenuBar().resetHelpMenu("main");
	}

	@Test
	public void closeOtherFramesClosesAllButItself() throws Exception {
		chat.setVisible(true);
		click(helpMenu().getItem(1));
		// Hides the chat and help frames but leaves the frame it is called on showing.
		main.closeOtherFrames();
		assertFalse(chat.isVisible());
		assertFalse(helpWindow().isVisible());
		assertTrue(main.isVisible());
	}

	@Test
	public void lookAndFeelSwitchesOpenFramesOrShowsAnError() throws Exception {
		// The current look and feel is saved first, so the finally block can put it back for the
		// other tests.
		String before = UIManager.getLookAndFeel().getClass().getName();
		chat.setVisible(true);
		try {
			SwingUtilities.invokeAndWait(() -> ScmBaseFrame.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel"));
			// After the switch to Nimbus, the menus of both open frames use Synth-based UIs, which
			// shows that the change reached every open frame and not only the frame that asked.
			assertTrue(main.getScmMenuBar().getMenu(0).getUI().getClass().getName().contains("Synth"));
			assertTrue(chat.getScmMenuBar().getMenu(0).getUI().getClass().getName().contains("Synth"));

			// Sent with invokeLater because an unknown class name opens a modal error dialog; the
			// dialog names the class, and Nimbus stays in place.
			SwingUtilities.invokeLater(() -> ScmBaseFrame.setLookAndFeel("no.such.LookAndFeel"));
			JOptionPane error = closeDialog();
			assertEquals("Look and Feel <no.such.LookAndFeel> not supported on this platform.\nno.such.LookAndFeel", error.getMessage());
			assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		} finally {
			SwingUtilities.invokeAndWait(() -> ScmBaseFrame.setLookAndFeel(before));
			chat.setVisible(false);
		}
	}

	@Test
	public void waitMessageShowsAndHidesTheGlassPane() throws Exception {
		// The label is the first component of the main window's glass pane.
		JLabel label = (JLabel) ((javax.swing.JComponent) main.getGlassPane()).getComponent(0);
		// showWait and hideWait take effect through the event queue, so an empty invokeAndWait is
		// posted after each to let them run before checking.
		main.showWait("Working");
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(main.isGlassPaneVisible());
		assertTrue(label.isVisible());
		assertEquals("Working", label.getText());
		main.hideWait();
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(main.isGlassPaneVisible());
		assertFalse(label.isVisible());

		main.showGlassPane();
		// waitWhileGlassPaneVisible blocks its caller: the thread is still alive after 300 ms and
		// ends within 5 s once the glass pane is hidden.
		Thread waiter = new Thread(main::waitWhileGlassPaneVisible);
		waiter.start();
		waiter.join(300);
		assertTrue(waiter.isAlive());
		main.hideGlassPane();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
	}

	@Test
	public void menuItemsGoWhereAsked() {
		// A new frame built with the two-argument constructor has a menu bar of its own, so this
		// test leaves the shared frames alone.
		ScmMenuBar bar = new ScmBaseFrame("Custom", true).getScmMenuBar();
		JMenu file = bar.getMenu(0);
		JMenu action = bar.getMenu(1);
		JMenuItem first = new JMenuItem("First");
		JMenuItem last = new JMenuItem("Last");
		// Trace of the File menu: insert at 0 puts First before Quit, and the adds append, giving
		// First, Quit, separator, Last.
		bar.insertFileItem(first, 0);
		bar.addFileItem(null);
		bar.addFileItem(last);
		assertSame(first, file.getItem(0));
		assertSame(bar.getQuitItem(), file.getItem(1));
		assertNull(file.getItem(2));
		assertSame(last, file.getItem(3));

		// Trace of the Action menu, which starts with Raise: a separator is inserted before it,
		// First is appended, Last goes in at 0 and a separator is appended, giving Last,
		// separator, Raise, First, separator.
		bar.insertActionItem(null, 0);
		bar.addActionItem(first);
		bar.insertActionItem(last, 0);
		bar.addActionItem(null);
		assertSame(last, action.getItem(0));
		assertNull(action.getItem(1));
		assertSame(bar.getRaiseItem(), action.getItem(2));
		assertSame(first, action.getItem(3));
		assertNull(action.getItem(4));

		JMenu extra = new JMenu("Extra");
		// A menu added with addMenu lands at index 2, right after File and Action.
		bar.addMenu(extra);
		assertSame(extra, bar.getMenu(2));
		bar.clearFileMnemonic();
		bar.clearActionMnemonic();
		assertEquals(0, file.getMnemonic());
		assertEquals(0, action.getMnemonic());
	}

	@Test
	public void resourceUrlAndCentering() throws Exception {
		// A relative path resolves under /scm/, so both forms give the same URL; the help index is
		// opened to prove the resource exists.
		assertEquals(ScmBaseFrame.resourceUrl("images/Icon64.gif"), ScmBaseFrame.resourceUrl("/scm/images/Icon64.gif"));
		ScmBaseFrame.resourceUrl("help/index.html").openStream().close();

		// The one-argument constructor builds a frame with no menu bar.
		ScmBaseFrame frame = new ScmBaseFrame("Centred");
		assertNull(frame.getScmMenuBar());
		frame.setSize(300, 200);
		frame.centerOnScreen();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame's top-left corner is the screen centre minus half its size; on a 1920 by 1080
		// screen a 300 by 200 frame goes to (810, 440).
		assertEquals(new Point(screen.width / 2 - 150, screen.height / 2 - 100), frame.getLocation());
	}
}
