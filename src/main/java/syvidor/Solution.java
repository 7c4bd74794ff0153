package syvidor;

// Result of a closest-approach search between two orbits.
public interface Solution
{
    /**
     * Implementations return the square root of their stored squared distance.
     */
    double distance();
    double trueAnom1();
    double trueAnom2();
}
