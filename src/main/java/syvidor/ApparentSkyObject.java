package syvidor;

/**
 * A sky object as seen by the observer; it moves in a straight line, its position at a time being
 * its position plus its velocity times the time.
 */
public class ApparentSkyObject extends ApparentBody
{
    private final SkyObject object;

    /**
     * Fixed at construction, so every query sees the object at this one time.
     */
    private final double time;

    /**
     * The buffer positionAt writes into; it is reused on each call.
     */
    private final Point3 place = new Point3();

    public ApparentSkyObject(SkyObject object, double time)
    {
        super(object);
        this.object = object;
        this.time = time;
    }

    @Override
    Point3 truePosition()
    {
        // Replaces the live position, so planetary aberration and every distance use the place at
        // time.
        return object.positionAt(time, place);
    }
}
