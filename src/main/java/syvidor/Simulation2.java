package syvidor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The main window: the scene's view (added by the view), the menus and a status bar with the
 * current date. Its main starts the program with the default scene at the present time.
 * <p>Menus are reached with getMenu(name): "File", "Edit", "View", "Evolve"; items are
 * added with addMenuItem.</p>
 */
public class Simulation2 extends JFrame
{
	/**
	 * Bundle of every menu text, title and undo tip in this window; keys are a name plus "+Text",
	 * "+Title" or "+UndoTip".
	 */
	static final String CONTROL = "Resources/Bundles/Control/Control";

	/** When true the view ignores editing gestures. */
	public boolean locked = false;
	/** The status line under the view. */
	public final StatusBar statusBar;
	/** The menus. */
	public final JMenuBar menus = new JMenuBar();
	/** The area the view goes in (BorderLayout.CENTER). */
	public final JPanel content = new JPanel(new BorderLayout());

	private final AppContext context;
	/** The sky view. */
	public final ViewPanel view;
	/** The views of the window. */
	public final PanelList panels = new PanelList();
	/** Gives the keys back to the view when a modal dialog of this window closes (Evolve To..., Fix...). */
	private final AWTEventListener dialogClosed;

	public Simulation2(AppContext context)
	{
		super(Labels.lookup(CONTROL, "Application+Title"));
		// The context must be set before the status bar is built, since StatusBar's constructor
		// reads the date format through it.
		this.context = context;
		context.setWindow(this);
		// Dialogs made from here on, including those built while the menus are set up, find this
		// window as their owner.
		DialogParent.owner = this;
		statusBar = new StatusBar();
		// Closing goes through exit() in the listener below, so a running scene is stopped before
		// the window goes and the program ends.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {exit();}
		});
		buildMenus();
		setJMenuBar(menus);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		view = new ViewPanel(context.scene, context.formatters);
		content.add(view, BorderLayout.CENTER);
		panels.add(view);
		// buildMenus has already made the "View" menu, left empty there, so it exists by this
		// point.
		ViewMenus.install(this, view);
		// Every task event, each step or the end of a run, redraws the date, so the status bar
		// follows a running scene.
		context.scene.elements.addListener(new TaskListener() {
			public void handleEvent(TaskEvent e) {statusBar.refresh();}
		});
		// Toolkit listeners see the closing of every window in the program; only modal dialogs
		// owned by this window hand the keys back to the view.
		dialogClosed = e -> {
			if (e.getID() == WindowEvent.WINDOW_CLOSED && e.getSource() instanceof Dialog d && d.isModal() && d.getOwner() == this) view.requestFocus();
		};
		// Registered on the toolkit rather than on this window, so dispose must remove it.
		getToolkit().addAWTEventListener(dialogClosed, AWTEvent.WINDOW_EVENT_MASK);
		setSize(900, 700);
		setLocationByPlatform(true);
	}

	@Override
	public String toString() {return "Simulation2 " + context.scene;}

	public AppContext getContext() {return context;}

	/** @return the scene's bodies. */
	public ElementList getTimeFrame() {return context.scene.elements;}

	/** @return the format of dates. */
	public UnitConverter getDateFormat() {return context.formatters.get(FilterKey.G_DATE);}

	/** Closes the window; dialogs without a window of their own no longer use it as their owner. */
	@Override
	public void dispose()
	{
		// Cleared only if this window still owns it, so a newer window that took over keeps its
		// place.
		if (DialogParent.owner == this) DialogParent.owner = null;
		// Without this the toolkit would keep calling the listener, and through it keep this
		// window reachable, after the window is gone.
		getToolkit().removeAWTEventListener(dialogClosed);
		super.dispose();
	}

	/** Brings the window up to date after the view changed its mode. */
	public void reset()
	{
		statusBar.refresh();
		repaint();
	}

	//MENUS

	private void buildMenus()
	{
		JMenu file = addMenu("File");
		addMenuItem(file, "File+ImportObjects", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {new ImportWindow(Simulation2.this, context).setVisible(true);}
		});
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
		addMenuItem(file, "File+Exit", KeyStroke.getKeyStroke(KeyEvent.VK_Q, getToolkit().getMenuShortcutKeyMaskEx()), new ActionListener() {
			public void actionPerformed(ActionEvent e) {exit();}
		});
		final JMenu edit = addMenu("Edit");
		final JMenuItem undo = addMenuItem(edit, "Edit+Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, getToolkit().getMenuShortcutKeyMaskEx()), new ActionListener() {
			public void actionPerformed(ActionEvent e) {context.scene.undoHistory.undo();}
		});
		final JMenuItem redo = addMenuItem(edit, "Edit+Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, getToolkit().getMenuShortcutKeyMaskEx()), new ActionListener() {
			public void actionPerformed(ActionEvent e) {context.scene.undoHistory.redo();}
		});
		// Enabled state and texts are worked out each time the menu opens, so they follow the undo
		// history. Undo and redo stay off while the scene is running.
		edit.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e)
			{
				UndoHistory history = context.scene.undoHistory;
				boolean idle = !context.scene.isBusy();
				undo.setEnabled(idle && history.canUndo());
				undo.setText(history.getUndoPresentationName());
				redo.setEnabled(idle && history.canRedo());
				redo.setText(history.getRedoPresentationName());
			}
			public void menuDeselected(MenuEvent e) {}
			public void menuCanceled(MenuEvent e) {}
		});
		addMenu("View");
		JMenu evolve = addMenu("Evolve");
		addMenuItem(evolve, "Evolve+EvolveTo", KeyStroke.getKeyStroke(KeyEvent.VK_E, getToolkit().getMenuShortcutKeyMaskEx()), new ActionListener() {
			public void actionPerformed(ActionEvent e) {evolveTo();}
		});
		addMenuItem(evolve, "Evolve+Stop", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {context.scene.stop();}
		});
		addMenuItem(evolve, "Evolve+RecordElements", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {new ExportDialog(Simulation2.this, context).setVisible(true);}
		});
	}

	/** @return a new menu, its text from the Control key name+"+Text". */
	public JMenu addMenu(String name)
	{
		JMenu menu = new JMenu(Labels.lookup(CONTROL, name + "+Text"));
		menu.setName(name);
		menus.add(menu);
		return menu;
	}

	/** @return the menu of this name ("File", "Edit", "View", "Evolve"), or null. */
	public JMenu getMenu(String name)
	{
		// Menus are matched by the name given in addMenu, not by their translated text.
		for (int i = 0; i < menus.getMenuCount(); i++) if (name.equals(menus.getMenu(i).getName())) return menus.getMenu(i);
		return null;
	}

	/** @return a new item of the menu, its text from the Control key name+"+Text". */
	public JMenuItem addMenuItem(JMenu menu, String name, KeyStroke key, ActionListener action)
	{
		JMenuItem item = new JMenuItem(Labels.lookup(CONTROL, name + "+Text"));
		item.setName(name);
		if (key != null) item.setAccelerator(key);
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	/** Asks for a date and evolves the scene to it (undoable). */
	void evolveTo()
	{
		Scene scene = context.scene;
		// No evolving while a run or move is in progress.
		if (scene.isBusy()) return;
		ValueField date = new ValueField("Date", scene.currentEpoch(), FilterKey.G_DATE, 0, 16, 0);
		String title = Labels.lookup(CONTROL, "Evolve+EvolveTo+Title");
		InputDialog dialog = new InputDialog(this, title, date.getComponent());
		dialog.setVisible(true);
		// A cancelled dialog changes nothing.
		if (!dialog.confirmed) return;
		double t = date.getValue();
		// The date field gives NaN for text it cannot read.
		if (Double.isNaN(t)) {Dialogs.showError(this, "DateError"); return;}
		// The undo tip shows the target date in the current date format.
		CommandCenter.execute(this, Labels.lookup(CONTROL, "Evolve+EvolveTo+UndoTip", getDateFormat().format(t)), new Epoch(t));
	}

	private void exit()
	{
		// The scene is stopped first so no task is left running when the window is disposed and
		// the VM exits.
		context.scene.stop();
		dispose();
		System.exit(0);
	}

	/** The status line: the current date of the scene. */
	public final class StatusBar extends JLabel
	{
		StatusBar()
		{
			setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
			refresh();
		}

		/** Shows the scene's current date. */
		public void refresh()
		{
			UnitConverter date = getDateFormat();
			// For local time the symbol is empty, so the text ends in a space.
			setText(date.format(context.scene.currentEpoch()) + " " + date.getSymbol());
		}
	}

	/**
	 * Starts the program: the default scene of the Sun, the planets and the Moon at the present
	 * time, in the main window.
	 */
	public static void main(String[] args)
	{
		// The scene and the window are built on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				AppContext context = new AppContext(Scene.createDefault(TimeSource.now()), UnitConverters.current);
				Simulation2 window = new Simulation2(context);
				window.setVisible(true);
			}
		});
	}
}
