/*
 * Declares a cloneable type that exposes three double coordinates through getters.
 */
package syvidor;

public interface XYZView extends Cloneable
{

    double getX();


    double getY();


    double getZ();


}
