/*
 * Parses a byte array in the signature biometric data block layout into a SignatureTimeSeries,
 * reading big-endian fields through a DataInputStream kept in a field. deserializeTimeSeries skips
 * the record header and reads the representation count. It then calls readRepresentation once per
 * representation, in the same field order RepresentationBdbSerializer writes. An instance handles
 * one array; the closed flag rejects reuse.
 */
package de.obvara.pentablet.timeseries.serialize;

import de.obvara.pentablet.timeseries.ChannelData;
import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.Representation;
import de.obvara.pentablet.timeseries.SignatureTimeSeries;
import de.obvara.pentablet.timeseries.WritableSamplePoint;
import de.obvara.pentablet.timeseries.constant.ChannelDescriptionPreambleBits;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A visitor to deserialize objects from the Biometric Data Block (BDB) format,
 * as defined in ISO/IEC 19794-7 to Signature Data Interchange time series.
 */
@SuppressWarnings("nls")
public class SignatureTimeSeriesBdbDeserializer {
	private boolean closed = false;
	private DataInputStream dataInputStream;

	/**
	 * Converts {@code bytes} to Signature Data Interchange time series.
	 * 
	 * @param bytes
	 * @return the corresponding signature time series
	 * @throws IOException
	 */
	public SignatureTimeSeries deserializeTimeSeries(byte[] bytes) throws IOException {
		if (this.closed) {
			throw new IllegalStateException();
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		this.dataInputStream = new DataInputStream(inputStream);
		List<Representation> representations;
		try {
			// Format Identifier, Version Number and Record Length (currently ignored)
			dataInputStream.skipBytes(12);
			// get number of representations
			int numberOfRepresentations = readNumberOfRepresentations();
			// Certification Flag (ignored)
			dataInputStream.skipBytes(1);
			// deserialize each representation
			representations = readRepresentations(numberOfRepresentations);
			// Bytes left over after the declared representations make the input invalid. Reading
			// past the end instead throws EOFException from the DataInputStream reads.
			if (inputStream.available() != 0) {
				throw new IllegalArgumentException();
			}
		} finally {
			this.closed = true;
			dataInputStream.close();
		}
		// construct new Signature Time Series
		return new SignatureTimeSeries(representations);
	}

	/**
	 * Returns null when the year is 0xFFFF, and a LocalDate when the hour byte is -1. Otherwise it
	 * returns a date-time with a UTC offset. Each early return skips the rest of the nine-byte
	 * field so the stream stays aligned.
	 */
	protected Temporal readCaptureDateAndTime() throws IOException {
		int year = dataInputStream.readUnsignedShort();
		// year written as -1 (0xFFFF) means no capture date
		if (year == 0xFFFF) {
			dataInputStream.skipBytes(7);
			return null;
		}
		int month = dataInputStream.readByte();
		int dayOfMonth = dataInputStream.readByte();
		LocalDate date = LocalDate.of(year, month, dayOfMonth);
		// Read as a signed byte, so the 0xFF marker compares equal to -1.
		int hourOfDay = dataInputStream.readByte();
		if (hourOfDay == -1) {
			dataInputStream.skipBytes(4);
			return date;
		}
		int minute = dataInputStream.readByte();
		int second = dataInputStream.readByte();
		int millis = dataInputStream.readShort();
		// Milliseconds of -1 become 0. Hour 14, minute 5, second 9 and millis 250 give
		// 14:05:09.250Z on the parsed date.
		if (millis == -1) {
			millis = 0;
		}
		OffsetTime time = OffsetTime.of(hourOfDay, minute, second, millis * 1_000_000, ZoneOffset.UTC);
		return date.atTime(time);
	}

	protected int readCaptureDeviceTechnologyId() throws IOException {
		return dataInputStream.readUnsignedByte();
	}

	protected int readChannelDescriptionPreamble() throws IOException {
		return dataInputStream.readUnsignedByte();
	}

	/**
	 * The inclusion field comes first because it fixes which channels have descriptions and in
	 * what order.
	 */
	protected Set<ChannelData<?>> readChannelDescriptions() throws IOException {
		Set<ChannelType<?>> channelTypes = readChannelInclusionField();
		return readChannelDescriptions(channelTypes);
	}

	/**
	 * One description is read per channel, in the set's iteration order. Optional fields follow in
	 * the order scale, minimum, maximum, average, standard deviation, each only when its preamble
	 * bit is set. A missing minimum or maximum stays -1 and a missing scale stays 1. Average and
	 * standard deviation are skipped as two bytes each.
	 */
	protected Set<ChannelData<?>> readChannelDescriptions(Set<ChannelType<?>> channelTypes) throws IOException {
		Set<ChannelData<?>> channels = new HashSet<>(channelTypes.size());
		for (ChannelType<?> channelType : channelTypes) {
			int channelDescriptionPreamble = readChannelDescriptionPreamble();
			int min = -1;
			int max = -1;
			Number scale = 1;
			if ((channelDescriptionPreamble & (1 << ChannelDescriptionPreambleBits.SCALINGVALUE)) != 0) {
				scale = readScalingValue();
			}
			if ((channelDescriptionPreamble & (1 << ChannelDescriptionPreambleBits.MINVALUE)) != 0) {
				min = readMinimumPossibleValue(channelType);
			}
			if ((channelDescriptionPreamble & (1 << ChannelDescriptionPreambleBits.MAXVALUE)) != 0) {
				max = readMaximumPossibleValue(channelType);
			}
			if ((channelDescriptionPreamble & (1 << ChannelDescriptionPreambleBits.AVERAGE)) != 0) {
				dataInputStream.skipBytes(2);
			}
			if ((channelDescriptionPreamble & (1 << ChannelDescriptionPreambleBits.STANDARDDEVIATION)) != 0) {
				dataInputStream.skipBytes(2);
			}
			boolean constant = (channelDescriptionPreamble & (1 << ChannelDescriptionPreambleBits.CONSTANTVALUE)) != 0;
			channels
					.add(new ChannelData<>(
							channelType, min, max, scale, null, constant));
		}
		return channels;
	}

	/**
	 * Only bits that match a type in ChannelType.ALL are kept; all others are ignored. The
	 * TreeSet's natural order then fixes the order of descriptions and sample values.
	 */
	protected SortedSet<ChannelType<?>> readChannelInclusionField() throws IOException {
		int channelInclusionField = dataInputStream.readUnsignedShort();
		SortedSet<ChannelType<?>> channelTypes = new TreeSet<>();
		for (ChannelType<?> channelType : ChannelType.ALL) {
			if ((channelInclusionField & (1 << channelType.getInclusionBit())) != 0) {
				channelTypes.add(channelType);
			}
		}
		return channelTypes;
	}

	protected int readExtendedDataLength() throws IOException {
		return dataInputStream.readUnsignedShort();
	}

	protected int readMaximumPossibleValue(ChannelType<?> channelType) throws IOException {
		return channelType.getDecoded(dataInputStream.readUnsignedShort());
	}

	protected int readMinimumPossibleValue(ChannelType<?> channelType) throws IOException {
		return channelType.getDecoded(dataInputStream.readUnsignedShort());
	}

	protected int readNumberOfQualityBlocks() throws IOException {
		return dataInputStream.readUnsignedByte();
	}

	protected int readNumberOfRepresentations() throws IOException {
		return dataInputStream.readUnsignedShort();
	}

	/**
	 * Bytes 0x01, 0x11, 0x70 give 65536 + 4352 + 112 = 70000.
	 */
	protected int readNumberOfSamplePoints() throws IOException {
		int b1 = dataInputStream.readUnsignedByte();
		int b2 = dataInputStream.readUnsignedByte();
		int b3 = dataInputStream.readUnsignedByte();
		return (b1 << 16) + (b2 << 8) + (b3 << 0);
	}

	/**
	 * The length prefix is skipped without being checked. Quality records are skipped at five
	 * bytes each, and extended data by its declared length.
	 */
	protected Representation readRepresentation() throws IOException {
		// skip Representation Length
		dataInputStream.skipBytes(4);
		Temporal captureDateAndTime = readCaptureDateAndTime();
		int captureDeviceTechnology = readCaptureDeviceTechnologyId();
		// skip Capture Device Type Identifier and Capture Device Vendor Identifier
		dataInputStream.skipBytes(4);
		int numberOfQualityBlocks = readNumberOfQualityBlocks();
		// skip Quality Block Records
		dataInputStream.skipBytes(5 * numberOfQualityBlocks);
		Set<ChannelData<?>> channelDescriptions = readChannelDescriptions();
		// The representation is built before the samples are read because readSamplePoints asks it
		// which channels are constant.
		Representation representation =
				new Representation(captureDeviceTechnology, channelDescriptions, captureDateAndTime);
		readSamplePoints(representation);
		// extended data - currently ignored
		int extendedDataLength = readExtendedDataLength();
		dataInputStream.skipBytes(extendedDataLength);
		return representation;
	}

	protected List<Representation> readRepresentations(int numberOfRepresentations) throws IOException {
		List<Representation> representations = new ArrayList<>(numberOfRepresentations);
		for (int index = 0; index < numberOfRepresentations; index++) {
			representations.add(readRepresentation());
		}
		return representations;
	}

	/**
	 * Each sample point gets one decoded value per non-constant channel, in sorted channel order.
	 * Constant channels carry no bytes and get no entry.
	 */
	protected void readSamplePoints(Representation representation) throws IOException {
		int numberOfSamplePoints = readNumberOfSamplePoints();
		SortedSet<ChannelType<?>> channelTypes = representation.getChannelTypes();
		for (int index = 0; index < numberOfSamplePoints; index++) {
			WritableSamplePoint samplePoint = new WritableSamplePoint();
			for (ChannelType<?> channelType : channelTypes) {
				if (!representation.isConstant(channelType)) {
					samplePoint.put(channelType, channelType.getDecoded(dataInputStream.readUnsignedShort()));
				}
			}
			representation.add(samplePoint);
		}
	}

	/**
	 * Inverse of RepresentationBdbSerializer.writeScalingValue. For 0x7C00, the exponent is 15 -
	 * 16 = -1 and the significand is 1024, so (1 + 1024 / 2048) * 2^-1 = 0.75.
	 */
	protected double readScalingValue() throws IOException {
		int scalingValue = dataInputStream.readUnsignedShort();
		// bits 15 to 11 store exponent, bits 10 to 0 store significand
		int biasedExponent = scalingValue >>> 11;
		double significand = scalingValue & 0x7FF;
		// biased exponent represented in excess-16 k such that 2^(k - 16) * (1 + s / 2^11)
		int unbiasedExponent = biasedExponent - 16;
		return (1.0 + significand / 2048.0) * Math.pow(2, unbiasedExponent);
	}
}
