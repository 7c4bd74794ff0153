package syvidor;

/**
 * The reused result of {@link BodyGroup#velocity()}, bound to its group.
 */
public class VectorCache extends Vector3
{
   /** The group whose velocity this holds. */
   final BodyGroup owner;

   public VectorCache(BodyGroup owner)
   {
      // owner is final: the cache stays bound to one group.
      this.owner = owner;
   }

   public VectorCache(BodyGroup owner, double x, double y, double z)
   {
      super(x, y, z);
      this.owner = owner;
   }
}
