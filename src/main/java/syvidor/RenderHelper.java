package syvidor;

/**
 * The view panel's drawing helper, held in ViewPanel.renderHelper; the panel draws through its
 * SkyChartRenderer, so the helper has no members of its own.
 */
final class RenderHelper
{
}
