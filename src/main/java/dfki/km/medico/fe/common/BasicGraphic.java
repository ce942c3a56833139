package dfki.km.medico.fe.common;

import dfki.km.medico.fe.sift.SiftFeatures;

import ij.process.ImageProcessor;

import mpi.cbg.fly.Feature;

/**
 * Draws feature marks onto images in the processor's current color.
 */
public class BasicGraphic {

	/**
	 * Draws a square around each SIFT feature: centred on its location, its side twice the
	 * feature's scale, turned by its orientation.
	 */
	public static void drawFeatureSquares(ImageProcessor ip, SiftFeatures siftFeatures) {
		for (Feature f : siftFeatures.getFeatures()) {
			double dSin = Math.sin(f.orientation) * f.scale;
			double dCos = Math.cos(f.orientation) * f.scale;
			// corners at (+-1, +-1) * scale, turned
			double[] x = { dCos - dSin, -dCos - dSin, -dCos + dSin, dCos + dSin };
			double[] y = { dSin + dCos, -dSin + dCos, -dSin - dCos, dSin - dCos };
			for (int i = 0; i < 4; i++) {
				ip.drawLine((int) Math.round(f.location[0] + x[i]), (int) Math.round(f.location[1] + y[i]),
						(int) Math.round(f.location[0] + x[(i + 1) % 4]), (int) Math.round(f.location[1] + y[(i + 1) % 4]));
			}
		}
	}

	/**
	 * Draws a cross of the given size centred on (x, y).
	 */
	public static void drawCross(ImageProcessor ip, float x, float y, int size) {
		int ix = Math.round(x);
		int iy = Math.round(y);
		ip.drawLine(ix, iy - size / 2, ix, iy + size / 2);
		ip.drawLine(ix - size / 2, iy, ix + size / 2, iy);
	}
}
