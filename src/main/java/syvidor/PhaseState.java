package syvidor;

/**
 * The change over a time step of the position and velocity of one body relative to another,
 * without the straight-line drift. Filled in by <code>ForceModel.computeDeltas</code>.
 */
public final class PhaseState {

    /** Relative position change, in metres. */
    public double dx, dy, dz;

    /** Relative velocity change, in metres per second. */
    public double dvx, dvy, dvz;


    /**
     * All fields start at zero, so a fresh instance means no change until it is filled in.
     */
    public PhaseState() { }
    }
