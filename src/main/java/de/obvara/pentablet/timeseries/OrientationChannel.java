/*
 * Channel type for angles, expressed in a degree unit built here from radians; the A, E and R
 * constants in ChannelType use it.
 */
package de.obvara.pentablet.timeseries;

import javax.measure.Unit;
import javax.measure.quantity.Angle;

import tec.units.ri.function.MultiplyConverter;
import tec.units.ri.function.PiMultiplierConverter;
import tec.units.ri.unit.Units;

public class OrientationChannel extends ChannelType<Angle> {

	/**
	 * Multiplying radians by pi and then by 1/180 makes one unit equal pi/180 radian, i.e. one
	 * degree.
	 */
	public static Unit<Angle> DEGREE = Units.RADIAN.transform(new PiMultiplierConverter())
			.transform(new MultiplyConverter(1d / 180));

	public OrientationChannel(String name, int inclusionBit, boolean signed) {
		super(name, inclusionBit, signed);
	}

	@Override
	public Unit<Angle> getUnits() {
		return DEGREE;
	}
}
