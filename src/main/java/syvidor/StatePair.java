package syvidor;

/**
 * Holds two vectors, first and second. Both are created per instance and are never null at
 * construction.
 */
public final class StatePair {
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
}
