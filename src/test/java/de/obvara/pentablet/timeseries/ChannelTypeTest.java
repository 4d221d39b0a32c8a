/*
 * Checks how ChannelType normalizes a scale to a unit, the signed encoding of Y, and the default
 * unit and hasScale rule of ChannelData.
 */
package de.obvara.pentablet.timeseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * Channel units, scales and the signed encoding.
 */
public class ChannelTypeTest {

	@Test
	public void orientationScaleInRadianIsNormalizedToDegrees() {
		// The normalized scale is the size of the channel's default unit in the given unit: one
		// degree is π/180 radian, just as one millimetre is 0.001 metre below.
		assertEquals(Math.PI / 180, ChannelType.A.getNormalizedScale(1, Units.RADIAN).doubleValue(), 1e-15);
	}

	@Test
	public void signedEncodingIsTheInverseOfTheDecoding() {
		// Zero and both ends of the signed 16-bit range must encode into 0..0xFFFF and decode
		// back.
		for (int decoded : new int[] { -32768, 0, 32767 }) {
			int encoded = ChannelType.Y.getEncoded(decoded);
			assertTrue(encoded >= 0 && encoded <= 0xFFFF);
			assertEquals(decoded, ChannelType.Y.getDecoded(encoded));
		}
	}

	@Test
	public void unitsAndScales() {
		assertEquals(MetricPrefix.MILLI(Units.METRE), new ChannelData<>(ChannelType.X).getUnit());
		assertEquals(Units.METRE, new ChannelData<>(ChannelType.X, 1, Units.METRE).getUnit());
		assertFalse(new ChannelData<>(ChannelType.X, 1, null).hasScale());
		assertTrue(new ChannelData<>(ChannelType.X, 0.5, null).hasScale());
		assertTrue(new ChannelData<>(ChannelType.X, 1, Units.METRE).hasScale());
		assertEquals(0.001, ChannelType.X.getNormalizedScale(1, Units.METRE).doubleValue(), 1e-15);
	}
}
