package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * What the view is fixed on, viewed from, or what a track is drawn relative to. Modes:
 * 0 none (free), 1 the final state (track default), 2 the primary / system anchor, 3 an element
 * (family, by index), 4 a body (by index), 5 a surface location (target), 6 locked to the view-from
 * location, 7 a sky object (by index) moving linearly, 8 the default location (target), 9 the same
 * as the fixed object.
 */
public final class FocusState implements BinaryStreamable
{
	/** The mode, 0 to 9. */
	public int mode;

	/** Body, element or sky object index of modes 3, 4 and 7. */
	public int index;

	/** The surface location of modes 5 and 8. */
	public Weighting target;

	public FocusState(int mode)
	{
		this.mode = mode;
	}

	@Override
	public String toString()
	{
		return getClass().getName() + " mode " + mode + ", index " + index;
	}

	/** @return true for a surface location (modes 5 and 8). */
	public boolean hasTarget()
	{
		return mode == 5 || mode == 8;
	}

	public void setTarget(Weighting target)
	{
		this.target = target;
	}

	/** @return true for an element (mode 3). */
	public boolean isElement()
	{
		return mode == 3;
	}

	/** @return true for a body (mode 4). */
	public boolean isBodyIndex()
	{
		return mode == 4;
	}

	/** @return true when locked to the view-from location (mode 6). */
	public boolean isLocked()
	{
		return mode == 6;
	}

	/** @return false for mode 0 (nothing). */
	public boolean isActive()
	{
		return mode != 0;
	}

	/**
	 * The observable thing this state names: the element (3), the body (4), the body carrying the
	 * location (5, 8) or the sky object (7); null for the other modes or when it is gone.
	 */
	public Spectrum resolve(ElementList elements)
	{
		switch (mode)
		{
		case 3:
			// An element resolves to its row itself; a missing index gives null.
			return elements.findRow(index);
		case 4: {
			ElementRow row = elements.findRow(index);
			return row == null ? null : row.body;
		}
		case 5:
		case 8:
			return target == null ? null : target.resolveBody(elements);
		case 7:
			return skyObject();
		default:
			return null;
		}
	}

	/** The straight path of the sky object of mode 7: its position plus velocity times the time. */
	public Trajectory trajectory()
	{
		// Only for mode 7; index must name a sky object in either catalogue.
		SkyObject object = skyObject();
		return new Trajectory(object.getPosition(), object.getVelocity());
	}

	/** The sky object of this index, looked up in the object and marker catalogues. */
	private SkyObject skyObject()
	{
		// The named catalogue comes first, then the markers; null when neither holds the index.
		SkyObject object = IconKind.instance.getStars().find(index);
		return object != null ? object : MarkerKind.instance.getStars().find(index);
	}

	public void read(DataInput input) throws IOException
	{
		// Reads must mirror write field for field: mode byte, index, target flag, then the target
		// fields and epoch.
		mode = input.readByte();
		index = input.readInt();
		if (input.readBoolean())
		{
			// Argument order matches the write order: bodyId, group, comment, name, latitude,
			// longitude, altitude.
			target = new Weighting(input.readInt(), input.readUTF(), input.readUTF(), input.readUTF(),
				input.readDouble(), input.readDouble(), input.readDouble());
			target.setEpoch(input.readDouble());
		}
		else
			target = null;
	}

	public void write(DataOutput output) throws IOException
	{
		// Only the low 8 bits are written; modes 0 to 9 fit.
		output.writeByte(mode);
		output.writeInt(index);
		output.writeBoolean(target != null);
		if (target != null)
		{
			output.writeInt(target.bodyId);
			// writeUTF needs non-null strings of at most 65535 encoded bytes, otherwise it throws.
			output.writeUTF(target.group);
			output.writeUTF(target.comment);
			output.writeUTF(target.name);
			output.writeDouble(target.latitude);
			output.writeDouble(target.longitude);
			output.writeDouble(target.altitude);
			output.writeDouble(target.epoch);
		}
	}
}
