package syvidor;

/**
 * The body frame of a particle: its axes (getAxis, body to inertial coordinates) and the time it
 * was last brought up to. getForward takes inertial coordinates to body coordinates and
 * getBackward takes them back.
 */
public class Frame
{
   /** Axes of the frame, as body to inertial coordinates. */
   private final RotationMatrix axis = new RotationMatrix();
   /**
    * Copies made by update; changes to the axes through getAxis show here only after the next
    * update.
    */
   private final RotationMatrix forward = new RotationMatrix();
   private final RotationMatrix backward = new RotationMatrix();
   private double epoch = 0;

   /** Advances the frame by dt seconds and recomputes forward and backward from the axes. */
   public void update(double dt)
   {
      // Accumulates from 0; dt may be any step, including negative.
      epoch += dt;
      backward.setFrom(axis);
      // For a rotation the transpose is the inverse, so forward undoes backward.
      forward.setFrom(axis).transpose();
   }

   /** @return inertial to body coordinates, as of the last update. */
   public Matrix3 getForward() {return forward;}

   /** @return body to inertial coordinates, as of the last update. */
   public Matrix3 getBackward() {return backward;}

   /** @return the axes of the frame, as body to inertial coordinates. */
   public Matrix3 getAxis() {return axis;}

   /** @return the time the frame was last updated to. */
   public double getEpoch() {return epoch;}
}
