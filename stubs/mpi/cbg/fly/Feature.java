/*
 * Stand-in for mpi.cbg.fly.Feature of the old mpi.cbg.fly SIFT library, which no registry serves:
 * only the members the project uses.
 */
package mpi.cbg.fly;

import java.io.Serializable;

/**
 * A SIFT feature: location in the image, scale, orientation and descriptor. Natural order is by
 * scale, largest first.
 */
public class Feature implements Comparable<Feature>, Serializable {

	private static final long serialVersionUID = 1L;

	public float scale;
	public float orientation;
	public float[] location;
	public float[] descriptor;

	public Feature(float scale, float orientation, float[] location, float[] descriptor) {
		this.scale = scale;
		this.orientation = orientation;
		this.location = location;
		this.descriptor = descriptor;
	}

	/**
	 * @return the Euclidean distance of the two descriptors
	 */
	public float descriptorDistance(Feature f) {
		double d = 0;
		for (int i = 0; i < descriptor.length; i++) {
			double a = descriptor[i] - f.descriptor[i];
			d += a * a;
		}
		return (float) Math.sqrt(d);
	}

	@Override
	public int compareTo(Feature f) {
		return Float.compare(f.scale, scale);
	}
}
