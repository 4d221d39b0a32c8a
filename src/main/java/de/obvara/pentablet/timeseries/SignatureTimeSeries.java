/*
 * Wraps a list of recordings and exposes indexed access and their count; the list is held by
 * reference, not copied.
 */
package de.obvara.pentablet.timeseries;

import java.util.List;

public class SignatureTimeSeries {

	private List<Representation> representations;

	public SignatureTimeSeries(List<Representation> representations) {
		this.representations = representations;
	}

	public Representation get(int i) {
		return representations.get(i);
	}

	public int size() {
		return representations.size();
	}
}
