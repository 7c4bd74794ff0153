/*
 * Orders catalog objects by ascending epoch, letting the importer sort its list before stepping
 * from the earliest epoch to the latest.
 */
package syvidor;

import java.util.Comparator;

/** Class for comparing epochs. */
final class EpochComparator
    implements Comparator
{
    /** Controller. */
    private ObjectImporter importer;

    /** Constructor. */
    EpochComparator(ObjectImporter importer)
    {
        this.importer = importer;
    }

    /** Implement interface. */
    public final int compare(Object first, Object second)
    {
        // A non-SearchObject element makes this cast throw ClassCastException.
        SearchObject left = (SearchObject) first;
        SearchObject right = (SearchObject) second;

        if (left.getEpoch() < right.getEpoch())
        {
            return -1;
        }
        else if (left.getEpoch() > right.getEpoch())
        {
            return 1;
        }

        // Equal epochs tie, so Collections.sort keeps such objects in list order.
        return 0;
    }
}
