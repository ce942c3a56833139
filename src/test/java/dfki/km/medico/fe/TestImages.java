package dfki.km.medico.fe;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.plugin.filter.GaussianBlur;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.io.File;
import java.security.Permission;
import java.util.Random;

/**
 * Test images: smooth random texture, as in tissue, and copies of it on a larger canvas; and the
 * status with which a step ends the JVM on a fatal error.
 */
public class TestImages {

	public static ImageProcessor texture(long lSeed, int iSize) {
		FloatProcessor fp = new FloatProcessor(iSize, iSize);
		Random random = new Random(lSeed);
		for (int i = 0; i < iSize * iSize; i++) {
			fp.setf(i, random.nextFloat());
		}
		new GaussianBlur().blurGaussian(fp, 3);
		return fp.convertToByte(true);
	}

	/**
	 * @return ip turned by the angle in degrees and placed at (x, y) on a square grey canvas
	 */
	public static ImageProcessor placed(ImageProcessor ip, double dAngle, int x, int y, int iSize) {
		ImageProcessor turned = ip.duplicate();
		turned.setInterpolationMethod(ImageProcessor.BILINEAR);
		turned.setBackgroundValue(128);
		turned.rotate(dAngle);
		ImageProcessor canvas = new ByteProcessor(iSize, iSize);
		canvas.setColor(128);
		canvas.fill();
		canvas.insert(turned, x, y);
		return canvas;
	}

	public static String save(ImageProcessor ip, File file) {
		file.getParentFile().mkdirs();
		new FileSaver(new ImagePlus(file.getName(), ip)).saveAsPng(file.getPath());
		return file.getAbsolutePath();
	}

	/** Pixels where the marks were drawn. */
	public static int changedPixels(String sImage, String sMarked) {
		ImageProcessor ip1 = new ImagePlus(sImage).getProcessor(), ip2 = new ImagePlus(sMarked).getProcessor();
		int iChanged = 0;
		for (int i = 0; i < ip1.getPixelCount(); i++) {
			iChanged += ip1.get(i) != ip2.get(i) ? 1 : 0;
		}
		return iChanged;
	}

	/**
	 * Runs the step with System.exit turned into a SecurityException.
	 * 
	 * @return the status passed to System.exit, or null if the step returned
	 */
	@SuppressWarnings("removal")
	public static Integer exitStatus(Runnable step) {
		Integer[] status = { null };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int iStatus) {
				status[0] = iStatus;
				throw new SecurityException("System.exit(" + iStatus + ")");
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			if (status[0] == null) {
				throw e;
			}
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
