/*
 * Draws the three coordinate axes of a frame as perspective-projected lines with arrowheads and
 * one-letter labels on a Graphics2D. drawAxesWith combines the optional motion with the view
 * orientation and finds where the viewer sits in axis coordinates. It then draws each axis that
 * does not point nearly straight at the viewer as two halves: a dimmed negative half and a
 * full-colour positive half. drawAxisLine transforms and projects each half, stretching it across
 * the screen when one end lies behind the viewer. drawClippedLabel clips the half to the view,
 * places the label and arrow inside a margin, and strokes what remains. The transforms and scratch
 * points are shared fields, so calls must not overlap.
 */
package syvidor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public final class AxisPainter
{
    @Override
    protected final void finalize()
        throws Throwable
    {
        super.finalize();
    }

    @Override
    public final String toString()
    {
        return getClass().getName();
    }

    /**
     * Draws the axes in the view orientation alone, with no extra motion.
     */
    public final void drawAxes()
    {
        drawAxesWith(null);
    }

    public final void drawAxesWith(Motion motion)
    {
        // Rebuilt on every call: the motion, when given, is composed before the view orientation,
        // and drawAxisLine later reads this field to move each endpoint.
        axisToView.reset();
        if(motion != null)
            axisToView.compose(motion);
        axisToView.compose(settings.orientation);
        viewToAxis.set(axisToView);
        viewToAxis.invert();
        // Sending the view origin through the inverse gives the viewer's position in axis
        // coordinates. If the viewer sits exactly on the axis origin, r is 0 and the direction
        // components become NaN. Every comparison below then fails, so no axis is drawn.
        tmpPoint1.setZero();
        tmpPoint1.applyMotion(viewToAxis);
        double r = Math.sqrt(tmpPoint1.lengthSquared());
        double inverse = 1.0D / r;
        double dirX = tmpPoint1.x * inverse;
        double dirY = tmpPoint1.y * inverse;
        double dirZ = tmpPoint1.z * inverse;
        // Each half-axis is a thousand times as long as the viewer's distance from the origin, so
        // its far end projects close to the axis's vanishing point.
        double r2 = r * 1000D;
        // The caller's colour draws the positive halves and is restored after each dimmed negative
        // half.
        Color color = graphics.getColor();
        Color darker = dimColor(color);
        // an axis nearly parallel to the view direction is not drawn
        if(Math.abs(dirX) < 0.999961923064171D)
        {
            // The negative half runs from far out to the origin, dimmed and without an arrow. The
            // points are reset before every call because drawAxisLine transforms them in place.
            graphics.setColor(darker);
            tmpPoint1.set(-r2, 0.0D, 0.0D);
            tmpPoint2.setZero();
            drawAxisLine(tmpPoint1, tmpPoint2, false, "x");
            graphics.setColor(color);
            tmpPoint1.setZero();
            tmpPoint2.set(r2, 0.0D, 0.0D);
            drawAxisLine(tmpPoint1, tmpPoint2, true, "x");
        }
        if(Math.abs(dirY) < 0.999961923064171D)
        {
            graphics.setColor(darker);
            tmpPoint1.set(0.0D, -r2, 0.0D);
            tmpPoint2.setZero();
            drawAxisLine(tmpPoint1, tmpPoint2, false, "y");
            graphics.setColor(color);
            tmpPoint1.setZero();
            tmpPoint2.set(0.0D, r2, 0.0D);
            drawAxisLine(tmpPoint1, tmpPoint2, true, "y");
        }
        if(Math.abs(dirZ) < 0.999961923064171D)
        {
            graphics.setColor(darker);
            tmpPoint1.set(0.0D, 0.0D, -r2);
            tmpPoint2.setZero();
            drawAxisLine(tmpPoint1, tmpPoint2, false, "z");
            graphics.setColor(color);
            tmpPoint1.setZero();
            tmpPoint2.set(0.0D, 0.0D, r2);
            drawAxisLine(tmpPoint1, tmpPoint2, true, "z");
        }
    }

    /**
     * Moves both endpoints into view coordinates, overwriting them, and projects each by zoom over
     * depth. A depth that is zero, negative or NaN puts that end behind the viewer. If both ends
     * are behind, nothing is drawn. If only one is, the visible end is kept and the hidden end is
     * replaced by a point far along the line's screen direction.
     */
    private void drawAxisLine(Point3 point1, Point3 point2, boolean withArrow, String label)
    {
        point1.applyMotion(axisToView);
        point2.applyMotion(axisToView);
        double s = settings.zoom;
        double z1 = s / point1.z;
        double x1 = z1 * point1.x;
        double y1 = z1 * point1.y;
        double z2 = s / point2.z;
        double x2 = z2 * point2.x;
        double y2 = z2 * point2.y;
        if(!(z1 > 0.0D) || !(z2 > 0.0D))
        {
            if(!(z1 > 0.0D) && !(z2 > 0.0D))
                return;
            // nx and ny are the numerator of the derivative of the projected point as it moves
            // from point1 toward point2. They therefore point on screen from point1's image toward
            // point2; the positive divisor, z1 squared, is dropped.
            double nx = point2.x * point1.z - point1.x * point2.z;
            double ny = point2.y * point1.z - point1.y * point2.z;
            // Without a screen direction there is nothing to extend along; a zero component
            // leaves its edge out of the step below.
            if(nx == 0.0D && ny == 0.0D)
                return;
            if(z1 > 0.0D)
            {
                // r makes the extension at least as long as the visible end's offset plus a full
                // view width or height, taking the larger need. Example: x1 = 10, viewWidth = 800,
                // nx = -2, ny = 0 gives r = 405 and x2 = -800, past the left edge at -400.
                double r = Math.max(nx == 0.0D ? 0.0D : (Math.abs(x1) + settings.viewWidth) / Math.abs(nx), ny == 0.0D ? 0.0D : (Math.abs(y1) + settings.viewHeight) / Math.abs(ny));
                x2 = x1 + nx * r;
                y2 = y1 + ny * r;
            } else
            {
                // Mirror case: point2 is visible, and moving from it toward point1 on screen runs
                // along minus (nx, ny), so the new start is placed that way.
                double r = Math.max(nx == 0.0D ? 0.0D : (Math.abs(x2) + settings.viewWidth) / Math.abs(nx), ny == 0.0D ? 0.0D : (Math.abs(y2) + settings.viewHeight) / Math.abs(ny));
                x1 = x2 - nx * r;
                y1 = y2 - ny * r;
            }
        }
        drawClippedLabel(x1, y1, x2, y2, withArrow, label);
    }

    /**
     * The view is centred on the origin and spans half its width and height each way. Only the
     * start (x1, y1) is clipped, by sliding it along the line toward (x2, y2). The drawn end comes
     * from the label placement below instead.
     */
    private void drawClippedLabel(double x1, double y1, double x2, double y2, boolean withArrow, String label)
    {
        FontMetrics fm;
        float axisLabelWidth = (fm = graphics.getFontMetrics()).stringWidth(label);
        float labelHalfHeight = fm.getHeight() * 0.5F;
        double left;
        double right = -(left = -0.5D * settings.viewWidth);
        double bottom;
        double top = -(bottom = -0.5D * settings.viewHeight);
        if(x1 < left)
        {
            y1 -= (x1 - left) * (y1 - y2) / (x1 - x2);
            x1 = left;
        } else
        if(x1 > right)
        {
            y1 -= (x1 - right) * (y1 - y2) / (x1 - x2);
            x1 = right;
        }
        if(y1 < bottom)
        {
            x1 -= (y1 - bottom) * (x1 - x2) / (y1 - y2);
            y1 = bottom;
        } else
        if(y1 > top)
        {
            x1 -= (y1 - top) * (x1 - x2) / (y1 - y2);
            y1 = top;
        }
        // The inner rectangle is inset by two label widths on each side. The label centre is kept
        // inside it so the label and arrow stay on screen.
        double xMin = left + 2.0F * axisLabelWidth;
        double xMax = right - 2.0F * axisLabelWidth;
        double yMin = bottom + 2.0F * axisLabelWidth;
        double yMax = top - 2.0F * axisLabelWidth;
        double length = Point2D.distance(x1, y1, x2, y2);
        // One label width along the line, from start toward end. The label centre sits that far
        // beyond the end, and the line stops that far short of the clamped label centre.
        double labelStepX = axisLabelWidth * (x2 - x1) / length;
        double labelStepY = axisLabelWidth * (y2 - y1) / length;
        double labelCentreX = x2 + labelStepX;
        double labelCentreY = y2 + labelStepY;
        // Clamping slides the label centre back along the line toward the start, so the label
        // stays on the axis.
        if(labelCentreX < xMin)
        {
            labelCentreY -= (labelCentreX - xMin) * (labelCentreY - y1) / (labelCentreX - x1);
            labelCentreX = xMin;
        } else
        if(labelCentreX > xMax)
        {
            labelCentreY -= (labelCentreX - xMax) * (labelCentreY - y1) / (labelCentreX - x1);
            labelCentreX = xMax;
        }
        if(labelCentreY < yMin)
        {
            labelCentreX -= (labelCentreY - yMin) * (labelCentreX - x1) / (labelCentreY - y1);
            labelCentreY = yMin;
        } else
        if(labelCentreY > yMax)
        {
            labelCentreX -= (labelCentreY - yMax) * (labelCentreX - x1) / (labelCentreY - y1);
            labelCentreY = yMax;
        }
        double lineEndX = labelCentreX - labelStepX;
        double lineEndY = labelCentreY - labelStepY;
        // When the label is pinned to a margin edge and the line runs toward that edge, the whole
        // remaining segment lies in the margin band. Example: a rightward line whose label sits at
        // xMin has lineEndX below xMin and x1 below that, so nothing is drawn.
        if(x1 < lineEndX && labelCentreX <= xMin)
            return;
        if(x1 > lineEndX && labelCentreX >= xMax)
            return;
        if(y1 < lineEndY && labelCentreY <= yMin)
            return;
        if(y1 > lineEndY && labelCentreY >= yMax)
            return;
        // A positive half always gets its label and arrow. A negative half gets them only when its
        // label centre is not strictly inside the inner rectangle.
        boolean drawLabel = true;
        if(!withArrow && xMin < labelCentreX && labelCentreX < xMax && yMin < labelCentreY && labelCentreY < yMax)
            drawLabel = false;
        if(drawLabel)
        {
            // The label is centred horizontally on its centre point, with the baseline a quarter
            // of the font height below it.
            graphics.drawString(label, (float)labelCentreX - 0.5F * axisLabelWidth, (float)labelCentreY + 0.5F * labelHalfHeight);
            double arrowLength = Point2D.distance(x1, y1, lineEndX, lineEndY);
            // Direction from the line end back toward the start, scaled to one label width.
            double arrowVectorX = axisLabelWidth * (x1 - lineEndX) / arrowLength;
            double arrowVectorY = axisLabelWidth * (y1 - lineEndY) / arrowLength;
            arrowPath.reset();
            arrowPath.moveTo((float)lineEndX, (float)lineEndY);
            // The arrow tip stays at the old line end. Its base lies two label widths back toward
            // the start and reaches 0.3 label widths to each side. The line is then drawn only up
            // to that base.
            lineEndX += 2D * arrowVectorX;
            lineEndY += 2D * arrowVectorY;
            arrowPath.lineTo((float)(lineEndX - 0.29999999999999999D * arrowVectorY), (float)(lineEndY + 0.29999999999999999D * arrowVectorX));
            arrowPath.lineTo((float)(lineEndX + 0.29999999999999999D * arrowVectorY), (float)(lineEndY - 0.29999999999999999D * arrowVectorX));
            arrowPath.closePath();
            graphics.fill(arrowPath);
            // When the stretch from start to line end is shorter than one label width, only the
            // arrow and label are drawn.
            if(arrowLength < axisLabelWidth)
                return;
        }
        line.setLine(x1, y1, lineEndX, lineEndY);
        graphics.draw(line);
    }

    /**
     * Halves each channel by shifting, so (200, 101, 51) becomes (100, 50, 25). The cached colour
     * is reused while the halved channels repeat, so no Color is built per call; the result
     * carries RGB only.
     */
    private Color dimColor(Color base)
    {
        int r = base.getRed() >>> 1;
        int g = base.getGreen() >>> 1;
        int b = base.getBlue() >>> 1;
        if(dimmedColor.getRed() != r || dimmedColor.getGreen() != g || dimmedColor.getBlue() != b)
            dimmedColor = new Color(r, g, b);
        return dimmedColor;
    }

    /**
     * The bounds fields are taken from the view size once, here. drawClippedLabel recomputes its
     * own bounds from settings on every call.
     */
    public AxisPainter(ViewState settings, Graphics2D graphics)
    {
        axisToView = new MotionState();
        viewToAxis = new MotionState();
        tmpPoint1 = new Point3();
        tmpPoint2 = new Point3();
        line = new Line2D.Double();
        arrowPath = new Path2D.Float();
        dot = new Ellipse2D.Double();
        dimmedColor = Color.GRAY;
        this.settings = settings;
        this.graphics = graphics;
        minX = -0.5D * settings.viewWidth;
        maxX = -minX;
        minY = -0.5D * settings.viewHeight;
        maxY = -minY;
    }

    private ViewState settings;
    private Graphics2D graphics;
    /**
     * Both transforms are rebuilt on each drawAxesWith call; viewToAxis serves only to locate the
     * viewer.
     */
    private final MotionState axisToView;
    private final MotionState viewToAxis;
    /**
     * Scratch endpoints reused for every half-axis and overwritten by drawAxisLine.
     */
    private final Point3 tmpPoint1;
    private final Point3 tmpPoint2;
    private final Line2D line;
    private final Path2D arrowPath;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private Ellipse2D dot;
    private Color dimmedColor;
}
