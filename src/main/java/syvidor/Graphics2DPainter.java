/*
 * Implements Painter by forwarding every call to one Graphics2D given at construction. Color and
 * font pass straight through, and setThick chooses between two shared stroke widths. Shapes are
 * drawn from one reused ellipse and one reused path. Each draw call resets its shape before
 * stroking or filling it, so the Graphics2D's current paint and stroke decide how the shape looks.
 */
package syvidor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

public final
class Graphics2DPainter
    implements Painter

{
    private static final Stroke  thinStroke =
        new BasicStroke(1.0F);


    private static final Stroke  thickStroke =
        new BasicStroke(2.0F);


    /**
     * Width-3 stroke with round caps and joins, used only for the crosshair's underlay pass.
     */
    private static final Stroke  crossStroke =
        new BasicStroke(3.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);



    private Graphics2D  graphics;


    /**
     * Scratch shapes owned by this painter and overwritten by every call that uses them.
     */
    private final Ellipse2D  circle = new Ellipse2D.Float();

    private final Path2D path = new Path2D.Float();








    public Graphics2DPainter(final Graphics2D gfx) {
        graphics = gfx;
    }


    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }






    @Override
    public final String toString() {
        return getClass().getName();
    }






    @Override
    public final void  setColor(final Color c) {
        graphics.setPaint(c);
    }



    @Override
    public final void  setFont(final Font f) {
        graphics.setFont(f);
    }



    @Override
    public final void  setThick(final boolean thick) {
        graphics.setStroke(thick ? thickStroke : thinStroke);
    }


    @Override
    public final void  drawCircle(final float cx, final float cy, final float r) {
        // The frame is the circle's bounding square: cx = 10, cy = 10, r = 3 gives (7, 7, 6, 6).
        circle.setFrame(cx - r, cy - r, r + r, r + r);

        graphics.draw(circle);
    }


    @Override
    public final void  fillDot(final float cx, final float cy) {
        // Fixed 2 × 2 frame, so the dot has radius 1 whatever the stroke.
        circle.setFrame(cx - 1.0F, cy - 1.0F, 2.0, 2.0);

        graphics.fill(circle);
    }


    @Override
    public final void  fillCircle(final float cx, final float cy, final float r) {
        circle.setFrame(cx - r, cy - r, r + r, r + r);

        graphics.fill(circle);
    }


    @Override
    public final void  drawLine(
        final float ax, final float ay, final float bx, final float by)
    {
        path.reset();

        path.moveTo(ax, ay);
        path.lineTo(bx, by);

        graphics.draw(path);
    }


    @Override
    public final void  drawCrosshair(final float cx, final float cy) {
        Paint   paint;
        Stroke  stroke;


        // Saves paint and stroke so the crosshair leaves the caller's settings, including the
        // choice made by setThick, as they were.
        paint = graphics.getPaint();

        stroke = graphics.getStroke();


        // The first pass draws wide strokes in the current paint and a thin black pass then draws
        // over them, giving black marks edged in the current color.
        graphics.setStroke(crossStroke);

        drawCrosshairMarks(cx, cy);



        graphics.setPaint(Color.BLACK);

        graphics.setStroke(thinStroke);

        drawCrosshairMarks(cx, cy);



        graphics.setPaint(paint);

        graphics.setStroke(stroke);
    }


    @Override
    public final void  drawText(final float x, final float y, final String text) {
        graphics.drawString(text, x, y);
    }



    private void  drawCrosshairMarks(final float cx, final float cy) {
        // Draws four arms, each running from 5 to 8 units out from the centre and leaving the
        // centre clear. For cx = 100 the left arm spans x = 95 to 92.
        final float  offset   = 5.0F;
        final float  seglen   = 3.0F;


        path.reset();

        path.moveTo(cx - offset, cy);
        path.lineTo(cx - (offset + seglen), cy);


        path.moveTo(cx + offset, cy);
        path.lineTo(cx + (offset + seglen), cy);


        path.moveTo(cx, cy - offset);
        path.lineTo(cx, cy - (offset + seglen));


        path.moveTo(cx, cy + offset);
        path.lineTo(cx, cy + (offset + seglen));


        graphics.draw(path);
    }


}
