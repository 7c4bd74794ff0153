package syvidor;

/**
 * An object that is both a MatrixConsumer and a VectorConsumer.
 */
public interface Persistable extends MatrixConsumer, VectorConsumer
{
}
