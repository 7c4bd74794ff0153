package syvidor;

import java.util.ArrayList;

/**
 * A list of sites.
 */
public class WeightingList extends ArrayList<Weighting>
{
   private static final long serialVersionUID = 1L;

   /** @return the first site, or null if the list is empty. */
   public Weighting first()
   {
      // Null rather than an exception when the list is empty.
      return isEmpty() ? null : get(0);
   }
}
