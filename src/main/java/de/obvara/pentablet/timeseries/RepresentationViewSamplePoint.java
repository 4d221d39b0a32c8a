package de.obvara.pentablet.timeseries;

/**
 * A view lightweight aggregate of several channels at an index by reference. No data is copied. It is not immutable.
 */
class RepresentationViewSamplePoint extends SamplePoint {
	/**
	 * Holds the representation's channel array itself, not a copy.
	 */
	private ChannelData<?>[] data;
	private int index;

	public RepresentationViewSamplePoint(ChannelData<?>[] data, int index) {
		this.data = data;
		this.index = index;
	}

	@Override
	public int get(ChannelType<?> channel) {
		// Throws NullPointerException for a type with no channel data.
		return data[channel.getInclusionBit()].get(index);
	}

}
