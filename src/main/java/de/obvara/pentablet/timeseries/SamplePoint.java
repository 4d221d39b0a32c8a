/*
 * Base for one sample: subclasses supply a raw int per channel type, and the F, X and Y getters
 * read through that.
 */
package de.obvara.pentablet.timeseries;

public abstract class SamplePoint implements ISamplePoint {

	public abstract int get(ChannelType<?> channel);

	@Override
	public double getF() {
		return get(ChannelType.F);
	}
	@Override
	public double getX() {
		return get(ChannelType.X);
	}
	@Override	
	public double getY() {
		return get(ChannelType.Y);
	}
}
