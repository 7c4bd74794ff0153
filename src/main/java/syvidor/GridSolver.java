package syvidor;

import java.util.ArrayList;

/**
 * Searches a grid of anomaly pairs between two {@link Ephemeris} for the {@link Probe} with the
 * lowest score.
 *
 * @see Probe
 * @see Solution
 */
public class GridSolver {
  private MutableState startState = new MutableState();
  private MutableState endState = new MutableState();
  private Vector3 orbit2Origin = new Vector3();
  private Probe[] cells;
  private ArrayList uniqueCells = new ArrayList();

  public GridSolver() {
    // One probe per grid cell; cell (x, y) sits at index 4 * x + y, matching the seeding loop
    // below.
    cells = new Probe[4 * 4];
    for (int cellIndex = cells.length; --cellIndex >= 0;) {
      cells[cellIndex] = new LambertState();
    }
  }

  protected void finalize()throws Throwable {
    super.finalize();
  }

  public String toString() {
    return getClass().getName();
  }

  /**
   * A null originOffset counts as a zero vector. Each of the 16 probes gets a coarse local
   * search from its grid point. Duplicates are then dropped, the rest are refined finely, and the
   * lowest score wins.
   */
  public Solution traceBetween(Ephemeris firstPoint, Ephemeris secondPoint,
                               Vector3View originOffset) {
    startState.set(firstPoint);
    endState.set(secondPoint);
    if (originOffset == null) {
      orbit2Origin.setZero();
    } else {
      orbit2Origin.setFrom(originOffset);
    }
    clampBounds(startState);
    clampBounds(endState);

    // The angles must be read before the start state's node, inclination and argument are zeroed
    // below. Rotating the end state and orbit2Origin keeps them consistent with that zeroed start.
    EulerAngles angles = new EulerAngles(
      startState.ascendingNode,
      startState.inclination,
      startState.longitudeOfPeriapsis - startState.ascendingNode
    );
    RotationMatrix rotation = new RotationMatrix(angles);
    startState.setInclination(0.0);
    startState.setAscendingNode(0.0);
    startState.setLongitudeOfPeriapsis(0.0);
    endState.applyRotation(rotation);
    orbit2Origin.accept(rotation);
    for (int i = cells.length; --i >= 0;) {
      cells[i].update(startState, endState, orbit2Origin);
    }

    int columnCount = 4;
    int rowCount = 4;
    double firstLimit = angleLimit(firstPoint);
    double secondLimit = angleLimit(secondPoint);
    // A closed path wraps, so 4 columns split the 2 * limit span into quarters without repeating
    // the endpoint. An open path puts points on both ends, giving thirds. A closed limit of PI
    // gives -PI, -PI/2, 0 and PI/2.
    double firstGridSize =
      firstLimit * (firstPoint.isClosed() ? 2.0 / columnCount : 2.0 / (columnCount - 1));
    double secondGridSize =
      secondLimit * (secondPoint.isClosed() ? 2.0 / rowCount : 2.0 / (rowCount - 1));

    // Initial step of the local search, relative to the grid spacing.
    double windowSize = Math.min(firstGridSize, secondGridSize) * 0.22;
    for (int xIndex = 0; xIndex < columnCount; xIndex++) {
      double anom1 = firstGridSize * xIndex - firstLimit;
      for (int yIndex = 0; yIndex < rowCount; yIndex++) {
        Probe probe;
        (probe = cells[columnCount * xIndex + yIndex]).moveTo(
          anom1,
          secondGridSize * yIndex - secondLimit
        );
        refine(probe, windowSize, 1.0E-3);
        probe.reset();
      }
    }
    uniqueCells.clear();
    // Keeps the first of each group that isSameAs matches. The first cell is always kept, so
    // get(0) below cannot fail.
    cellLoop: for (int i = 0; i < cells.length; i++) {
      Probe cell;
      cell = cells[i];
      for (int j = 0; j < uniqueCells.size(); j++) {
        if (((Probe) uniqueCells.get(j)).isSameAs(cell)) {
          continue cellLoop;
        }
      }
      uniqueCells.add(cell);
    }
    Probe best = (Probe) uniqueCells.get(0);
    for (int i = 0; i < uniqueCells.size(); i++) {
      Probe candidate;
      refine(candidate = (Probe) uniqueCells.get(i), 2.2E-4, 1.0E-14);
      candidate.reset();
      // On equal scores the earlier unique probe stays best.
      if (best.getScore() > candidate.getScore()) {
        best = candidate;
      }
    }
    return best;
  }

  /**
   * Pattern search on the 3 x 3 neighbourhood of the best point. The step shrinks by 0.22 when no
   * neighbour improves, and the search stops below terminalSize. Going from 2.2E-4 to 1.0E-14
   * takes 16 shrinks.
   */
  private static void refine(Probe probe, double windowSize, double terminalSize) {
    double bestAnom1 = probe.trueAnom1();
    double bestAnom2 = probe.trueAnom2();
    double bestScore = probe.getScore();

    // These flags record the direction of the last move, so that cells already evaluated
    // in the previous iteration are skipped.
    int xMinFlag = 1;
    int xMaxFlag = 1;
    int yMinFlag = 1;
    int yMaxFlag = 1;

    while (windowSize >= terminalSize) {
      int corrections = 0;
      if (xMinFlag != 0) { ++corrections; }
      if (xMaxFlag != 0) { ++corrections; }
      if (yMinFlag != 0) { ++corrections; }
      if (yMaxFlag != 0) { ++corrections; }
      int xMin = -1;
      int xMax = 1;
      int yMin = -1;
      int yMax = 1;
      // A move along one axis leaves one flag set, so only the three cells ahead in that direction
      // are probed.
      if (corrections == 1) {
        if (yMinFlag != 0) { yMax = -1; }
        if (yMaxFlag != 0) { yMin = 1; }
        if (xMinFlag != 0) { xMax = -1; }
        if (xMaxFlag != 0) { xMin = 1; }
      }
      boolean ignoreX0Y0 = false;
      boolean ignoreX1Y0 = false;
      boolean ignoreX0Y1 = false;
      boolean ignoreX1Y1 = false;
      // After a diagonal move, the three neighbours behind it are skipped and the five ahead are
      // probed.
      if (corrections == 2) {
        ignoreX1Y1 = yMinFlag != 0 && xMaxFlag != 0;
        ignoreX0Y1 = yMinFlag != 0 && xMinFlag != 0;
        ignoreX1Y0 = yMaxFlag != 0 && xMaxFlag != 0;
        ignoreX0Y0 = yMaxFlag != 0 && xMinFlag != 0;
      }
      double anom1 = bestAnom1;
      double anom2 = bestAnom2;
      int bestDeltaX = 0;
      int bestDeltaY = 0;
      for (int deltaX = xMin; deltaX <= xMax; deltaX++) {
        for (int deltaY = yMin; deltaY <= yMax; deltaY++) {
          if (
            corrections == 2 &&
            !(
              (deltaY == -1 ||
                (deltaX == 1 || !ignoreX1Y1) && (deltaX == -1 || !ignoreX0Y1)) &&
              (deltaY == 1 ||
                (deltaX == 1 || !ignoreX1Y0) && (deltaX == -1 || !ignoreX0Y0))
            )
          ) {
            continue;
          }
          if (deltaX == 0 && deltaY == 0) {
            continue;
          }
          // Offsets come from the point at the start of the sweep, so an improvement found
          // mid-sweep does not shift the remaining neighbours.
          probe.moveTo(
            anom1 + deltaX * windowSize,
            anom2 + deltaY * windowSize
          );
          if (bestScore > probe.getScore()) {
            bestAnom1 = probe.trueAnom1();
            bestAnom2 = probe.trueAnom2();
            bestScore = probe.getScore();
            bestDeltaX = deltaX;
            bestDeltaY = deltaY;
          }
        }
      }

      // No better point was found: the window is shrunk by a factor of 0.22.
      if (bestDeltaY == 0 && bestDeltaX == 0) {
        // With all four flags set, the next, smaller sweep probes all eight neighbours.
        xMinFlag = yMinFlag = xMaxFlag = yMaxFlag = 1;
        windowSize *= 0.22;
      } else {

        // A better point was found: the search moves there and remembers the direction
        // of the move.
        xMinFlag = bestDeltaX == -1 ? 1 : 0;
        xMaxFlag = bestDeltaX == 1 ? 1 : 0;
        yMinFlag = bestDeltaY == -1 ? 1 : 0;
        yMaxFlag = bestDeltaY == 1 ? 1 : 0;
      }
    }
    // The last probe evaluated need not be the best, so the probe is moved back.
    probe.moveTo(bestAnom1, bestAnom2);
  }

  /**
   * An eccentricity near zero becomes +1.0E-6 whatever its sign. Values between 1 and Axis.EPSILON, or
   * between their negatives, are pushed out to the outer bound.
   */
  private static void clampBounds(MutableState state) {
    if (Math.abs(state.eccentricity) < 1.0E-6) {
      state.setEccentricity(1.0E-6);
    }
    if (1.0 <= state.eccentricity && state.eccentricity < Axis.EPSILON) {
      state.setEccentricity(Axis.EPSILON);
    }
    if (-Axis.EPSILON < state.eccentricity && state.eccentricity <= -1.0) {
      state.setEccentricity(-Axis.EPSILON);
    }
  }

  static double angleLimit(Ephemeris ephemeris) {
    if (ephemeris.isClosed()) {
      return Math.PI;
    }
    double trueAnomaly;
    if (ephemeris.getParameter() >= 0.0) {
      trueAnomaly = AngleUtil.asymptoteAnomaly(ephemeris.getParameter());
    } else {
      trueAnomaly = AngleMath.asymptoteAnomaly(ephemeris.getParameter());
    }
    // Stay slightly inside the limit.
    return trueAnomaly - 10.0 * Math.ulp(trueAnomaly);
  }

  /**
   * Shifts by at most one turn into (-PI, PI]: 4.0 becomes about -2.28, and -PI becomes PI.
   */
  static double wrapAngle(double angle) {
    if (angle <= -Math.PI) {
      return angle + 2.0 * Math.PI;
    } else if (angle > Math.PI) {
      return angle - 2.0 * Math.PI;
    }
    return angle;
  }

}
