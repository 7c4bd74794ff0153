package syvidor;

import java.util.Comparator;

/**
 * Compares element rows based on lineage.
 * 
 */
final class ElementComparator implements Comparator {

	/* Exporter that created this comparator. */
	private ElementExporter exporter;

	/**
	 * Constructor.
	 */
	ElementComparator(ElementExporter exporter)
	{
		this.exporter = exporter;
	}

	/**
	 * Compares rows.
	 */
	@Override
	public final int compare(Object o1, Object o2)
	{
		ElementRow r1 = (ElementRow) o1;
		ElementRow r2 = (ElementRow) o2;
		// The order depends entirely on how lineages compare, so bodies that share an ancestry end
		// up in adjacent columns.
		return r1.lineage.compareWith(r2.lineage);
	}
}
