/*
 * Builds one electromagnetic representation with X, Y, T and F channels and records four sample
 * points in it. It encodes the representation as a one-entry time series and prints the record
 * size. It then decodes the bytes and prints each point's values through the same channel types
 * used for recording.
 */
import de.obvara.pentablet.timeseries.ChannelData;
import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.Representation;
import de.obvara.pentablet.timeseries.SignatureTimeSeries;
import de.obvara.pentablet.timeseries.WritableSamplePoint;
import de.obvara.pentablet.timeseries.constant.CaptureDeviceTechnologyIdentifier;
import de.obvara.pentablet.timeseries.serialize.SignatureTimeSeriesBdbDeserializer;
import de.obvara.pentablet.timeseries.serialize.SignatureTimeSeriesBdbSerializer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Records a few sample points, encodes them into a record, decodes it and prints the points.
 */
public class RoundTrip {
	public static void main(String[] args) throws Exception {
		// F is declared with bounds 0 to 1023; the other channels carry no bounds or scale.
		Set<ChannelData<?>> channels = new HashSet<>(Arrays.asList(new ChannelData<>(ChannelType.X),
				new ChannelData<>(ChannelType.Y), new ChannelData<>(ChannelType.T), new ChannelData<>(ChannelType.F, 0, 1023)));
		Representation representation = new Representation(CaptureDeviceTechnologyIdentifier.ELECTROMAGNETIC, channels);
		// Each row is X, Y, T, F in the order put below; T starts at 0, so its values print
		// unchanged even though T is stored relative to the first point.
		int[][] points = { { 100, 200, 0, 300 }, { 110, 190, 10, 420 }, { 125, 170, 20, 510 }, { 140, 165, 30, 0 } };
		for (int[] point : points) {
			WritableSamplePoint samplePoint = new WritableSamplePoint();
			samplePoint.put(ChannelType.X, point[0]);
			samplePoint.put(ChannelType.Y, point[1]);
			samplePoint.put(ChannelType.T, point[2]);
			samplePoint.put(ChannelType.F, point[3]);
			representation.add(samplePoint);
		}

		byte[] record = new SignatureTimeSeriesBdbSerializer()
				.serializeTimeSeries(new SignatureTimeSeries(Arrays.asList(representation)));
		System.out.println("record length: " + record.length + " bytes");

		Representation decoded = new SignatureTimeSeriesBdbDeserializer().deserializeTimeSeries(record).get(0);
		for (int i = 0; i < decoded.size(); i++) {
			System.out.println("point " + i + ": x=" + decoded.get(ChannelType.X, i) + " y=" + decoded.get(ChannelType.Y, i)
					+ " t=" + decoded.get(ChannelType.T, i) + " f=" + decoded.get(ChannelType.F, i));
		}
	}
}
