/*
 * Channel type for values without a physical dimension, using the unit ONE; the AX, AY, DT, S, TX,
 * TY, VX and VY constants use it.
 */
package de.obvara.pentablet.timeseries;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import tec.units.ri.AbstractUnit;

public class UnspecifiedChannel extends ChannelType<Dimensionless> {
	public UnspecifiedChannel(String name, int inclusionBit, boolean signed) {
		super(name, inclusionBit, signed);
	}

	@Override
	public Unit<Dimensionless> getUnits() {
		return AbstractUnit.ONE;
	}
}
