package syvidor;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

/*
 * Handles mouse events for a panel that views the sky.
 */
final class SkyMouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener
{
    /** Whether asserts are disabled. */
    private static boolean assertionsOff = !ViewPanel.class.desiredAssertionStatus();
    /** The associated sky panel. */
    private ViewPanel skyPanel;
    /** The modifiers that are active during a drag operation. */
    private int modifiers;
    /** The horizontal position of a drag operation. */
    private int dragStartX;
    /** The vertical position of a drag operation. */
    private int dragStartY;
    /** The last point that was clicked. */
    private Point lastPoint;
    /** The position of the view rotation pivot. */
    private Point3 pivotVector;
    /** The total rotation applied during a rotate operation. */
    private RotationMatrix rotationState;
    /** The total translation applied during a move operation. */
    private MutableVector3 translationState;
    /** The platform's menu shortcut modifier mask. */
    private final int shortcutMask;
    /** Whether a temporary line has been added during a line drag. */
    private boolean tempItemAdded;

    /**
     * Creates a new mouse handler.
     * @param owner the sky panel to use.
     */
    public SkyMouseHandler(final ViewPanel owner)
    {
        // The panel is shared. This handler only reads its view state and asks it to apply
        // rotations and translations.
        skyPanel = owner;
        modifiers = 0;
        pivotVector = new Point3();
        // The shortcut mask is read once from the platform toolkit. It is the key that the spin,
        // move and toggle checks below compare against.
        shortcutMask = skyPanel.getToolkit().getMenuShortcutKeyMaskEx();
    }

    /**
     * Finalizes this object.
     * @throws java.lang.Throwable if an uncaught exception occurs.
     */
    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Responds to the mouse being pressed.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mousePressed(final MouseEvent e)
    {
        // A locked panel does not take focus on press, but the press still starts a drag.
        if (!skyPanel.isFocusOwner() && !skyPanel.isLocked()) skyPanel.requestFocusInWindow();

        // Records the modifiers and start point before any dragged event arrives. mouseDragged
        // relies on this to undo its earlier steps.
        beginDrag(e);
    }

    /**
     * Responds to the mouse entering the panel.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mouseEntered(final MouseEvent e)
    {
        e.getX();
        skyPanel.getWidth();
        e.getY();
        skyPanel.getHeight();
    }

    /**
     * Responds to the mouse exiting the panel.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mouseExited(final MouseEvent e)
    {
        e.getX();
        skyPanel.getWidth();
        e.getY();
        skyPanel.getHeight();
    }

    /**
     * Responds to the mouse being released.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mouseReleased(final MouseEvent e)
    {
        /*
         * Convert the position that the mouse was released to panel-centered coordinates.
         */
        int x = e.getX() - (skyPanel.getWidth() >> 1);
        // Halving by shift rounds down. With a width of 801, a press at pixel 0 gives x = -400.
        int y = e.getY() - (skyPanel.getHeight() >> 1);
        /*
         * If this is a line drag, then remove an existing line whose ends lie near the ends of this drag; otherwise add a
         * new line between the ends of the drag.
         */
        if (isLineDrag())
        {
            // The line-drag branch toggles lines. A drag whose ends sit on an existing line's ends
            // removes that line; any other drag of at least 20 pixels adds a new one.
            int i;  //  Loop counter.
            /*
             * Remove the previous segment to avoid including it in the following steps.
             */
            removeTempItem();
            /*
             * Ignore drags that are too short.
             */
            int dx = x - dragStartX, dy = y - dragStartY;

            // 400 is 20 pixels squared. A drag shorter than 20 pixels neither adds nor removes a
            // line, and the preview segment is already gone.
            if (dx * dx + dy * dy < 400.0f)
            {
                return;
            }

            ElementList elements = skyPanel.session.elements;
            /*
             *  Compute a vector to the line's start, transform it to the universe, apply motion relative to the observer, and
             *  then project to screen.
             */
            PairList pairs = skyPanel.viewState.pairs;
            // The loop runs from the last pair down, so removeAt(i) leaves the indexes not yet
            // visited unchanged. Only the first match found is removed.
            for (i = pairs.size(); --i >= 0;)
            {
                float px, py;
                /*
                 * First check for an indexed line end. If its body is not found, skip the line.
                 */
                ElementRow element;

                // A NaN first end means that end is stored as a body index, not a fixed direction.
                // If the body is no longer in the element list, the line is skipped.
                if (pairs.isFirstNaN(i))
                {
                    element = elements.findRow(pairs.firstInt(i));

                    if (element == null)
                    {
                        continue;
                    }

                    // With planetary aberration on, the body is placed where it appeared, given
                    // light travel time to the observer. This matches what is drawn.
                    if (skyPanel.viewState.planetaryAberration)
                    {
                        LightTravel.INSTANCE.retardedPosition(skyPanel.viewState.viewPosition,
                                skyPanel.viewState.viewVelocity, element.body, skyPanel.scratchVector);
                    }
                    else
                    {
                        skyPanel.scratchVector.setFrom(element.body.getPosition());
                    }
                }
                else
                {
                    skyPanel.scratchVector.setFrom(pairs.firstObject(i));
                }

                // scratchVector belongs to the panel and is overwritten for each end. Each end's
                // screen position must be taken out before the next end is loaded.
                skyPanel.scratchVector.applyMotion(skyPanel.viewState.orientation);

                // An end at or behind the viewer (z <= 0) has no screen position, so that line
                // can't be matched.
                if (skyPanel.scratchVector.z <= 0.0)
                {
                    continue;
                }

                // Perspective projection onto the panel: screen = scale * x / z. For example,
                // scale 500, x 2, z 10 gives 100 pixels.
                double multiplier = skyPanel.viewState.zoom / skyPanel.scratchVector.z;
                px = (float)(multiplier * skyPanel.scratchVector.x);
                py = (float)(multiplier * skyPanel.scratchVector.y);
                /*
                 * Similarly process the end of the line.
                 */
                float qx, qy;

                if (pairs.isSecondNaN(i))
                {
                    element = elements.findRow(pairs.secondInt(i));

                    if (element == null)
                    {
                        continue;
                    }

                    if (skyPanel.viewState.planetaryAberration)
                    {
                        LightTravel.INSTANCE.retardedPosition(skyPanel.viewState.viewPosition,
                                skyPanel.viewState.viewVelocity, element.body, skyPanel.scratchVector);
                    }
                    else
                    {
                        skyPanel.scratchVector.setFrom(element.body.getPosition());
                    }
                }
                else
                {
                    skyPanel.scratchVector.setFrom(pairs.secondObject(i));
                }

                skyPanel.scratchVector.applyMotion(skyPanel.viewState.orientation);

                if (skyPanel.scratchVector.z <= 0.0)
                {
                    continue;
                }

                multiplier = skyPanel.viewState.zoom / skyPanel.scratchVector.z;
                qx = (float)(multiplier * skyPanel.scratchVector.x);
                qy = (float)(multiplier * skyPanel.scratchVector.y);
                /*
                 * Check whether both line ends lie near the ends of the drag.
                 */
                if (((Point2D.distanceSq(px, py, dragStartX, dragStartY) < 400.0) &&
                        (Point2D.distanceSq(qx, qy, x, y) < 400.0)) ||
                        ((Point2D.distanceSq(px, py, x, y) < 400.0) &&
                        (Point2D.distanceSq(qx, qy, dragStartX, dragStartY) < 400.0)))
                {
                    pairs.removeAt(i);
                    skyPanel.repaint();
                    return;
                }
            }
            /*
             * No existing line matched, so add a new one and render it on screen.
             */
            addSegment(dragStartX, dragStartY, x, y);
            skyPanel.repaint();
        }
        /*
         * If this drag has ended whatever other operation, restore the active cursor set to selection mode.
         */
        else
        {
            // For every other kind of drag, release restores the selection cursors set during the
            // drag.
            skyPanel.setCursorSet(ViewPanel.selectCursors);
        }
    }

    /**
     * Responds to the mouse being clicked and released.
     * @param e the event that triggered this call.
     */
    @Override public final void mouseClicked(final MouseEvent e)
    {
        /*
         * Convert the mouse position to the panel's center based coordinate system.
         */
        final int x = e.getX() - (skyPanel.getWidth() >> 1);
        // These are the same centered coordinates as the drag handlers, so lastPoint can be
        // compared with later clicks.
        final int y = e.getY() - (skyPanel.getHeight() >> 1);
        /*
         * If this is not an Alt rotate or move click, then locate the body under the mouse and execute the appropriate
         * selection operation.
         */
        if (!isAltRotate() && !isAltMove())
        {
            /*
             * Try to locate an object under the screen position of the click and execute the appropriate operation depending
             * on the state of the modifier keys.
             */
            final BodyBuilder item = skyPanel.projector.bodyAt(x, y);
            final SelectionModel selection = skyPanel.viewState.selectionModel;
            final boolean altKey = (modifiers & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK;
            final boolean shiftKey = (modifiers & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK;
            // menuKey needs every bit of the shortcut mask. shiftKey and altKey test single bits.
            final boolean menuKey = (modifiers & shortcutMask) == shortcutMask;
            /*
             * Toggle the selection for all bodies within the rectangle between the last click and this one.
             */
            if (shiftKey)
            {
                // lastPoint is cleared by every drag and wheel turn. A shift-click selects a range
                // only when it follows a plain click.
                if (lastPoint != null)
                {
                    double minX = Math.min(lastPoint.x, x);
                    double maxX = Math.max(lastPoint.x, x);
                    double minY = Math.min(lastPoint.y, y);
                    double maxY = Math.max(lastPoint.y, y);
                    SelectionModel hits = new SelectionModel();

                    for (int k = skyPanel.projector.visibleBodies.items.size(); --k >= 0;)
                    {
                        ObjectEntry projected = skyPanel.projector.visibleBodies.get(k);
                        float px = projected.screenX;
                        float py = projected.screenY;

                        // The rectangle edges are included, so a body exactly on the border counts
                        // as inside.
                        if ((minX <= px) && (px <= maxX) && (minY <= py) && (py <= maxY))
                        {
                            hits.add(projected.row.body.id);
                        }
                    }

                    BodyBuilder last = skyPanel.projector.bodyAt(lastPoint.x, lastPoint.y);
                    int lastIndex = last == null ? -1 : last.id;
                    SelectionModel toggleOff = new SelectionModel();
                    SelectionModel toggleOn = new SelectionModel();

                    // The body under the previous click is left out. The click that anchored the
                    // range does not toggle its own selection a second time.
                    for (int k : hits)
                    {
                        if (k== lastIndex)
                        {
                            continue;
                        }

                        if (selection.contains(k))
                        {
                            toggleOff.add(k);
                        }
                        else
                        {
                            toggleOn.add(k);
                        }
                    }

                    // Removing through the backing collection bypasses the set's own
                    // notifications, so the change is reported by hand, and only when something
                    // was removed.
                    if (selection.items.removeAll(toggleOff.items))
                    {
                        selection.fireChanged(3);
                    }

                    // Bodies are toggled on after the removals. A body is in only one of the two
                    // sets, so the order does not change the result.
                    selection.addAll(toggleOn);
                    skyPanel.repaint();
                }
            }
            /*
             * If no body was found, then a double-click on a sky object adds a viewpoint node for it.
             */
            else if (item == null)
            {
                if (skyPanel.viewState.editable)
                {
                    // A double-click on empty sky adds a tree node for the sky object, but only in
                    // an editable, unlocked view. A label hit is preferred over an object hit.
                    if ((e.getClickCount() == 2) && !skyPanel.isLocked())
                    {
                        SkyObject object = skyPanel.projector.labelAt(x, y);

                        if (object == null)
                        {
                            object = skyPanel.projector.objectAt(x, y);
                        }

                        if (object != null)
                        {
                            ObjectTree tree = ((ObjectTreeHolder)WindowLookup.forComponent(skyPanel)).tree;
                            ObjectTreeHolder node = new ObjectTreeHolder(7, tree);

                            node.setName(object.name);

                            BodyProperties properties = (BodyProperties)node.properties;

                            properties.setLocation(skyPanel.getSelectedLocation());
                            properties.setSource(object);
                            // The node is reported before it is added to the tree.
                            ErrorReporter.report(node);
                            tree.addNode(node);
                        }
                    }
                }
            }
            /*
             * If the menu key is down, then toggle the body's selection state; otherwise, select the item found.
             */
            else
            {
                int index = item.id;

                // With the menu key, a selected body is toggled off and an unselected one is
                // added.
                if (menuKey)
                {
                    if (selection.contains(index))
                    {
                        selection.toggle(index);
                    }
                    else
                    {
                        selection.add(index);
                    }
                }
                else
                {
                    selection.setSingle(index);
                }

                // A plain double-click without the menu key acts on the body. With Alt it opens
                // the body; otherwise it sets the tree node's location to the panel's selected
                // location.
                if ((e.getClickCount() == 2) && !menuKey && !skyPanel.isLocked())
                {
                    if (altKey)
                    {
                        Actions.openBody(null, ((ObjectTreeHolder)WindowLookup.forComponent(skyPanel)).tree, index);
                    }
                    else
                    {
                        ((ViewProperties)((ObjectTreeHolder)WindowLookup.forComponent(skyPanel)).tree.getNode(index).properties).
                            setLocation(skyPanel.getSelectedLocation());
                    }
                }

                skyPanel.repaint();
            }
        }
        /*
         * If this is a rotate click, then attempt to lock the objects to the view.
         */
        else if (isAltRotate())
        {
            // A body hit is preferred. Labels count only in an editable view. A null result is
            // passed on as it is.
            Spectrum fixTarget = skyPanel.projector.bodyAt(x, y);

            if ((fixTarget == null) && skyPanel.viewState.editable)
            {
                fixTarget = skyPanel.projector.labelAt(x, y);
            }

            skyPanel.setFixedObject(fixTarget);
        }
        /*
         * Lastly, if this is a move click, then view from the object found.
         */
        else if (isAltMove())
        {
            Spectrum object = skyPanel.projector.bodyAt(x, y);

            if ((object == null) && skyPanel.viewState.editable)
            {
                object = skyPanel.projector.labelAt(x, y);
            }

            skyPanel.setViewFrom(object);
        }

        // Every click records its position, including Alt clicks and clicks on empty sky, as the
        // anchor for the next shift-click range.
        lastPoint = new Point(x, y);
    }

    /**
     * Responds to the mouse being dragged.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mouseDragged(final MouseEvent e)
    {
        /*
         * If the key down status changed between the last call for MouseDragged or equivalent and the current one, then
         * treat this drag as a new one.
         */
        if (modifiers != e.getModifiersEx())
        {
            beginDrag(e);
        }

        int x = e.getX() - (skyPanel.getWidth() >> 1), y = e.getY() - (skyPanel.getHeight() >> 1);
        /*
         * If this is a line drag, paint or erase the line that's under construction.
         */
        int dx = x - dragStartX, dy = y - dragStartY;
        // Computed in int before widening to double. The same squared length feeds the 400 (20 px)
        // and 100 (10 px) thresholds below.
        double distanceSq = dx * dx + dy * dy;

        // The line check must come first. Its mask (button 1 + Shift + shortcut) would otherwise
        // overlap the other branches.
        if (isLineDrag())
        {
            /*
             * Remove any segment that has been drawn.
             */
            removeTempItem();
            /*
             * If the drag length exceeds the minimum threshold, add a segment and set the flag that signals it is permitted
             * to remove it.
             */
            if (distanceSq >= 400.0)
            {
                // The flag must already be clear here because removeTempItem just ran. If it were
                // still set, a stale preview would stay in the list.
                if (!assertionsOff && tempItemAdded)
                {
                    throw new AssertionError();
                }

                addSegment(dragStartX, dragStartY, x, y);
                tempItemAdded = true;
            }
            /*
             * Request that the sky panel be repainted to show the effect of this operation.
             */
            skyPanel.repaint();
        }
        /*
         * If this is a plain first-button drag, then rotate the view.
         */
        else if ((modifiers & (KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | shortcutMask |
                KeyEvent.BUTTON3_DOWN_MASK)) == KeyEvent.BUTTON1_DOWN_MASK)
        {
            RotationMatrix matrix;
            /*
             * Without Alt, look around; with Alt, rotate the view about the line of sight.
             */
            if ((modifiers & KeyEvent.ALT_DOWN_MASK) == 0)
            {
                skyPanel.setCursorSet(ViewPanel.lookAroundCursors);
                float scale = AppSettings.rotationSpeed();
                double rotation = skyPanel.projector.screenAngle(dragStartX, dragStartY, x, y);
                // The drag direction sets the axis. Y is negated because screen y grows downward.
                // The matrix turns about that axis by the projected screen angle times the speed.
                double direction = MathUtil.angleOf(dx, -dy);
                matrix = new RotationMatrix(direction, -scale * rotation, -direction);
            }
            else
            {
                skyPanel.setCursorSet(ViewPanel.rotateViewCursors);
                double before = MathUtil.angleOf(dragStartX, dragStartY);
                double after = MathUtil.angleOf(x, y);
                // Alt turns the view about the line of sight by the change in the cursor's polar
                // angle around the panel center.
                matrix = new RotationMatrix(after - before, 2);
            }

            // Drags are absolute from the drag start. Applying the transpose undoes the previous
            // step's rotation, then the full rotation since the start is applied. Dropping the
            // undo would make rotations pile up on every event.
            skyPanel.applyRotation(rotationState.transpose());
            skyPanel.applyRotation(matrix);
            rotationState = matrix;
            /*
             * Finally, transform the drawing to view coordinates, and request that the sky panel repaint itself.
             */
            skyPanel.transformToView(skyPanel.lookVector);
            skyPanel.repaint();
        }
        /*
         * If this is a system rotation drag, then rotate the system about the pivot point.
         */
        else if (isRotateDrag())
        {
            /*
             * If the view has a selection, only proceed for a long enough drag that the user accepts.
             */
            if ((skyPanel.getSelection() == null) || ((distanceSq > 100.0) &&
                    skyPanel.promptAndAccept("?RotateSystem")))
            {
                skyPanel.setCursorSet(ViewPanel.rotateSystemCursors);
                /*
                 * Determine the direction in which to rotate (axis and angle) and make the angle relative to the last
                 * accumulated one.
                 */
                float scale = AppSettings.rotationSpeed();
                // A drag as long as the panel diagonal turns the system by pi times the rotation
                // speed. Half the diagonal turns it by pi/2 times the speed.
                double angle = Math.sqrt(distanceSq) * Math.PI / skyPanel.getDiagonal();
                double direction = MathUtil.angleOf(dx, -dy);
                RotationMatrix matrix = new RotationMatrix(direction, scale * angle, -direction);
                /*
                 * The order of actions to set a rotation about an arbitrary point is:
                 *
                 *  1. Translate the system so that the pivot point lies at the origin.
                 *  2. Apply the systems' current inverse rotation.
                 *  3. Apply the new rotation.
                 *  4. Apply the inverse translation.
                 *  5. Store the overall rotation state.
                 *  6. Present the system to view.
                 */
                MutableVector3 translation = new MutableVector3(-pivotVector.x, -pivotVector.y, -pivotVector.z);
                skyPanel.applyTranslation(translation);
                skyPanel.applyRotation(rotationState.transpose());
                skyPanel.applyRotation(matrix);
                // Reached only after the first applyTranslation has been made with the original
                // vector, so the negation gives the reverse translation.
                skyPanel.applyTranslation(translation.negate());
                rotationState = matrix;
                skyPanel.transformToView(skyPanel.lookVector);
                skyPanel.repaint();
                skyPanel.refreshStatus();
            }
        }
        /*
         * If this is a move drag, then move toward or away from the pivot point. If the view has a selection, only proceed
         * for a long enough drag that the user accepts.
         */
        else if (isMoveDrag() && ((skyPanel.getSelection() == null) || ((distanceSq > 100.0) &&
                skyPanel.promptAndAccept("?MoveToFrom"))))
        {
            skyPanel.setCursorSet(ViewPanel.moveToFromCursors);
            double logAmount;

            float scale = AppSettings.moveSpeed();
            // The drag is projected onto the up-right diagonal, so right and up count the same.
            // Dragging right 100 px gives -70.7.
            logAmount = -(((x - dragStartX) + (dragStartY - y)) * ViewPanel.SQRT_HALF);
            // Scaled by half the diagonal. With a 1000 px diagonal and speed 1, -70.7 becomes
            // about -0.141.
            logAmount = scale * (logAmount / (0.5 * skyPanel.getDiagonal()));
            // The exponent keeps moves toward and away from the pivot symmetric. -0.141 gives a
            // factor of about -0.132, a shift of 13.2% of the pivot vector. A zero drag gives 0.
            double factor = MathUtil.exp(logAmount) - 1.0;
            MutableVector3 translation = new MutableVector3(factor * pivotVector.x, factor * pivotVector.y,
                    factor * pivotVector.z);
            // As with rotation, the previous step's translation is undone first, so the total
            // stays relative to the drag start.
            skyPanel.applyTranslation(translationState.negate());
            skyPanel.applyTranslation(translation);
            translationState = translation;
            skyPanel.transformToView(skyPanel.lookVector);
            skyPanel.repaint();
            skyPanel.refreshStatus();
        }

        // Any drag breaks the shift-click anchor, even a drag that had no effect.
        lastPoint = null;
    }

    /**
     * Responds to the mouse being moved in the viewer by updating the tooltip.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mouseMoved(final MouseEvent e)
    {
        int x, y;


        x = e.getX() - (skyPanel.getWidth() >> 1);
        y = e.getY() - (skyPanel.getHeight() >> 1);

        // Holding Alt while hovering asks for the detailed tooltip with coordinates and rise,
        // transit and set times. Its buffer is larger.
        boolean details = (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK;
        Projector projector = skyPanel.projector;
        TooltipBuilder tooltip = new TooltipBuilder(details ? 1024 : 512);
        Spherical angles = new Spherical();
        boolean loaded = projector.session.isLoaded();
        ElementList elements = projector.session.elements;
        double time = elements.epoch;
        // A site is used only when its option is on. Null means no horizontal coordinates or rise
        // and set times.
        Weighting site = projector.viewState.siteOption.isEnabled() ? projector.viewState.siteOption.site : null;
        ElementRow element;
        String text;

        // Bodies are looked up only when one of the three body layers is shown. Otherwise the sky
        // object and direction branches handle the hover.
        if ((!projector.viewState.showBodies && !projector.viewState.showBodyLabels &&
                !projector.viewState.showBodyMarkers) || ((element = projector.elementAt(x, y)) == null))
        {
            if (!loaded)
            {
                text = null;
            }
            else
            {
                /*
                 * Describe a sky object under the mouse, if any.
                 */
                if (projector.viewState.editable || projector.viewState.showSkyLabels ||
                        projector.viewState.showSkyMarkers)
                {
                    // An object found only by position, with no label hit, is shown with "?" in
                    // place of its name.
                    boolean labelled = true;
                    SkyObject object = projector.labelAt(x, y);

                    if (object == null)
                    {
                        labelled = false;
                        object = projector.objectAt(x, y);
                    }

                    if (object != null)
                    {
                        ApparentBody apparent = new ApparentSkyObject(object, time);
                        apparent.observerPosition = projector.viewState.viewPosition;
                        apparent.observerVelocity = projector.viewState.viewVelocity;
                        apparent.planetaryAberration = projector.viewState.planetaryAberration;
                        apparent.lightAberration = projector.viewState.lightAberration;

                        if (!details)
                        {
                            tooltip.add("?Name", labelled ? object.name : "?");
                            tooltip.add("?Distance", projector.units.get(FilterKey.S_DISTANCE), Math.sqrt(apparent.distanceSq()), 3);
                            tooltip.add("?Velocity", projector.units.get(FilterKey.T_VELOCITY), apparent.velocity(), 3);
                            tooltip.add("?Magnitude", String.format("%1$.3f", apparent.magnitude()));
                        }
                        else
                        {
                            Point3 position = apparent.position(null);
                            angles.fromPoint(position);
                            angles.accept(Axis.EQUATORIAL);
                            double rightAscension = angles.longitude;
                            double declination = angles.latitude;

                            if (site == null)
                            {
                                tooltip.add("?Name", labelled ? object.name : "?");
                                tooltip.add("?Distance", projector.units.get(FilterKey.S_DISTANCE), Math.sqrt(apparent.distanceSq()), 3);
                                tooltip.add("?Velocity", projector.units.get(FilterKey.T_VELOCITY), apparent.velocity(), 3);
                                tooltip.add("?Magnitude", String.format("%1$.3f", apparent.magnitude()));
                                tooltip.add("?RightAsc", projector.units.get(FilterKey.EQU_LONGITUDE).format(rightAscension, 6));
                                tooltip.add("?Declination", projector.units.get(FilterKey.EQU_LATITUDE).format(declination, 6));
                            }
                            else
                            {
                                // Without the site's home body, horizontal coordinates can't be
                                // worked out, so no tooltip is shown at all.
                                BodyBuilder home = site.resolveBody(elements);

                                if (home == null)
                                {
                                    text = null;
                                    skyPanel.setToolTipText(text);
                                    return;
                                }

                                // The home body's state must be at the same time as the element
                                // list, or the local frame would not match the shown positions.
                                if (!assertionsOff && (home.rotationModel.getEpoch() != time))
                                {
                                    throw new AssertionError();
                                }

                                /*
                                 * Convert the position to horizontal coordinates at the site.
                                 */
                                angles.fromPoint(position);
                                angles.accept(home.rotationModel.localFrame(site, new RotationMatrix()));
                                // Longitude in the local frame runs the other way from azimuth, so
                                // it is reflected. A longitude of pi/2 gives an azimuth of 3pi/2.
                                double azimuth = 2.0 * Math.PI - angles.longitude;
                                double altitude = angles.latitude;
                                // Entries fill rows of three, so the add order below lays out the
                                // name, angle and time columns.
                                tooltip.columns = 3;
                                tooltip.add("?Name", labelled ? object.name : "?");
                                tooltip.add("?RightAsc", projector.units.get(FilterKey.EQU_LONGITUDE).format(rightAscension, 6));
                                tooltip.add("Rise", projector.formatTime(projector.eventTime(position, Discs.POINT, 0)));
                                tooltip.add("?Distance", projector.units.get(FilterKey.S_DISTANCE), Math.sqrt(apparent.distanceSq()), 3);
                                tooltip.add("?Declination", projector.units.get(FilterKey.EQU_LATITUDE).format(declination, 6));
                                tooltip.add("Transit", projector.formatTime(projector.eventTime(position, Discs.POINT, 1)));
                                tooltip.add("?Velocity", projector.units.get(FilterKey.T_VELOCITY), apparent.velocity(), 3);
                                tooltip.add("?Azimuth", projector.units.get(FilterKey.HOR_LONGITUDE).format(azimuth, 6));
                                tooltip.add("Set", projector.formatTime(projector.eventTime(position, Discs.POINT, 2)));
                                tooltip.add("?Magnitude", String.format("%1$.3f", apparent.magnitude()));
                                tooltip.add("?Altitude", projector.units.get(FilterKey.HOR_LATITUDE).format(altitude, 6));
                            }
                        }

                        text = tooltip.toString();
                        skyPanel.setToolTipText(text);
                        return;
                    }
                }
                /*
                 * Otherwise describe the sky direction under the mouse when details are requested.
                 */
                if (!details)
                {
                    text = null;
                }
                else
                {
                    // Reverse projection. The pixel offset with z equal to scale points in the sky
                    // direction under the cursor, before rotation into universe axes.
                    Point3 position = new Point3(x, y, projector.viewState.zoom);
                    position.accept(projector.viewState.orientation.rotation.copy().transpose());
                    angles.fromPoint(position);
                    angles.accept(Axis.EQUATORIAL);
                    double rightAscension = angles.longitude;
                    double declination = angles.latitude;

                    if (site == null)
                    {
                        tooltip.add("?RightAsc", projector.units.get(FilterKey.EQU_LONGITUDE).format(rightAscension, 6));
                        tooltip.add("?Declination", projector.units.get(FilterKey.EQU_LATITUDE).format(declination, 6));
                        text = tooltip.toString();
                    }
                    else
                    {
                        BodyBuilder home = site.resolveBody(elements);

                        if (home == null)
                        {
                            text = null;
                        }
                        else
                        {
                            if (!assertionsOff && (home.rotationModel.getEpoch() != time))
                            {
                                throw new AssertionError();
                            }

                            angles.fromPoint(position);
                            angles.accept(home.rotationModel.localFrame(site, new RotationMatrix()));
                            double azimuth = 2.0 * Math.PI - angles.longitude;
                            double altitude = angles.latitude;
                            // Two columns: coordinates on the left, rise, transit and set on the
                            // right.
                            tooltip.columns = 2;
                            tooltip.add("?RightAsc", projector.units.get(FilterKey.EQU_LONGITUDE).format(rightAscension, 6));
                            tooltip.add("Rise", projector.formatTime(projector.eventTime(position, Discs.POINT, 0)));
                            tooltip.add("?Declination", projector.units.get(FilterKey.EQU_LATITUDE).format(declination, 6));
                            tooltip.add("Transit", projector.formatTime(projector.eventTime(position, Discs.POINT, 1)));
                            tooltip.add("?Azimuth", projector.units.get(FilterKey.HOR_LONGITUDE).format(azimuth, 6));
                            tooltip.add("Set", projector.formatTime(projector.eventTime(position, Discs.POINT, 2)));
                            tooltip.add("?Altitude", projector.units.get(FilterKey.HOR_LATITUDE).format(altitude, 6));
                            text = tooltip.toString();
                        }
                    }
                }
            }
        }
        else
        {
            /*
             * Describe the body under the mouse.
             */
            BodyBuilder body = element.body;
            // Luminous bodies are shown by their own light. All others are shown as reflectors.
            ApparentBody apparent = body.luminosity > 0.0 ? new ApparentBody(body) : new ReflectingBody(body);
            apparent.observerPosition = projector.viewState.viewPosition;
            apparent.observerVelocity = projector.viewState.viewVelocity;
            apparent.planetaryAberration = projector.viewState.planetaryAberration;
            apparent.lightAberration = projector.viewState.lightAberration;
            double magnitude;
            double phase;
            double phaseAngle;

            if (body.luminosity > 0.0)
            {
                magnitude = apparent.magnitude();
                phase = 1.0;
                phaseAngle = 0.0;
            }
            else
            {
                /*
                 * Sum the light received from every luminous body; the phase is taken from the brightest source.
                 */
                ReflectingBody reflecting = (ReflectingBody)apparent;
                // A reflecting body's light is summed over every luminous body in the list. Phase
                // and phase angle come from the single brightest source.
                reflecting.multipleSources = true;
                double irradiance = 0.0;
                double total = 0.0;
                double brightest = 0.0;
                phase = 0.0;
                // These defaults stand when no source lights the body: phase 0 and phase angle pi.
                phaseAngle = Math.PI;

                for (int k = elements.rows.size(); --k >= 0;)
                {
                    BodyBuilder source = elements.get(k).body;

                    if (source.luminosity > 0.0)
                    {
                        reflecting.illuminator = source;
                        double illumination = reflecting.illumination();
                        total += illumination;

                        if (brightest < illumination)
                        {
                            brightest = illumination;
                            phase = reflecting.phase();
                            phaseAngle = MathUtil.toAngle(reflecting.phaseFactor());
                        }

                        BodyKind kind = BodyKind.of(body.typeCode);

                        if (BodyKind.ILLUMINATED.contains(kind))
                        {
                            // Inverse-square flux from each source at the body. For illuminated
                            // kinds, the reflected light is added once after the loop.
                            irradiance += source.luminosity / (4.0 * Math.PI * reflecting.sourceDistanceSq());
                        }
                    }
                }

                BodyKind kind = BodyKind.of(body.typeCode);

                if (BodyKind.ILLUMINATED.contains(kind))
                {
                    // Reflected light falls off with the inverse square of the distance to the
                    // observer.
                    total += Photometry.reflectedLight(body.albedo, irradiance) / (4.0 * Math.PI * reflecting.distanceSq());
                }

                magnitude = Photometry.magnitudeOf(total);
            }

            Point3 position = apparent.position(null);
            angles.fromPoint(position);
            angles.accept(Axis.EQUATORIAL);
            double rightAscension = angles.longitude;
            double declination = angles.latitude;

            if (details && loaded && (site != null))
            {
                BodyBuilder home = site.resolveBody(elements);

                if (home == null)
                {
                    text = null;
                }
                else
                {
                    if (!assertionsOff && (home.rotationModel.getEpoch() != time))
                    {
                        throw new AssertionError();
                    }

                    angles.fromPoint(position);
                    angles.accept(home.rotationModel.localFrame(site, new RotationMatrix()));
                    double azimuth = 2.0 * Math.PI - angles.longitude;
                    double altitude = angles.latitude;
                    ApparentDisc disc = apparent.disc(null);
                    // Entries fill rows of two. Empty entries take the place of phase and phase
                    // angle for luminous bodies, so the rise, transit and set column stays
                    // aligned.
                    tooltip.columns = 2;
                    tooltip.add("?Name", body.name);
                    tooltip.add("?RightAsc", projector.units.get(FilterKey.EQU_LONGITUDE).format(rightAscension, 6));
                    tooltip.add("?Distance", projector.units.get(FilterKey.T_DISTANCE), Math.sqrt(apparent.distanceSq()), 4);
                    tooltip.add("?Declination", projector.units.get(FilterKey.EQU_LATITUDE).format(declination, 6));
                    tooltip.add("?Velocity", projector.units.get(FilterKey.T_VELOCITY), apparent.velocity(), 4);
                    tooltip.add("?Azimuth", projector.units.get(FilterKey.HOR_LONGITUDE).format(azimuth, 6));
                    tooltip.add("?AngDiam", Projector.formatAngle(apparent.angularDiameter()));
                    tooltip.add("?Altitude", projector.units.get(FilterKey.HOR_LATITUDE).format(altitude, 6));
                    tooltip.add("?Magnitude", String.format("%1$.3f", magnitude));
                    tooltip.add("Rise", projector.formatTime(projector.eventTime(position, disc, 0)));

                    if (body.luminosity == 0.0)
                    {
                        tooltip.add("?Phase", projector.units.get(FilterKey.T_PHASE), phase, 4);
                    }
                    else
                    {
                        tooltip.add("", null, null);
                    }

                    tooltip.add("Transit", projector.formatTime(projector.eventTime(position, disc, 1)));

                    if (body.luminosity == 0.0)
                    {
                        tooltip.add("?PhaseAngle", projector.units.get(FilterKey.T_ANGLE), phaseAngle, 4);
                    }
                    else
                    {
                        tooltip.add("", null, null);
                    }

                    tooltip.add("Set", projector.formatTime(projector.eventTime(position, disc, 2)));
                    text = tooltip.toString();
                }
            }
            else
            {
                tooltip.add("?Name", body.name);
                tooltip.add("?Distance", projector.units.get(FilterKey.T_DISTANCE), Math.sqrt(apparent.distanceSq()), 4);
                tooltip.add("?Velocity", projector.units.get(FilterKey.T_VELOCITY), apparent.velocity(), 4);
                tooltip.add("?AngDiam", Projector.formatAngle(apparent.angularDiameter()));
                tooltip.add("?Magnitude", String.format("%1$.3f", magnitude));

                if (body.luminosity == 0.0)
                {
                    tooltip.add("?Phase", projector.units.get(FilterKey.T_PHASE), phase, 4);
                    tooltip.add("?PhaseAngle", projector.units.get(FilterKey.T_ANGLE), phaseAngle, 4);
                }

                // Equatorial coordinates show in the simple tooltip only when details are asked
                // for, no site is active and a session is loaded.
                if (details && loaded)
                {
                    tooltip.add("?RightAsc", projector.units.get(FilterKey.EQU_LONGITUDE).format(rightAscension, 6));
                    tooltip.add("?Declination", projector.units.get(FilterKey.EQU_LATITUDE).format(declination, 6));
                }

                text = tooltip.toString();
            }
        }

        skyPanel.setToolTipText(text);
    }

    /**
     * Responds to a rotation of the mouse wheel.
     * @param e the event that triggered this call.
     */
    @Override
    public final void mouseWheelMoved(final MouseWheelEvent e)
    {
        /*
         * If the view has a selection, only proceed for a large enough rotation that the user accepts.
         */
        if ((skyPanel.getSelection() == null) || ((Math.abs(e.getUnitsToScroll()) > 1) &&
                skyPanel.promptAndAccept("?MoveToFrom")))
        {
            skyPanel.setCursorSet(ViewPanel.moveToFromCursors);
            // The move is along the look direction, proportional to the scroll units. The sign of
            // the units sets the direction.
            double factor = AppSettings.zoomSpeed() * e.getUnitsToScroll();
            skyPanel.applyTranslation(new MutableVector3(factor * skyPanel.lookVector.x, factor * skyPanel.lookVector.y,
                    factor * skyPanel.lookVector.z));
            skyPanel.repaint();
            skyPanel.refreshStatus();
        }

        lastPoint = null;
    }

    /**
     * Prepares the mouse handler for a set of drag operations.
     * @param e the event that triggered this call.
     */
    private void beginDrag(final MouseEvent e)
    {
        modifiers = e.getModifiersEx();
        dragStartX = e.getX() - (skyPanel.getWidth() >> 1);
        dragStartY = e.getY() - (skyPanel.getHeight() >> 1);
        // The pivot is captured in view coordinates once per drag. The rotation and translation
        // totals are reset so the next dragged event undoes nothing.
        skyPanel.transformToView(pivotVector);
        rotationState = new RotationMatrix();
        translationState = new MutableVector3();
    }

    /**
     * Determines whether the current drag draws a line.
     * @return  {@code true} if a line should be continuously extended during a drag.
     */
    private boolean isLineDrag()
    {
        // All three must be down: button 1, Shift and the shortcut key. Other bits are ignored.
        int mask = KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | shortcutMask;
        if ((modifiers & mask) == mask)
        {
            return true;
        }

        return false;
    }

    /**
     * Determines whether the current drag is a system rotation operation.
     * @return  {@code true} if a drag rotates the system, {@code false} otherwise.
     */
    private boolean isRotateDrag()
    {
        int mask = KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK;
        // Shift + button 1 without the shortcut key. Adding the shortcut key turns this into a
        // line drag instead.
        if ((modifiers & (mask | shortcutMask)) == mask)
        {
            return true;
        }

        if (!AppSettings.isSpinEnabled())
        {
            return false;
        }

        // A button-3-only drag also rotates the system when spin is enabled. Button 1 or Meta held
        // with it rules this out.
        if ((modifiers & (KeyEvent.BUTTON3_DOWN_MASK | KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.META_DOWN_MASK)) ==
                KeyEvent.BUTTON3_DOWN_MASK)
        {
            return true;
        }

        return false;
    }

    /**
     * Determines whether the current drag is a system translation operation.
     * @return  {@code true} if a drag translates the system, {@code false} otherwise.
     */
    private boolean isMoveDrag()
    {
        int mask = KeyEvent.BUTTON1_DOWN_MASK | shortcutMask;

        // Shortcut + button 1 without Shift moves the system.
        if ((modifiers & (mask | KeyEvent.SHIFT_DOWN_MASK)) == mask)
        {
            return true;
        }

        // A button-2 drag moves the system unless Meta is down.
        if ((modifiers & (KeyEvent.BUTTON2_DOWN_MASK | KeyEvent.META_DOWN_MASK)) == KeyEvent.BUTTON2_DOWN_MASK)
        {
            return true;
        }

        // Buttons 1 and 3 together, without Meta, also move the system.
        if ((modifiers & (KeyEvent.BUTTON3_DOWN_MASK | KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.META_DOWN_MASK)) ==
                (KeyEvent.BUTTON3_DOWN_MASK | KeyEvent.BUTTON1_DOWN_MASK))
        {
            return true;
        }

        return false;
    }

    /**
     * Determines whether the current operation is an Alt rotate operation.
     * @return  {@code true} if the Alt key is down during a rotate operation, {@code false} otherwise.
     */
    private boolean isAltRotate()
    {
        // Alt combined with any system-rotate combination. Clicks use this for the fixed-object
        // action.
        return ((modifiers & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK) && isRotateDrag();
    }

    /**
     * Determines whether the current operation is an Alt move operation.
     * @return  {@code true} if the Alt key is down during a move operation, {@code false} otherwise.
     */
    private boolean isAltMove()
    {
        return ((modifiers & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK) && isMoveDrag();
    }

    /**
     * Adds a straight-line segment between two coordinates on the screen.
     * @param x0 the horizontal position of the segment's starting point.
     * @param y0 the vertical position of the segment's starting point.
     * @param x1 the horizontal position of the segment's ending point.
     * @param y1 the vertical position of the segment's ending point.
     */
    private void addSegment(final int x0, final int y0, final int x1, final int y1)
    {
        Point3 p, q;
        /*
         * Compute a distant vector toward each endpoint.
         */
        double multiplier = 1.0e+100 / skyPanel.viewState.zoom;
        p = new Point3(multiplier * x0, multiplier * y0, 1.0e+100);
        q = new Point3(multiplier * x1, multiplier * y1, 1.0e+100);
        /*
         * Rotate the vectors to universe coordinates.
         */
        p.accept(skyPanel.viewState.orientation.rotation.copy().transpose());
        q.accept(skyPanel.viewState.orientation.rotation.copy().transpose());
        /*
         * If either of the endpoints lies on a body, then add the associated index to an indexed drawing item.
         */
        BodyBuilder first = skyPanel.projector.bodyAt(x0, y0);
        BodyBuilder second = skyPanel.projector.bodyAt(x1, y1);

        // Each end that lands on a body is stored as that body's index, so the line follows the
        // body. Other ends are stored as fixed directions.
        if ((first == null) && (second == null))
        {
            skyPanel.viewState.pairs.add(p, q);
        }
        else if ((first == null) && (second != null))
        {
            skyPanel.viewState.pairs.addWithIndex(p, second.id);
        }
        else if ((first != null) && (second == null))
        {
            skyPanel.viewState.pairs.addIndexedSecond(first.id, q);
        }
        else
        {
            skyPanel.viewState.pairs.addIndexes(first.id, second.id);
        }
    }

    /**
     * Removes the temporary segment.
     */
    private void removeTempItem()
    {
        if (tempItemAdded)
        {
            // The temporary segment is always the last pair, because addSegment appends and
            // nothing else is added during the drag.
            skyPanel.viewState.pairs.removeAt(skyPanel.viewState.pairs.size() - 1);
            tempItemAdded = false;
        }
    }
}
