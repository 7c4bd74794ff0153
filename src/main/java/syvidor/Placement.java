package syvidor;

/**
 * Where something lies in the view: its offset in view coordinates and its screen point
 * (pixels from the panel centre, meaningful when offset.z > 0).
 */
class Placement
{
    final Point3 offset = new Point3();

    float centerX;

    float centerY;

    /** Takes the universe position in offset to view coordinates and projects it. */
    final void project(ViewState viewState)
    {
        // offset is overwritten in place and holds view coordinates after this call.
        offset.applyMotion(viewState.orientation);
        // At z <= 0 the factor is negative or infinite, so the centre is then not usable.
        double factor = viewState.zoom / offset.z;
        centerX = (float) (factor * offset.x);
        centerY = (float) (factor * offset.y);
    }
}
