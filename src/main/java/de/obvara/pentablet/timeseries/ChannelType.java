/*
 * Defines the kinds of channel a tablet sample can carry. Each has a name, an inclusion bit and a
 * signed flag: the bit is also its slot in Representation's and WritableSamplePoint's 16-entry
 * arrays, and the flag selects an offset encoding. Subclasses supply the physical unit. The static
 * constants are the shared instances used for every lookup.
 */
package de.obvara.pentablet.timeseries;

import de.obvara.pentablet.timeseries.constant.ChannelInclusionBits;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;

public abstract class ChannelType<Q extends Quantity<Q>> implements Comparable<ChannelType<?>> {
	/**
	 * Each inclusion bit indexes a 16-slot array, so it must lie in 0..15; two types with the same
	 * bit would use the same slot.
	 */
	public static OrientationChannel A = new OrientationChannel("A", ChannelInclusionBits.A, false);
	public static UnspecifiedChannel AX = new UnspecifiedChannel("AX", ChannelInclusionBits.AX, true);
	public static UnspecifiedChannel AY = new UnspecifiedChannel("AY", ChannelInclusionBits.AY, true);
	public static UnspecifiedChannel DT = new UnspecifiedChannel("DT", ChannelInclusionBits.DT, false);
	public static OrientationChannel E = new OrientationChannel("E", ChannelInclusionBits.E, false);
	public static ForceChannel F = new ForceChannel("F", ChannelInclusionBits.F, false);
	public static OrientationChannel R = new OrientationChannel("R", ChannelInclusionBits.R, false);
	public static UnspecifiedChannel S = new UnspecifiedChannel("S", ChannelInclusionBits.S, false);
	public static TimeChannel T = new TimeChannel("T", ChannelInclusionBits.T);
	public static UnspecifiedChannel TX = new UnspecifiedChannel("TX", ChannelInclusionBits.TX, true);
	public static UnspecifiedChannel TY = new UnspecifiedChannel("TY", ChannelInclusionBits.TY, true);
	public static UnspecifiedChannel VX = new UnspecifiedChannel("VX", ChannelInclusionBits.VX, true);
	public static UnspecifiedChannel VY = new UnspecifiedChannel("VY", ChannelInclusionBits.VY, true);
	public static PositionChannel X = new PositionChannel("X", ChannelInclusionBits.X, true);
	public static PositionChannel Y = new PositionChannel("Y", ChannelInclusionBits.Y, true);
	public static PositionChannel Z = new PositionChannel("Z", ChannelInclusionBits.Z, false);

	/**
	 * Holds all sixteen constants.
	 */
	public static ChannelType<?>[] ALL = { X, Y, Z, VX, VY, AX, AY, T, DT, F, S, TX, TY, A, E, R };

	private String name;
	private int inclusionBit;
	private boolean signed;

	public ChannelType(String name, int inclusionBit, boolean signed) {
		this.name = name;
		this.inclusionBit = inclusionBit;
		this.signed = signed;
	}

	@Override
	public int compareTo(ChannelType<?> o) {
		// Subtracting from 15 reverses the order, so a higher inclusion bit sorts first, e.g. bit
		// 15 before bit 0. Types with the same bit compare equal and count as one in a TreeSet.
		return Integer.compare(15 - inclusionBit, 15 - o.inclusionBit);

	}

	public int getDecoded(int encoded) {
		if (signed) {
			// Signed values are stored shifted up by 32768; e.g. encoded 32768 decodes to 0, and 0
			// decodes to -32768.
			return encoded - Short.MAX_VALUE - 1;
		} else {
			return encoded;
		}
	}

	public int getEncoded(int decoded) {
		if (signed) {
			// Adds Short.MAX_VALUE + 1 = 32768, the inverse of getDecoded, e.g. 0 -> 32768.
			return decoded + Short.MAX_VALUE + 1;
		} else {
			return decoded;
		}
	}

	/**
	 * Encodes the representation's declared bound for this channel; an undeclared -1 on a signed
	 * channel encodes to 32767.
	 */
	public int getEncodedMax(Representation representation) {
		return getEncoded(representation.getDeclaredMax(this));
	}

	public int getEncodedMin(Representation representation) {
		return getEncoded(representation.getDeclaredMin(this));
	}

	public int getInclusionBit() {
		return inclusionBit;
	}

	public String getName() {
		return name;
	}

	public int getNormalizedEncodedValue(Representation representation, int index) {
		return getEncoded(getNormalizedValue(representation, index));
	}

	public Number getNormalizedScale(Number scale, Unit<Q> to) {
		// The scale is taken as expressed in this type's own units and is converted into the
		// target unit, e.g. 1 from millimetres to metres gives 0.001. A null target returns the
		// scale unchanged.
		if (to == null) {
			return scale;
		} else {
			Unit<Q> from = getUnits();
			UnitConverter converter = from.getConverterTo(to);
			return converter.convert(scale).doubleValue();
		}
	}

	/**
	 * Get the decoded value of the channel.
	 * <p>
	 * Normalization may compute the true value from a (delta) channel.
	 *
	 * @param representation
	 * @param index
	 *
	 * @return The decoded value of the channel.
	 */
	public int getNormalizedValue(Representation representation, int index) {
		// This returns the stored value unchanged; subclasses such as TimeChannel override it.
		return representation.get(this, index);
	}

	public abstract Unit<Q> getUnits();

}
