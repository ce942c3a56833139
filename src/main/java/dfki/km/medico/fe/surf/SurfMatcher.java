package dfki.km.medico.fe.surf;

import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.common.Matcher;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * implements part of the SURF algorithm: matching of interest points
 *          between two sets of SURF features
 */
public class SurfMatcher implements Matcher {
    private static final Logger logger = Logger.getRootLogger();

	private int vlen; // number of doubles in our SURF descriptor
	private int countMatches = 0;
	private int countFeatures = 0;
	private float matchRatio = 0;
	private int[] matches;
	private SurfFeatures modelFeatures;
	/**
	 * Pairs of {model point, matched point} from every match run on this instance are appended
	 * here; nothing in this class clears the list.
	 */
	private Vector<Ipoint[]> matchingInterestPoints = new Vector<Ipoint[]>();

	/**
	 * Calculate the square of the Euclidean distance between the two feature
	 * descriptor vectors
	 */
	double distSquare(double[] v1, double[] v2, int n) {
		double dsq = 0;

		// Only the first n components are compared, so n must not exceed the length of either
		// vector.
		for (int i = 0; i < n; i++)
			dsq += (v1[i] - v2[i]) * (v1[i] - v2[i]);
		return dsq;
	}

	/** Find the closest match to ip1 of the interest points in ipts */
	private int findMatch(Ipoint ip1, Ipoint[] ipts) {
		// 1e100 is above any real distance. With one candidate of the same sign, second stays
		// 1e100 and that match passes the ratio test. With no candidate, -1 is returned.
		double mind = 1e100, second = 1e100;
		int i, match = -1;
		double d;

		for (i = 0; i < ipts.length; i++) {
			if (ipts[i] == null)
				continue;
			if (ipts[i].getLaplace() != ip1.getLaplace())
				continue; // don't ever try to match feature points of opposite
							// polarity

			d = distSquare(ipts[i].getIvec(), ip1.getIvec(), vlen - 1);

			// A new best pushes the previous best into second place, so both stay current in one
			// pass. The ratio test below compares squared distances, so 0.50 means a plain
			// distance under about 0.71 of the runner-up. For example, 0.2 against 0.5 passes
			// because 0.2 < 0.25.
			if (d < mind) {
				second = mind;
				mind = d;
				match = i;
			}

			else if (d < second)
				second = d;
		}

		// accept only if the best match is clearly closer than the second best
		if (mind < 0.50 * second)
			return match;
		else
			return -1;
	}

	/**
	 * Save a list of integers representing the indices of points from ipts1
	 * which are found to match interest points in ipts2. NB, a particular point
	 * in ipts2 may be linked to multiple points in ipts1
	 */
	int[] findMatches(Ipoint[] ipts1, Ipoint[] ipts2) {
		int[] matches = new int[ipts1 == null ? 0 : ipts1.length];
		int c = 0;
		if ((ipts1 != null) && (ipts1.length > 0) && (ipts2 != null)
				&& (ipts2.length > 0)) {
			// Only the first descriptor of each array is checked for length. On a mismatch nothing
			// is matched and the returned array holds only zeros.
			if (ipts1[0].getIvec().length == ipts2[0].getIvec().length) {
				// match the new interest points against those in ipts2
				for (int i = 0; i < ipts1.length; i++) {
					int match = findMatch(ipts1[i], ipts2);
					// -1 marks a point of ipts1 with no accepted match.
					matches[i] = match;
					if (match != -1) {
						matchingInterestPoints.add(new Ipoint[] { ipts1[i],
								ipts2[match] });
						logger.info(" Matched feature " + i + " in image 1 with feature " + match + " in image 2.");
						c++;
					}
				}
				logger.info(" --> Matched " + c + " features of " + ipts1.length
						+ " in image 1.");
			} else {
				logger.warn("The two Surf feature files to be compared do not have the same feature vector length => skipping");
			}
		}
		countMatches = c;
		countFeatures = ipts1 == null ? 0 : ipts1.length;
		// This is the share of model points matched, e.g. 12 of 40 gives 0.3. An empty ipts1 gives
		// 0f/0f, which is NaN.
		matchRatio = (float) countMatches / (float) countFeatures;
		return matches;
	}

	/**
	 * Save a list of integers representing the indices of points from ipts1
	 * which are found to match interest points in ipts2. NB, each particular
	 * point in ipts2 may be linked to only a single point in ipts1
	 */
	int[] findMatchesNotRedundant(Ipoint[] ipts1, Ipoint[] ipts2) {
		int[] matches = new int[ipts1 == null ? 0 : ipts1.length];
		int c = 0;
		if ((ipts1 != null) && (ipts1.length > 0) && (ipts1[0].getIvec() != null) && (ipts2 != null)
				&& (ipts2.length > 0) && (ipts2[0].getIvec() != null)) {
			// The shallow copy is what gets nulled, so the caller's array is left untouched and
			// indices stay aligned with ipts2.
			Ipoint[] ipts2_loc = ipts2.clone();
			if (ipts1[0].getIvec().length == ipts2[0].getIvec().length) {
				for (int i = 0; i < ipts1.length; i++) {
					// Matching is greedy in ipts1 order: an earlier point claims its match first,
					// and later points pick only from what is left.
					int match = findMatch(ipts1[i], ipts2_loc);
					matches[i] = match;
					if (match != -1) {
						matchingInterestPoints.add(new Ipoint[] { ipts1[i],
								ipts2[match] });
						// findMatch skips null entries, so a claimed point is never offered again.
						ipts2_loc[match] = null;
						logger.info(" Matched feature " + i + " in image 1 with feature " + match + " in image 2.");
						c++;
					}
				}
				logger.info(" --> Matched " + c + " features of " + ipts1.length + " in image 1.");
			} else {
				logger.warn("The two Surf feature files to be compared do not have the same feature vector length => skipping");
			}
		}
		countMatches = c;
		countFeatures = ipts1 == null ? 0 : ipts1.length;
		matchRatio = (float) countMatches / (float) countFeatures;
		return matches;
	}

	public SurfMatcher() {
	}
	
	/**
	 * constructor
	 * @param features1
	 * @param features2
	 */
	public SurfMatcher(SurfFeatures features1, SurfFeatures features2) {
		modelFeatures = features1;
		// vlen comes from the model features only; the second set's feature length is not
		// consulted.
		vlen = modelFeatures.getFeatureLength();
		// Matching runs once, here; getConfidence and the pair list reflect this run.
		matches = findMatchesNotRedundant(modelFeatures.getIpoints(), features2.getIpoints());
	}

	@Override
	public float getConfidence() {
		return matchRatio;
	}

	public Vector<Ipoint[]> getMatchingInterestPoints() {
		return matchingInterestPoints;
	}

	@Override
	public MatchedImageRegion getMatchingImageRegion() {
		MatchedImageRegion result = new MatchedImageRegion();
		result.confidence = getConfidence();
		result.x1 = 0;
		result.x2 = 0;
		result.y1 = 0;
		result.y2 = 0;
		result.featureName = modelFeatures.getImageFileName();
		result.setModelVector(modelFeatures);
		result.setMatchingInterestPoints(matchingInterestPoints);
		result.setCountMatches(matchingInterestPoints.size());
		return result;
	}

	@Override
	public int getCountMatches() {
		return matchingInterestPoints.size();
	}
}
