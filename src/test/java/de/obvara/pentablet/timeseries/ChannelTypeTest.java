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
	public void unitsAndScales() {
		assertEquals(MetricPrefix.MILLI(Units.METRE), new ChannelData<>(ChannelType.X).getUnit());
		assertEquals(Units.METRE, new ChannelData<>(ChannelType.X, 1, Units.METRE).getUnit());
		assertFalse(new ChannelData<>(ChannelType.X, 1, null).hasScale());
		assertTrue(new ChannelData<>(ChannelType.X, 0.5, null).hasScale());
		assertTrue(new ChannelData<>(ChannelType.X, 1, Units.METRE).hasScale());
		assertEquals(0.001, ChannelType.X.getNormalizedScale(1, Units.METRE).doubleValue(), 1e-15);
	}
}
