/*
 * Stand-in for mpi.cbg.fly.FloatArray2D of the old mpi.cbg.fly SIFT library, which no registry
 * serves: only the members the project uses.
 */
package mpi.cbg.fly;

/**
 * A grey image as floats, row by row.
 */
public class FloatArray2D {

	public float[] data;
	public int width;
	public int height;

	public FloatArray2D(int width, int height) {
		this.width = width;
		this.height = height;
		this.data = new float[width * height];
	}
}
