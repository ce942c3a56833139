/*
 * Stand-in for mpi.cbg.fly.PointMatch of the old mpi.cbg.fly SIFT library, which no registry
 * serves: only the members the project uses.
 */
package mpi.cbg.fly;

/**
 * A point of the first image matched to a point of the second.
 */
public class PointMatch {

	private Point p1;
	private Point p2;

	public PointMatch(Point p1, Point p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	public Point getP1() {
		return p1;
	}

	public Point getP2() {
		return p2;
	}

	/**
	 * @return how far the model puts p1 from p2
	 */
	public float getDistance(Model model) {
		float[] w = model.apply(p1.getL());
		return (float) Math.hypot(w[0] - p2.getL()[0], w[1] - p2.getL()[1]);
	}
}
