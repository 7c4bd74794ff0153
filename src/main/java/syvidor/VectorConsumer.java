package syvidor;

/**
 * Callback that receives a vector.
 */
public
interface VectorConsumer {


    void  accept(Vector32 v);


}
