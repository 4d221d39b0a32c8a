/*
 * Holds one captured recording as up to sixteen ChannelData columns, indexed by each type's
 * inclusion bit. It also keeps a capture time, a device technology code and free-form attributes
 * delegated to an AttributeMap. Samples are appended by add, which pushes one value into each
 * present column so that they grow together. Reads go through get, the F/X/Y shortcuts, or the
 * view sample points returned by get(int).
 */
package de.obvara.pentablet.timeseries;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.measure.Quantity;
import javax.measure.Unit;

/**
 * A submission of one person who signs.
 *
 *
 */
public class Representation implements IAttributeSupport, ISamplePointCollection {

	private IAttributeSupport attributes = new AttributeMap();
	/**
	 * Types of the present channels, ordered by ChannelType.compareTo (highest inclusion bit
	 * first); getChannelTypes returns this set itself.
	 */
	private SortedSet<ChannelType<?>> cachedChannelTypes = new TreeSet<>();
	protected Temporal captureDateAndTime;
	private int captureDeviceTechnology;
	/**
	 * Slot i holds the channel whose type has inclusion bit i, or null when that channel is
	 * absent.
	 */
	private ChannelData<?>[] channels = new ChannelData<?>[16];

	public Representation(int captureDeviceTechnology, Set<ChannelData<?>> channels) {
		// The capture time defaults to the current date-time in UTC, stored without an offset.
		this(captureDeviceTechnology, channels, LocalDateTime.now(ZoneOffset.UTC));
	}

	public Representation(int captureDeviceTechnology, Set<ChannelData<?>> channels, Temporal captureDateAndTime) {
		this.captureDeviceTechnology = captureDeviceTechnology;
		channels.stream().forEach(s -> {
			ChannelType<?> channelType = s.getType();
			// If two channels share a type, the later one in the set's iteration order replaces
			// the earlier in the slot, and the type appears once in the sorted set.
			this.channels[channelType.getInclusionBit()] = s;
			cachedChannelTypes.add(channelType);
		});
		this.captureDateAndTime = captureDateAndTime;
	}

	/**
	 * Add one sample point to the end of the representation
	 *
	 * @param samplePoint
	 */
	public void add(SamplePoint samplePoint) {
		// Walks every slot so that each present channel receives exactly one value; the sample
		// point must hold a value for each present type.
		for (int j = 0; j < 16; j++) {
			ChannelData<?> channel = channels[j];
			if (channel != null) {
				channel.add(samplePoint.get(channel.getType()));
			}
		}
	}

	/**
	 * The stored value of the channel for the given sample point index.
	 *
	 * @param channelType
	 * @param index
	 *
	 * @return The stored value of the channel for the given sample point index.
	 */
	public int get(ChannelType<?> channelType, int index) {
		// Returns the raw encoded value; the type's channel must be present, because absent slots
		// are null.
		return channels[channelType.getInclusionBit()].get(index);
	}

	@Override
	public SamplePoint get(int i) {
		// The result is a view over the live channels array, so no values are copied and later
		// adds are visible through it.
		return new RepresentationViewSamplePoint(channels, i);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public Temporal getCaptureDateAndTime() {
		return captureDateAndTime;
	}

	public int getCaptureDeviceTechnology() {
		return captureDeviceTechnology;
	}

	public SortedSet<ChannelType<?>> getChannelTypes() {
		return cachedChannelTypes;
	}

	public int getDeclaredMax(ChannelType<?> channel) {
		return channels[channel.getInclusionBit()].getDeclaredMax();
	}

	public int getDeclaredMin(ChannelType<?> channel) {
		return channels[channel.getInclusionBit()].getDeclaredMin();
	}

	@Override
	public double getF(int i) {
		// The raw encoded value is widened to double, with no decoding or scaling.
		return get(ChannelType.F, i);
	}

	@Override
	public double getMaxF() {
		// Gives the largest raw value added so far, or -1 if nothing has been added.
		return channels[ChannelType.F.getInclusionBit()].getEffectiveMax();
	}

	@Override
	public double getMaxX() {
		return channels[ChannelType.X.getInclusionBit()].getEffectiveMax();
	}

	@Override
	public double getMaxY() {
		return channels[ChannelType.Y.getInclusionBit()].getEffectiveMax();
	}

	@Override
	public double getMinF() {
		return channels[ChannelType.F.getInclusionBit()].getEffectiveMin();
	}

	@Override
	public double getMinX() {
		return channels[ChannelType.X.getInclusionBit()].getEffectiveMin();
	}

	@Override
	public double getMinY() {
		return channels[ChannelType.Y.getInclusionBit()].getEffectiveMin();
	}

	public Number getScale(ChannelType<?> channelType) {
		return channels[channelType.getInclusionBit()].getScale();
	}

	@SuppressWarnings("unchecked")
	public <Q extends Quantity<Q>> Unit<Q> getUnit(ChannelType<Q> channelType) {
		// The cast relies on the slot holding ChannelData built with this same type, which holds
		// because slots are keyed by the type's inclusion bit.
		ChannelData<Q> channelData = (ChannelData<Q>) channels[channelType.getInclusionBit()];
		return channelData.getUnit();
	}

	@Override
	public double getX(int i) {
		return get(ChannelType.X, i);
	}

	@Override
	public double getY(int i) {
		return get(ChannelType.Y, i);
	}

	public boolean hasMax(ChannelType<?> channel) {
		ChannelData<?> channelData = channels[channel.getInclusionBit()];
		// Unlike get, these checks accept an absent channel and report false.
		if (channelData == null) {
			return false;
		}
		return channelData.hasMax();
	}

	public boolean hasMin(ChannelType<?> channel) {
		ChannelData<?> channelData = channels[channel.getInclusionBit()];
		if (channelData == null) {
			return false;
		}
		return channelData.hasMin();
	}

	public boolean hasScale(ChannelType<?> channelType) {
		ChannelData<?> channelData = channels[channelType.getInclusionBit()];
		if (channelData == null) {
			return false;
		}
		return channelData.hasScale();
	}

	public boolean isConstant(ChannelType<?> channelType) {
		return channels[channelType.getInclusionBit()].isConstant();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public int size() {
		// Assumes every channel has the same length, as add grows them together; the lowest
		// present slot supplies the length, and with no channels the size is 0.
		for (int i = 0; i < 16; i++) {
			ChannelData<?> channel = channels[i];
			if (channel != null) {
				return channel.size();
			}
		}
		return 0;
	}
}
