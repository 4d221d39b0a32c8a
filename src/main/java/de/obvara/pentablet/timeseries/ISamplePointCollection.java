/*
 * Indexed access to a sequence of samples, giving per-index F, X and Y values and their minimum
 * and maximum.
 */
package de.obvara.pentablet.timeseries;

public interface ISamplePointCollection {
	ISamplePoint get(int i);
	double getF(int i);
	double getMaxF();
	double getMaxX();
	double getMaxY();
	double getMinF();
	double getMinX();
	double getMinY();
	double getX(int i);
	double getY(int i);
	int size();
}
