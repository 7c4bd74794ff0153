/*
 * Combines child bodies, which subclasses supply through childCount, isEmpty and childAt, into one
 * composite body whose quantities are recomputed on each call by recursing over the children.
 * Luminosity, mass, weight, energy and potential energy are plain sums. Colour is a
 * weight-weighted mean, and position and velocity are mass-weighted means. Position and velocity
 * are written into two per-instance caches, and those cache objects themselves are returned, so
 * the next call overwrites what an earlier caller holds. Angular momentum and kinetic energy are
 * taken relative to centre-of-mass frames and recurse into nested groups, and deepCopy gives each
 * copy its own caches.
 */
package syvidor;

/**
 * Composes a sequence of {@link Body} objects into a single composite mass.
 * Supports hierarchical composition: A {@code BodyGroup} may contain another
 * {@code BodyGroup}.
 *
 * @see Body
 */
public abstract class BodyGroup extends Body implements Spectrum {
  /**
   * Output object reused by position(): each call overwrites its coordinates and returns this same
   * instance.
   */
  private PointCache positionCache;
  private VectorCache velocityCache;

  public BodyGroup() {
    positionCache = new PointCache(this);
    velocityCache = new VectorCache(this);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(describe());
    sb.append(": type=").append(CelestialType.ROOT);
    sb.append(", color=").append(red()).append("/").append(green()).append("/").append(blue());
    sb.append(", luminosity=").append(getLuminosity());
    sb.append(", mass=").append(getMass());
    sb.append(", radius=").append(getRadius());
    sb.append(", position=").append(position());
    sb.append(", velocity=").append(velocity());
    return sb.toString();
  }

  /**
   * super.clone copies fields shallowly, so the copy would share both caches with the original and
   * a position() call on either would overwrite the other's result. New caches owned by the copy
   * and seeded with the current coordinates prevent that.
   */
  public BodyGroup deepCopy() {
    try {
      BodyGroup bodyGroup;
      (bodyGroup = (BodyGroup) super.clone()).positionCache =
        new PointCache(bodyGroup, positionCache.x, positionCache.y, positionCache.z);
      bodyGroup.velocityCache =
        new VectorCache(bodyGroup, velocityCache.x, velocityCache.y, velocityCache.z);
      return bodyGroup;
    } catch (CloneNotSupportedException cnsx) {
      throw new InternalError();
    }
  }

  /**
   * Children's descriptions are nested in parentheses: leaves "a" and "b" give "(a, b)", and an
   * empty group gives "()".
   */
  @Override
  public final String describe() {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    for (int i = 0, count = childCount(); i < count; i++) {
      if (i != 0) {
        sb.append(", ");
      }
      sb.append(childAt(i).describe());
    }
    sb.append(')');
    return sb.toString();
  }

  @Override
  public final CelestialType getKind() {
    return CelestialType.ROOT;
  }

  /**
   * Each channel is the weight-weighted mean, rounded by adding 0.5 and truncating. With red 200
   * at weight 1 and red 100 at weight 3, the result is (200 + 300) / 4 = 125. A single child's
   * colour is returned as is, even when its weight is zero.
   */
  @Override
  public final int packedColor() {
    // Fast path for a single child.
    int childCount;
    if ((childCount = childCount()) == 1) {
      return childAt(0).packedColor();
    }
    double totalWeight = 0.0;
    double red = 0.0;
    double green = 0.0;
    double blue = 0.0;
    for (int i = childCount; --i >= 0;) {
      double weight;
      Body child;
      totalWeight += weight = (child = childAt(i)).getWeight();
      red += child.red() * weight;
      green += child.green() * weight;
      blue += child.blue() * weight;
    }
    if (totalWeight <= 0.0) {

      // Without any weight the colour is black.
      return 0x000000;
    }
    return ((int) (red / totalWeight + 0.5) << 16) |
           ((int) (green / totalWeight + 0.5) << 8) |
           ((int) (blue / totalWeight + 0.5) << 0);
  }

  @Override
  public final double getLuminosity() {
    double sum = 0.0;
    for (int i = childCount(); --i >= 0;) {
      sum += childAt(i).getLuminosity();
    }
    return sum;
  }

  @Override
  public double getMass() {
    double sum = 0.0;
    for (int i = childCount(); --i >= 0;) {
      sum += childAt(i).getMass();
    }
    return sum;
  }

  /**
   * With no children or with several children, the radius is taken from the total weight rather
   * than from the children's radii. A weight of 4.18879 (4π/3) gives radius 1, and an empty group
   * gives the cube root of 0.
   */
  @Override
  public final double getRadius() {
    // Fast path for a single child.
    int childCount;
    if ((childCount = childCount()) == 1) {
      return childAt(0).getRadius();
    }
    // Radius of a sphere whose volume is the total weight: cbrt(3 / (4 * PI) * weight).
    return MathUtil.cbrt(0.238732414637843 * getWeight());
  }

  /**
   * When the total mass is exactly zero, the mean is recomputed with each leaf child weighted 1
   * and each nested group weighted by its leaf count. For example, a massless leaf at x = 0 and a
   * massless group of three leaves at x = 4 give (0 + 12) / 4 = 3.
   */
  @Override
  public Point3 position() {
    // A single element is copied directly instead of summing up weighted positions.
    int count;
    if ((count = childCount()) == 1) {
      PointView3 position = childAt(0).position();
      positionCache.set(position.getX(), position.getY(), position.getZ());
    } else {
      double totalMass = 0.0;
      double x = 0.0;
      double y = 0.0;
      double z = 0.0;
      for (int i = count; --i >= 0;) {
        Body child;
        double mass = (child = childAt(i)).getMass();
        totalMass += mass;
        PointView3 position = child.position();
        x += mass * position.getX();
        y += mass * position.getY();
        z += mass * position.getZ();
      }
      if (totalMass == 0.0) {
        x = y = z = 0.0;
        for (int i = count; --i >= 0;) {
          double mass;
          Body child;
          totalMass += mass = ((child = childAt(i)) instanceof BodyGroup) ?
            ((BodyGroup) child).leafCount() :
            1.0;
          PointView3 position = child.position();
          x += mass * position.getX();
          y += mass * position.getY();
          z += mass * position.getZ();
        }
      }
      // The total can still be zero here, for example with no children or only empty nested
      // groups. The cache is then set to the origin instead of being divided by zero.
      if (totalMass > 0.0) {
        positionCache.set(
          x * (1.0 / totalMass),
          y * (1.0 / totalMass),
          z * (1.0 / totalMass)
        );
      } else {
        positionCache.set(0.0, 0.0, 0.0);
      }
    }
    return positionCache;
  }

  /**
   * Uses the same scheme as position(): the mass-weighted mean, with a leaf-count fallback for
   * zero total mass and the zero vector when nothing counts.
   */
  @Override
  public Vector3 velocity() {
    int count;

    // A single element is copied directly instead of summing up weighted velocities.
    if ((count = childCount()) == 1) {
      Vector3View velocity = childAt(0).velocity();
      velocityCache.set(velocity.getX(), velocity.getY(), velocity.getZ());
    } else {
      double totalMass = 0.0;
      double x = 0.0;
      double y = 0.0;
      double z = 0.0;
      for (int i = count; --i >= 0;) {
        Body child;
        double mass = (child = childAt(i)).getMass();
        totalMass += mass;
        Vector3View velocity = child.velocity();
        x += mass * velocity.getX();
        y += mass * velocity.getY();
        z += mass * velocity.getZ();
      }
      if (totalMass == 0.0) {
        x = y = z = 0.0;
        for (int i = count; --i >= 0;) {
          double mass;
          Body child;
          totalMass += mass = ((child = childAt(i)) instanceof BodyGroup) ?
            ((BodyGroup) child).leafCount() :
            1.0;
          Vector3View velocity = child.velocity();
          x += mass * velocity.getX();
          y += mass * velocity.getY();
          z += mass * velocity.getZ();
        }
      }
      if (totalMass > 0.0) {
        velocityCache.set(
          x * (1.0 / totalMass),
          y * (1.0 / totalMass),
          z * (1.0 / totalMass)
        );
      } else {
        velocityCache.set(0.0, 0.0, 0.0);
      }
    }
    return velocityCache;
  }

  @Override
  public final double getWeight() {
    double sum = 0.0;
    for (int i = childCount(); --i >= 0;) {
      sum += childAt(i).getWeight();
    }
    return sum;
  }

  @Override
  public final double getEnergy() {
    double sum = 0.0;
    for (int i = childCount(); --i >= 0;) {
      sum += childAt(i).getEnergy();
    }
    return sum;
  }

  /**
   * Clears the argument, then sums each child's angular momentum about this group's centre of mass
   * and velocity. The two references are this group's caches, and no child call writes to them, so
   * they stay fixed throughout the loop.
   */
  public final Vector3 childAngularMomentum(Vector3 angularMomentum) {
    angularMomentum.setZero();
    if (!isEmpty()) {

      // The children's contributions are taken relative to this group's centre of mass.
      Point3 centerOfMassPosition = position();
      Vector3 centerOfMassVelocity = velocity();
      // Scratch output that each child fills; its value is added to the total before the next
      // child reuses it.
      Vector3 tmpVector = new Vector3();
      for (int i = childCount(); --i >= 0;) {
        angularMomentum.add(childAt(i).angularMomentumAbout(centerOfMassPosition, centerOfMassVelocity, tmpVector));
      }
    }
    return angularMomentum;
  }

  /**
   * Returns the group's bulk term, mass × (r × v) relative to the given frame, plus the children's
   * internal angular momentum about this group's own centre.
   */
  @Override
  public final Vector3 angularMomentumAbout(
    Point3 centerOfMassPosition,
    Vector3 centerOfMassVelocity,
    Vector3 angularMomentum
  ) {
    // Express coordinates and velocities with respect to the common center-of-mass frame.
    PointView3 position = position();
    double x = position.getX() - centerOfMassPosition.getX();
    double y = position.getY() - centerOfMassPosition.getY();
    double z = position.getZ() - centerOfMassPosition.getZ();
    Vector3View velocity = velocity();
    double aX = velocity.getX() - centerOfMassVelocity.getX();
    double aY = velocity.getY() - centerOfMassVelocity.getY();
    double aZ = velocity.getZ() - centerOfMassVelocity.getZ();

    // Cross product of relative position and velocity, scaled by the mass.
    angularMomentum.set(y * aZ - z * aY, z * aX - x * aZ, x * aY - y * aX);
    angularMomentum.scale(getMass());

    // Add the contributions of all sub-elements of this body group.
    aX = angularMomentum.x;
    aY = angularMomentum.y;
    aZ = angularMomentum.z;
    return childAngularMomentum(angularMomentum).add(aX, aY, aZ);
  }

  /**
   * The bulk term ½·m·|v − frame|² is added to each child's energy relative to this group's
   * velocity. A mass of 2 at a relative speed of 3 gives a bulk term of 9.
   */
  @Override
  public final double kineticEnergyRelativeTo(Vector3 centerOfMassVelocity) {
    Vector3View velocity = velocity();
    double x = velocity.getX() - centerOfMassVelocity.getX();
    double y = velocity.getY() - centerOfMassVelocity.getY();
    double z = velocity.getZ() - centerOfMassVelocity.getZ();
    double localEnergy = (0.5 * getMass()) * (x * x + y * y + z * z);
    double childEnergy = 0.0;
    if (!isEmpty()) {
      Vector3 groupVelocity = velocity();
      for (int i = childCount(); --i >= 0;) {
        childEnergy += childAt(i).kineticEnergyRelativeTo(groupVelocity);
      }
    }
    return localEnergy + childEnergy;
  }

  @Override
  public final double getPotentialEnergy() {
    double sum = 0.0;
    for (int i = childCount(); --i >= 0;) {
      sum += childAt(i).getPotentialEnergy();
    }
    return sum;
  }

  /**
   * Adds the children's own potential energies to −G·m1·m2/d over each unordered pair of children
   * once, because i2 only runs below i1. Three children give three pairs. Two children at distance
   * zero make the term infinite.
   */
  public final double totalEnergy() {
    double result = getPotentialEnergy();
    Body body1;
    Body body2;
    double factor;
    double sum = 0.0;
    for (int i1 = childCount(); --i1 >= 0;) {
      factor = (body1 = childAt(i1)).getMass();
      for (int i2 = i1; --i2 >= 0;) {
        sum -= factor * (body2 = childAt(i2)).getMass() / body1.distanceTo(body2);
      }
    }
    return result + sum * Simulation.G;
  }

  @Override
  public final double distanceTo(Body body) {
    return position().distance(body.position());
  }

  public final double offsetTo(Body that) {
    return position().distance(that.position());
  }

  /**
   * The distance between the two velocity vectors, squared, is the squared relative speed.
   */
  @Override
  public final double relativeSpeedSquared(Locatable frameToUse) {
    return velocity().distanceSquared(frameToUse.velocityView());
  }

  /**
   * Farthest extent of any child surface from the centre of mass. A child 5 away with radius 2
   * gives 7, and an empty group gives 0.
   */
  public final double maxReach() {
    double maxDistance = 0.0;
    PointView3 position = position();
    for (int i = childCount(); --i >= 0;) {
      Body child = childAt(i);
      double reach = position.distance(child.position()) + child.getRadius();
      if (maxDistance < reach) {
        maxDistance = reach;
      }
    }
    return maxDistance;
  }

  /**
   * Every aggregate in this class iterates indices 0 to childCount − 1 through childAt.
   */
  public abstract int childCount();

  public abstract boolean isEmpty();

  public abstract Body childAt(int index);

  /**
   * Leaves are listed depth first in child order. Nested empty groups contribute no entries.
   */
  public final Body[] flatten() {
    Body[] elements = new Body[leafCount()];
    int count = leafCount();
    if (elements.length < count) {
      elements = new Body[count];
    }
    collectLeaves(elements, 0, this);
    return elements;
  }

  /**
   * Returns the next free index so that the caller continues where the nested group stopped.
   * Children A, (B, C) and D fill the array as [A, B, C, D].
   */
  private int collectLeaves(Body[] result, int resultIndex, BodyGroup bodyGroup) {
    for (int i = 0, count = bodyGroup.childCount(); i < count; i++) {
      Body child;
      if ((child = bodyGroup.childAt(i)) instanceof BodyGroup) {
        resultIndex = collectLeaves(result, resultIndex, (BodyGroup) child);
      } else {
        result[resultIndex++] = child;
      }
    }
    return resultIndex;
  }

  /**
   * Counts only non-group descendants, so a nested empty group adds 0.
   */
  public final int leafCount() {
    int result = 0;
    for (int childCount = childCount(), i = childCount; --i >= 0;) {
      Body body;
      if ((body = childAt(i)) instanceof BodyGroup) {
        result += ((BodyGroup) body).leafCount();
      } else {
        result++;
      }
    }
    return result;
  }

  /**
   * Delegates to deepCopy so that a clone never shares position or velocity caches with the
   * original.
   */
  @Override
  public Object clone() {
    return deepCopy();
  }

  @Override
  public Spectrum toSpectrum() {
    return deepCopy();
  }

}
