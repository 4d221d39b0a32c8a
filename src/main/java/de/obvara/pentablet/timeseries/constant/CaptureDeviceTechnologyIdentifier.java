package de.obvara.pentablet.timeseries.constant;

/**
 * Values for the capture device technology identifier (ISO 19794-7).
 */
public interface CaptureDeviceTechnologyIdentifier {
	/**
	 * Written as a single byte in each representation and read back as an unsigned byte.
	 */
	int UNSPECIFIED = 0;

	int ELECTROMAGNETIC = 1;

	int SEMICONDUCTOR = 2;

	int SPECIALPEN = 3;
}
