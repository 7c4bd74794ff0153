package syvidor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Gives a view a chart image of its size: when the panel is shown or resized to a size above
 * zero, the view state takes the size and a new SkyChartRenderer becomes the back buffer. The
 * hidden debug switches of the old renderer carry over.
 */
final class ViewComponentListener extends ComponentAdapter
{
    private final ViewPanel panel;

    private final Scene session;

    private final UnitConverters units;

    ViewComponentListener(ViewPanel panel, Scene session, UnitConverters units)
    {
        this.panel = panel;
        this.session = session;
        this.units = units;
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        resize();
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        resize();
    }

    private void resize()
    {
        int width = panel.getWidth(), height = panel.getHeight();
        // Nothing is built until the panel has an area.
        if (width <= 0 || height <= 0)
        {
            return;
        }
        ViewState viewState = panel.viewState;
        SkyChartRenderer old = panel.backBuffer;
        // Same size and a renderer exists: keep it, so showing without resizing does not rebuild.
        if (old != null && viewState.viewWidth == width && viewState.viewHeight == height)
        {
            return;
        }
        // The size is set before the renderer is built with this view state.
        viewState.viewWidth = width;
        viewState.viewHeight = height;
        SkyChartRenderer chart = new SkyChartRenderer(session, units, viewState, panel.overlay);
        if (old != null)
        {
            // The switches are copied so they survive a resize.
            chart.showPrecession = old.showPrecession;
            chart.showObjectAxes = old.showObjectAxes;
            chart.showSurfaceGrid = old.showSurfaceGrid;
            chart.showSurfaceLocations = old.showSurfaceLocations;
            chart.showObserverLocation = old.showObserverLocation;
        }
        panel.backBuffer = chart;
        // The look vector is recomputed for the new size before repainting.
        panel.transformToView(panel.lookVector);
        panel.repaint();
    }
}
