/*
 * Orders Body objects by ascending sortKey; any argument that is not a Body throws
 * ClassCastException at the cast.
 */
package syvidor;

import java.util.Comparator;

public final class BodyComparator implements Comparator
{
   protected final void finalize() throws Throwable { super.finalize(); }
        public final String toString(){return getClass().getName();}
        public final int compare(Object a, Object b)
        {
           Body pa = (Body)a;
           Body pb = (Body)b;
           // Equal keys compare as 0, and so does any NaN key.
           if(pa.sortKey < pb.sortKey) return(-1); if(pa.sortKey > pb.sortKey) return(1); return(0);
        }
}
