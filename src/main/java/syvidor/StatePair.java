/*
 * Pairs two Vector3 fields under two naming schemes of StateVectorPair: getMin and position return
 * first, while getMax and velocity return second.
 */
package syvidor;

public final class StatePair implements StateVectorPair {
  /**
   * First object.
   */
  public Vector3 first = new Vector3();
  
  /**
   * Second object.
   */
  public Vector3 second = new Vector3();

  @Override
  protected final void finalize() throws Throwable { try { } finally { super.finalize(); } }
  @Override
  public final String toString() { return getClass().getName(); }

  /**
   * The field itself is returned, so writes to first show through both getMin and position.
   */
  @Override
  public final Vector3View getMin() { return first; }

  @Override
  public final Vector3View getMax() { return second; }

  @Override
  public final Vector3View position() { return first; }

  @Override
  public final Vector3View velocity() { return second; }

}
