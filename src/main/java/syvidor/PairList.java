/*
 * Ordered list of pairs, kept as two parallel lists of Point3 in which each side holds either a
 * point or an integer index. An index is stored as a point whose x and y are NaN and whose z is
 * the index, and the NaN tests tell the two kinds apart by comparing x with itself. Every add
 * method appends to both lists and removeAt removes from both, so entry i of one list always pairs
 * with entry i of the other. read and write use a version byte, a count, and each pair's two
 * points in order.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PairList implements BinaryStreamable, Persistable
{
    @Override
    public String toString()
    {
        return (getClass().getName() + ": size = " + size());
    }

    @Override
    public final void accept(Matrix3 matrix)
    {
        // Applies the matrix to both points of every pair, walking from the last index down.
        for(int i = firstValues.size(); --i >= 0; )
        {
            ((Point3)firstValues.get(i)).accept(matrix);
            ((Point3)secondValues.get(i)).accept(matrix);
        }

    }

    @Override
    public final void accept(MutableVector3View v)
    {
        for(int i = firstValues.size(); --i >= 0; )
        {
            ((Point3)firstValues.get(i)).accept(v);
            ((Point3)secondValues.get(i)).accept(v);
        }

    }

    @Override
    public final void read(DataInput in)
        throws IOException
    {
        byte ver;
        // Only version 1 is read; any other byte throws before the lists are touched.
        if((ver = in.readByte()) == 1)
        {
            firstValues.clear();
            secondValues.clear();
            int size;
            // Each pair is read as first point then second point, matching the order write uses;
            // a negative count reads nothing.
            for(size = in.readInt(); --size >= 0; add(new Point3(in), new Point3(in)));
            return;
        } else
        {
            throw new FormatException(ver);
        }
    }

    @Override
    public final void write(DataOutput out)
        throws IOException
    {
        // Layout: version byte 1, the pair count as an int, then the first and second point of
        // each pair.
        out.writeByte(1);
        int size;
        out.writeInt(size = size());
        for(int i = 0; i < size; i++)
        {
            ((Point3)firstValues.get(i)).write(out);
            ((Point3)secondValues.get(i)).write(out);
        }

    }

    public final int size()
    {
        return firstValues.size();
    }

    public final boolean isFirstNaN(int i)
    {
        // NaN is the only value unequal to itself, so this is true exactly for an index-encoded
        // entry.
        return ((Point3)firstValues.get(i)).x != ((Point3)firstValues.get(i)).x;
    }

    public final boolean isSecondNaN(int i)
    {
        return ((Point3)secondValues.get(i)).x != ((Point3)secondValues.get(i)).x;
    }

    public final int firstInt(int i)
    {
        assert isFirstNaN(i);
        // Casts the stored z back to int; a double holds every int exactly, so the index
        // round-trips.
        return (int)((Point3)firstValues.get(i)).z;
    }

    public final int secondInt(int i)
    {
        assert isSecondNaN(i);
        return (int)((Point3)secondValues.get(i)).z;
    }

    public final PointView3 firstObject(int i)
    {
        assert !isFirstNaN(i);
        return (PointView3)firstValues.get(i);
    }

    public final PointView3 secondObject(int i)
    {
        assert !isSecondNaN(i);
        return (PointView3)secondValues.get(i);
    }

    public final void add(Point3 first, Point3 second)
    {
        // Copies are stored, so later changes to the caller's points do not reach the list.
        firstValues.add(new Point3(first));
        secondValues.add(new Point3(second));
    }

    public final void addWithIndex(Point3 first, int second)
    {
        firstValues.add(new Point3(first));
        secondValues.add(new Point3((0.0D / 0.0D), (0.0D / 0.0D), second));
    }

    public final void addIndexedSecond(int first, Point3 second)
    {
        firstValues.add(new Point3((0.0D / 0.0D), (0.0D / 0.0D), first));
        secondValues.add(new Point3(second));
    }

    public final void addIndexes(int first, int second)
    {
        firstValues.add(new Point3((0.0D / 0.0D), (0.0D / 0.0D), first));
        secondValues.add(new Point3((0.0D / 0.0D), (0.0D / 0.0D), second));
    }

    public final void removeAt(int i)
    {
        firstValues.remove(i);
        secondValues.remove(i);
    }

    private List firstValues;
    private List secondValues;

    public PairList()
    {
        firstValues = new ArrayList();
        secondValues = new ArrayList();
    }
}
