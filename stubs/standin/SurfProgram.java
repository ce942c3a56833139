/*
 * Stand-in for the external SURF program (src/main/resources/surf-bin/surf.ln, run through
 * stubs/surf.sh), which can't be had: finds and describes SURF points with BoofCV.
 */
package standin;

import boofcv.abst.feature.detdesc.DetectDescribePoint;
import boofcv.factory.feature.detdesc.FactoryDetectDescribe;
import boofcv.struct.feature.TupleDesc_F64;
import boofcv.struct.image.GrayF32;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.io.PrintWriter;

/**
 * Usage: surf.ln -i IMAGE.pgm -o IMAGE.pgm.surf. Writes the descriptor length + 1, the number of
 * points, then per point "x y a b c laplace d1 .. d64": a = c = 1 / (2.5 scale)^2 and b = 0, so
 * that the reader gets the scale back, and laplace the sign of the Laplacian (-1 on a bright blob).
 */
public class SurfProgram {

	public static void main(String[] args) throws Exception {
		String sInput = null;
		String sOutput = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-i")) {
				sInput = args[i + 1];
			} else if (args[i].equals("-o")) {
				sOutput = args[i + 1];
			}
		}
		if (sInput == null || sOutput == null) {
			System.err.println("usage: surf.ln -i IMAGE.pgm -o IMAGE.pgm.surf");
			System.exit(2);
		}
		ImagePlus imp = new ImagePlus(sInput);
		if (imp.getProcessor() == null) {
			System.err.println("cannot read " + sInput);
			System.exit(1);
		}
		ImageProcessor ip = imp.getProcessor().convertToFloat();
		GrayF32 image = new GrayF32(ip.getWidth(), ip.getHeight());
		for (int i = 0; i < image.data.length; i++) {
			image.data[i] = ip.getf(i);
		}
		DetectDescribePoint<GrayF32, TupleDesc_F64> surf = FactoryDetectDescribe.surfStable(null, null, null, GrayF32.class);
		surf.detect(image);
		try (PrintWriter out = new PrintWriter(sOutput)) {
			out.println(surf.createDescription().size() + 1);
			out.println(surf.getNumberOfFeatures());
			for (int i = 0; i < surf.getNumberOfFeatures(); i++) {
				// BoofCV's radius is twice the SURF scale
				double dScale = surf.getRadius(i) / 2;
				float a = (float) (1 / ((2.5 * dScale) * (2.5 * dScale)));
				StringBuilder sb = new StringBuilder();
				sb.append((float) surf.getLocation(i).x).append(' ').append((float) surf.getLocation(i).y).append(' ');
				sb.append(a).append(" 0 ").append(a).append(' ').append(surf.getSet(i) == 0 ? -1 : 1);
				for (double d : surf.getDescription(i).data) {
					sb.append(' ').append((float) d);
				}
				out.println(sb);
			}
		}
	}
}
