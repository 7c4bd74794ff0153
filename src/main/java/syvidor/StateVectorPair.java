package syvidor;

/**
 * A pair of vectors bounding a range.
 */
public interface StateVectorPair extends Cloneable {

  /**
   * Lower bound of the range; getMax gives the upper bound.
   */
  Vector3View getMin();

  Vector3View getMax();

  /**
   * The position of a state: the first vector of the pair.
   */
  Vector3View position();

  /**
   * The velocity of a state: the second vector of the pair.
   */
  Vector3View velocity();

}
