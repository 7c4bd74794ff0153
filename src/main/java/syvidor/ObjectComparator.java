package syvidor;

import java.util.Comparator;

/**
 * The <code>ObjectComparator</code> orders ElementRow's by their sort key,
 * then by descending weight, then by body id.
 */
final class ObjectComparator implements Comparator {
	/** Create a <code>ObjectComparator</code>. */
    public ObjectComparator() {
    }

    protected final void finalize() throws Throwable {
		super.finalize();
    }

    public final String toString() {
		return this.getClass().getName();
    }

    public final int compare(Object o1, Object o2) {
		final ElementRow elementRow1 = (ElementRow)o1,
							elementRow2 = (ElementRow)o2;

		// Compare by primary key, then by the secondary, then by weight
		// and then by ID
		if (elementRow1.sortKey.primary < elementRow2.sortKey.primary) {
			return -1;
		} else if (elementRow1.sortKey.primary > elementRow2.sortKey.primary) {
			return +1;
		} else {
			if (elementRow1.sortKey.secondary < elementRow2.sortKey.secondary) {
				return -1;
			} else if (elementRow1.sortKey.secondary > elementRow2.sortKey.secondary) {
				return +1;
			} else if (elementRow1.weight() > elementRow2.weight()) {
				return -1;
			} else if (elementRow1.weight() < elementRow2.weight()) {
				return +1;
			} else if (elementRow1.body.id < elementRow2.body.id) {
				return -1;
			} else if (elementRow1.body.id > elementRow2.body.id) {
				return +1;
			} else return 0;
		}
    }
}
