/*
 * Stand-in for mpi.cbg.fly.FloatArray2DSIFT of the old mpi.cbg.fly SIFT library, which no
 * registry serves: only the members the project uses. Detection and description are BoofCV's SIFT.
 */
package mpi.cbg.fly;

import boofcv.abst.feature.detdesc.ConfigCompleteSift;
import boofcv.abst.feature.detdesc.DetectDescribePoint;
import boofcv.factory.feature.detdesc.FactoryDetectDescribe;
import boofcv.struct.feature.TupleDesc_F64;
import boofcv.struct.image.GrayF32;

import java.util.List;
import java.util.Vector;

/**
 * SIFT features of a float image.
 */
public class FloatArray2DSIFT {

	private ConfigCompleteSift config = new ConfigCompleteSift();
	private GrayF32 image;

	/**
	 * @param fdsize width of the descriptor's grid of histograms
	 * @param fdbins orientation bins of each histogram; descriptors have fdsize*fdsize*fdbins values
	 */
	public FloatArray2DSIFT(int fdsize, int fdbins) {
		config.describe.widthGrid = fdsize;
		config.describe.numHistogramBins = fdbins;
	}

	/**
	 * Takes the image and sets up the scale space: steps scales per octave starting at
	 * initial_sigma, octaves from the largest whose image side stays within max_size (the image
	 * itself at most) to the smallest whose side stays at least min_size.
	 */
	public void init(FloatArray2D fa, int steps, float initial_sigma, int min_size, int max_size) {
		image = new GrayF32(fa.width, fa.height);
		float fMax = 0;
		for (float f : fa.data) {
			fMax = Math.max(fMax, f);
		}
		// BoofCV's thresholds are made for grey values up to 255
		for (int i = 0; i < fa.data.length; i++) {
			image.data[i] = fMax > 0 ? fa.data[i] / fMax * 255 : 0;
		}
		config.scaleSpace.numScales = steps;
		config.scaleSpace.sigma0 = initial_sigma;
		int firstOctave = Math.max(0, (int) Math.ceil(log2((double) Math.max(fa.width, fa.height) / max_size)));
		int lastOctave = (int) Math.floor(log2((double) Math.min(fa.width, fa.height) / min_size));
		config.scaleSpace.firstOctave = firstOctave;
		config.scaleSpace.lastOctave = Math.max(firstOctave + 1, lastOctave);
	}

	private static double log2(double d) {
		return Math.log(d) / Math.log(2);
	}

	/**
	 * @param max_size features wider than this are dropped
	 * @return the features of the image
	 */
	public Vector<Feature> run(int max_size) {
		DetectDescribePoint<GrayF32, TupleDesc_F64> sift = FactoryDetectDescribe.sift(config, GrayF32.class);
		sift.detect(image);
		Vector<Feature> features = new Vector<Feature>();
		for (int i = 0; i < sift.getNumberOfFeatures(); i++) {
			double dRadius = sift.getRadius(i);
			if (2 * dRadius > max_size) {
				continue;
			}
			TupleDesc_F64 desc = sift.getDescription(i);
			float[] descriptor = new float[desc.size()];
			for (int j = 0; j < descriptor.length; j++) {
				descriptor[j] = (float) desc.data[j];
			}
			float[] location = { (float) sift.getLocation(i).x, (float) sift.getLocation(i).y };
			features.add(new Feature((float) dRadius, (float) sift.getOrientation(i), location, descriptor));
		}
		return features;
	}

	/**
	 * Pairs each feature of fs1 with its nearest neighbour in fs2 by descriptor, kept only when
	 * the second nearest is more than rod times as far. With a model, a pair is kept only if the
	 * model puts the first point within max_id of the second.
	 */
	public static Vector<PointMatch> createMatches(List<Feature> fs1, List<Feature> fs2, float rod, Model model, float max_id) {
		Vector<PointMatch> matches = new Vector<PointMatch>();
		for (Feature f1 : fs1) {
			Feature best = null;
			float fBest = Float.MAX_VALUE;
			float fSecond = Float.MAX_VALUE;
			for (Feature f2 : fs2) {
				float d = f1.descriptorDistance(f2);
				if (d < fBest) {
					fSecond = fBest;
					fBest = d;
					best = f2;
				} else if (d < fSecond) {
					fSecond = d;
				}
			}
			if (best != null && fBest * rod < fSecond) {
				PointMatch pm = new PointMatch(new Point(f1.location.clone()), new Point(best.location.clone()));
				if (model == null || pm.getDistance(model) <= max_id) {
					matches.add(pm);
				}
			}
		}
		return matches;
	}
}
