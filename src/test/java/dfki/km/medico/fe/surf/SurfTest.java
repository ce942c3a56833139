/*
 * Builds SURF test images once: an original, a copy shifted by (12, 6) on a 240 canvas, and an
 * unrelated texture. It checks that `SurfFeatures` survive a save and load, and that extraction
 * works in a folder with a space in its name. It also checks that an unreadable image ends the run
 * with status 1, and that `SurfMatcher` pairs points only with the shifted copy. The last two
 * tests check the colours the single-pair and list visualizers draw.
 */
package dfki.km.medico.fe.surf;

import static dfki.km.medico.fe.TestImages.changedPixels;
import static dfki.km.medico.fe.TestImages.exitStatus;
import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.fe.common.MatchedImageRegion;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SurfTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String sImage;
	private static String sShifted;
	private static String sOther;

	@BeforeClass
	public static void makeImages() {
		ImageProcessor image = placed(texture(3, 160), 0, 20, 20, 200);
		sImage = save(image, new File(tmp.getRoot(), "image.png"));
		sShifted = save(placed(image, 0, 12, 6, 240), new File(tmp.getRoot(), "shifted.png"));
		sOther = save(texture(8, 200), new File(tmp.getRoot(), "other.png"));
	}

	private static SurfFeatures features(String sFile) {
		SurfFeatures sf = new SurfFeatures();
		sf.createFeaturesFromImage(sFile);
		return sf;
	}

	@Test
	public void featuresSurviveSaveAndLoad() {
		SurfFeatures sf = features(sImage);
		// Each SURF vector has 65 values, and the loaded points keep position, scale, Laplacian
		// sign and descriptor.
		assertEquals(65, sf.getFeatureLength());
		assertTrue(sf.getFeatureCount() > 50);
		String sVec = new File(tmp.getRoot(), "image.vec").getPath();
		sf.saveFeatures(sVec);
		SurfFeatures loaded = new SurfFeatures();
		loaded.loadFeaturesFromFile(sVec);
		assertEquals(sf.getFeatureCount(), loaded.getFeatureCount());
		Ipoint p = sf.getIpoints()[5], q = loaded.getIpoints()[5];
		assertEquals(p.getX(), q.getX(), 0);
		// Scale is compared with a small tolerance while position and descriptor must match
		// exactly.
		assertEquals(p.getScale(), q.getScale(), 1e-6);
		assertTrue(p.getScale() > 0.5);
		assertTrue(Math.abs(p.getLaplace()) == 1);
		assertArrayEquals(p.getIvec(), q.getIvec(), 0);
	}

	@Test
	public void featuresAreExtractedInAFolderWithSpacesAndAnUnreadableImageEndsTheRun() throws Exception {
		String sSpaced = save(new ImagePlus(sImage).getProcessor(), new File(tmp.getRoot(), "two words/image.png"));
		// A space in the folder name must not change the extraction, so both copies give the same
		// count.
		assertEquals(features(sImage).getFeatureCount(), features(sSpaced).getFeatureCount());

		File unreadable = tmp.newFile("unreadable.png");
		java.nio.file.Files.writeString(unreadable.toPath(), "no image");
		// `exitStatus` reports the status of an exit called inside the lambda; extracting from a
		// file that is not an image gives status 1.
		assertEquals(Integer.valueOf(1), exitStatus(() -> features(unreadable.getPath())));
	}

	@Test
	public void matcherPairsPointsOfTheShiftedCopyOnly() {
		SurfFeatures sf = features(sImage);
		SurfMatcher sm = new SurfMatcher(sf, features(sShifted));
		assertTrue(sm.getCountMatches() > sf.getFeatureCount() / 2);
		// Confidence is matches divided by model features, for example 80 of 100 features gives
		// 0.8.
		assertEquals((float) sm.getCountMatches() / sf.getFeatureCount(), sm.getConfidence(), 1e-6);
		long lAtShift = sm.getMatchingInterestPoints().stream()
				.filter(pair -> Math.hypot(pair[1].getX() - pair[0].getX() - 12, pair[1].getY() - pair[0].getY() - 6) < 1).count();
		assertTrue(lAtShift > 0.9 * sm.getCountMatches());
		// Fewer than three chance pairs are allowed against the unrelated texture.
		assertTrue(new SurfMatcher(sf, features(sOther)).getCountMatches() < 3);
		// model features whose extraction failed match nothing
		assertEquals(0, new SurfMatcher(new SurfFeatures(), sf).getCountMatches());
	}

	@Test
	public void visualizersStoreMarkedPngs() {
		File features = new File(tmp.getRoot(), "features.png");
		features(sImage);
		// Reads the ".pgm.surf" file next to the image, which the extraction on the line above is
		// relied on to leave there.
		new SurfFeatureVisualizer(sImage, sImage + ".pgm.surf").storeImage(features.getPath());
		assertTrue(changedPixels(sImage, features.getPath()) > 500);

		File matches = new File(tmp.getRoot(), "matches.png");
		SurfMatcher sm = new SurfMatcher(features(sImage), features(sShifted));
		float x = sm.getMatchingInterestPoints().get(3)[1].getX(), y = sm.getMatchingInterestPoints().get(3)[1].getY();
		// A rectangle with negative size counts as empty, so the first added point sets its bounds
		// and later points grow it.
		java.awt.Rectangle box = new java.awt.Rectangle(1000, 1000, -1, -1);
		sm.getMatchingInterestPoints().forEach(pair -> box.add(new java.awt.Point((int) pair[1].getX(), (int) pair[1].getY())));
		new SurfMatcherVisualizer(sImage, sShifted).storeImage(matches.getPath());
		ImageProcessor ip = new ImagePlus(matches.getPath()).getProcessor();
		// The picture is drawn on the target image, so it is 240 pixels wide.
		assertEquals(240, ip.getWidth());
		// red crosses on the matched points, the green box around them
		assertEquals(0xff0000, ip.getPixel(Math.round(x), Math.round(y)) & 0xffffff);
		// The pixel 20 to the right of the box's top-left corner lies on the green top edge.
		assertEquals(0x00ff00, ip.getPixel(box.x + 20, box.y) & 0xffffff);
	}

	@Test
	public void listVisualizerMarksEveryHitOnOnePng() {
		// image.png's texture at the left, other.png at the right
		ImageProcessor both = placed(texture(3, 160), 0, 10, 40, 400);
		// The unrelated 200-pixel texture is pasted at x 195, overlapping the left texture's
		// canvas by five pixels.
		both.insert(new ImagePlus(sOther).getProcessor(), 195, 0);
		String sBoth = save(both, new File(tmp.getRoot(), "both.png"));
		SurfFeatures target = features(sBoth);
		List<MatchedImageRegion> hits = new ArrayList<>();
		for (String sModel : new String[] { sImage, sOther }) {
			MatchedImageRegion hit = new SurfMatcher(features(sModel), target).getMatchingImageRegion();
			hit.setModelImageFileName(sModel);
			hit.setTargetImageFileName(sBoth);
			hits.add(hit);
		}
		File marked = new File(tmp.getRoot(), "hits.png");
		// This constructor writes the marked PNG itself; the object is not used afterwards.
		new SurfMatcherVisualizer(hits, marked.getPath());
		ImageProcessor ip = new ImagePlus(marked.getPath()).getProcessor();
		// red and green marks on both halves
		for (int x0 : new int[] { 0, 200 }) {
			Set<Integer> colors = new HashSet<>();
			for (int x = x0; x < x0 + 200; x++) {
				for (int y = 0; y < 400; y++) {
					colors.add(ip.getPixel(x, y) & 0xffffff);
				}
			}
			assertTrue(colors.contains(0xff0000) && colors.contains(0x00ff00));
		}
	}
}
