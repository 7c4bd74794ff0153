package syvidor;

/**
 * A dotted version number such as "3.6", compared numerically part by part; missing parts count
 * as 0, so "3.6" equals "3.6.0".
 */
public final class Version implements Comparable<Version>
{
   private final int[] parts;

   public Version(String dotted)
   {
      // Split on literal dots; "3.6" gives [3, 6]. A part that is not an integer, or an empty
      // string, throws NumberFormatException.
      String[] fields = dotted.trim().split("\\.");
      parts = new int[fields.length];
      for (int i = 0; i < fields.length; i++)
         parts[i] = Integer.parseInt(fields[i].trim());
   }

   @Override
   public int compareTo(Version that)
   {
      for (int i = 0, n = Math.max(parts.length, that.parts.length); i < n; i++)
      {
         // A missing part counts as 0: "3.6" against "3.6.1" compares 0 with 1, giving -1.
         int a = i < parts.length ? parts[i] : 0;
         int b = i < that.parts.length ? that.parts[i] : 0;
         if (a != b) return a < b ? -1 : 1;
      }
      return 0;
   }
}
