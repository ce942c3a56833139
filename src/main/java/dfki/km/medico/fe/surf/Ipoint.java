/*
 * Holds one SURF interest point as a serializable bean with one getter and setter per field; no
 * method checks or converts a value.
 */
package dfki.km.medico.fe.surf;

import java.io.Serializable;

/**
 * A SURF interest point: position, scale, sign of the Laplacian and descriptor.
 */
public class Ipoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private float x;
	private float y;
	private double scale;
	private int laplace;
	private double[] ivec;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public int getLaplace() {
		return laplace;
	}

	public void setLaplace(int laplace) {
		this.laplace = laplace;
	}

	public double[] getIvec() {
		return ivec;
	}

	/**
	 * Stores the array reference as given, so later changes by the caller show through getIvec.
	 */
	public void setIvec(double[] ivec) {
		this.ivec = ivec;
	}
}
