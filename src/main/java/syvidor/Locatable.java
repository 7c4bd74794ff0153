package syvidor;

/**
 * A moving frame of reference, known by its velocity.
 */
public interface Locatable
{
   /** @return the velocity of the frame. */
   Vector3View velocityView();
}
