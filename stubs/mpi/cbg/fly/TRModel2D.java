/*
 * Stand-in for mpi.cbg.fly.TRModel2D of the old mpi.cbg.fly SIFT library, which no registry
 * serves: only the members the project uses.
 */
package mpi.cbg.fly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * A rotation followed by a translation in the plane.
 */
public class TRModel2D extends Model {

	/** RANSAC rounds for each epsilon. */
	private static final int ITERATIONS = 1000;

	private double cos = 1;
	private double sin = 0;
	private double tx = 0;
	private double ty = 0;

	@Override
	public float[] apply(float[] point) {
		return new float[] { (float) (cos * point[0] - sin * point[1] + tx), (float) (sin * point[0] + cos * point[1] + ty) };
	}

	/**
	 * Least squares fit mapping each match's first point onto its second.
	 */
	private void fit(List<PointMatch> matches) {
		double pcx = 0, pcy = 0, qcx = 0, qcy = 0;
		for (PointMatch m : matches) {
			pcx += m.getP1().getL()[0];
			pcy += m.getP1().getL()[1];
			qcx += m.getP2().getL()[0];
			qcy += m.getP2().getL()[1];
		}
		int n = matches.size();
		pcx /= n;
		pcy /= n;
		qcx /= n;
		qcy /= n;
		double a = 0, b = 0;
		for (PointMatch m : matches) {
			double px = m.getP1().getL()[0] - pcx, py = m.getP1().getL()[1] - pcy;
			double qx = m.getP2().getL()[0] - qcx, qy = m.getP2().getL()[1] - qcy;
			a += px * qx + py * qy;
			b += px * qy - py * qx;
		}
		double angle = Math.atan2(b, a);
		cos = Math.cos(angle);
		sin = Math.sin(angle);
		tx = qcx - (cos * pcx - sin * pcy);
		ty = qcy - (sin * pcx + cos * pcy);
	}

	private List<PointMatch> inliersOf(List<PointMatch> candidates, float epsilon) {
		List<PointMatch> inliers = new ArrayList<PointMatch>();
		for (PointMatch m : candidates) {
			if (m.getDistance(this) < epsilon) {
				inliers.add(m);
			}
		}
		return inliers;
	}

	/**
	 * RANSAC: fits models to random pairs of candidates and keeps the one with the most inliers,
	 * doubling epsilon from min_epsilon up to max_epsilon until the inliers make up
	 * min_inlier_ratio of the candidates. More inliers than the two points a fit takes are needed.
	 * 
	 * @param inliers filled with the inliers of the model returned
	 * @return the model, or null if none fits
	 */
	public static TRModel2D estimateBestModel(List<PointMatch> candidates, Collection<PointMatch> inliers, float min_epsilon, float max_epsilon,
			float min_inlier_ratio) {
		inliers.clear();
		if (candidates.size() < 3) {
			return null;
		}
		Random random = new Random(0);
		float epsilon = min_epsilon;
		while (true) {
			List<PointMatch> best = new ArrayList<PointMatch>();
			for (int i = 0; i < ITERATIONS; i++) {
				int i1 = random.nextInt(candidates.size());
				int i2 = random.nextInt(candidates.size() - 1);
				if (i2 >= i1) {
					i2++;
				}
				TRModel2D model = new TRModel2D();
				model.fit(List.of(candidates.get(i1), candidates.get(i2)));
				List<PointMatch> found = model.inliersOf(candidates, epsilon);
				if (found.size() > best.size()) {
					best = found;
				}
			}
			if (best.size() > 2 && best.size() >= min_inlier_ratio * candidates.size()) {
				TRModel2D model = new TRModel2D();
				model.fit(best);
				model.epsilon = epsilon;
				inliers.addAll(best);
				return model;
			}
			if (epsilon >= max_epsilon) {
				return null;
			}
			epsilon = Math.min(2 * epsilon, max_epsilon);
		}
	}
}
