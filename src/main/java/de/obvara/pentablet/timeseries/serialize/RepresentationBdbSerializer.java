/*
 * Writes one representation of a signature time series as a big-endian byte block through a
 * DataOutputStream over an in-memory buffer. serializeRepresentation calls the protected write
 * methods in a fixed field order, and SignatureTimeSeriesBdbDeserializer.readRepresentation reads
 * the fields back in that order. It then patches the leading length. An instance shares one stream
 * across these calls and serializes only one representation.
 */
package de.obvara.pentablet.timeseries.serialize;

import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.Representation;
import de.obvara.pentablet.timeseries.constant.ChannelDescriptionPreambleBits;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;

import javax.measure.Quantity;

/**
 * A visitor to serialize Representation objects into the Biometric Data Block
 * (BDB) format, as defined in ISO/IEC 19794-7.
 */
@SuppressWarnings("nls")
public class RepresentationBdbSerializer {

	/**
	 * Set in the finally block, so even a failed run leaves the instance unusable instead of
	 * writing to a closed stream.
	 */
	private boolean closed = false;
	private DataOutputStream dataOutputStream;
	private ByteArrayOutputStream outputStream;

	public RepresentationBdbSerializer() {
		this.outputStream = new ByteArrayOutputStream();
		this.dataOutputStream = new DataOutputStream(outputStream);
	}

	/**
	 * Visit {@code representation}.
	 *
	 * @param representation
	 * @return The actual representation as a byte array.
	 * @throws IOException
	 */
	public byte[] serializeRepresentation(Representation representation) throws IOException {
		// A second call would write to the already closed stream, so it is refused up front.
		if (closed) {
			throw new IllegalStateException();
		}
		try {
			writeRepresentationLengthPlaceholder();
			writeCaptureDateAndTime(representation);
			writeCaptureDeviceTechnologyIdentifier(representation);
			writeCaptureDeviceVendorIdentifier();
			writeCaptureDeviceTypeIdentifier();
			writeQualityRecord();
			writeChannelDescriptions(representation);
			writeNumberOfSamplePoints(representation);
			writeSamplePoints(representation);
			writeExtendedDataLength();
		} finally {
			closed = true;
			dataOutputStream.close();
		}
		// The buffer can still be read after the data stream is closed. The four zero bytes
		// written first are replaced by the total block length in big-endian order, counting the
		// length field itself: a 300-byte block starts 0x00, 0x00, 0x01, 0x2C.
		byte[] bytes = outputStream.toByteArray();
		bytes[0] = (byte) ((bytes.length >>> 24) & 0xFF);
		bytes[1] = (byte) ((bytes.length >>> 16) & 0xFF);
		bytes[2] = (byte) ((bytes.length >>> 8) & 0xFF);
		bytes[3] = (byte) ((bytes.length >>> 0) & 0xFF);
		return bytes;
	}

	/**
	 * Writes nine bytes. Year and milliseconds take two bytes each and the other five fields one
	 * byte each. A null temporal, or one lacking a field, writes -1 there, which appears as 0xFFFF
	 * or 0xFF. For a LocalDate, hour through milliseconds are all -1. The reader treats that as a
	 * date without a time.
	 */
	protected void writeCaptureDateAndTime(Representation representation) throws IOException {
		Temporal captureDateAndTime = representation.getCaptureDateAndTime();
		// capture year:
		dataOutputStream
				.writeShort(
						captureDateAndTime != null && captureDateAndTime.isSupported(ChronoField.YEAR) ? captureDateAndTime
								.get(ChronoField.YEAR) : -1);

		// capture month:
		dataOutputStream
				.writeByte(
						captureDateAndTime != null
								&& captureDateAndTime.isSupported(ChronoField.MONTH_OF_YEAR) ? captureDateAndTime
								.get(ChronoField.MONTH_OF_YEAR) : -1);

		// capture day:
		dataOutputStream
				.writeByte(
						captureDateAndTime != null
								&& captureDateAndTime.isSupported(ChronoField.DAY_OF_MONTH) ? captureDateAndTime
								.get(ChronoField.DAY_OF_MONTH) : -1);

		// capture hour:
		dataOutputStream
				.writeByte(
						captureDateAndTime != null && captureDateAndTime.isSupported(ChronoField.HOUR_OF_DAY) ? captureDateAndTime
								.get(ChronoField.HOUR_OF_DAY) : -1);

		// capture minute:
		dataOutputStream
				.writeByte(
						captureDateAndTime != null
								&& captureDateAndTime.isSupported(ChronoField.MINUTE_OF_HOUR) ? captureDateAndTime
								.get(ChronoField.MINUTE_OF_HOUR) : -1);

		// capture second:
		dataOutputStream
				.writeByte(
						captureDateAndTime != null
								&& captureDateAndTime
										.isSupported(ChronoField.SECOND_OF_MINUTE) ? captureDateAndTime
								.get(ChronoField.SECOND_OF_MINUTE) : -1);

		// capture milliseconds:
		dataOutputStream.writeShort(captureDateAndTime != null
				&& captureDateAndTime.isSupported(ChronoField.MILLI_OF_SECOND) ? captureDateAndTime
				.get(ChronoField.MILLI_OF_SECOND) : -1);
	}

	protected void writeCaptureDeviceTechnologyIdentifier(Representation representation) throws IOException {
		dataOutputStream.writeByte(representation.getCaptureDeviceTechnology());
	}

	// Capture Device Type Identifier: 0
	protected void writeCaptureDeviceTypeIdentifier() throws IOException {
		dataOutputStream.writeShort(0);
	}

	// Capture Device Vendor Identifier: 0
	protected void writeCaptureDeviceVendorIdentifier() throws IOException {
		dataOutputStream.writeShort(0);
	}

	/**
	 * One preamble byte, then a two-byte scaling value, minimum and maximum, each present only
	 * when its preamble bit is set, in the order the reader checks the bits.
	 */
	protected void writeChannelDescription(Representation representation, ChannelType<?> channelType)
			throws IOException {
		writeChannelDescriptionPreamble(representation, channelType);
		writeScalingValue(representation, channelType);
		writeMinimumPossibleValue(representation, channelType);
		writeMaximumPossibleValue(representation, channelType);
	}

	/**
	 * A channel with a scale and a maximum gives 0x80 | 0x20 = 0xA0. The average and standard
	 * deviation bits are not set here, so no bytes for them follow.
	 */
	protected void writeChannelDescriptionPreamble(Representation representation, ChannelType<?> channelType)
			throws IOException {
		int channelDescriptionPreamble = 0;
		if (representation.hasScale(channelType)) {
			channelDescriptionPreamble |= 1 << ChannelDescriptionPreambleBits.SCALINGVALUE;
		}
		if (representation.hasMin(channelType)) {
			channelDescriptionPreamble |= 1 << ChannelDescriptionPreambleBits.MINVALUE;
		}
		if (representation.hasMax(channelType)) {
			channelDescriptionPreamble |= 1 << ChannelDescriptionPreambleBits.MAXVALUE;
		}
		if (representation.isConstant(channelType)) {
			channelDescriptionPreamble |= 1 << ChannelDescriptionPreambleBits.CONSTANTVALUE;
		}
		dataOutputStream.writeByte(channelDescriptionPreamble);
	}

	/**
	 * The reader rebuilds the channel list from the inclusion bits alone and sorts it in a
	 * TreeSet. The descriptions must therefore come in that same sorted order to land on the right
	 * channels.
	 */
	protected void writeChannelDescriptions(Representation representation) throws IOException {
		writeChannelInclusionField(representation);
		for (ChannelType<?> channelType : representation.getChannelTypes()) {
			writeChannelDescription(representation, channelType);
		}
	}

	/**
	 * Each channel sets its own inclusion bit, and writeShort keeps the low 16 bits: channels on
	 * bits 15 and 0 give 0x8001.
	 */
	protected void writeChannelInclusionField(Representation representation) throws IOException {
		int channelInclusionField = 0;
		for (ChannelType<?> channelType : representation.getChannelTypes()) {
			channelInclusionField |= 1 << channelType.getInclusionBit();
		}
		dataOutputStream.writeShort(channelInclusionField);
	}

	// Extended Data Length: 0
	protected void writeExtendedDataLength() throws IOException {
		dataOutputStream.writeShort(0);
	}

	protected void writeMaximumPossibleValue(Representation representation, ChannelType<?> channelType)
			throws IOException {
		if (!representation.hasMax(channelType)) {
			return;
		}
		dataOutputStream.writeShort(channelType.getEncodedMax(representation));
	}

	protected void writeMinimumPossibleValue(Representation representation, ChannelType<?> channelType)
			throws IOException {
		if (!representation.hasMin(channelType)) {
			return;
		}
		dataOutputStream.writeShort(channelType.getEncodedMin(representation));
	}

	/**
	 * The count is written as three big-endian bytes: 70000 (0x011170) becomes 0x01, 0x11, 0x70.
	 * Counts above 16,777,215 lose their high bits.
	 */
	protected void writeNumberOfSamplePoints(Representation representation) throws IOException {
		int size = representation.size();
		dataOutputStream.writeByte((size >>> 16) & 0xFF);
		dataOutputStream.writeByte((size >>> 8) & 0xFF);
		dataOutputStream.writeByte((size >>> 0) & 0xFF);
	}

	// Quality Block Records: 0
	protected void writeQualityRecord() throws IOException {
		// A quality-block count of zero, so none of the five-byte records the reader would skip
		// follow.
		dataOutputStream.writeByte(0);
	}

	protected void writeRepresentationLengthPlaceholder() throws IOException {
		// placeholder, overwritten with the actual length after serialization
		dataOutputStream.writeInt(0);
	}

	/**
	 * Values are grouped by sample point: for each point, one two-byte value per non-constant
	 * channel in channel order. Constant channels add no sample bytes.
	 */
	protected void writeSamplePoints(Representation representation) throws IOException {
		for (int index = 0; index < representation.size(); index++) {
			for (ChannelType<?> channelType : representation.getChannelTypes()) {
				if (!representation.isConstant(channelType)) {
					dataOutputStream.writeShort(channelType.getNormalizedEncodedValue(representation, index));
				}
			}
		}
	}

	/**
	 * Encodes the scale as 2^(k - 16) * (1 + s / 2048). For 0.75, the exponent is -1 and 0.75 /
	 * 0.5 - 1 = 0.5, so s = 1024 and k = 15. The field is then 15 << 11 | 1024 = 0x7C00.
	 */
	protected <Q extends Quantity<Q>> void writeScalingValue(Representation representation, ChannelType<Q> channelType)
			throws IOException {
		if (!representation.hasScale(channelType)) {
			return;
		}
		double converted = channelType
				.getNormalizedScale(representation.getScale(channelType), representation.getUnit(channelType))
				.doubleValue();
		// For a positive normal value, dividing by 2^exponent gives a quotient in [1, 2), so the
		// fraction times 2048 fits in 11 bits. The cast drops anything finer than 1/2048. The five
		// exponent bits hold unbiased exponents from -16 to 15.
		int unbiasedExponent = Math.getExponent(converted);
		int significand =
				(int) ((converted / Math.pow(2, unbiasedExponent) - 1.0) * 2048.0);
		/*
		 * biased exponent represented in excess-16 k such that 2^(k - 16) * (1 +
		 * s / 2^11)
		 */
		int biasedExponent = unbiasedExponent + 16;
		// bits 15 to 11 store exponent, bits 10 to 0 store significand
		int scalingValue = (biasedExponent << 11) | significand;
		dataOutputStream.writeShort(scalingValue);
	}

}
