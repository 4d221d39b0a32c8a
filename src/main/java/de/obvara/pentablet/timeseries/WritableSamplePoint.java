/*
 * Mutable sample point holding one int per inclusion bit; fill it with put, then pass it to
 * Representation.add.
 */
package de.obvara.pentablet.timeseries;

public class WritableSamplePoint extends SamplePoint {
	/**
	 * Slots never set through put read as 0.
	 */
	private int[] values = new int[16];

	public WritableSamplePoint() {
	}
	@Override
	public int get(ChannelType<?> channelType) {
		return values[channelType.getInclusionBit()];
	}

	public void put(ChannelType<?> channelType, int i) {
		values[channelType.getInclusionBit()] = i;
	}

}
