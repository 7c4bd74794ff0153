/*
 * Callback that receives one MutableVector3View per accept call.
 */
package syvidor;

public
interface VectorConsumer {


    void  accept(MutableVector3View v);


}
