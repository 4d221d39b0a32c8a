/*
 * Channel type measuring force in newtons; encoding, ordering and normalization are inherited
 * unchanged from ChannelType.
 */
package de.obvara.pentablet.timeseries;

import javax.measure.Unit;
import javax.measure.quantity.Force;

import tec.units.ri.unit.Units;

public class ForceChannel extends ChannelType<Force> {
	public ForceChannel(String name, int inclusionBit, boolean signed) {
		super(name, inclusionBit, signed);
	}

	@Override
	public Unit<Force> getUnits() {
		return Units.NEWTON;
	}
}
