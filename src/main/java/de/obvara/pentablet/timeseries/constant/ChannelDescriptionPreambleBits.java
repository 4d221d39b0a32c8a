package de.obvara.pentablet.timeseries.constant;

/**
 * Bit positions within the channel description preamble (ISO 19794-7).
 */
public interface ChannelDescriptionPreambleBits {
	/**
	 * Each value is a shift count, so a flag's mask in the preamble byte is 1 << value.
	 */
	int RESERVED = 0;

	int LINEARREMOVAL = 1;

	int CONSTANTVALUE = 2;

	int STANDARDDEVIATION = 3;

	int AVERAGE = 4;

	int MAXVALUE = 5;

	int MINVALUE = 6;

	int SCALINGVALUE = 7;

}
