/*
 * Stores one channel's samples as raw ints in a growable array and tracks the smallest and largest
 * value added so far. It also holds the declared range, scale factor and optional unit given at
 * construction. Representation appends one value per sample point through add and reads values
 * back by index.
 */
package de.obvara.pentablet.timeseries;

import java.util.Arrays;
import java.util.Objects;

import javax.measure.Quantity;
import javax.measure.Unit;

/**
 * A sequence of samples on one channel
 * <p>
 * Data is stored in four byte integers.
 *
 */
public class ChannelData<Q extends Quantity<Q>> {
	/**
	 * Supplies the fallback units for getUnit and the scale conversion used by hasScale.
	 */
	private ChannelType<Q> type;
	/**
	 * Only the first size slots hold samples; the array starts with room for 100 values.
	 */
	private int[] data = new int[100];
	private int size;

	/**
	 * A value of -1 marks a bound as not declared, which is what hasMin and hasMax test.
	 */
	private int declaredMin;
	private int declaredMax;
	/**
	 * These stay -1 until the first add, then hold the smallest and largest value added.
	 */
	private int effectiveMin = -1;
	private int effectiveMax = -1;

	private boolean constant;

	private Number scale;
	private Unit<Q> unit;

	public ChannelData(ChannelType<Q> type) {
		// Both bounds are -1 (undeclared), and the scale is 1 with no unit, so hasScale reports
		// false.
		this(type, -1, -1, 1, null);
	}

	public ChannelData(ChannelType<Q> type, int min, int max) {
		this(type, min, max, 1, null);
	}

	public ChannelData(ChannelType<Q> type, Number scale, Unit<Q> unit) {
		this(type, -1, -1, scale, unit);
	}

	public ChannelData(ChannelType<Q> type, int min, int max, Number scale, Unit<Q> unit) {
		this(type, min, max, scale, unit, false);
	}

	/**
	 *
	 * @param type
	 * @param min
	 * @param max
	 * @param scale
	 *            Factor to express encoded value measured in units in physical('s) Units.
	 * @param unit
	 * @param constant
	 */
	public ChannelData(ChannelType<Q> type, int min, int max, Number scale, Unit<Q> unit, boolean constant) {
		// A null scale is rejected because hasScale reads it; a null unit is allowed, and getUnit
		// then falls back to the type's units.
		Objects.requireNonNull(scale);
		this.type = type;
		declaredMin = min;
		declaredMax = max;
		this.scale = scale;
		this.unit = unit;
		this.constant = constant;
	}

	public void add(int i) {
		if (data.length == size) {
			// grow capacity by a fixed amount
			data = Arrays.copyOf(data, data.length + 50);
		}
		data[size] = i;
		// The first sample sets both extremes, so the -1 defaults never enter the min/max; e.g.
		// adding 5 then 3 gives min 3 and max 5.
		if (size == 0) {
			effectiveMin = effectiveMax = i;
		} else {
			effectiveMin = Math.min(effectiveMin, i);
			effectiveMax = Math.max(effectiveMax, i);
		}
		size++;
	}

	public int get(int index) {
		// The index must be below size; slots beyond it exist only as spare capacity.
		return data[index];
	}

	public int getDeclaredMax() {
		return declaredMax;
	}

	public int getDeclaredMin() {
		return declaredMin;
	}

	public int getEffectiveMax() {
		return effectiveMax;
	}

	public int getEffectiveMin() {
		return effectiveMin;
	}

	public Number getScale() {
		return scale;
	}

	public ChannelType<?> getType() {
		return type;
	}

	public Unit<Q> getUnit() {
		if (unit == null) {
			return type.getUnits();
		} else {
			return unit;
		}
	}

	public boolean hasMax() {
		return declaredMax != -1;
	}

	public boolean hasMin() {
		return declaredMin != -1;
	}

	public boolean hasScale() {

		Number normalizedScale;
		// With no unit, the raw scale is compared to 1. Otherwise it is first converted from the
		// type's units into the chosen unit, e.g. scale 1 on a position channel with unit metre
		// becomes 0.001 and counts as scaled.
		if (unit == null) {
			normalizedScale = scale;
		} else {
			normalizedScale = type.getNormalizedScale(scale, getUnit());
		}
		return normalizedScale.doubleValue() != 1.0;
	}

	public boolean isConstant() {
		return constant;
	}

	public int size() {
		return size;
	}
}
