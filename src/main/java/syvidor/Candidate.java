/*
 * A closest-approach Solution that is set up from two orbits and whose true anomalies can be set.
 */
package syvidor;

interface Candidate
    extends Solution
{
    // API.

    double squaredDistance();
    void init(MutableState orbit1In,
              MutableState orbit2In);

    void setTrueAnom2(double anom2);
    void setTrueAnoms(double anom1, double anom2); // Set both true anomalies.

}
