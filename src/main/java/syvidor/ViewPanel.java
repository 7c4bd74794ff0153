/*
 * Renders a navigable 3D view of the simulation's bodies in a Swing panel and turns mouse, key and
 * dialog input into camera moves. All view state lives in viewState: the orientation that maps
 * universe to view coordinates, the focus (the fixed object), the selection (the viewpoint), zoom,
 * brightness scale and display flags. Display setters store a flag and repaint. Selection changes
 * move and turn the orientation through centerOnSelection, rotateToBody and centerOnVector.
 * paintComponent first refreshes viewPosition and lookVector through transformToView, then renders
 * into backBuffer and draws its image. readState and writeState persist viewState behind a version
 * byte.
 */
package syvidor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Implements SelectionHost by delegating to viewState.selectionModel, and StateIO through
 * readState and writeState.
 */
public class ViewPanel extends JPanel implements SelectionHost, StateIO
{


    /**
     * Supplies the element list whose rows, primary body and epoch drive every placement and
     * centring step.
     */
    public Scene session;

    /**
     * Used by the dialogs and formatTimeStep; setViewFrom replaces its contents only after a
     * location dialog is confirmed.
     */
    public UnitConverters unitConverters;

    /**
     * Shared by the projector, overlay and all listeners, so changes made here are what the next
     * render uses.
     */
    public ViewState viewState;

    /**
     * Refreshed from the elements and viewState before each render.
     */
    Overlay overlay;

    /**
     * Built on the same viewState and overlay; supplies lookAt, orientTowards, screenAngle and
     * halfFieldOfView for camera turns.
     */
    public Projector projector;
    /**
     * paintComponent renders and draws only while this is non-null; otherwise painting does
     * nothing.
     */
    SkyChartRenderer backBuffer;
    RenderHelper renderHelper;
    /**
     * Filled by transformToView with the focus target in view coordinates; centerOnSelection turns
     * the target onto this direction.
     */
    Point3 lookVector;
    /**
     * Kept so setSelectionModel can detach it from the old model before attaching it to the new
     * one.
     */
    private TaskListener repaintListener;
    private long[] frameTimes;


    /**
     * Builds the panel with the camera placed beside the primary body, then derives the brightness
     * scale, sets default display flags and modes, and registers listeners and key bindings. The
     * order matters: the camera has to be placed before the brightness pass, because that pass
     * measures from viewPosition.
     */
    public ViewPanel(Scene session, UnitConverters units)
    {
        BodyBuilder primary;
        viewState = new ViewState();
        overlay = new Overlay();
        lookVector = new Point3();
        frameTimes = new long[10];
        this.session = session;
        unitConverters = units;
        projector = new Projector(session, units, viewState, overlay);
        ElementList elements = session.elements;
        MotionState orient = viewState.orientation;
        // Translates by minus the primary's position, so the primary sits at the view origin
        // before the camera is backed away from it.
        orient.translate(new MutableVector3(-(primary = elements.getPrimary()).getPosition().getX(), -primary.getPosition().getY(), -primary.getPosition().getZ()));
        Vector3 pv = (primary.fillVelocity(new Vector3()));
        // A body at rest has no direction to back away along, so the +z axis is used instead;
        // normalising a zero vector would give no usable direction.
        if (pv.isZero())
        {
            pv.set(0.0, 0.0, 1.0);
        } else
        {
            pv.normalize();
        }
        // The distance is chosen so the primary's disc radius, zoom·radius/distance, is half the
        // shorter view side divided by 1.05. For example, with zoom 1000, radius 1 and a 500-pixel
        // short side, the distance is 1000/250·1.05 = 4.2. The disc radius is then about 238
        // pixels, just inside the 250-pixel half side.
        pv.scale((viewState.zoom * primary.getRadius()) / (0.5 * Math.min(viewState.viewWidth, viewState.viewHeight)) * 1.05);
        pv.negate();
        orient.translate(new MutableVector3(pv.x, pv.y, pv.z));
        // Composes onto the orientation the rotation lookAt returns for the new camera offset, so
        // the primary lies in the viewing direction.
        orient.compose(projector.lookAt(new Point3(pv.x, pv.y, pv.z), null));
        // Sets viewPosition to the camera, the viewpoint of the brightness scale below.
        transformToView(lookVector);
        if (!session.isDebug())
        {
            // Derive the brightness scale from the apparent irradiance of the massive bodies
            int bodyCount = 0;
            double totalBrightness = 0.0;
            // Apparent disc area grows with zoom², so the squared zoom turns each body's physical
            // size into an on-screen area.
            double zoomSquared = viewState.zoom * viewState.zoom;
            Observation obs = new Observation();
            obs.viewpointPosition = viewState.viewPosition;
            obs.viewpointVelocity = viewState.viewVelocity;
            // Counts down over all rows. Only bodies with positive mass are counted or summed.
            for (int i = elements.rows.size(); --i >= 0; )
            {
                BodyBuilder body = elements.get(i).body;
                if (body.mass > 0.0)
                {
                    bodyCount++;
                    obs.particle = body;
                    double radiusSquared = body.radius * body.radius;
                    double distanceSquared;
                    // The squared distance is compared with radius squared, so only viewpoints outside the
                    // body contribute. A viewpoint inside a body would give a meaningless disc
                    // size.
                    if ((distanceSquared = obs.getDistanceSquared()) > radiusSquared)
                    {
                        // The apparent squared radius is zoom²·r²/d², with a floor of 100 so that
                        // tiny or far discs don't inflate the per-area brightness. For example,
                        // zoom 1000, r 1 and d 100 give exactly 100, while d 1000 gives 1, which
                        // is raised to 100.
                        double effectiveArea = Math.max(zoomSquared * radiusSquared / distanceSquared, 100.0);
                        // Dividing irradiance by π times the apparent area gives a surface
                        // brightness for each disc.
                        totalBrightness += obs.getIrradiance() / (Math.PI * effectiveArea);
                    }
                }
            }
            // If no massive body was seen from outside, the total stays 0 and scale keeps the
            // value ViewState started with.
            if (totalBrightness > 0)
            {
                // Sets scale to 5 divided by the mean surface brightness. For example, 2 bodies
                // with a total of 0.5 give scale (2/0.5)·5 = 20.
                viewState.scale = (bodyCount / totalBrightness) * 5.0;
                repaint();
            }
        }
        setShowAxes(session.isDebug());
        setShowLabels(true);
        setLabelsVisible(true);
        // Scenes with at most 200 rows show orbits and objects. Larger ones switch to the detailed
        // mode with rings instead.
        if (elements.rows.size() <= 200)
        {
            setShowOrbits(true);
            setShowObjects(true);
        } else
        {
            setDetailed(true);
            setShowRings(true);
        }
        setShowTicks(true);
        setShowSurface(true);
        viewState.offset = 0.0;
        repaint();
        setShowGridLines(true);
        // Focus mode 2 is the case in which computeTarget falls back to the primary's position.
        // promptAndAccept and setViewFrom return the focus to this mode.
        viewState.focus.mode = 2;
        viewState.selection.mode = 0;
        viewState.renderOptions.primarySpec.mode = 1;
        // As the scene evolves, the camera moves with the body it is viewed from, and the fixed
        // object stays where the view holds it.
        elements.addListener(new TaskListener()
        {
            public void handleEvent(TaskEvent e)
            {
                centerOnSelection();
            }
        });
        // One listener serves the elements, the unit converters and the selection model, so a
        // change to any of them schedules a repaint.
        repaintListener = new ViewChangeListener(this);
        elements.addListener(repaintListener);
        units.addListener(repaintListener);
        viewState.selectionModel.addListener(repaintListener);
        addMouseListener(new ViewMouseListener(this));
        SkyMouseHandler skyDrag = new SkyMouseHandler(this);
        addMouseListener(skyDrag);
        addMouseMotionListener(skyDrag);
        addMouseWheelListener(skyDrag);
        addKeyListener(new ViewKeyListener(this));
        // With WHEN_IN_FOCUSED_WINDOW these bindings fire whenever any component of the window has
        // focus, not only this panel.
        InputMap input = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        ActionMap actions = getActionMap();
        // One step size from AppSettings drives every orientation, rotation and translation
        // action. The sign passed decides the direction, and the last argument picks which variant
        // of the action runs.
        float step = AppSettings.getRotationStep();
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "OrientateLeft");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "OrientateRight");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "OrientateUp");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "OrientateDown");
        // With Alt held, left and down map to anticlockwise, and right and up map to clockwise.
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK), "OrientateAnticlockwise");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK), "OrientateClockwise");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK), "OrientateClockwise");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK), "OrientateAnticlockwise");
        actions.put("OrientateLeft", new OrientateAction(this, step, 1));
        actions.put("OrientateRight", new OrientateAction(this, -step, 1));
        actions.put("OrientateUp", new OrientateAction(this, -step, 0));
        actions.put("OrientateDown", new OrientateAction(this, step, 0));
        actions.put("OrientateClockwise", new OrientateAction(this, -step, 2));
        actions.put("OrientateAnticlockwise", new OrientateAction(this, step, 2));
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK), "RotateLeft");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK), "RotateRight");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK), "RotateUp");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK), "RotateDown");
        actions.put("RotateLeft", new RotateAction(this, -step, 1));
        actions.put("RotateRight", new RotateAction(this, step, 1));
        actions.put("RotateUp", new RotateAction(this, step, 0));
        actions.put("RotateDown", new RotateAction(this, -step, 0));
        // menuShortcutMask is the platform's menu accelerator modifier. These bindings move the
        // camera toward or away from the view centre.
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, menuShortcutMask), "TranslateFrom");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, menuShortcutMask), "TranslateTo");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, menuShortcutMask), "TranslateTo");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, menuShortcutMask), "TranslateFrom");
        actions.put("TranslateTo", new TranslateAction(this, -step));
        actions.put("TranslateFrom", new TranslateAction(this, step));
        // The remaining bindings all use Alt+Shift+Ctrl with a letter, each mapped to its own
        // action object.
        input.put(ErrorReporter.keyStroke("alt shift ctrl C"), "Center Selected");
        actions.put("Center Selected", new CenterSelectedAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl F"), "Center Fixed");
        actions.put("Center Fixed", new CenterFixedAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl O"), "Center Origin");
        actions.put("Center Origin", new CenterOriginAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl Z"), "Z-Axis");
        actions.put("Z-Axis", new ZAxisAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl H"), "Show Information");
        actions.put("Show Information", new ShowInformationAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl A"), "SyviDor Logo");
        actions.put("SyviDor Logo", new SyviDorLogoAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl I"), "Image Test");
        actions.put("Image Test", new ImageTestAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl P"), "Precession");
        actions.put("Precession", new PrecessionAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl X"), "Object Axes");
        actions.put("Object Axes", new ObjectAxesAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl G"), "Surface Grid");
        actions.put("Surface Grid", new SurfaceGridAction(this));
        input.put(ErrorReporter.keyStroke("alt shift ctrl L"), "Surface Locations");
        actions.put("Surface Locations", new SurfaceLocationsAction(this));
        // Extra key and ancestor listeners are installed only in debug sessions.
        if (session.isDebug())
        {
            addKeyListener(new DebugKeyListener(this));
            addAncestorListener(new ViewAncestorListener(this));
        }
        addComponentListener(new ViewComponentListener(this, session, units));
        // Swing's double buffering is turned off because the panel draws a finished image from
        // backBuffer.
        setDoubleBuffered(false);
        // Refreshes viewPosition and lookVector once the focus and selection modes above are set,
        // because computeTarget depends on them.
        transformToView(lookVector);

        setName("View");
    }


    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }


    /**
     * Returning true tells Swing that the panel covers its bounds, so nothing behind it is painted
     * first.
     */
    @Override
    public boolean isOpaque()
    {
        return true;
    }


    /**
     * Refreshes the camera position and target, then renders into the back buffer: an active view
     * renders in two passes, an inactive one in a single pass with force 0. Finally it copies the
     * buffer image to the screen. When there is no buffer, nothing is painted.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        if (backBuffer != null)
        {
            transformToView(lookVector);
            if (viewState.active)
            {
                ElementList elements = session.elements;
                double focusDistance;
                // Selection mode 7 is the mode setViewFrom gives to sky objects. In that mode a
                // fixed focus distance is used instead of measuring to a body.
                if (viewState.selection.mode == 7)
                {
                    focusDistance = 9.4607304725808E15;
                } else
                {
                    Spectrum observable = null;
                    FocusState state;
                    // Resolves the focus as an element row, then a body index, then a target's
                    // body. If none of these gives an object, the primary is used.
                    if ((state = viewState.focus).isElement())
                    {
                        observable = getBodyWrapper(state.index);
                    } else if (state.isBodyIndex())
                    {
                        observable = getBody(state.index);
                    } else if (state.hasTarget())
                    {
                        observable = getBody(state.target.bodyId);
                    }
                    if (observable == null)
                    {
                        observable = elements.getPrimary();
                    }
                    assert observable != null;
                    // The copy keeps the body's own position unchanged while it is moved into view
                    // coordinates to measure the focus distance.
                    Point3 p = observable.getPosition().copy();
                    p.applyMotion(viewState.orientation);
                    focusDistance = Math.sqrt(p.lengthSquared());
                }
                // scaleBias shrinks as zoom grows. Together with the focus distance it builds the
                // temporary transform used for both render passes.
                double scaleBias = AppSettings.getScaleBase() / viewState.zoom;
                MotionState transform = new MotionState(new RotationMatrix(scaleBias, 1), new MutableVector3(scaleBias * focusDistance, 0));
                // Each pass composes the transform, renders, then composes its inverse, so the
                // stored orientation is the same after both passes. The passes render with force 1
                // and then 2.
                viewState.orientation.compose(transform);
                updateView(1);
                viewState.orientation.compose(transform.invert());
                viewState.orientation.compose(transform);
                updateView(2);
                viewState.orientation.compose(transform.invert());
                // Re-synchronises the overlay with the restored orientation, because updateView
                // refreshed it while the transform was applied.
                overlay.refresh(elements, viewState);
            } else
            {
                updateView(0);
            }
        }
        if (backBuffer != null)
        {
            g.drawImage(backBuffer.image, 0, 0, this);
        }
    }


    /**
     * The overlay is refreshed and then invalidated before rendering, so the render rebuilds it
     * from current state. With no back buffer, only the overlay is updated.
     */
    private void updateView(int force)
    {
        ElementList elements = session.elements;
        overlay.refresh(elements, viewState);
        overlay.invalidate();
        if (backBuffer != null)
        {
            backBuffer.render(force);
        }
    }


    @Override
    public void setSize(Dimension d)
    {
        super.setSize(d);
    }


    @Override
    public void setSize(int x, int y)
    {
        super.setSize(x, y);
    }


    /**
     * Checks viewState because JComponent's setUI calls repaint while the superclass constructor
     * runs, before this constructor assigns the field. A locked focus is re-aligned on every
     * repaint, so the view follows the site body's rotation.
     */
    @Override
    public void repaint()
    {
        if (viewState != null)
        {
            if (viewState.focus.isLocked())
            {
                rotateToBody(false);
            }
        }
        super.repaint();
    }


    /**
     * Reads a version-6 record written by writeState. Any other version byte raises
     * FormatException before any state is touched.
     */
    @Override
    public final void readState(DataInput in) throws IOException
    {
        byte version = in.readByte();
        if (version != 6)
        {
            throw new FormatException(version);
        }
        viewState.read(in);
        ElementList elements = session.elements;
        // The element history must hold at least as many samples as this view's track length, so
        // it is grown to that size when smaller.
        int limitedSamples = viewState.renderOptions.maxSamples;
        if (elements.capacity < limitedSamples)
        {
            elements.ensureCapacity(limitedSamples);
        }
        // When tracking is on and the simulation is running, a viewpoint with a surface target is
        // moved to mode 8 at the default site. The camera is then re-centred there.
        if (AppSettings.isTrackingEnabled() && session.isRunning())
        {
            if (viewState.selection.hasTarget())
            {
                viewState.selection.mode = 8;
                viewState.selection.setTarget(AppSettings.getDefaultSite());
                centerOnSelection();
                if (viewState.focus.isLocked())
                {
                    rotateToBody(true);
                }
                repaint();
                refreshStatus();
            }
        }
        // Rebuilds the site from the loaded selection and refreshes viewPosition and lookVector,
        // so they match the loaded orientation.
        viewState.siteFromSelection();
        transformToView(lookVector);
    }


    @Override
    public final void writeState(DataOutput out) throws IOException
    {
        // The version byte must match the check in readState.
        out.writeByte(6);

        // The selection model is checked against the current elements before it is serialised.
        viewState.selectionModel.validate(session.elements);
        viewState.write(out);
    }


    @Override
    public final SelectionModel getSelectionModel()
    {
        return viewState.selectionModel;
    }


    @Override
    public final void setSelectionModel(SelectionModel model)
    {
        // Moving the listener means the old model no longer triggers repaints and the new one
        // does.
        viewState.selectionModel.removeListener(repaintListener);
        viewState.selectionModel = model;
        viewState.selectionModel.addListener(repaintListener);
        repaint();
    }


    @Override
    public void selectAll()
    {
        // Builds the full set of body ids separately and then copies it in one call. An empty
        // element list gives an empty selection.
        SelectionModel all = new SelectionModel();
        ElementList elements;
        for (int i = (elements = session.elements).rows.size(); --i >= 0; )
        {
            all.add(elements.get(i).body.id);
        }
        viewState.selectionModel.copyFrom(all);
        repaint();
    }


    @Override
    public final void deselectAll()
    {
        clearSelection();
    }


    /**
     * Selecting the body that is already the selection only gives error feedback. An id with no
     * matching row clears the selection. Otherwise the body becomes the sole selection, or is
     * added if the selection was empty. The view is then centred on it.
     */
    @Override
    public final void selectBody(BodyBuilder selectedBody)
    {
        if (selectedBody != null)
        {
            if (selectedBody == getSelection())
            {
                UIManager.getLookAndFeel().provideErrorFeedback(this);
                return;
            }
            int index = selectedBody.id;
            if (getBody(index) == null)
            {
                clearSelection();
                return;
            }
            SelectionModel sel = viewState.selectionModel;
            if (sel.items.isEmpty())
            {
                sel.add(index);
                repaint();
            } else if (sel.first() != index)
            {
                sel.setSingle(index);
                repaint();
            }
            selectObject(selectedBody);
        }
    }


    /**
     * Despite its name, this changes panScale, not the brightness scale.
     */
    public final void setScale(double scale)
    {
        viewState.panScale = scale;
        repaint();
    }


    public final void setStyle(IntensityCurve is)
    {
        viewState.style = is;
        repaint();
    }


    public final void setShowLabels(boolean show)
    {
        viewState.showLabels = show;
        repaint();
    }


    public final void setShowAxes(boolean show)
    {
        viewState.showAxes = show;
        repaint();
    }


    public final void setAlternateCursor(boolean alt)
    {
        viewState.alternateCursor = alt;
        repaint();
    }


    public final void setLabelsVisible(boolean visible)
    {
        viewState.labelsVisible = visible;
        repaint();
    }


    public final void setShowOrbits(boolean show)
    {
        viewState.showOrbits = show;
        repaint();
    }


    public final void setShowObjects(boolean show)
    {
        viewState.showObjects = show;
        repaint();
    }


    public final void setDetailed(boolean detailed)
    {
        viewState.detailed = detailed;
        repaint();
    }


    public final void setShowTicks(boolean ticks)
    {
        viewState.showTicks = ticks;
        repaint();
    }


    public final void setShowRings(boolean show)
    {
        viewState.showRings = show;
        repaint();
    }


    public final void setShowSurface(boolean show)
    {
        viewState.showSurface = show;
        repaint();
    }


    public final void setShowGridLines(boolean show)
    {
        viewState.showGridLines = show;
        repaint();
    }


    /**
     * Both steps are proportional to the brightness scale, so they change whenever zoomIn or
     * brightenBy changes it.
     */
    public final double getAngleStep()
    {
        return viewState.scale * Astrophysics.magnitudeToLuminosity(12.0);
    }


    public final double getAngleStepSmall()
    {
        return viewState.scale * Astrophysics.magnitudeToLuminosity(-1.5);
    }


    /**
     * The warning appears only when zooming crosses the limit downward: the new zoom is below it
     * while the old zoom, newZoom/factor, was above it. The scale is multiplied by factor² because
     * total brightness per area falls with zoom² in the constructor. For example, factor 2 gives
     * four times the scale.
     */
    public final void zoomIn(int amount)
    {
        double factor, newZoom;
        factor = MathUtil.zoomFactor(AppSettings.getZoomStep(), amount);
        if ((newZoom = viewState.zoom * factor) < AppSettings.getZoomLimit() && AppSettings.getZoomLimit() < newZoom / factor)
        {
            Dialogs.showWarning(null, "FisheyeWarning");
        }
        viewState.zoom = newZoom;
        viewState.scale = viewState.scale * factor * factor;
        repaint();
        refreshStatus();
    }


    /**
     * Multiplies both the brightness scale and panScale by the same factor. scaleBy below changes
     * only panScale.
     */
    public final void brightenBy(int steps)
    {
        double factor = MathUtil.zoomFactor(AppSettings.getPanStep(), steps);
        viewState.scale = viewState.scale * factor;
        viewState.panScale = viewState.panScale * factor;
        repaint();
    }


    public final void scaleBy(int steps)
    {
        double factor = MathUtil.zoomFactor(AppSettings.getPanStep(), steps);
        viewState.panScale = viewState.panScale * factor;
        repaint();
    }


    /**
     * A null argument is ignored. Sky objects are placed for the current epoch and centred by
     * their view-space offset. Other objects are centred at a copy of their position, which is
     * first moved back for light travel from viewPosition while showAxes is on.
     */
    public final void selectObject(Spectrum observable)
    {
        Point3 pos;
        if (observable == null)
        {
            return;
        } else if (observable instanceof SkyObject)
        {
            TrackPlacement p = new TrackPlacement();
            p.place((SkyObject) observable, session.elements.epoch, viewState);
            centerOnVector(p.offset);
        } else
        {
            pos = observable.getPosition().copy();
            if (viewState.showAxes)
            {
                LightTravel.retardedPosition(viewState.viewPosition, viewState.viewVelocity, observable, pos);
            }
            centerOnPoint(pos);
        }
    }


    /**
     * Works on a copy, so the caller's point is not moved into view coordinates.
     */
    public final void centerOnPoint(Point3 pos)
    {
        Point3 center = new Point3(pos);
        center.applyMotion(viewState.orientation);
        centerOnVector(center);
    }


    /**
     * Projects the view-space point to screen offsets zoom·x/z and zoom·y/z. If both offsets lie
     * within w2 and h2, it turns nothing, except that a point behind the camera gets
     * resetOrientation. Otherwise clip scales the offsets back to that boundary, screenAngle gives
     * the turn needed, and the rotation is applied before a repaint.
     */
    final void centerOnVector(Point3 pos)
    {
        double angle, factor, x, y, w2, h2, clip, distance;
        RotationMatrix rotation;
        // At z of 0 the projection would divide by zero. The view is nudged by a small rotation on
        // all three axes, and the method returns while pos still has z of 0.
        if (pos.getZ() == 0)
        {
            angle = 0.001 / viewState.zoom;
            rotation = new RotationMatrix(angle, angle, angle);
            applyRotation(rotation);
            if (pos.getZ() == 0)
            {
                return;
            }
        }
        factor = viewState.zoom / pos.getZ();
        x = factor * pos.getX();
        y = factor * pos.getY();
        w2 = 0.0 * getWidth();
        h2 = 0.0 * getHeight();
        if (!(Math.abs(x) > w2) && !(Math.abs(y) > h2))
        {
            if (pos.getZ() < 0)
            {
                resetOrientation();
            }
            return;
        }
        clip = 1.0;
        // clip is the largest fraction, at most 1, that keeps both offsets within bounds. The
        // smaller of the two axis ratios wins.
        if (Math.abs(x) > w2)
        {
            clip = Math.min(w2 / Math.abs(x), 1.0);
        }
        if (Math.abs(y) > h2)
        {
            clip = Math.min(h2 / Math.abs(y), clip);
        }
        distance = projector.screenAngle(x, y, clip * x, clip * y);
        angle = MathUtil.angleOf(x - clip * x, -(y - clip * y));
        // For a point behind the camera, the angle to a point far along the same ray is added
        // twice, and the turn direction is mirrored.
        if (pos.getZ() < 0)
        {
            // Behind the viewer: turn the rest of the way round
            distance += 2 * projector.screenAngle(x, y, 1e10 * x, 1e10 * y);
            angle = MathUtil.angleOf(-(x - clip * x), y - clip * y);
        }
        rotation = new RotationMatrix(angle, distance, -angle);
        applyRotation(rotation);
        repaint();
    }


    /**
     * Only objects in front of the camera, with positive z offset, get a delayed centre at their
     * screen position. Objects behind, and any other type, are ignored.
     */
    public final void centerOnObject(Spectrum observable)
    {
        if (observable instanceof BodyBuilder)
        {
            BodyPlacement p = new BodyPlacement();
            p.place(session.elements.findRow((BodyBuilder) observable), viewState);
            if (p.offset.z > 0)
            {
                scheduleCenter(p.centerX, p.centerY);
            }
            return;
        }
        if (observable instanceof SkyObject)
        {
            TrackPlacement p = new TrackPlacement();
            p.place((SkyObject) observable, session.elements.epoch, viewState);
            if (p.offset.z > 0)
            {
                scheduleCenter(p.centerX, p.centerY);
            }
        }
    }


    /**
     * Uses a one-shot Swing timer, so CenterDelayAction runs on the event thread after 500 ms.
     * Each call starts its own timer, so quick repeated calls queue several centrings.
     */
    public final void scheduleCenter(float x, float y)
    {
        Timer timer;
        (timer = new Timer(500, new CenterDelayAction(this, x, y))).setRepeats(false);
        timer.start();
    }


    /**
     * Turns the orientation by π through RotationMatrix(Math.PI, 1); centerOnVector uses this when
     * the point is behind the camera.
     */
    public final void resetOrientation()
    {
        applyRotation(new RotationMatrix(Math.PI, 1));
        repaint();
    }


    /**
     * True only when the owning window exists and its locked flag is set. A missing owner counts
     * as unlocked.
     */
    final boolean isLocked()
    {
        Simulation2 sim;
        if ((sim = (Simulation2) DialogParent.ownerOf(this)) != null)
        {
            if (sim.locked)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Element 0 is built from the _W image and element 1 from the _B image. Both share the hotspot
     * and the localised name, and setCursorSet picks element 1 when alternateCursor is set.
     */
    private static Cursor[] loadCursors(String name, Point hot)
    {
        Cursor[] curs = new Cursor[2];
        Image cursorImage = DialogParent.loadImage("Cursors/" + name + "_W.gif");
        curs[0] = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hot, Labels.lookup("Resources/Bundles/Label/Label", name, new Object[0]));
        cursorImage = DialogParent.loadImage("Cursors/" + name + "_B.gif");
        curs[1] = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hot, Labels.lookup("Resources/Bundles/Label/Label", name, new Object[0]));
        return curs;
    }


    final void setCursorSet(Cursor[] curs)
    {
        setCursor(viewState.alternateCursor ? curs[1] : curs[0]);
    }


    final void applyRotation(RotationMatrix r)
    {
        viewState.orientation.rotate(r);
    }


    final void applyTranslation(MutableVector3 v)
    {
        viewState.orientation.translate(v);
    }


    /**
     * Requires the selection target to name an existing body with a rotation model at the current
     * epoch. The site's local frame, multiplied by the current rotation, gives angles. A turn
     * about axis 2 by π minus the z angle aligns the heading. With verticalMotion it also tilts
     * about axis 0; for example, a y angle of π/2 and half field 0.5 tilt by 0.2. Both turns reuse
     * scratchRotation, because setAxisRotation overwrites r.
     */
    private void rotateToBody(boolean verticalMotion)
    {
        RotationMatrix r;
        XYZView rot;
        double time, angle;
        Weighting target;
        BodyBuilder siteBody;
        siteBody = getBody((target = viewState.selection.target).bodyId);
        time = session.elements.epoch;
        assert siteBody.rotationModel.getEpoch() == time : (siteBody.rotationModel.getEpoch() + " != " + time);
        r = siteBody.rotationModel.localFrame(target, scratchRotation);
        r.multiply(viewState.orientation.rotation);
        rot = r.getAngles();
        angle = Math.PI - rot.getZ();
        r.setAxisRotation(angle + 0.000001, 2);
        applyRotation(r);
        if (verticalMotion)
        {
            // Tilts from vertical by 0.4 of half the field of view.
            angle = rot.getY() - 0.5 * Math.PI + 0.4 * projector.halfFieldOfView();
            r.setAxisRotation(angle, 0);
            applyRotation(r);
        }
    }


    final Spectrum getSelection()
    {
        return viewState.selection.resolve(session.elements);
    }


    /**
     * Returns the selection's target only when it has one; otherwise null.
     */
    final Weighting getSelectedLocation()
    {
        FocusState sel;
        if ((sel = viewState.selection).hasTarget())
        {
            return sel.target;
        }
        return null;
    }


    /**
     * Moves the camera to the selection, or to its tracked location on an orbiting body, and
     * points it at the target, turning the target onto lookVector. It sets the view velocity to
     * match, so motion effects use the observer's velocity. Without a selection it only turns.
     */
    final void centerOnSelection()
    {
        BodyBuilder siteBody = null;
        Point3 pos;
        boolean isOrbiting = false;
        double time;
        Spectrum selected;
        // With nothing selected, the camera stays where it is and only turns the focus target onto
        // lookVector.
        if ((selected = getSelection()) == null)
        {
            applyRotation(projector.orientTowards(transformToView(new Point3()), lookVector, null));
            return;
        }
        if (viewState.selection.hasTarget())
        {
            // A target counts as orbiting only if its body exists and has a rotation model.
            // Otherwise siteBody is cleared, so the later steps treat the selection as a plain
            // object.
            if ((siteBody = getBody(viewState.selection.target.bodyId)) != null && siteBody.rotationModel != null)
            {
                isOrbiting = true;
            } else
            {
                siteBody = null;
            }
        }
        time = session.elements.epoch;
        pos = new Point3(selected.getPosition());
        if (isOrbiting)
        {
            assert siteBody.rotationModel.getEpoch() == time : siteBody.rotationModel.getEpoch() + " != " + time;
            // Adds the site's offset on the body's surface at the current epoch.
            pos.add(siteBody.rotationModel.surfacePoint(getSelectedLocation(), scratchVector));
        } else if (selected instanceof SkyObject)
        {
            // A sky object's position is extrapolated linearly by its velocity times the epoch.
            pos.addScaled(selected.getVelocity(), time);
        }
        // Moves the point into view space and translates by its negation, so the selected point
        // becomes the camera origin.
        pos.applyMotion(viewState.orientation);
        applyTranslation(new MutableVector3(-pos.x, -pos.y, -pos.z));
        // Recomputes the focus target as seen from the new camera position.
        pos = transformToView(new Point3());
        // The fixed target lies behind the view: look from a quarter orbit earlier first
        if ((viewState.focus.isLocked()) && pos.x * lookVector.x + pos.y * lookVector.y + pos.z * lookVector.z < 0)
        {
            assert siteBody.rotationModel.getEpoch() == time;
            // The period follows from the mean motion. For example, a mean motion of 2π/86400
            // gives 86400, so the epoch is moved back 21600 and restored afterwards.
            double period = 2 * Math.PI / siteBody.rotationModel.getMeanMotion();
            siteBody.rotationModel.setEpoch(time - period * 0.25);
            alignToBody(pos);
            siteBody.rotationModel.setEpoch(time);
            pos.applyMotion(viewState.orientation);
            applyRotation(projector.orientTowards(pos, lookVector, null));
            transformToView(pos);
        }
        // The final turn brings the target onto lookVector.
        applyRotation(projector.orientTowards(pos, lookVector, null));
        if (isOrbiting)
        {
            assert siteBody.rotationModel.getEpoch() == time : siteBody.rotationModel.getEpoch() + " != " + time;
            // The observer's velocity is the site's rotational velocity, when on an orbiting body,
            // plus the selected object's velocity.
            Vector3 siteVelocity = siteBody.rotationModel.velocityOf(getSelectedLocation(), scratchVelocity);
            viewState.viewVelocity.set(siteVelocity);
        } else
        {
            viewState.viewVelocity.setZero();
        }
        viewState.viewVelocity.add(selected.getVelocity());
    }


    private ElementRow getBodyWrapper(int index)
    {
        return session.elements.findRow(index);
    }


    /**
     * Returns null when no row has that id.
     */
    final BodyBuilder getBody(int index)
    {
        ElementRow foundRow;
        if ((foundRow = getBodyWrapper(index)) == null)
        {
            return null;
        }
        return foundRow.body;
    }


    /**
     * Fills pos with the focus target in universe coordinates and returns the same object. A
     * resolved object gives its position, extrapolated for sky objects. Then a surface target adds
     * the site's offset. Without an object, mode 2 uses the primary, a locked focus uses
     * alignToBody, and any other mode uses the unit direction toward viewPosition.
     */
    final Point3 computeTarget(Point3 pos)
    {
        Spectrum observable;
        BodyBuilder siteBody;
        Point3 resolved;
        FocusState focus = viewState.focus;
        if ((observable = focus.resolve(session.elements)) == null)
        {
            resolved = null;
        } else
        {
            pos.set(observable.getPosition());
            if (observable instanceof SkyObject)
            {
                pos.addScaled(observable.getVelocity(), session.elements.epoch);
            }
            resolved = pos;
        }
        if (resolved == null)
        {
            if (focus.mode == 2)
            {
                pos.set(session.elements.getPrimary().getPosition());
            } else if (focus.isLocked())
            {
                alignToBody(pos);
            } else
            {
                pos.set(viewState.viewPosition);
                double scale = Math.sqrt(pos.lengthSquared());
                if (scale == 0)
                {
                    // A camera at the origin has zero length. Using 1 leaves pos as the zero
                    // vector rather than dividing by zero.
                    scale = 1;
                }
                pos.scale(1.0 / scale);
            }
        } else if (focus.hasTarget())
        {
            siteBody = getBody(focus.target.bodyId);
            assert siteBody.rotationModel.getEpoch() == session.elements.epoch;
            pos.add(siteBody.rotationModel.surfacePoint(focus.target, scratchVector));
        }
        return pos;
    }


    /**
     * Returns the site's position on the selected body plus one hour (3600) of the site's
     * velocity. This places the target slightly ahead of the site along its motion. zeroLocation
     * takes the target's epoch on every call.
     */
    private Point3 alignToBody(Point3 pos)
    {
        assert viewState.focus.isLocked();
        Weighting target = viewState.selection.target;
        BodyBuilder body = getBody(target.bodyId);
        assert body != null;
        // scratchVector and scratchVelocity are shared per panel. Callers must copy any result they
        // need before the next call that reuses them.
        pos.set(body.rotationModel.surfacePoint(target, scratchVector));
        pos.add(body.getPosition());
        zeroLocation.setEpoch(target.epoch);
        body.rotationModel.velocityOf(zeroLocation, scratchVelocity);
        pos.addScaled(scratchVelocity, 3600.0);
        return pos;
    }


    /**
     * Fills pos with the focus target in view coordinates and returns it. Callers pass lookVector
     * to refresh the look direction.
     */
    final Point3 transformToView(Point3 pos)
    {
        // The camera sits at the view origin, which in universe coordinates is -R^T t; the
        // tooltips, light time and the free focus read it as viewPosition.
        MotionState o = viewState.orientation;
        viewState.viewPosition.set(-o.offset.x, -o.offset.y, -o.offset.z);
        viewState.viewPosition.accept(o.rotation.copy().transpose());
        computeTarget(pos);
        pos.applyMotion(viewState.orientation);
        return pos;
    }


    /**
     * The diagonal of the panel in pixels; for example, 300 by 400 gives 500.
     */
    final double getDiagonal()
    {
        return Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight());
    }


    /**
     * Returns true only when nothing is selected. With a selection it returns false, whether or
     * not the dialog is confirmed. Confirming, when not locked, resets the locked modes and the
     * simulation. The prompt names a row's body with the Family label, or else the object's name.
     */
    final boolean promptAndAccept(String op)
    {
        Spectrum observable;
        if ((observable = getSelection()) != null)
        {
            if (!isLocked())
            {
                if (Dialogs.confirm(this, op, observable instanceof ElementRow ? ((ElementRow) observable).body.name + " " + Labels.lookup("Resources/Bundles/Label/Label", "Family", new Object[0]) : observable.getName()))
                {
                    if (viewState.focus.isLocked())
                    {
                        viewState.focus.mode = 2;
                    }
                    viewState.selection.mode = 0;
                    if (viewState.renderOptions.primarySpec.isLocked())
                    {
                        viewState.renderOptions.primarySpec.mode = 1;
                    }
                    ((Simulation2) DialogParent.ownerOf(this)).reset();
                    repaint();
                    refreshStatus();
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Repaints only when something was actually cleared.
     */
    private void clearSelection()
    {
        SelectionModel sel;
        if (!(sel = viewState.selectionModel).items.isEmpty())
        {
            sel.clear();
            repaint();
        }
    }


    /**
     * A null argument on a locked owner resets the focus to mode 2. A null argument otherwise
     * opens the Fix dialog, and cancelling it returns without a repaint. A body sets mode 4, or
     * mode 3 if the focus already holds that body's index. A sky object sets mode 7. Any other
     * type fails the assertion.
     */
    public final void setFixedObject(Spectrum observable)
    {
        FocusState focus = viewState.focus;
        if (observable == null && isLocked())
        {
            focus.mode = 2;
        } else if (observable == null)
        {
            TrackEditor focusEditor = new TrackEditor(session.elements, unitConverters, focus);
            focusEditor.setOption(9, false);
            focusEditor.setOption(0, false);
            focusEditor.setOption(1, true);
            focusEditor.setOption(2, true);
            focusEditor.setOption(7, session.isDebug());
            focusEditor.setOption(3, true);
            focusEditor.setOption(4, true);
            focusEditor.setOption(5, false);
            focusEditor.setOption(8, false);
            focusEditor.setOption(6, session.isDebug());
            focusEditor.setEnabledState(viewState.selection.hasTarget());
            String title = Labels.lookup("Resources/Bundles/Label/Label", "Fix", new Object[0]);
            String helpID = "SyviDor-Help/Menus/View/Fix.html";
            Box box = Box.createVerticalBox();
            box.add(new HeaderLabel(title + ':'));
            box.add(ErrorReporter.spacer(10, 10));
            box.add(focusEditor.build(0, 0));
            InputDialog dialog = new InputDialog((Simulation2) DialogParent.ownerOf(this), title, box, helpID);
            dialog.setVisible(true);
            if (!dialog.confirmed)
            {
                return;
            }
            focusEditor.apply();
            if (focus.isLocked())
            {
                rotateToBody(true);
            }
        } else if (observable instanceof BodyBuilder)
        {
            int index = ((BodyBuilder) observable).id;
            if (focus.isBodyIndex() && focus.index == index)
            {
                focus.mode = 3;
            } else
            {
                focus.mode = 4;
            }
            focus.index = index;
        } else
        {
            if (!(observable instanceof SkyObject))
            {
                throw new AssertionError();
            }
            int index = ((SkyObject) observable).getIndex();
            focus.mode = 7;
            focus.index = index;
        }
        repaint();
        refreshStatus();
    }


    /**
     * Sets the viewpoint. A body with a rotation model, on an unlocked owner, asks for a surface
     * site among the saved locations for that body. Others are viewed from their centre.
     * Afterwards the focus falls back to mode 2 when it is locked without a site, or when it would
     * equal the viewpoint. The simulation is reset, and the camera is re-centred and re-aligned.
     */
    public final void setViewFrom(Spectrum observable)
    {
        FocusState selection = viewState.selection;
        if (observable == null && isLocked())
        {
            selection.mode = 0;
        } else if (observable == null)
        {
            TrackEditor focusEditor = new TrackEditor(session.elements, unitConverters, selection);
            focusEditor.setOption(9, false);
            focusEditor.setOption(0, true);
            focusEditor.setOption(1, false);
            focusEditor.setOption(2, false);
            focusEditor.setOption(7, session.isDebug());
            focusEditor.setOption(3, false);
            focusEditor.setOption(4, true);
            focusEditor.setOption(5, session.isDebug());
            focusEditor.setOption(8, session.isDebug());
            focusEditor.setOption(6, false);
            String title = Labels.lookup("Resources/Bundles/Label/Label", "ViewFrom", new Object[0]);
            String helpID = "SyviDor-Help/Menus/View/ViewFrom.html";
            Box panel = Box.createVerticalBox();
            panel.add(new HeaderLabel(title + ':'));
            panel.add(ErrorReporter.spacer(10, 10));
            panel.add(focusEditor.build(0, 0));
            InputDialog dialog = new InputDialog((Simulation2) DialogParent.ownerOf(this), title, panel, helpID);
            dialog.setVisible(true);
            if (!dialog.confirmed)
            {
                return;
            }
            focusEditor.apply();
        } else if (observable instanceof BodyBuilder)
        {
            int index = ((BodyBuilder) observable).id;
            if (isLocked() || getBody(index).rotationModel == null)
            {
                selection.mode = 4;
                selection.index = index;
            } else
            {
                TrackChooser chooser;
                UnitConverters settings;
                WeightingList bodyLocations = new WeightingList();
                for (Weighting location : AppSettings.surfaceLocations())
                {
                    if (location.bodyId == index)
                    {
                        bodyLocations.add(location);
                    }
                }
                // The dialog edits a copy of the converters, so cancelling leaves this panel's
                // units unchanged. Only confirmation copies the changes back.
                settings = this.unitConverters.copy();
                chooser = new TrackChooser(bodyLocations, settings);
                InputDialog dialog = new InputDialog((Simulation2) DialogParent.ownerOf(this), Labels.lookup("Resources/Bundles/Label/Label", "ViewFrom", new Object[0]), chooser, "SyviDor-Help/Menus/Tools/EditLocations.html");
                dialog.setVisible(true);
                if (!dialog.confirmed)
                {
                    return;
                }
                this.unitConverters.replaceWith(settings);
                selection.mode = 5;
                // The first chosen location is tied to the body being viewed from, whatever body
                // it came with.
                Weighting location = chooser.getChosen().first();
                location.bodyId = index;
                selection.setTarget(location);
                if (chooser.keepDefault.isSelected())
                {
                    AppSettings.addSites(chooser.getChosen());
                }
            }
        } else
        {
            if (!(observable instanceof SkyObject))
            {
                throw new AssertionError();
            }
            int index = ((SkyObject) observable).getIndex();
            selection.mode = 7;
            selection.index = index;
        }
        viewState.siteFromSelection();

        FocusState focus;
        if ((focus = viewState.focus).isLocked() && !selection.hasTarget())
        {
            focus.mode = 2;
        }

        if (focus.hasTarget() && selection.hasTarget() && focus.target.equals(selection.target))
        {
            focus.mode = 2;
        } else if (focus.mode == selection.mode && focus.index == selection.index)
        {
            focus.mode = 2;
        }
        ((Simulation2) DialogParent.ownerOf(this)).reset();

        centerOnSelection();
        if (focus.isLocked())
        {
            rotateToBody(true);
        }

        repaint();
        refreshStatus();
    }


    /**
     * When the owner is locked, only a repaint happens. Otherwise the dialog edits draw mode,
     * sampling and track length and the track focus. The sampling row appears only for extended
     * tracks. A confirmed change then grows the element history to the longest track of all views.
     */
    public final void showTrackDialog()
    {
        byte mode;
        RenderOptions options;
        FocusState trackFocus;
        String title;
        String helpID;
        options = viewState.renderOptions;
        trackFocus = options.primarySpec;
        if (!isLocked())
        {
            TrackEditor focusEditor = new TrackEditor(session.elements, unitConverters, trackFocus);
            focusEditor.setOption(9, true);
            focusEditor.setOption(0, false);
            focusEditor.setOption(1, true);
            focusEditor.setOption(2, true);
            focusEditor.setOption(7, session.isDebug());
            focusEditor.setOption(3, false);
            focusEditor.setOption(4, true);
            focusEditor.setOption(5, false);
            focusEditor.setOption(8, false);
            focusEditor.setOption(6, session.isDebug());
            focusEditor.setEnabledState(viewState.selection.hasTarget());
            // The radio buttons map to draw modes 1, 2 and 0. Each button is pre-selected when it
            // matches the current mode.
            mode = options.mode;
            JRadioButton showLines = new JRadioButton(Labels.lookup("Resources/Bundles/Label/Label", "LinesOnly", new Object[0]), mode == 1);
            JRadioButton showLabels = new JRadioButton(Labels.lookup("Resources/Bundles/Label/Label", "LabelsOnly", new Object[0]), mode == 2);
            JRadioButton showLinesAndLabels = new JRadioButton(Labels.lookup("Resources/Bundles/Label/Label", "LinesAndLabels", new Object[0]), mode == 0);
            ButtonGroup group;
            (group = new ButtonGroup()).add(showLines);
            group.add(showLabels);
            group.add(showLinesAndLabels);
            JPanel drawModePanel;
            (drawModePanel = new JPanel(new GridLayout(0, 1))).add(showLines);
            drawModePanel.add(showLabels);
            drawModePanel.add(showLinesAndLabels);
            AngleField precisionField = new AngleField(this, options.precision);
            AngleField sampleRateField = new AngleField(this, options.sampleRate);
            Box samplingRow;
            (samplingRow = Box.createHorizontalBox()).add(precisionField);
            samplingRow.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "??And", new Object[]{"", ""})));
            samplingRow.add(sampleRateField);
            samplingRow.add(Box.createHorizontalGlue());
            YearRangeModel maxSamplesModel = new YearRangeModel("TimeStep", options.maxSamples, 4, 4);
            JLabel unitsLabel = new JLabel(formatTimeStep(maxSamplesModel));
            maxSamplesModel.input.setInputVerifier(new TimeStepVerifier(this, maxSamplesModel, unitsLabel));
            Box lengthRow;
            (lengthRow = Box.createHorizontalBox()).add(maxSamplesModel.input);
            lengthRow.add(unitsLabel);
            title = TextFormatter.format(Labels.lookup("Resources/Bundles/Control/Control", "View+ConfigureTracks+Text", new Object[0]));
            helpID = "SyviDor-Help/Menus/View/Tracks.html";
            Box dialogBody;
            (dialogBody = Box.createVerticalBox()).add(new HeaderLabel(Labels.lookup("Resources/Bundles/Label/Label", "Tracks1", new Object[0]) + ':'));
            dialogBody.add(ErrorReporter.spacer(10, 10));
            dialogBody.add(drawModePanel);
            dialogBody.add(ErrorReporter.spacer(10, 10));
            dialogBody.add(new JSeparator());
            dialogBody.add(ErrorReporter.spacer(10, 10));
            if (session.extendedTracks)
            {
                dialogBody.add(new HeaderLabel(Labels.lookup("Resources/Bundles/Label/Label", "Tracks2", new Object[0]) + ':'));
                dialogBody.add(ErrorReporter.spacer(10, 10));
                dialogBody.add(samplingRow);
                dialogBody.add(ErrorReporter.spacer(10, 10));
                dialogBody.add(new JSeparator());
                dialogBody.add(ErrorReporter.spacer(10, 10));
            }
            dialogBody.add(new HeaderLabel(Labels.lookup("Resources/Bundles/Label/Label", "Tracks3", new Object[0]) + ':'));
            dialogBody.add(ErrorReporter.spacer(10, 10));
            dialogBody.add(lengthRow);
            dialogBody.add(ErrorReporter.spacer(10, 10));
            dialogBody.add(new JSeparator());
            dialogBody.add(ErrorReporter.spacer(10, 10));
            dialogBody.add(new HeaderLabel(Labels.lookup("Resources/Bundles/Label/Label", "Tracks4", new Object[0]) + ':'));
            dialogBody.add(ErrorReporter.spacer(10, 10));
            dialogBody.add(focusEditor.build(0, 0));
            InputDialog dialog = new InputDialog((Simulation2) DialogParent.ownerOf(this), title, dialogBody, helpID);
            dialog.setVisible(true);
            if (!dialog.confirmed)
            {
                return;
            }
            focusEditor.apply();
            if (showLines.isSelected())
            {
                options.mode = 1;
            } else if (showLabels.isSelected())
            {
                options.mode = 2;
            } else
            {
                options.mode = 0;
            }
            options.precision = precisionField.getValue();
            options.sampleRate = sampleRateField.getValue();
            options.maxSamples = (int) maxSamplesModel.getValue();
            ElementList elements = session.elements;
            // The element history must hold the longest track of any open view
            int maxSamples = 0;
            PanelList panels;
            for (int i = (panels = ((Simulation2) DialogParent.ownerOf(this)).panels).entries.size(); --i >= 0; )
            {
                JPanel panel;
                if ((panel = panels.get(i).panel) instanceof ViewPanel)
                {
                    ViewPanel view = (ViewPanel) panel;
                    if (maxSamples < view.viewState.renderOptions.maxSamples)
                    {
                        maxSamples = view.viewState.renderOptions.maxSamples;
                    }
                }
            }
            elements.ensureCapacity(maxSamples);
        }
        repaint();
    }


    /**
     * Builds the text ' x step unit (label) = total unit'. The total is length times step,
     * converted once. For example, a length of 100 shows the converted value of 100 steps.
     */
    final String formatTimeStep(YearRangeModel m)
    {
        long length = m.getValue();
        double step = session.clock.step;
        UnitConverter stepUnit = unitConverters.get(FilterKey.E_TIME_STEP);
        return " x " + stepUnit.convert(step) + ' ' + stepUnit.getSymbol() + " (" + Labels.lookup("Resources/Bundles/Element/Element", "TimeStep+20", new Object[0]) + ") = " + stepUnit.convert(length * step) + ' ' + stepUnit.getSymbol();
    }


    /**
     * Does nothing when the panel has no owning window.
     */
    final void refreshStatus()
    {
        Simulation2 sim;
        if ((sim = (Simulation2) DialogParent.ownerOf(this)) != null)
        {
            sim.statusBar.refresh();
        }
    }

    /**
     * Loaded once when the class initialises. The Angle cursors use hotspot (4,4) and the others
     * (1,1).
     */
    static final Cursor[] selectCursors = loadCursors("Select", new Point(1, 1));
    static final Cursor[] fixCursors = loadCursors("Fix", new Point(1, 1));
    static final Cursor[] viewFromCursors = loadCursors("ViewFrom", new Point(1, 1));
    static final Cursor[] angleCursors = loadCursors("Angle", new Point(4, 4));
    static final Cursor[] lookAroundCursors = loadCursors("LookAround", new Point(1, 1));
    static final Cursor[] rotateViewCursors = loadCursors("RotateView", new Point(1, 1));
    static final Cursor[] rotateSystemCursors = loadCursors("RotateSystem", new Point(1, 1));
    static final Cursor[] moveToFromCursors = loadCursors("MoveToFrom", new Point(1, 1));
    static final double SQRT_HALF = Math.sqrt(0.5);
    /**
     * Assigned in the static block, which finishes before any constructor can use it in key
     * bindings. getMenuShortcutKeyMaskEx gives an extended mask that suits KeyStroke.getKeyStroke.
     */
    private static final int menuShortcutMask;
    /**
     * Per-panel scratch objects reused by the camera methods to avoid allocation. A second call
     * overwrites what the first returned in them.
     */
    final Point3 scratchVector = new Point3();
    private final Vector3 scratchVelocity = new Vector3();
    private final RotationMatrix scratchRotation = new RotationMatrix();
    /**
     * Only its epoch changes, set in alignToBody before the site velocity is read.
     */
    private final Weighting zeroLocation = new Weighting(1, "", "", "Zero", 0.0, 0.0, 0.0);

    static
    {
        menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }
}
