package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Shape of a body: a spheroid with an equatorial and a polar radius, centred on the origin of the
 * body frame with its axis along z.
 */
public final class OblateSpheroid
{
	/** Equatorial radius, m. */
	public double equatorialRadius;

	/** Polar radius, m. */
	public double polarRadius;

	/** Radius of the smallest sphere holding the spheroid, m. */
	public double boundingRadius;

	/** A sphere of the given radius. */
	public OblateSpheroid(double radius) {
		equatorialRadius = radius;
		polarRadius = radius;
		boundingRadius = radius;
	}

	/** @return the equatorial radius. */
	public double getRadius() {
		return equatorialRadius;
	}

	/** @return whether the point, in body-frame coordinates, lies inside or on the surface. */
	public boolean contains(Point3 p) {
		final double a2 = equatorialRadius * equatorialRadius;
		final double b2 = polarRadius * polarRadius;
		// With a zero radius the sum is Infinity or NaN, so the test is false even at the centre.
		return (p.x * p.x + p.y * p.y) / a2 + p.z * p.z / b2 <= 1.0;
	}

	public OblateSpheroid copy() {
		// The constructor sets all three radii to the equatorial one; the next lines overwrite the
		// two that can differ.
		OblateSpheroid copy = new OblateSpheroid(equatorialRadius);
		copy.polarRadius = polarRadius;
		copy.boundingRadius = boundingRadius;
		return copy;
	}

	public void read(DataInput input) throws IOException {
		equatorialRadius = input.readDouble();
		polarRadius = input.readDouble();
		// The bounding radius is not stored but rebuilt from the two radii. The read order must
		// match the write order below.
		boundingRadius = Math.max(equatorialRadius, polarRadius);
	}

	public void write(DataOutput output) throws IOException {
		output.writeDouble(equatorialRadius);
		output.writeDouble(polarRadius);
	}

	public String toString() {
		return "equatorialRadius = " + equatorialRadius + ", polarRadius = " + polarRadius;
	}
}
