/*
 * Callback that receives one Matrix3 per accept call.
 */
package syvidor;

public
interface MatrixConsumer {


    void  accept(Matrix3 u);


}
