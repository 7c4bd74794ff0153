package syvidor;

/**
 * Placeholder for the view's drawing helper; the view keeps a field of this type and nothing
 * uses it yet.
 */
final class RenderHelper
{
}
