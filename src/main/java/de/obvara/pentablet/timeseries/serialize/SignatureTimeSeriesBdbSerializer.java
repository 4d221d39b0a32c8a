package de.obvara.pentablet.timeseries.serialize;

import de.obvara.pentablet.timeseries.Representation;
import de.obvara.pentablet.timeseries.SignatureTimeSeries;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A visitor to serialize Signature Data Interchange time series into the
 * Biometric Data Block (BDB) format, as defined in ISO/IEC 19794-7.
 */
@SuppressWarnings("nls")
public class SignatureTimeSeriesBdbSerializer {
	/**
	 * Both strings are 4 bytes including the NUL. writeBytes writes the low byte of each char.
	 */
	private static final String FORMATIDENTIFIER = "SDI\0";

	private static final String VERSIONNUMBER = "021\0";

	private boolean closed = false;
	private DataOutputStream dataOutputStream;
	private ByteArrayOutputStream outputStream;

	public SignatureTimeSeriesBdbSerializer() {
		this.outputStream = new ByteArrayOutputStream();
		this.dataOutputStream = new DataOutputStream(outputStream);
	}

	/**
	 * Visit {@code timeSeries}.
	 * 
	 * @param timeSeries
	 *            The Signature Data Interchange time series.
	 * @return The actual time series as a byte array.
	 * @throws IOException
	 */
	public byte[] serializeTimeSeries(SignatureTimeSeries timeSeries) throws IOException {
		if (closed) {
			throw new IllegalStateException();
		}
		// BDB Data Cannot be empty
		if (timeSeries.size() < 1) {
			throw new IllegalArgumentException();
		}
		try {
			writeFormatIdentifier();
			writeVersionNumber();
			writeRecordLengthPlaceholder();
			writeNumberOfRepresentations(timeSeries);
			writeCertificationFlag();
			writeRepresentations(timeSeries);
		} finally {
			closed = true;
			dataOutputStream.close();
		}
		byte[] bytes = outputStream.toByteArray();
		// The length covers the whole record, including the 15-byte header. The placeholder sits
		// at offsets 8 to 11, after the identifier and the version.
		bytes[8] = (byte) ((bytes.length >>> 24) & 0xFF);
		bytes[9] = (byte) ((bytes.length >>> 16) & 0xFF);
		bytes[10] = (byte) ((bytes.length >>> 8) & 0xFF);
		bytes[11] = (byte) ((bytes.length >>> 0) & 0xFF);
		return bytes;
	}

	// Certification Flag: 0x0
	protected void writeCertificationFlag() throws IOException {
		dataOutputStream.writeByte(0);
	}

	// Format Identifier: "SDI\0"
	protected void writeFormatIdentifier() throws IOException {
		dataOutputStream.writeBytes(FORMATIDENTIFIER);
	}

	protected void writeNumberOfRepresentations(SignatureTimeSeries timeSeries) throws IOException {
		// The count must fit in 16 bits, because the reader takes it as an unsigned short.
		dataOutputStream.writeShort(timeSeries.size());
	}

	protected void writeRecordLengthPlaceholder() throws IOException {
		// placeholder, overwritten with the actual length after serialization
		dataOutputStream.writeInt(0);
	}

	protected void writeRepresentation(Representation representation) throws IOException {
		// A new serializer is needed for each representation because every instance is single use.
		// Its output already starts with its own length.
		RepresentationBdbSerializer representationSerializer = new RepresentationBdbSerializer();
		dataOutputStream.write(representationSerializer.serializeRepresentation(representation));
	}

	protected void writeRepresentations(SignatureTimeSeries timeSeries) throws IOException {
		for (int index = 0; index < timeSeries.size(); index++) {
			writeRepresentation(timeSeries.get(index));
		}
	}

	// Version number: "021\0"
	protected void writeVersionNumber() throws IOException {
		dataOutputStream.writeBytes(VERSIONNUMBER);
	}

}
