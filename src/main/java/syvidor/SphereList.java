/*
 * A growable array of Sphere objects, where count tells how many leading slots are in use. It
 * starts at 16 slots and doubles when full.
 */
package syvidor;

final class SphereList
{
   Sphere spheres[];
   int count;
   private Simulation simulation;
   public SphereList(Simulation simulationin)
   {
      simulation = simulationin;
      spheres = new Sphere[16]; // Collision-detect list of spheres.
      count = 0;
   }
   protected final void finalize() throws Throwable { super.finalize(); }
   public final String toString()
   {
      final StringBuilder b = new StringBuilder();
      b.append(count); b.append(" spheres: ");
      for(int i=0; i < count; ++i) {
         if(i>0) b.append(" : ");
         b.append(spheres[i]);
      }
      return(b.toString());
   }
   public final boolean isEmpty() { if(count==0) return true; return false; }
   public final void add(Sphere s)
   {
      if(spheres.length==count) ensureCapacity(2*spheres.length);
      spheres[count++] = s;
   }
   /**
    * Requires 0 <= i < count; the later spheres shift left one slot and keep their order.
    */
   public final void removeAt(int i) { --count; System.arraycopy(spheres, i+1, spheres, i, count-i); }
   /**
    * Replaces the contents with the first c spheres of other, growing first if needed. c must not
    * exceed other's array length.
    */
   public final void copyFrom(SphereList other, int c)
   {
      ensureCapacity(c);
      System.arraycopy(other.spheres, 0, spheres, 0, c);
      count = c;
   }
   public final void ensureCapacity(int c)
   {
      // The array only grows, and existing entries are copied into the new one.
      if(spheres.length < c) { // Add memory to spheres array.
         final Sphere old[] = spheres;
         spheres = new Sphere[c];
         System.arraycopy(old, 0, spheres, 0, old.length);
      }
   }
}
