/*
 * Channel type for lengths in millimetres; the X, Y and Z constants use it, with X and Y signed.
 */
package de.obvara.pentablet.timeseries;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

public class PositionChannel extends ChannelType<Length> {

	public PositionChannel(String name, int inclusionBit, boolean signed) {
		super(name, inclusionBit, signed);
	}

	@Override
	public Unit<Length> getUnits() {
		return MetricPrefix.MILLI(Units.METRE);
	}

}
