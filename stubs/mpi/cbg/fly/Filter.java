/*
 * Stand-in for mpi.cbg.fly.Filter of the old mpi.cbg.fly SIFT library, which no registry serves:
 * only the members the project uses.
 */
package mpi.cbg.fly;

public class Filter {

	/**
	 * Stretches the values linearly to the range 0 .. scale, in place.
	 */
	public static void enhance(FloatArray2D fa, float scale) {
		float fMin = Float.MAX_VALUE;
		float fMax = -Float.MAX_VALUE;
		for (float f : fa.data) {
			fMin = Math.min(fMin, f);
			fMax = Math.max(fMax, f);
		}
		float fRange = fMax > fMin ? fMax - fMin : 1;
		for (int i = 0; i < fa.data.length; i++) {
			fa.data[i] = (fa.data[i] - fMin) / fRange * scale;
		}
	}

	/**
	 * Gaussian blur with the given sigma, mirroring the image at its borders.
	 * 
	 * @return a new, blurred array
	 */
	public static FloatArray2D computeGaussianFastMirror(FloatArray2D fa, float sigma) {
		int iRadius = Math.max(1, (int) Math.ceil(3 * sigma));
		float[] kernel = new float[2 * iRadius + 1];
		float fSum = 0;
		for (int i = -iRadius; i <= iRadius; i++) {
			kernel[i + iRadius] = (float) Math.exp(-i * i / (2.0 * sigma * sigma));
			fSum += kernel[i + iRadius];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= fSum;
		}
		FloatArray2D rows = new FloatArray2D(fa.width, fa.height);
		FloatArray2D result = new FloatArray2D(fa.width, fa.height);
		for (int y = 0; y < fa.height; y++) {
			for (int x = 0; x < fa.width; x++) {
				float f = 0;
				for (int k = -iRadius; k <= iRadius; k++) {
					f += kernel[k + iRadius] * fa.data[y * fa.width + mirror(x + k, fa.width)];
				}
				rows.data[y * fa.width + x] = f;
			}
		}
		for (int y = 0; y < fa.height; y++) {
			for (int x = 0; x < fa.width; x++) {
				float f = 0;
				for (int k = -iRadius; k <= iRadius; k++) {
					f += kernel[k + iRadius] * rows.data[mirror(y + k, fa.height) * fa.width + x];
				}
				result.data[y * fa.width + x] = f;
			}
		}
		return result;
	}

	private static int mirror(int i, int n) {
		int iPeriod = 2 * n;
		i = ((i % iPeriod) + iPeriod) % iPeriod;
		return i < n ? i : iPeriod - 1 - i;
	}
}
