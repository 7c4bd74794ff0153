package syvidor;

/**
 * One row of the leap-second table: from the threshold time on, the offset applies.
 */
final class LeapEntry
{
   /** Time from which the offset holds, s. */
   final double threshold;
   /** Offset added to UTC, s. */
   final double offset;

   /**
    * Both values are fixed at construction and never change.
    */
   LeapEntry(double threshold, double offset)
   {
      this.threshold = threshold;
      this.offset = offset;
   }
}
