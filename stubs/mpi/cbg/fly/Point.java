/*
 * Stand-in for mpi.cbg.fly.Point of the old mpi.cbg.fly SIFT library, which no registry serves:
 * only the members the project uses.
 */
package mpi.cbg.fly;

/**
 * A point with its local coordinates, in its own image.
 */
public class Point {

	private float[] l;

	public Point(float[] l) {
		this.l = l;
	}

	public float[] getL() {
		return l;
	}
}
