/*
 * Stand-in for mpi.cbg.fly.Model of the old mpi.cbg.fly SIFT library, which no registry serves:
 * only the members the project uses.
 */
package mpi.cbg.fly;

/**
 * A transformation of the plane, fitted to point matches within an error epsilon.
 */
public abstract class Model {

	protected float epsilon = Float.MAX_VALUE;

	/**
	 * @return the transformed copy of the point
	 */
	public abstract float[] apply(float[] point);

	/**
	 * @return the largest distance an inlier may have from where the model puts it
	 */
	public float getEpsilon() {
		return epsilon;
	}
}
