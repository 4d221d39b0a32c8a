/*
 * Checks that a Representation stores, replaces and removes attributes. It also checks that
 * recorded sample points read back by channel and by index, with each channel's minimum and
 * maximum.
 */
package de.obvara.pentablet.timeseries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Recording a signature and the attributes of a representation.
 */
public class RepresentationTest {

	@Test
	public void attributesAreSetReplacedAndRemoved() {
		Representation representation = new Representation(0, new HashSet<>());
		assertNull(representation.getAttribute("subject"));
		// setAttribute returns the value it replaces, so the first set yields null and the second
		// yields alice.
		assertNull(representation.setAttribute("subject", "alice"));
		assertEquals("alice", representation.setAttribute("subject", "bob"));
		assertEquals("bob", representation.getAttribute("subject"));
		assertEquals("bob", representation.removeAttribute("subject"));
		assertNull(representation.getAttribute("subject"));
	}

	@Test
	public void recordsPointsAndTheirRanges() {
		Representation representation = new Representation(0, new HashSet<>(Arrays.asList(
				new ChannelData<>(ChannelType.F), new ChannelData<>(ChannelType.Y), new ChannelData<>(ChannelType.X))));
		int[][] points = { { 10, -3, 200 }, { 4, 8, 0 }, { 7, 1, 90 } };
		for (int[] point : points) {
			WritableSamplePoint samplePoint = new WritableSamplePoint();
			samplePoint.put(ChannelType.X, point[0]);
			samplePoint.put(ChannelType.Y, point[1]);
			samplePoint.put(ChannelType.F, point[2]);
			representation.add(samplePoint);
		}

		// The channels were given as F, Y, X in a hash set, yet come back as X, Y, F, so
		// getChannelTypes has a fixed order that does not depend on insertion.
		assertArrayEquals(new ChannelType<?>[] { ChannelType.X, ChannelType.Y, ChannelType.F },
				representation.getChannelTypes().toArray());
		assertEquals(3, representation.size());
		// get(channel, index) returns the raw int, while get(index) gives a point whose getters
		// are compared as doubles.
		assertEquals(8, representation.get(ChannelType.Y, 1));
		assertEquals(7, representation.get(2).getX(), 0);
		assertEquals(1, representation.get(2).getY(), 0);
		assertEquals(90, representation.get(2).getF(), 0);
		// Minimum and maximum run over all three points: X 10, 4, 7 gives 4 and 10; F 200, 0, 90
		// gives 0 and 200.
		assertEquals(4, representation.getMinX(), 0);
		assertEquals(10, representation.getMaxX(), 0);
		assertEquals(-3, representation.getMinY(), 0);
		assertEquals(8, representation.getMaxY(), 0);
		assertEquals(0, representation.getMinF(), 0);
		assertEquals(200, representation.getMaxF(), 0);
	}
}
