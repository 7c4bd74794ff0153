/*
 * Walks a RingBuffer from its head slot to its tail slot, newest sample first, wrapping at the end
 * of the array. The head and tail positions are captured once at construction, so changes made to
 * the ring during iteration are not followed.
 */
package syvidor;

import java.util.Iterator;

final class RingBufferIterator
    implements Iterator
{
    private RingBuffer ring;
    
    private boolean pendingFirst;
    private int index;
    private int end;
    
    RingBufferIterator(RingBuffer r)
    { 
        ring  = r;
        index = ring.head;
        end   = ring.tailIndex();
        // In a full ring, head equals tail, so this flag is what tells "full" apart from "empty".
        // For example, with capacity 3, count 3 and head 1, the iterator yields slots 1, 2 and 0.
        pendingFirst = ring.count > 0;
    }
    
    // Java.util.Iterator interface.

    @Override
    public final boolean
    hasNext()
    {
        return index != end || pendingFirst;
    }
    
    @Override
    public final void
    remove()
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final Object
    next()
    {
        // No bounds check is made here, so callers must consult hasNext first.
        TimedPosition result = ring.samples[index];
        ++index;
        if (index >= ring.samples.length) index -= ring.samples.length;
        pendingFirst = false;
        return result;
    }
    
}
