package scm.presentation.common;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import scm.utilities.ScmCompManager;

/**
 * This class is the base class for all the SCM window frames.
 * It tracks the open frames, provides an optional standard menu bar
 * and a glass pane used to display wait messages.
 */
public class ScmBaseFrame extends JFrame
{
	/**
	 * Set when the frame was registered by its constructor
	 */
	private boolean registered = false;

	/**
	 * Normally the UI is updated when a frame becomes visible.  When true this indicates rebuilding of
	 * component tree is not necessary
	 */
	private boolean skipUiRefresh = false;

	/**
	 * True while closeOtherFrames() is closing the other frames.
	 */
	private boolean closingOthers = false;

	/**
	 * Used to track the visible frames
	 */
	private static Vector openFrames = new Vector();

	/**
	 * The menu bar attached to this frame
	 */
	private ScmMenuBar menuBar;
	
	/**
	 * The glass pane
	 */
	private JComponent glassPane;
	
	/**
	 * Glass pane label used to display a message while waiting
	 */
	private JLabel waitLabel;
	
	/**
	 * Runnable used to display a message
	 */
	private ShowMessageTask showTask = null;
	
	/**
	 * Runnable used to hide a message and glass pane
	 */
	private HideWaitTask hideTask = null;

	/**
	 * Creates a new frame with no menu bar.
	 *
	 * @param frameName the window title to appear above this frame.
	 */

	public ScmBaseFrame(String frameName)
	{
		this(frameName, false);
	}

	/**
	 * Constructor sets up the base window basics such as icon and 
	 * proper close operation capture. An additional argument determines
	 * if we get a menu bar automatically or not.
	 *
	 * @param str    Name of the frame, appears in the taskbar.
	 * @param bar    Determines if the frame gets a File menu or not
	 *               depending on whether bar is true or false.
	 */

	public ScmBaseFrame(String str, boolean bar)
	{
		this(str, bar, 0, 0);
	}

	/**
	 * This constructor will introduce options into the base window
	 * including the window dimensions, whether the window has a
	 * menu bar or not, and other options.
	 *
	 * @param str    Name of the frame, appears in the taskbar.
	 * @param bar    Determines if the frame gets a File menu or not
	 *               depending on whether bar is true or false.
	 * @param width  Determines the frame width
	 * @param height Determines the frame height
	 */

	public ScmBaseFrame(String str, boolean bar, int width, int height)
	{
		super(str);

		setupFrame(width, height);

		if (bar)
			attachMenuBar(new ScmMenuBar(false));
	}

	/**
	 * <p>
	 * This constructor is used for single windows without a given size.
	 * It causes the component to automatically be registered.
	 * </p>
	 * 
	 * @param str    Name of the frame, appears in the taskbar.
	 * @param bar    Determines if the frame gets a File menu or not
	 *               depending on whether bar is true or false.
	 * @param compId ScmCompManager's component identifier
	 */
	public ScmBaseFrame(String str, boolean bar, int compId)
	{
		this(str, bar, compId, 0, 0);
	}

	/**
	 * <p>
	 * This constructor is used for single windows.  It causes the component
	 * to automatically be registered.
	 * </p>
	 * 
	 * @param str    Name of the frame, appears in the taskbar.
	 * @param bar    Determines if the frame gets a File menu or not
	 *               depending on whether bar is true or false.
	 * @param compId ScmCompManager's component identifier
	 * @param width  Determines the frame width
	 * @param height Determines the frame height
	 */
	public ScmBaseFrame(String str, boolean bar, int compId, int width, int height)
	{
		super(str);

		setupFrame(width, height);
		// Set before registering so a later register(int) call does nothing for frames built with
		// a component id.
		registered = true;

		ScmCompManager.register(compId, this);

		if (bar)
		{
			// 9 is the component id of the main window
			if (compId == 9)
				attachMenuBar(new ScmMenuBar(true));
			else
				attachMenuBar(new ScmMenuBar(false));
		}
	}

	/**
	 * <p>
	 * Calling this method allows removal of all UI refresh updates when opening/showing a dialog.
	 * </p>
	 */
	public void disableUiRefresh()
	{
		this.skipUiRefresh = true;
	}

	/**
	 * <p>
	 * This signals whether <code>closeOtherFrames</code> is currently being executed.
	 * </p>
	 * 
	 * @return true if <code>closeOtherFrames</code> is being executed
	 */
	public boolean isClosingOthers()
	{
		return closingOthers;
	}

	/**
	 * <p>
	 * Perform common logic.
	 * </p>
	 * 
	 * @param width the width of the window
	 * @param height the height of the window
	 */
	private void setupFrame(int width, int height)
	{
		Dimension screen = getToolkit().getScreenSize();

		URL iconReference = resourceUrl("images/Icon64.gif");
		setIconImage(new ImageIcon(iconReference).getImage());

		// Hook the close event - use our own method for proper
		// system exit handling as well.

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// if a width is passed in, set the size and center the window.
		// otherwise, call setSize() and setLocation() explicitly

		if (width > 0)
		{
			// Only a positive width sizes and centers the frame. Height is not checked. Example: a
			// 1280x1024 screen and a 400x300 frame give location (440, 362).
			setSize(width, height);
			setLocation(((int) screen.getWidth() / 2) - (getWidth() / 2), ((int) screen.getHeight() / 2) - (getHeight() / 2));
		}

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeWindow();
			}
		});

		// Following deals with the glass pane used to display wait messages along with
		// getting rid of them at the appropriate time (see ShowMessageTask and HideWaitTask)

		glassPane = (JPanel) getGlassPane();
		
		// Starts hidden. While shown it displays the wait cursor, and GridBagLayout with default
		// constraints centers the single label.
		glassPane.setVisible(false);
		glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glassPane.setLayout(new GridBagLayout());
		
		waitLabel = new JLabel();

		waitLabel.setOpaque(true);
		waitLabel.setBackground(Color.white);
		// Stays hidden until ShowMessageTask runs, so showGlassPane alone blocks input without a
		// message.
		waitLabel.setVisible(false);
		waitLabel.setBorder(
			new CompoundBorder(LineBorder.createBlackLineBorder(), new EmptyBorder(10, 10, 10, 10)));

		glassPane.add(waitLabel);

		// Consume mouse events while the glass pane is shown
		glassPane.addMouseListener(new MouseAdapter()
		{});

		// Empty listeners are enough, because any registered mouse listener makes the glass pane
		// receive the events instead of the components beneath it.
		glassPane.addMouseMotionListener(new MouseMotionAdapter()
		{});
	}

	/**
	 * Finalizes the frame.
	 *
	 * @throws Throwable if an exception occurs during finalization.
	 */

	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * <p>
	 * This calls <code>closeWindow</code> on all opened frames other than itself.
	 * </p>
	 */
	public void closeOtherFrames()
	{
		// The other frames are copied under the lock and closed outside it, because closeWindow
		// leads to setVisible(false), which removes entries from openFrames and would shift
		// indexes during a live loop.
		Vector closingList = new Vector();

		synchronized (openFrames)
		{
			for (int x = 0; x < openFrames.size(); x++)
				if (openFrames.get(x) != this)
					closingList.add(openFrames.get(x));
		}

		// Set only around the close loop so closeWindow overrides can ask isClosingOthers()
		// whether they are being closed as part of this sweep.
		closingOthers = true;

		for (int y = 0; y < closingList.size(); y++)
			((ScmBaseFrame) closingList.get(y)).closeWindow();

		closingOthers = false;
	}

	/**
	 * This method has been overriden to keep track of the open frames,
	 * print display failures and refresh the UI when the frame is shown.
	 *
	 * @param isVis Whether to set the window visible or hidden.
	 */

	public void setVisible(boolean isVis)
	{
		boolean existing = false;

		if (isVis)
		{
			// Frames are matched by identity, so openFrames holds each frame at most once however
			// often it is shown.
			synchronized (openFrames)
			{
				for (int x = 0; x < openFrames.size(); x++)
				{
					if (openFrames.elementAt(x) == this)
					{
						existing = true;
						break;
					}
				}

				if (!existing)
					openFrames.add(this);
			}
		}
		else
		{
			synchronized (openFrames)
			{
				// Hiding a frame that was never shown finds nothing and leaves the list unchanged.
				for (int x = 0; x < openFrames.size(); x++)
				{
					if (openFrames.elementAt(x) == this)
					{
						existing = true;
						openFrames.removeElementAt(x);
						break;
					}
				}
			}
		}

		// The tracking list is updated before this call, and any exception is printed and
		// swallowed, so the entry stays even if showing fails.
		try
		{
			super.setVisible(isVis);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Refresh the look and feel after the frame is shown.

		if (isVis && !skipUiRefresh)
		{
			// Deferred so the component tree is rebuilt after the show has been processed. It is
			// skipped for good once disableUiRefresh() has been called.
			SwingUtilities.invokeLater(new RefreshTask(this));
		}
	}

	/**
	 * This method handles how the base frame deals with the close
	 * window event. It invokes the hide method.
	 */

	protected void closeWindow()
	{
		hideWindow(this);
	}

	/**
	 * This method hides a window passed to it and causes a system
	 * exit to occur as well if this is the main window or the
	 * login screen.
	 *
	 * @param scmbf    The window to be hidden.
	 */

	protected void hideWindow(Window scmbf)
	{
		scmbf.setVisible(false);

		// Also need to exit if this is the login screen (6) or the main window (9)

		if ((this == ScmCompManager.locate(6)) || (this == ScmCompManager.locate(9)))
			System.exit(0);
	}

	/**
	 * Glass pane support
	 */
	public void showWait(String message)
	{
		if (message == null) message = "Please wait...";
		
		// A single task is reused, so two showWait calls before it runs display only the later
		// text.
		if (showTask == null)
		{
			showTask = new ShowMessageTask();
		}
		
		showTask.setText(message);
		
		// The label and pane are changed on the event dispatch thread, not on the calling thread.
		SwingUtilities.invokeLater(showTask);
	}
	
	/**
	 * Glass pane support
	 */	
	public void showWait()
	{
		this.showWait(null);
	}
	
	public void showGlassPane()
	{
		// Unlike showWait this changes the pane on the calling thread and shows no message.
		// notifyAll wakes threads blocked in waitWhileGlassPaneVisible.
		synchronized (glassPane)
		{
			glassPane.setVisible(true);
			glassPane.notifyAll();
		}
	}

	/**
	 * Glass pane support
	 */	
	public void hideWait()
	{
		if (hideTask == null)
		{
			hideTask = new HideWaitTask();
		}

		SwingUtilities.invokeLater(hideTask);
	}
	
	public void hideGlassPane()
	{
		synchronized (glassPane)
		{
			glassPane.setVisible(false);
			glassPane.notifyAll();
		}		
	}

	public boolean isGlassPaneVisible()
	{
		synchronized (glassPane)
		{	
			return glassPane.isVisible();
		}
	}
	
	/**
	 * This method returns when the glass pane is not visible.
	 */	
	public void waitWhileGlassPaneVisible()
	{
		// Calling this on the event dispatch thread blocks for good while hideWait is the only way
		// the pane gets hidden, because HideWaitTask is queued to run on that same thread. Another
		// thread calling hideGlassPane still wakes it.
		while (true)
		{
			synchronized (glassPane)
			{
				if (glassPane.isVisible())
				{
					// Each wakeup, including an interrupt, whose exception is ignored, goes back
					// round the loop and re-checks visibility under the lock.
					try {glassPane.wait();} catch (Exception e) {}
				}
				else
				{
					break;
				}
			}
		}
	}
	
	/**
	 * This method plugs into the UI manager for the L&F capability. It uses
	 * the main window as the parent of an error dialog, or the frame with
	 * component id 25 when the main window is not visible, and then
	 * refreshes all open frames.
	 *
	 * @param lfName    A fully qualified look and feel class location string name.
	 */

	public static void setLookAndFeel(String lfName)
	{
		// The main window is preferred. Frame 25 is used only when the main window is hidden and
		// 25 is registered, otherwise the hidden main window stays the parent.
		JFrame f = (JFrame) ScmCompManager.locate(9);
		
		if (f.isVisible() == false)
		{			
			if (ScmCompManager.locate(25) != null)
			{
				f = (JFrame) ScmCompManager.locate(25);
			}
		}

		try
		{
			UIManager.setLookAndFeel(lfName);
		}
		catch (Exception e)
		{
			ScmDialog.showError(f, "Look and Feel <" + lfName + "> not supported on this platform.", e);
			// On failure nothing is refreshed, and open frames keep their current look.
			return;
		}

		updateAllUI();
	}

	/**
	 * This method causes all known top-level opened SCMBaseFrames
	 * to have their components look refreshed as a whole set. This
	 * method is mainly used by the L&F code since it requires updating
	 * the component tree.
	 */

	public static void updateAllUI()
	{
		synchronized (openFrames)
		{
			for (int x = 0; x < openFrames.size(); x++)
			{
				// Only frames currently in openFrames are refreshed. A hidden frame picks up the
				// new look through RefreshTask when it is next shown, unless its refresh was
				// disabled.
				SwingUtilities.updateComponentTreeUI(((JFrame) openFrames.get(x)));
			}
		}
	}

	/**
	 * <p>
	 * This method registers an instance.
	 * </p>
	 * 
	 * @param id the id used by ScmCompManager
	 */
	public void register(int id)
	{
		if (!registered)
			ScmCompManager.register(id, this);
	}

	/**
	 * This method provides access to the active menu bar that is
	 * attached to this frame.
	 *
	 * @return Returns the custom menu bar for easy manipulation 
	 *         by calling classes.
	 */

	public ScmMenuBar getScmMenuBar()
	{
		return menuBar;
	}

	/**
	 * This convenience method can be used to add menu bars to frames.
	 * It does nothing if a menu bar has already been attached.
	 *
	 * @param mb The menu bar to be attached to the frame.
	 */

	public void attachMenuBar(ScmMenuBar mb)
	{
		// Set a menu bar property if we haven't already been set
		if (menuBar == null)
		{
			// The first menu bar wins, so a frame built with bar set to true ignores any later
			// attachMenuBar call.
			menuBar = mb;
			setJMenuBar(menuBar);

			// File > Quit or Close closes this frame as its close box does
			menuBar.getQuitItem().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					closeWindow();
				}
			});
		}
	}

	/**
	 * This methods centers this window on the screen.  The calling class not only
	 * needs to call this method, but the pack() method as well.
	 */

	public void centerOnScreen()
	{
		Dimension screen = getToolkit().getScreenSize();
		// Uses the current size, so pack() or setSize() must come first. Example: a 1024x768
		// screen and a 300x200 frame give (362, 284).
		setLocation(((int) screen.getWidth() / 2) - (getWidth() / 2), ((int) screen.getHeight() / 2) - (getHeight() / 2));
	}

	/**
	 * This method is passed a string that identifies the name and path
	 * of a desired resource. A name starting with "/" is resolved against
	 * the location containing the scm package, any other name against
	 * the location of the scm package itself.
	 *
	 * @param name   The name of the file resource to look for.
	 *
	 * @return Returns a URL containing the path to the resource.
	 */

	public static URL resourceUrl(String name)
	{
		String classUrl = ScmBaseFrame.class.getResource("ScmBaseFrame.class").toString();

		int posMark;

		if (name.startsWith("/"))
			posMark = classUrl.lastIndexOf("/scm/presentation/common/ScmBaseFrame.class");
		else
			posMark = classUrl.lastIndexOf("presentation/common/ScmBaseFrame.class");

		// Happens when the class URL does not end in the package path. Callers then get null.
		if (posMark == -1)
		{
			System.err.println("ScmBaseFrame.resourceLocator base frame class not found");
			return null;
		}

		try
		{
			// A malformed result is reported on stderr and yields null.
			return new URL(classUrl.substring(0, posMark) + name);
		}
		catch (Exception e)
		{
			System.err.println("ScmBaseFrame.resourceLocator threw bad URL format exception");
			return null;
		}
	}

	/**
	 * A fast way to update the look and feel of the Frame
	 */

	private class RefreshTask implements Runnable
	{
		private JFrame frame = null;

		public RefreshTask(JFrame toRefresh)
		{
			frame = toRefresh;
		}

		public void run()
		{
			SwingUtilities.updateComponentTreeUI(frame);
		}
	}

	// Runnable for showing messages and glass pane

	private class ShowMessageTask implements Runnable
	{
		private String text = "";
		
		public ShowMessageTask()
		{
		}
		
		public void setText(String value)
		{
			this.text = value;
		}
		
		public void run()
		{
			// Runs on the event dispatch thread. The label is filled and shown before the pane is.
			waitLabel.setText(text);
			waitLabel.setVisible(true);
			
			synchronized (glassPane)
			{
				glassPane.setVisible(true);
				glassPane.notifyAll();
			}
		}
	}

	// Runnable for hiding message and glass pane
	
	private class HideWaitTask implements Runnable
	{
		public HideWaitTask()
		{
		}

		public void run()
		{
			waitLabel.setVisible(false);
			
			synchronized (glassPane)
			{
				glassPane.setVisible(false);
				glassPane.notifyAll();
			}
		}
	}		
}
