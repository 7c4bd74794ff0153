package syvidor;

/**
 * Something that sends out or reflects light from a moving position, as seen by LightTravel.
 */
public interface Emitter
{
   /** @return the current position. */
   PointView3 getPosition();

   /** @return the current velocity. */
   Vector3View getVelocity();
}
