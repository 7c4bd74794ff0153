package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;

/**
 * A ring buffer of time-stamped position samples.
 */
public final class RingBuffer
    implements BinaryStreamable, Persistable, Cloneable, Iterable
{
    ////
    //// Fields.
    ////

    public TimedPosition[] samples;
    
    // Ring structure.
    int head;
    /**
     * head is the array index of the newest sample. The count live samples run from head toward
     * higher indices and wrap at samples.length, with 0 <= count <= samples.length.
     */
    int count;

    
    ////
    //// Construction.
    ////

    public RingBuffer()
    {
        head = 0;
        count = 0;
        // An empty array gives resize nothing to copy, so the buffer starts empty with capacity
        // 50.
        samples = new TimedPosition[0];
        resize(50);
    }

    @Override
    protected final void
    finalize()
        throws Throwable
    {
        super.finalize();
    }

    @Override
    public final String
    toString()
    {
        return getClass().getName() +
            ": size = " + count;
    }
    
    /**
     * Deep copy: each non-null slot in the copy is replaced by that sample's own copy().
     */
    public final RingBuffer
    copy()
    {
        try {
            RingBuffer r = (RingBuffer) super.clone();
            r.samples = r.samples.clone();
            for (int i = r.samples.length; --i >= 0;)
                if (r.samples[i] != null)
                    r.samples[i] = r.samples[i].copy();
            return r;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    /**
     * Sample objects already allocated here are reused. The array is reallocated only when the
     * capacity differs.
     */
    public final RingBuffer
    assignFrom(RingBuffer b)
    {
        if (samples.length != b.samples.length)
            samples = new TimedPosition[b.samples.length];
        for (int i = b.samples.length; --i >= 0;)
            if (b.samples[i] == null)
                samples[i] = null;
            else
                slotAt(i).set(b.samples[i]);

        head = b.head;
        count = b.count;

        return this;
    }
    
    ////
    //// Iteration.
    ////

    @Override
    public final Iterator
    iterator()
    {
        return new RingBufferIterator(this);
    }
    

    ////
    //// Transformations.
    ////

    @Override
    public final void
    accept(Matrix3 matrix3)
    {
        // Every allocated slot is visited, including slots outside the live range that still hold
        // earlier samples.
        for (int i = samples.length; --i >= 0;)
            if (samples[i] != null)
                samples[i].accept(matrix3);
    }

    @Override
    public final void
    accept(MutableVector3View v)
    {
        for (int i = samples.length; --i >= 0;)
            if (samples[i] != null)
                samples[i].accept(v);
    }

    // Pass the given value to every stored sample.
    public final void
    advanceAll(ScalarValue f)
    {
        for (int i = samples.length; --i >= 0;)
            if (samples[i] != null)
                samples[i].advance(f);
    }

    
    ////
    //// Serialization.
    ////

    @Override
    public final void
    read(DataInput in)
        throws IOException
    {
        // Only format version 1 is accepted. Samples are read into slots 0..count-1, newest first,
        // which matches the order write emits them, so head is 0 afterwards.
        byte vers;
        if ((vers = in.readByte()) != 1)
            throw new FormatException(vers);

        // resize rejects capacities outside 3..1000 before any sample is read.
        this.resize(in.readInt());
        head = 0;
        int n = in.readInt();
        if (n < 0 || n > samples.length)
            throw new IllegalArgumentException(String.valueOf(n));
        count = n;
        for (int i = 0; i < count; ++i)
            slotAt(i).read(in);
    }

    @Override
    public final void
    write(DataOutput out)
        throws IOException
    {
        // Version.
        out.writeByte(1);

        // Capacity.
        out.writeInt(samples.length);

        // The samples follow, newest to oldest; read relies on this order.
        out.writeInt(count);
        
        // Save the points.
        for (Iterator i = this.iterator(); i.hasNext();)
            ((TimedPosition) i.next()).write(out);
    }
    

    ////
    //// Operations.
    ////

    public final boolean
    isEmpty()
    {
        return count == 0;
    }
    
    public final double
    newestTime()
    {
        // NaN means the buffer is empty; otherwise this is the time of the sample at head.
        return isEmpty() ? Double.NaN : samples[head].time;
    }

    public final Point3
    newestPosition()
    {
        return isEmpty() ? null : samples[head].position;
    }
    
    public final void
    resize(int size)
    {
        // Capacity must be in 3..1000. The newest samples are kept. For example, 50 samples
        // resized to 10 keep the 10 newest, stored from index 0.
        if (!(3 <= size && size <= 1000))
            throw new IllegalArgumentException(String.valueOf(size));
        
        if (samples.length == size)
            return;

        int idx = 0;
        TimedPosition[] d = new TimedPosition[size];
        for (Iterator i = this.iterator(); i.hasNext();) {
            d[idx] = (TimedPosition) i.next();
            if (++idx >= size) 
                break;
        }
            
        samples = d;
        head  = 0;
        count = idx;
    }
    
    public final void
    clear()
    {
        for (int i = tailIndex(); --i >= head;)
            samples[i] = null;
        head = 0;
        count = 0;
    }
    
    // Insert a sample before the current head; when the buffer is full,
    // the oldest sample is overwritten.
    public final void
    push(double time, PointView3 position)
    {
        // head steps back one slot and wraps, so with 50 slots head 0 becomes 49. When the ring is
        // full, that slot held the oldest sample.
        if (--head < 0)
            head += samples.length;
        
        TimedPosition tp = slotAt(head);
        tp.time = time;
        tp.setPosition(position);
        if (count < samples.length)
            ++count;
    }

    public final void
    append(double time, PointView3 position)
    {
        // The sample lands just past the oldest and becomes the new oldest; head is unchanged. A
        // full ring keeps its newer samples and drops the appended one.
        if (count == samples.length)
            return;
        TimedPosition tp = slotAt(tailIndex());
        tp.time = time;
        tp.setPosition(position);
        ++count;
    }
    
    
    ////
    //// Package-private.
    ////

    // Return the sample stored at the given array index, creating it
    // if the slot is empty.
    private TimedPosition
    slotAt(int index)
    {
        // Once a slot holds an object it is reused, so push and append stop allocating after the
        // ring fills.
        if (samples[index] == null)
            samples[index] = new TimedPosition();
        return samples[index];
    }
    
    final int
    tailIndex()
    {
        int result;
        // head < length and count <= length, so one subtraction is enough. Example: 50 slots, head
        // 45, count 10 gives 5. A full ring gives head itself.
        if ((result = head + count) >= samples.length)
            return result - samples.length;
        else
            return result;
    }


    ////
    //// java.lang.Object.
    ////
    
    @Override
    public final Object
    clone()
    {
        // This is the same deep copy as copy().
        return this.copy();
    }
    
}
