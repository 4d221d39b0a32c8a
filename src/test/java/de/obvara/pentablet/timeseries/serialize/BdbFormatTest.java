/*
 * Checks the Biometric Data Block format against hand-written bytes and by encoding and then
 * decoding. sample builds one fixed representation, and encode wraps representations into a time
 * series record. The tests pin the 15-byte record header, the representation layout and the date
 * forms. They also cover scale truncation, rejection of empty or over-long input, single use of
 * each serializer and deserializer, and skipping of quality blocks, statistics and extended data.
 */
package de.obvara.pentablet.timeseries.serialize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.obvara.pentablet.timeseries.ChannelData;
import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.Representation;
import de.obvara.pentablet.timeseries.SignatureTimeSeries;
import de.obvara.pentablet.timeseries.WritableSamplePoint;
import de.obvara.pentablet.timeseries.constant.CaptureDeviceTechnologyIdentifier;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import tec.units.ri.unit.Units;

/**
 * Encoding and decoding of Biometric Data Block records.
 */
public class BdbFormatTest {

	/**
	 * The cast keeps the low eight bits, so 0xFF becomes byte -1 and characters become their ASCII
	 * codes, matching what the encoder writes.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/**
	 * A new serializer is made on every call, because one instance refuses a second call.
	 */
	private static byte[] encode(Representation... representations) throws IOException {
		return new SignatureTimeSeriesBdbSerializer().serializeTimeSeries(new SignatureTimeSeries(Arrays.asList(representations)));
	}

	/**
	 * X scaled in METRE with bounds, T, F with bounds and a constant S; two points.
	 */
	private static Representation sample(Temporal captureDateAndTime) {
		Representation representation = new Representation(CaptureDeviceTechnologyIdentifier.ELECTROMAGNETIC,
				new HashSet<>(Arrays.asList(new ChannelData<>(ChannelType.X, -100, 100, 1, Units.METRE),
						new ChannelData<>(ChannelType.T), new ChannelData<>(ChannelType.F, 0, 1023),
						new ChannelData<>(ChannelType.S, -1, -1, 1, null, true))),
				captureDateAndTime);
		// T holds absolute times 1000 and 1010; decodesAnEncodedRecord reads them back as 0 and
		// 10.
		int[][] points = { { -5, 1000, 200 }, { 7, 1010, 300 } };
		for (int[] point : points) {
			WritableSamplePoint samplePoint = new WritableSamplePoint();
			samplePoint.put(ChannelType.X, point[0]);
			samplePoint.put(ChannelType.T, point[1]);
			samplePoint.put(ChannelType.F, point[2]);
			representation.add(samplePoint);
		}
		return representation;
	}

	@Test
	public void captureDateFormsReadBack() throws IOException {
		byte[] none = encode(sample(null));
		// Index 19 is the 15-byte record header plus the 4-byte representation length, so these
		// are the two year bytes; 0xFFFF there means no date and reads back as null.
		assertEquals(0xFFFF, ((none[19] & 0xFF) << 8) | (none[20] & 0xFF));
		assertNull(new SignatureTimeSeriesBdbDeserializer().deserializeTimeSeries(none).get(0).getCaptureDateAndTime());

		byte[] dateOnly = encode(sample(LocalDate.of(2026, 12, 17)));
		// Index 23 follows year (2), month and day, so it is the hour; 0xFF there marks a date
		// without time, which decodes to a LocalDate.
		assertEquals(0xFF, dateOnly[23] & 0xFF);
		assertEquals(LocalDate.of(2026, 12, 17),
				new SignatureTimeSeriesBdbDeserializer().deserializeTimeSeries(dateOnly).get(0).getCaptureDateAndTime());
	}

	@Test
	public void decodesAnEncodedRecord() throws IOException {
		Representation decoded = new SignatureTimeSeriesBdbDeserializer()
				.deserializeTimeSeries(encode(sample(LocalDateTime.of(2026, 12, 17, 11, 30, 15, 250_123_456)))).get(0);

		// S is included although no point carries a value for it.
		assertArrayEquals(new ChannelType<?>[] { ChannelType.X, ChannelType.T, ChannelType.F, ChannelType.S },
				decoded.getChannelTypes().toArray());
		assertEquals(2, decoded.size());
		assertEquals(-5, decoded.get(ChannelType.X, 0));
		assertEquals(7, decoded.get(ChannelType.X, 1));
		assertEquals(0, decoded.get(ChannelType.T, 0));
		assertEquals(10, decoded.get(ChannelType.T, 1));
		assertEquals(300, decoded.get(ChannelType.F, 1));
		assertEquals(-100, decoded.getDeclaredMin(ChannelType.X));
		assertEquals(100, decoded.getDeclaredMax(ChannelType.X));
		assertEquals(1023, decoded.getDeclaredMax(ChannelType.F));
		// T was declared without bounds, so no minimum is reported for it.
		assertFalse(decoded.hasMin(ChannelType.T));
		assertTrue(decoded.isConstant(ChannelType.S));
		assertFalse(decoded.isConstant(ChannelType.F));
		assertEquals(CaptureDeviceTechnologyIdentifier.ELECTROMAGNETIC, decoded.getCaptureDeviceTechnology());
		// The LocalDateTime comes back as an OffsetDateTime at UTC, with nanoseconds cut to 250 ms
		// because the record keeps only milliseconds.
		assertEquals(OffsetDateTime.of(2026, 12, 17, 11, 30, 15, 250_000_000, ZoneOffset.UTC),
				decoded.getCaptureDateAndTime());
		// 0.001 has an 11-bit significand of 49.152, truncated to 49.
		assertEquals(0.001, decoded.getScale(ChannelType.X).doubleValue(), 0.001 / 2048);
	}

	@Test
	public void encodesARecordHeader() throws IOException {
		byte[] record = encode(sample(null), sample(null));
		// The length sits at index 11 as a single byte, which matches only while the record stays
		// under 256 bytes; it is followed by the count of two representations.
		assertArrayEquals(bytes('S', 'D', 'I', 0, '0', '2', '1', 0, 0, 0, 0, record.length, 0, 2, 0),
				Arrays.copyOf(record, 15));
		// Undated representations are 52 bytes, the same as the dated one in
		// encodesARepresentation, so the date field keeps its size when no date is given.
		assertEquals(15 + 2 * 52, record.length);

		try {
			new SignatureTimeSeriesBdbSerializer().serializeTimeSeries(new SignatureTimeSeries(Collections.emptyList()));
			fail();
		} catch (IllegalArgumentException expected) {
			// BDB data cannot be empty
		}
	}

	@Test
	public void encodesARepresentation() throws IOException {
		byte[] expected = bytes(0, 0, 0, 52,
				// 2026-12-17 11:30:15.250, electromagnetic, vendor 0, type 0, no quality blocks
				0x07, 0xEA, 12, 17, 11, 30, 15, 0x00, 0xFA, 1, 0, 0, 0, 0, 0,
				// X, T, F and S included
				0x81, 0x60,
				// X: scale 0.001 (2^-10 * (1 + 49/2048)), min -100 and max 100 offset by 32768
				0xE0, 0x30, 0x31, 0x7F, 0x9C, 0x80, 0x64,
				// T: nothing; F: min 0, max 1023; S: constant
				0x00, 0x60, 0x00, 0x00, 0x03, 0xFF, 0x04,
				// two points of X, T relative to the first point, and F
				0, 0, 2, 0x7F, 0xFB, 0, 0, 0, 200, 0x80, 0x07, 0, 10, 0x01, 0x2C,
				// no extended data
				0, 0);
		// RepresentationBdbSerializer writes one representation without the record header; its
		// first four bytes give its total length, 52, counting themselves.
		assertArrayEquals(expected, new RepresentationBdbSerializer()
				.serializeRepresentation(sample(LocalDateTime.of(2026, 12, 17, 11, 30, 15, 250_000_000))));
	}

	@Test
	public void rejectsTrailingBytes() throws IOException {
		byte[] record = encode(sample(null));
		try {
			// One appended byte makes the decode fail, so the representations must use up the
			// whole record.
			new SignatureTimeSeriesBdbDeserializer().deserializeTimeSeries(Arrays.copyOf(record, record.length + 1));
			fail();
		} catch (IllegalArgumentException expected) {
			// the record holds more than its representations
		}
	}

	@Test
	public void scalingValueIsTruncated() throws IOException {
		Representation representation = new Representation(0,
				Collections.singleton(new ChannelData<>(ChannelType.F, 0.01, null)), null);
		representation.add(new WritableSamplePoint());
		byte[] record = encode(representation);
		// header 15, length 4, date 9, technology and device 5, quality 1, inclusion 2, preamble 1
		assertEquals(0x4A, record[37] & 0xFF);
		assertEquals(0x3D, record[38] & 0xFF);
		// The scale reads back a little below 0.01, within 1e-7, showing the encoded significand
		// is truncated and not rounded.
		assertEquals(0.0099983, new SignatureTimeSeriesBdbDeserializer().deserializeTimeSeries(record).get(0)
				.getScale(ChannelType.F).doubleValue(), 1e-7);
	}

	@Test
	public void secondCallsAreRefused() throws IOException {
		// A serializer, a time series serializer and a deserializer each throw
		// IllegalStateException on a second call, even with the same input.
		RepresentationBdbSerializer representationSerializer = new RepresentationBdbSerializer();
		representationSerializer.serializeRepresentation(sample(null));
		try {
			representationSerializer.serializeRepresentation(sample(null));
			fail();
		} catch (IllegalStateException expected) {
			// single use
		}
		SignatureTimeSeriesBdbSerializer serializer = new SignatureTimeSeriesBdbSerializer();
		SignatureTimeSeries timeSeries = new SignatureTimeSeries(Arrays.asList(sample(null)));
		byte[] record = serializer.serializeTimeSeries(timeSeries);
		try {
			serializer.serializeTimeSeries(timeSeries);
			fail();
		} catch (IllegalStateException expected) {
			// single use
		}
		SignatureTimeSeriesBdbDeserializer deserializer = new SignatureTimeSeriesBdbDeserializer();
		deserializer.deserializeTimeSeries(record);
		try {
			deserializer.deserializeTimeSeries(record);
			fail();
		} catch (IllegalStateException expected) {
			// single use
		}
	}

	@Test
	public void skipsQualityBlocksStatisticsAndExtendedData() throws IOException {
		// A hand-built record holding one quality block, F average and standard deviation, and
		// three bytes of extended data; the decoder must step past all of them and still find the
		// F values 100 and 200.
		byte[] record = bytes('S', 'D', 'I', 0, '0', '2', '1', 0, 0, 0, 0, 53, 0, 1, 0,
				// length, no capture date, technology, vendor and type
				0, 0, 0, 38, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0,
				// one quality block
				1, 90, 0, 1, 0, 2,
				// F only, with average 150 and standard deviation 50
				0x00, 0x40, 0x18, 0, 150, 0, 50,
				// two points
				0, 0, 2, 0, 100, 0, 200,
				// three bytes of extended data
				0, 3, 7, 7, 7);
		Representation decoded = new SignatureTimeSeriesBdbDeserializer().deserializeTimeSeries(record).get(0);
		assertEquals(2, decoded.size());
		assertEquals(100, decoded.get(ChannelType.F, 0));
		assertEquals(200, decoded.get(ChannelType.F, 1));
	}
}
