/*
 * Read access to one sample's F, X and Y values as doubles.
 */
package de.obvara.pentablet.timeseries;

public interface ISamplePoint {
	double getF();
	double getX();
	double getY();
	
}
