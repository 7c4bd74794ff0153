package syvidor;

/**
 * Places a sky object in the view at a time: its position plus its velocity times the time.
 */
final class TrackPlacement extends Placement
{
    void place(SkyObject object, double time, ViewState viewState)
    {
        // The offset is complete, position plus velocity times time, before it is projected.
        offset.setFrom(object.getPosition());
        offset.addScaled(object.getVelocity(), time);
        project(viewState);
    }
}
