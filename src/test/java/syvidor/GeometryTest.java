/*
 * Tests, without Swing, the geometry and stream classes: MotionState and RotationMatrix
 * composition and inversion, Euler angle extraction including gimbal lock, BinaryStreamable round
 * trips through byte arrays, Labels lookup and fallbacks, Spherical conversions under the Axis
 * transforms, and RingBuffer ordering and limits. written() feeds objects' own write output into a
 * DataInputStream, so each read must follow the same order. bytes() builds records by hand from
 * one version byte followed by ints, so malformed input can be tested.
 */
package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The geometry core: camera transform, Euler angles, versioned streams, labels, sky
 * coordinates and track history.
 */
class GeometryTest
{
    private static final String LABEL = "Resources/Bundles/Label/Label";

    /**
     * Compares each coordinate with a tolerance and names the failing axis.
     */
    private static void assertPoint(double x, double y, double z, PointView3 p, double tol)
    {
        assertEquals(x, p.getX(), tol, "x");
        assertEquals(y, p.getY(), tol, "y");
        assertEquals(z, p.getZ(), tol, "z");
    }

    /**
     * The parts share one stream, so they must be read back in the order given.
     */
    private static DataInputStream written(BinaryStreamable... parts) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (BinaryStreamable part : parts)
            part.write(out);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * One version byte, then each int as four bytes in DataOutputStream's big-endian form.
     */
    private static DataInputStream bytes(int version, int... ints) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(version);
        for (int i : ints)
            out.writeInt(i);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * The iterator yields TimedPosition samples; their times are collected in iteration order.
     */
    private static List<Double> times(RingBuffer ring)
    {
        List<Double> list = new ArrayList<>();
        for (Iterator<?> i = ring.iterator(); i.hasNext();)
            list.add(((TimedPosition) i.next()).time);
        return list;
    }

    // Camera transform: as ViewPanel builds the orientation: move the primary to the origin, step back
    // from it, then turn; a universe point goes to view coordinates and the inverse brings it back.
    @Test
    void cameraTransformTakesPointToViewAndBack()
    {
        MotionState orient = new MotionState();
        orient.translate(new MutableVector3(-1.0e11, 2.0e10, -3.0e9));
        orient.translate(new MutableVector3(0.0, 0.0, 5.0e7));
        RotationMatrix look = new RotationMatrix(0.3, 1.1, 2.0);
        // The orientation is built as two translations followed by the rotation.
        orient.compose(new MotionState(look, new MutableVector3()));

        Point3 p = new Point3(1.2e11, -4.0e10, 7.0e9);
        Point3 view = new Point3(p);
        view.applyMotion(orient);

        // The expected point applies the summed translations first and the rotation after: z
        // becomes p.z - 3e9 + 5e7.
        Point3 expected = new Point3(p.x - 1.0e11, p.y + 2.0e10, p.z - 3.0e9 + 5.0e7);
        expected.accept(look);
        // A tolerance of 1e-3 on coordinates near 1e11 is a relative error of about 1e-14.
        assertPoint(expected.x, expected.y, expected.z, view, 1e-3);

        MotionState back = new MotionState(orient).invert();
        view.applyMotion(back);
        assertPoint(p.x, p.y, p.z, view, 1e-3);

        // The motion composed with its inverse is the identity.
        Point3 q = new Point3(3.0, -4.0, 5.0);
        q.applyMotion(new MotionState(orient).compose(back));
        assertPoint(3.0, -4.0, 5.0, q, 1e-4);
    }

    @Test
    void eulerAnglesComeBack()
    {
        // setEulerAngles returns the matrix, so getAngles can be chained.
        EulerAngles a = new RotationMatrix().setEulerAngles(0.7, 1.0, 2.5).getAngles();
        assertEquals(0.7, a.getX(), 1e-12);
        assertEquals(1.0, a.getY(), 1e-12);
        assertEquals(2.5, a.getZ(), 1e-12);
    }

    // At beta 0 and PI only alpha+gamma (alpha-gamma) is defined; it comes back as alpha.
    @Test
    void eulerAnglesAtGimbalLock()
    {
        // At beta 0 the sum 0.5 + 0.25 = 0.75 comes back as x, and z is zero.
        EulerAngles top = new RotationMatrix(0.5, 0.0, 0.25).getAngles();
        assertEquals(0.75, top.getX(), 1e-12);
        assertEquals(0.0, top.getY(), 0.0);
        assertEquals(0.0, top.getZ(), 0.0);

        // At beta PI the difference 0.5 - 0.0 = 0.5 comes back as x.
        EulerAngles bottom = new RotationMatrix(0.5, Math.PI, 0.0).getAngles();
        assertEquals(0.5, bottom.getX(), 1e-12);
        assertEquals(Math.PI, bottom.getY(), 0.0);

        // 1e-3 away from PI all three angles are still recovered to 1e-9.
        EulerAngles near = new RotationMatrix(4.0, Math.PI - 1e-3, 6.0).getAngles();
        assertEquals(4.0, near.getX(), 1e-9);
        assertEquals(Math.PI - 1e-3, near.getY(), 1e-9);
        assertEquals(6.0, near.getZ(), 1e-9);
    }

    // A rotation by zero holds -0.0, which equals 0.0 and so hashes alike; opposite vectors are
    // half a turn apart.
    @Test
    void signedZerosHashAlikeAndOppositeVectorsAreHalfATurnApart()
    {
        RotationMatrix none = new RotationMatrix(0.0, 0);
        assertEquals(new RotationMatrix(), none);
        assertEquals(new RotationMatrix().hashCode(), none.hashCode());
        // The second vector is -2 times the first, so the angle is exactly PI with zero tolerance.
        assertEquals(Math.PI, new Vector3(1, 2, 3).angle(new Vector3(-2, -4, -6)), 0.0);
    }

    @Test
    void streamsRestoreWhatWasWritten() throws IOException
    {
        Point3 point = new Point3(1.5, -2.5, 3.5);
        RotationMatrix matrix = new RotationMatrix(0.1, 0.2, 0.3);
        MotionState motion = new MotionState(new RotationMatrix(1.0, 2), new MutableVector3(4, 5, 6));
        PairList pairs = new PairList();
        pairs.add(new Point3(1, 2, 3), new Point3(4, 5, 6));
        pairs.addWithIndex(new Point3(7, 8, 9), 42);
        // The third pair stores indexes only: the first is NaN as a point and 3 as an int.
        pairs.addIndexes(3, 5);
        RingBuffer ring = new RingBuffer();
        // Capacity 5 with 7 pushes, so only the samples at times 3 to 7 remain.
        ring.resize(5);
        for (int t = 1; t <= 7; t++)
            ring.push(t, new Point3(t, -t, 2 * t));

        // The reads below follow the order of the writes here.
        DataInputStream in = written(point, matrix, motion, pairs, ring);
        Point3 point2 = new Point3();
        RotationMatrix matrix2 = new RotationMatrix();
        MotionState motion2 = new MotionState();
        PairList pairs2 = new PairList();
        RingBuffer ring2 = new RingBuffer();
        point2.read(in);
        matrix2.read(in);
        motion2.read(in);
        pairs2.read(in);
        ring2.read(in);

        assertEquals(point, point2);
        assertEquals(matrix, matrix2);
        assertEquals(motion, motion2);
        assertEquals(3, pairs2.size());
        assertPoint(4, 5, 6, pairs2.secondObject(0), 0.0);
        assertEquals(42, pairs2.secondInt(1));
        assertTrue(pairs2.isFirstNaN(2));
        assertEquals(3, pairs2.firstInt(2));
        // The restored ring keeps the written capacity of 5.
        assertEquals(5, ring2.samples.length);
        assertEquals(List.of(7.0, 6.0, 5.0, 4.0, 3.0), times(ring2));
        assertPoint(7, -7, 14, ring2.newestPosition(), 0.0);

        // A version 2 PairList record is refused, and the message names the version.
        FormatException e = assertThrows(FormatException.class, () -> new PairList().read(bytes(2, 0)));
        assertTrue(e.getMessage().contains("2"));
        // A RingBuffer record of version 0 is refused as a format error.
        assertThrows(FormatException.class, () -> new RingBuffer().read(bytes(0, 10, 0)));
    }

    // A bad version leaves a PairList as it was; a RingBuffer record with an impossible capacity
    // or count is refused.
    @Test
    void badRecordsAreRefused() throws IOException
    {
        PairList pairs = new PairList();
        pairs.addIndexes(1, 2);
        // A failed read leaves the earlier content: the size is still 1.
        assertThrows(FormatException.class, () -> pairs.read(bytes(3, 0)));
        assertEquals(1, pairs.size());

        // Capacity 2 is outside the range resize accepts, and a count of 5 exceeds a capacity of
        // 4; both are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new RingBuffer().read(bytes(1, 2, 0)));
        assertThrows(IllegalArgumentException.class, () -> new RingBuffer().read(bytes(1, 4, 5)));
    }

    @Test
    void labelsFormatAndFallBack()
    {
        // The arguments are filled into the message pattern.
        assertEquals("Import Ceres and Vesta",
            Labels.lookup("Resources/Bundles/Control/Control", "Edit+ImportObjects+UndoTip2", "Ceres", "Vesta"));
        assertEquals("Tropic of Cancer", Labels.get("TropicOfCancer"));
        // An unknown key gives the key back; with an unknown bundle the result here is the key
        // too.
        assertEquals("NoSuchKey", Labels.lookup(LABEL, "NoSuchKey", "x"));
        assertEquals("Ecliptic", Labels.lookup("Resources/Bundles/Nothing/Nothing", "Ecliptic"));
        // Without arguments the text is not a MessageFormat pattern: the apostrophe stays.
        assertTrue(Labels.lookup("Resources/Bundles/Message/Message", "JPLCometsWarning").contains("comet's"));
    }

    @Test
    void skyCoordinates()
    {
        // Arguments are range, longitude and latitude, as the assertions below read them.
        Spherical s = new Spherical(2.0, 4.0, -0.3);
        Point3 p = s.toPoint(new Point3());
        Spherical back = new Spherical().fromPoint(p);
        assertEquals(2.0, back.range, 1e-12);
        assertEquals(4.0, back.longitude, 1e-12);
        assertEquals(-0.3, back.latitude, 1e-12);

        // As the coordinate tooltip does it: the ecliptic north pole in RA/Dec.
        Spherical pole = new Spherical().fromPoint(new Point3(0, 0, 1));
        // The ecliptic pole moves to RA 18h and Dec 90 - 23.4392911 = 66.5607089 degrees.
        pole.accept(Axis.EQUATORIAL);
        // Degrees divided by 15 gives hours of right ascension.
        assertEquals(18.0, Math.toDegrees(pole.longitude) / 15.0, 1e-9);
        assertEquals(66.5607089, Math.toDegrees(pole.latitude), 1e-6);

        // The galactic north pole (RA 192.85948, Dec 27.12825, J2000) at galactic latitude 90.
        Point3 ngp = new Spherical(1.0, Math.toRadians(192.85948), Math.toRadians(27.12825)).toPoint(new Point3());
        // The point is passed through Axis.transform before conversion, and the Spherical through
        // Axis.GALACTIC after it.
        ngp.accept(Axis.transform);
        Spherical gal = new Spherical().fromPoint(ngp);
        gal.accept(Axis.GALACTIC);
        assertEquals(90.0, Math.toDegrees(gal.latitude), 1e-4);
    }

    // On the z axis the latitude quotient is infinite; at the origin the angles are zero.
    @Test
    void skyCoordinatesAtPolesAndOrigin()
    {
        // On the negative z axis the latitude is exactly -PI/2 and the range is the distance 3.
        Spherical south = new Spherical().fromPoint(new Point3(0, 0, -3));
        assertEquals(3.0, south.range, 0.0);
        assertEquals(-0.5 * Math.PI, south.latitude, 0.0);
        Spherical origin = new Spherical().fromPoint(new Point3());
        assertEquals(0.0, origin.longitude, 0.0);
        assertEquals(0.0, origin.latitude, 0.0);
        Spherical west = new Spherical().fromPoint(new Point3(0, -1, 0));
        // The longitude is reported in 0..2PI: (0, -1, 0) gives 1.5 PI rather than -0.5 PI.
        assertEquals(1.5 * Math.PI, west.longitude, 1e-15);
    }

    @Test
    void trackHistoryKeepsNewestFirst()
    {
        RingBuffer ring = new RingBuffer();
        // Capacity 4 with 6 pushes drops the samples at times 1 and 2.
        ring.resize(4);
        for (int t = 1; t <= 6; t++)
            ring.push(t, new Point3(t, 0, 0));
        assertEquals(List.of(6.0, 5.0, 4.0, 3.0), times(ring));
        assertEquals(6.0, ring.newestTime(), 0.0);

        // Shrinking keeps the newest three; growing to 10 keeps them and leaves room, so the push
        // at time 7 drops nothing.
        ring.resize(3);
        assertEquals(List.of(6.0, 5.0, 4.0), times(ring));
        ring.resize(10);
        ring.push(7, new Point3(7, 0, 0));
        assertEquals(List.of(7.0, 6.0, 5.0, 4.0), times(ring));
        assertPoint(7, 0, 0, ring.newestPosition(), 0.0);

        // Appending adds older samples; a full ring keeps the newer ones.
        RingBuffer appended = new RingBuffer();
        appended.resize(3);
        // Appending goes from newest to oldest; with capacity 3 the sample at time 1 is the one
        // that does not fit.
        for (int t = 4; t >= 1; t--)
            appended.append(t, new Point3(t, 0, 0));
        assertEquals(List.of(4.0, 3.0, 2.0), times(appended));
    }

    @Test
    void trackHistoryLimits()
    {
        RingBuffer ring = new RingBuffer();
        // An empty ring reports NaN as its newest time and null as its newest position.
        assertTrue(Double.isNaN(ring.newestTime()));
        assertNull(ring.newestPosition());
        // resize refuses 2 and 1001 and accepts 3 and 1000.
        assertThrows(IllegalArgumentException.class, () -> ring.resize(2));
        assertThrows(IllegalArgumentException.class, () -> ring.resize(1001));
        ring.resize(3);
        ring.resize(1000);
    }
}
