/*
 * Time channel in seconds, always unsigned, whose normalized value is measured from the first
 * sample.
 */
package de.obvara.pentablet.timeseries;

import javax.measure.Unit;
import javax.measure.quantity.Time;

import tec.units.ri.unit.Units;

public class TimeChannel extends ChannelType<Time> {
	public TimeChannel(String name, int inclusionBit) {
		super(name, inclusionBit, false);
	}

	@Override
	public int getNormalizedValue(Representation representation, int index) {
		// Subtracts sample 0 so time starts at zero; e.g. stored times 1000 and 1010 normalize to
		// 0 and 10.
		return representation.get(this, index) - representation.get(this, 0);
	}

	@Override
	public Unit<Time> getUnits() {
		return Units.SECOND;
	}
}
