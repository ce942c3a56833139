/*
 * Builds three test images for SIFT: an original, a copy shifted by (10, 12) and turned by 6
 * degrees, and an unrelated texture. It checks that `SiftFeatures` survive a save and load, and
 * that `SiftMatcher` finds geometrically consistent inliers only for the copy. It also checks that
 * both visualizers write marked PNGs. Features are extracted again in each test from the images
 * made once in `makeImages`.
 */
package dfki.km.medico.fe.sift;

import static dfki.km.medico.fe.TestImages.changedPixels;
import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import mpi.cbg.fly.PointMatch;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiftTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String sImage;
	private static String sCopy;
	private static String sOther;

	@BeforeClass
	public static void makeImages() {
		sImage = save(placed(texture(4, 160), 0, 20, 20, 200), new File(tmp.getRoot(), "image.png"));
		// shifted by (10, 12) and turned by 6 degrees about the texture's centre
		sCopy = save(placed(texture(4, 160), 6, 30, 32, 240), new File(tmp.getRoot(), "copy.png"));
		sOther = save(texture(9, 200), new File(tmp.getRoot(), "other.png"));
	}

	private static SiftFeatures features(String sFile) {
		SiftFeatures sf = new SiftFeatures();
		sf.createFeaturesFromImage(sFile);
		return sf;
	}

	@Test
	public void featuresSurviveSaveAndLoad() {
		SiftFeatures sf = features(sImage);
		// Each SIFT descriptor has 128 values, and `getFeatureLength` reports the same number.
		assertTrue(sf.getFeatureCount() > 50);
		assertEquals(128, sf.getFeatures().get(0).descriptor.length);
		assertEquals(128, sf.getFeatureLength());
		String sVec = new File(tmp.getRoot(), "image.vec").getPath();
		sf.saveFeatures(sVec);
		SiftFeatures loaded = new SiftFeatures();
		loaded.loadFeaturesFromFile(sVec);
		assertEquals(sf.getFeatureCount(), loaded.getFeatureCount());
		// A single feature picked from the middle is compared exactly for descriptor and location,
		// which relies on the load keeping the features in their saved order.
		assertArrayEquals(sf.getFeatures().get(7).descriptor, loaded.getFeatures().get(7).descriptor, 0);
		assertArrayEquals(sf.getFeatures().get(7).location, loaded.getFeatures().get(7).location, 0);
		// After loading, the image file name is the vector file's path, not the original image's.
		assertEquals(sVec, loaded.getImageFileName());
	}

	@Test
	public void matcherFindsInliersOfTheTurnedCopyOnly() {
		SiftFeatures sf = features(sImage);
		SiftMatcher sm = new SiftMatcher(sf, features(sCopy));
		assertTrue(sm.testMapping());
		assertTrue(sm.getInlierCount() > 20);
		assertTrue(sm.getConfidence() > 0 && sm.getConfidence() <= 1);
		assertTrue(sm.getEpsilon() <= 100);
		// inliers move by the shift, turned a little about the texture's centre (100, 100)
		for (PointMatch pm : sm.getInliers()) {
			// The texture's centre is (20 + 80, 20 + 80) = (100, 100) in image.png and (110, 112)
			// in the copy, so each point is turned by 6 degrees about (100, 100) and moved by (10,
			// 12).
			double dx = pm.getP1().getL()[0] - 100, dy = pm.getP1().getL()[1] - 100;
			double a = Math.toRadians(6);
			// A point at (150, 100) maps to about (159.7, 117.2); the tolerance is the matcher's
			// epsilon plus two pixels.
			assertEquals(110 + Math.cos(a) * dx - Math.sin(a) * dy, pm.getP2().getL()[0], sm.getEpsilon() + 2);
			assertEquals(112 + Math.sin(a) * dx + Math.cos(a) * dy, pm.getP2().getL()[1], sm.getEpsilon() + 2);
		}
		assertEquals(sm.getInlierCount(), sm.getMatchingImageRegion().getCountMatches());

		SiftMatcher smOther = new SiftMatcher(sf, features(sOther));
		// The unrelated texture must give fewer than a tenth as many inliers as the real copy.
		assertTrue(smOther.getInlierCount() * 10 < sm.getInlierCount());
	}

	@Test
	public void visualizersStoreMarkedPngs() {
		SiftFeatures sf = features(sImage);
		String sVec = new File(tmp.getRoot(), "v.vec").getPath();
		sf.saveFeatures(sVec);
		File squares = new File(tmp.getRoot(), "squares.png");
		new SiftFeatureVisualizer(sImage, sVec).storeImage(squares.getPath());
		// More than 500 pixels changed shows that the feature squares were drawn onto the image.
		assertTrue(changedPixels(sImage, squares.getPath()) > 500);

		File inliers = new File(tmp.getRoot(), "inliers.png");
		new SiftMatcherVisualizer(sImage, sCopy).storeImage(inliers.getPath());
		assertTrue(changedPixels(sImage, inliers.getPath()) > 100);
		File inliers2 = new File(tmp.getRoot(), "inliers2.png");
		// The second constructor takes features already extracted and should mark the image the
		// same way as the one that extracts them itself.
		new SiftMatcherVisualizer(sImage, sf, features(sCopy)).storeImage(inliers2.getPath());
		assertTrue(changedPixels(sImage, inliers2.getPath()) > 100);
	}
}
