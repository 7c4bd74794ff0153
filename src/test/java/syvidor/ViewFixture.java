package syvidor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** A main window with the default scene and helpers to drive its view from the tests. */
final class ViewFixture
{
	/**
	 * The astronomical unit in metres.
	 */
	static final double AU = 1.495978707e11;

	final Simulation2 window;
	final ViewPanel view;

	ViewFixture() throws Exception
	{
		window = onEdt(() -> {
			Simulation2 w = new Simulation2(new AppContext(Scene.createDefault(TimeSource.now()), new UnitConverters()));
			w.setSize(800, 600);
			w.setVisible(true);
			return w;
		});
		view = window.view;
		// The back buffer shows up only after a first paint; polls up to 100 times 30 ms on the
		// EDT.
		for (int i = 0; i < 100 && onEdt(() -> view.backBuffer == null); i++) Thread.sleep(30);
		if (view.backBuffer == null) throw new IllegalStateException("the view got no chart");
	}

	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(window::dispose);
	}

	/**
	 * Checked exceptions from the task are rethrown on the caller as they are; errors such as
	 * failed assertions are left to invokeAndWait.
	 */
	static <T> T onEdt(Callable<T> task) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {result.set(task.call());}
			catch (Exception e) {failure.set(e);}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	static void run(Runnable task) throws Exception
	{
		SwingUtilities.invokeAndWait(task);
	}

	/** Looks straight down on the ecliptic from distance d above the origin, north (+y) up. */
	void lookDown(double d) throws Exception
	{
		run(() -> {
			MotionState o = view.viewState.orientation;
			o.reset();
			o.rotation.setAxisRotation(Math.PI, 0);
			o.offset.z = d;
			// The look vector must be computed again after the orientation changes.
			view.transformToView(view.lookVector);
		});
	}

	/** Puts the camera of a view at a point with the rotation rows (view x, y, z in world coordinates). */
	static void camera(ViewState view, Point3 position, RotationMatrix rotation)
	{
		// The offset is minus the rotated position, so the eye point maps to the view origin.
		view.orientation.rotation.setFrom(rotation);
		Point3 t = new Point3(position);
		t.accept(rotation);
		view.orientation.offset.set(new MutableVector3(-t.x, -t.y, -t.z));
		view.viewPosition.setFrom(position);
	}

	/** @return the labelled sky object of this name. */
	static SkyObject star(String name)
	{
		for (SkyObject star : IconKind.instance.getStars().objects) if (star.name.equals(name)) return star;
		return null;
	}

	/** @return the rotation whose rows are the view x, y and z of an eye at one point looking at another. */
	static RotationMatrix facing(Point3 eye, Point3 target)
	{
		// z is the unit line of sight and x the horizontal at right angles to it; looking straight
		// along the world z axis gives x zero length and NaN rows.
		Vector3 z = new Vector3(target.x - eye.x, target.y - eye.y, target.z - eye.z);
		z.scale(1 / Math.sqrt(z.getLengthSquared()));
		Vector3 x = new Vector3(z.y, -z.x, 0);
		x.scale(1 / Math.sqrt(x.getLengthSquared()));
		// The middle row is z cross x, completing a right-handed frame.
		return new RotationMatrix(x.x, x.y, x.z, z.y * x.z - z.z * x.y, z.z * x.x - z.x * x.z, z.x * x.y - z.y * x.x, z.x, z.y, z.z);
	}

	/** The view as painted now. */
	BufferedImage paint() throws Exception
	{
		return onEdt(() -> {
			// The view must have a nonzero size, or BufferedImage refuses it.
			BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			view.paint(image.getGraphics());
			return image;
		});
	}

	static long brightness(BufferedImage image)
	{
		long sum = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
			{
				int rgb = image.getRGB(x, y);
				// Red, green and blue are added, up to 765 a pixel.
				sum += (rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255);
			}
		return sum;
	}

	/** Runs the action the view binds to a key stroke. */
	void key(String stroke) throws Exception
	{
		run(() -> {
			// A stroke with no binding fails with a NullPointerException rather than doing
			// nothing.
			Object name = view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(stroke));
			view.getActionMap().get(name).actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, ""));
		});
	}

	/** Panel coordinates of a point given from the panel centre. */
	int px(double x) {return (int) Math.round(x) + (view.getWidth() >> 1);}
	/**
	 * Half the panel size is the centre, so (0, 0) is the middle of the view.
	 */
	int py(double y) {return (int) Math.round(y) + (view.getHeight() >> 1);}

	/** The screen point (from the centre) of a body, from the view's overlay. */
	float[] screenOf(int bodyId) throws Exception
	{
		return onEdt(() -> {
			view.overlay.refresh(view.session.elements, view.viewState);
			for (ObjectEntry e : view.overlay.items)
				if (e.row.body.id == bodyId) return new float[] {e.screenX, e.screenY};
			return null;
		});
	}

	void mouse(int id, int modifiersEx, double x, double y, int clicks, int button) throws Exception
	{
		run(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiersEx, px(x), py(y), clicks, false, button)));
	}

	/** Press, release and click at a point (from the centre) with the modifiers. */
	void click(int modifiersEx, double x, double y) throws Exception
	{
		// Only the press carries BUTTON1_DOWN_MASK, as in a real click; release and click come
		// with the button up.
		mouse(MouseEvent.MOUSE_PRESSED, modifiersEx | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, modifiersEx, x, y, 1, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_CLICKED, modifiersEx, x, y, 1, MouseEvent.BUTTON1);
	}

	/** A button-1 drag from one point to another (from the centre) with the modifiers. */
	void drag(int modifiersEx, double x0, double y0, double x1, double y1) throws Exception
	{
		int down = modifiersEx | InputEvent.BUTTON1_DOWN_MASK;
		mouse(MouseEvent.MOUSE_PRESSED, down, x0, y0, 1, MouseEvent.BUTTON1);
		// One stop at the midpoint, so the view sees at least two drag events.
		mouse(MouseEvent.MOUSE_DRAGGED, down, 0.5 * (x0 + x1), 0.5 * (y0 + y1), 0, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, down, x1, y1, 0, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, modifiersEx, x1, y1, 1, MouseEvent.BUTTON1);
	}

	/** Opens the window's View menu (its ticks follow the view) and clicks the item of this name there or in a submenu. */
	static void toggle(Simulation2 window, String name) throws Exception
	{
		run(() -> {
			JMenu menu = window.getMenu("View");
			// Opening the menu first makes its ticks follow the view before the click; it is
			// closed again afterwards.
			menu.setSelected(true);
			item(menu, name).doClick();
			menu.setSelected(false);
		});
	}

	static JMenuItem item(JMenu menu, String name)
	{
		for (Component c : menu.getMenuComponents())
		{
			if (name.equals(c.getName())) return (JMenuItem) c;
			JMenuItem item = c instanceof JMenu ? item((JMenu) c, name) : null;
			if (item != null) return item;
		}
		return null;
	}

	/** The showing dialogs other than the main window. */
	static List<JDialog> dialogs()
	{
		List<JDialog> found = new ArrayList<JDialog>();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) found.add((JDialog) w);
		return found;
	}

	/** Waits for a dialog to show. */
	static JDialog awaitDialog() throws Exception
	{
		// Up to 200 times 25 ms, about 5 s; the first showing dialog is returned.
		for (int i = 0; i < 200; i++)
		{
			List<JDialog> found = onEdt(ViewFixture::dialogs);
			if (!found.isEmpty()) return found.get(0);
			Thread.sleep(25);
		}
		throw new IllegalStateException("no dialog showed");
	}

	/** The text of a message dialog. */
	static String message(JDialog dialog)
	{
		JOptionPane pane = find(dialog, JOptionPane.class);
		// null when the dialog holds no option pane.
		return pane == null ? null : String.valueOf(pane.getMessage());
	}

	static <T> T find(Container root, Class<T> type)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c)) return type.cast(c);
			if (c instanceof Container)
			{
				T t = find((Container) c, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** The button of a dialog with this text. */
	static AbstractButton button(Container root, String text)
	{
		for (Component c : root.getComponents())
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
			if (c instanceof Container)
			{
				AbstractButton b = button((Container) c, text);
				if (b != null) return b;
			}
		}
		return null;
	}
}
