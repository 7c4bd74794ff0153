package syvidor;

/**
 * A point in the two-dimensional search space of {@link GridSolver}, together with the score
 * computed there.
 *
 * @see GridSolver
 * @see LambertState
 */
interface Probe extends Solution {

  /**
   * Reinitialize this object's calculation results with the newly specified state data.
   */
  void update(MutableState start, MutableState end, Vector3 originOffset);

  /**
   * Compute the value of the goal function for the specified argument values.
   *
   * @param anom1
   *   The first argument value.
   * @param anom2
   *   The second argument value.
   */
  void moveTo(double anom1, double anom2);

  /**
   * @return The score at the current argument values; lower is better.
   */
  double getScore();

  /**
   * Allows resetting the internal state.
   */
  void reset();

  /**
   * GridSolver drops a probe for which this returns true against one already kept, so the earlier
   * probe survives.
   */
  boolean isSameAs(Probe other);

}
