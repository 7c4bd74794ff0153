package syvidor;

/**
 * Places a body (an element row) in the view.
 */
final class BodyPlacement extends Placement
{
    void place(ElementRow row, ViewState viewState)
    {
        // The offset must hold the row's position before project reads it.
        offset.setFrom(row.getPosition());
        project(viewState);
    }
}
