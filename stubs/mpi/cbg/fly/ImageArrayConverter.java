/*
 * Stand-in for mpi.cbg.fly.ImageArrayConverter of the old mpi.cbg.fly SIFT library, which no
 * registry serves: only the members the project uses.
 */
package mpi.cbg.fly;

import ij.process.ImageProcessor;

public class ImageArrayConverter {

	/**
	 * @param ip a grey processor, e.g. from convertToFloat()
	 */
	public static FloatArray2D ImageToFloatArray2D(ImageProcessor ip) {
		FloatArray2D fa = new FloatArray2D(ip.getWidth(), ip.getHeight());
		for (int i = 0; i < fa.data.length; i++) {
			fa.data[i] = ip.getf(i);
		}
		return fa;
	}
}
