/*
 * Draws catalogued figures onto a Graphics2D under the current view: text labels, outlines as
 * quadratic curves, and segments between consecutive bodies handed to a DistancePainter. Labels
 * and outline vertices start as spherical coordinates. They are turned into points and put through
 * the world frame, the axis transform and the orientation rotation, then projected by zoom over
 * depth, and anything at or behind the viewer is skipped. Segment ends are body positions at time
 * t, optionally light-time corrected, moved by the full orientation motion. The three scratch
 * points are shared by all methods, so calls must not overlap.
 */
package syvidor;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public final class ScenePainter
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

    public final void drawLabels()
    {
        for(int i = 0; i < FigureCatalog.figures.size(); i++)
        {
            Figure figure;
            transformVertex((figure = FigureCatalog.figures.get(i)).labelPosition, tmpPoint1);
            String text = figure.label;
            double d;
            // A d of zero, below zero or NaN means the label point is at or behind the viewer, so
            // the label is skipped.
            if((d = settings.zoom / tmpPoint1.getZ()) > 0.0D)
            {
                double lx = d * tmpPoint1.getX();
                double ly = d * tmpPoint1.getY();
                FontMetrics fm;
                // Ascent less descent; half of it, added to the point, sets the single-line
                // baseline.
                int space = (fm = graphics.getFontMetrics()).getAscent() - fm.getDescent();
                int spaceIndex;
                // Only the first space splits: "A B C" becomes "A" over "B C". Each line is
                // centred horizontally on the point, and the two baselines sit one font height
                // apart around the single-line position.
                if((spaceIndex = text.indexOf(' ')) >= 0)
                {
                    String first = text.substring(0, spaceIndex);
                    String second = text.substring(spaceIndex + 1);
                    graphics.drawString(first, (float)lx - 0.5F * fm.stringWidth(first), (float)ly + 0.5F * (space - fm.getHeight()));
                    graphics.drawString(second, (float)lx - 0.5F * fm.stringWidth(second), (float)ly + 0.5F * (space + fm.getHeight()));
                } else
                {
                    graphics.drawString(text, (float)lx - 0.5F * fm.stringWidth(text), (float)ly + 0.5F * space);
                }
            }
        }

    }

    public final void drawCurves()
    {
        // Edges from every figure go into one path, which is stroked once at the end.
        path.reset();
        for(int i = 0; i < FigureCatalog.figures.size(); i++)
        {
            Figure figure = FigureCatalog.figures.get(i);
            double viewDist = settings.zoom;
            Spherical vertices[] = figure.outline;
            for(int vi = 0; vi < vertices.length; vi++)
            {
                Spherical v0 = vertices[vi];
                // The last vertex joins the first, so each outline is closed.
                Spherical v1 = vi + 1 < vertices.length ? vertices[vi + 1] : vertices[0];
                transformVertex(v0, tmpPoint1);
                transformVertex(v1, tmpPoint2);
                // An edge with either end at or behind the viewer is dropped.
                if(!(tmpPoint1.z > 0.0D) || !(tmpPoint2.z > 0.0D))
                    continue;
                // The control point starts as the midpoint in longitude and latitude, at unit
                // range.
                tmpVertex.range = 1.0D;
                tmpVertex.longitude = 0.5D * (v0.getLongitude() + v1.getLongitude());
                tmpVertex.latitude = 0.5D * (v0.getLatitude() + v1.getLatitude());
                tmpVertex.toPoint(tmpPoint3);
                // Edges must run along a parallel or a meridian. Along a parallel only x and y are
                // scaled, by the secant of half the longitude span; along a meridian all three are
                // scaled, by the secant of half the latitude span. A half-span whose cosine is 0.5
                // doubles them, pushing the control point outward so the curve bows.
                if(v0.getLatitude() == v1.getLatitude())
                {
                    double secant;
                    tmpPoint3.set((secant = 1.0D / MathUtil.cos(0.5D * (v0.getLongitude() - v1.getLongitude()))) * tmpPoint3.x, secant * tmpPoint3.y, tmpPoint3.z);
                } else
                {
                    assert v0.getLongitude() == v1.getLongitude();
                    double secant;
                    tmpPoint3.set((secant = 1.0D / MathUtil.cos(0.5D * (v0.getLatitude() - v1.getLatitude()))) * tmpPoint3.x, secant * tmpPoint3.y, secant * tmpPoint3.z);
                }
                // The control point gets the same frame transforms as the endpoints before it is
                // projected.
                finishPoint(tmpPoint3);
                double x0 = (viewDist / tmpPoint1.z) * tmpPoint1.x;
                double y0 = (viewDist / tmpPoint1.z) * tmpPoint1.y;
                double mx = (viewDist / tmpPoint3.z) * tmpPoint3.x;
                double my = (viewDist / tmpPoint3.z) * tmpPoint3.y;
                double x1 = (viewDist / tmpPoint2.z) * tmpPoint2.x;
                double y1 = (viewDist / tmpPoint2.z) * tmpPoint2.y;
                path.moveTo((float)x0, (float)y0);
                path.quadTo((float)mx, (float)my, (float)x1, (float)y1);
            }

        }

        graphics.draw(path);
    }

    public final void drawSegments(double t)
    {
        for(int i = 0; i < FigureCatalog.figures.size(); i++)
        {
            Figure figure = FigureCatalog.figures.get(i);
            double dt = t;
            ScenePainter sp = this;
            Body bodies[] = figure.bodies;
            // Pairs (j-1, j) form a chain; a null body breaks it, skipping both pairs that touch
            // it.
            for(int j = 1; j < bodies.length; j++)
            {
                Body p0;
                Body p1;
                if((p0 = bodies[j - 1]) == null || (p1 = bodies[j]) == null)
                    continue;
                // With aberration on, each end is the retarded position seen from the viewer's
                // position and velocity at time t. Otherwise it is the body position moved
                // linearly by velocity times t.
                if(sp.settings.planetaryAberration)
                {
                    Point3 point = sp.settings.viewPosition;
                    Vector3 vel = sp.settings.viewVelocity;
                    LightTravel.INSTANCE.retardedPosition(point, vel, p0, dt, sp.tmpPoint1);
                    LightTravel.INSTANCE.retardedPosition(point, vel, p1, dt, sp.tmpPoint2);
                } else
                {
                    sp.tmpPoint1.set(p0.position());
                    sp.tmpPoint1.addScaled(p0.velocity(), dt);
                    sp.tmpPoint2.set(p1.position());
                    sp.tmpPoint2.addScaled(p1.velocity(), dt);
                }
                sp.tmpPoint1.applyMotion(sp.settings.orientation);
                sp.tmpPoint2.applyMotion(sp.settings.orientation);
                // Either end within 1e6 of the viewer (squared length under 1e12) drops the pair.
                if(sp.tmpPoint1.lengthSquared() < 1000000000000D || sp.tmpPoint2.lengthSquared() < 1000000000000D)
                    continue;
                // Width follows apparent brightness. The luminosity is divided by a constant times
                // the squared distance and multiplied by settings.scale. The result goes through
                // ProjectedDistance with x = 0, then is multiplied by 0.15 and 4.
                if(sp.settings.brightnessWidths)
                {
                    double v0;
                    float r0 = (float)ProjectedDistance.computeDistance(0.0D, sp.settings.scale * (v0 = p0.luminosity / (12.566370614359172D * sp.tmpPoint1.lengthSquared()))) * 0.15F;
                    double v1;
                    float r1 = (float)ProjectedDistance.computeDistance(0.0D, sp.settings.scale * (v1 = p1.luminosity / (12.566370614359172D * sp.tmpPoint2.lengthSquared()))) * 0.15F;
                    sp.renderer.addSegment(sp.tmpPoint1, r0 * 4F, sp.tmpPoint2, r1 * 4F);
                    continue;
                }
                // Otherwise the pair gets a fixed width of 4 or a plain line.
                if(sp.settings.thickLines)
                    sp.renderer.addSegment(sp.tmpPoint1, 4F, sp.tmpPoint2, 4F);
                else
                    sp.renderer.addLine(sp.tmpPoint1, sp.tmpPoint2);
            }

        }

        // Called once, after every figure's segments have been queued.
        renderer.flush();
    }

    private void transformVertex(Spherical vertexView, Point3 pointView)
    {
        vertexView.toPoint(pointView);
        finishPoint(pointView);
    }

    /**
     * Applies the world frame, then the axis transform, then only the rotation part of the
     * orientation, whereas drawSegments applies the full orientation motion.
     */
    private void finishPoint(Point3 pointView)
    {
        pointView.accept(WorldFrame.transform);
        pointView.accept(Axis.transform);
        pointView.accept(((MotionState)settings.orientation).rotation);
    }

    public ScenePainter(ViewState settings, Graphics2D graphics)
    {
        tmpPoint1 = new Point3();
        tmpPoint2 = new Point3();
        tmpPoint3 = new Point3();
        path = new Path2D.Float();
        tmpVertex = new Spherical();
        this.settings = settings;
        this.graphics = graphics;
        // Each painter builds its own DistancePainter on the same settings and graphics.
        renderer = new DistancePainter(settings, graphics);
    }

    private ViewState settings;
    private Graphics2D graphics;
    private DistancePainter renderer;
    private final Point3 tmpPoint1;
    private final Point3 tmpPoint2;
    private final Point3 tmpPoint3;
    private final Path2D path;
    private final Spherical tmpVertex;

}
