package syvidor;

/**
 * Receives the list that a filter produced, so that it can be shown.
 */
interface ResultListener {

	/**
	 * Shows the given list in place of the previous one.
	 */
	void onResults(BodyList shown);
}
