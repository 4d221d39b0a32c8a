package de.obvara.pentablet.timeseries.constant;

/**
 * Bit positions within the channel inclusion field (ISO 19794-7).
 */
public interface ChannelInclusionBits {
	/**
	 * Shift counts within the 16-bit inclusion field, from R at bit 0 to X at bit 15.
	 */
	int R = 0;

	int E = 1;

	int A = 2;

	int TY = 3;

	int TX = 4;

	int S = 5;

	int F = 6;

	int DT = 7;

	int T = 8;

	int AY = 9;

	int AX = 10;

	int VY = 11;

	int VX = 12;

	int Z = 13;

	int Y = 14;

	int X = 15;
}
