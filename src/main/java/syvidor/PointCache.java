package syvidor;

/**
 * The reused result of {@link BodyGroup#position()}, bound to its group.
 */
public class PointCache extends Point3
{
   /** The group whose centre this holds. */
   final BodyGroup owner;

   public PointCache(BodyGroup owner)
   {
      // The owner is final: a cache stays bound to one group for its whole life.
      this.owner = owner;
   }

   public PointCache(BodyGroup owner, double x, double y, double z)
   {
      super(x, y, z);
      this.owner = owner;
   }
}
