/*
 * Trains one SURF model named "tissue" from three placements of the same texture before all tests
 * run. It also saves a shifted copy and an unrelated texture to an eval folder. The tests check
 * the files the trainer writes, what `ModelApplier` finds and draws, and the geometry and
 * aggregate strings derived from the hit. The last test checks how a loaded `Model` ranks its
 * detections. Every test reads the shared model folder and the two eval images set up once for the
 * class.
 */
package dfki.km.medico.fe.model;

import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.common.MatchedImageRegionConverter;
import dfki.km.medico.fe.evaluator.AggregatorMatchedImageRegions;
import dfki.km.medico.fe.evaluator.EvaluationObjectSurf;
import dfki.km.medico.fe.evaluator.EvaluatorSurf;
import dfki.km.medico.fe.surf.SurfFeatures;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelSurfTest {

	/**
	 * A class rule, so the model trained once in `trainSurfModel` stays on disk for every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File modelDir;
	private static String sShifted;
	private static String sOther;

	@BeforeClass
	public static void trainSurfModel() {
		ImageProcessor object = texture(1, 160);
		ModelTrainer mt = new ModelTrainer();
		mt.addTrainingExamplesDir(new File(tmp.getRoot(), "train").getPath());
		ImageProcessor first = placed(object, 0, 20, 20, 200);
		mt.addTrainingExample(save(first, new File(tmp.getRoot(), "train/a.png")));
		// The three training images place the object upright, turned by 10 degrees, and turned by
		// -10 degrees, each on a 200-pixel canvas.
		mt.addTrainingExample(save(placed(object, 10, 30, 10, 200), new File(tmp.getRoot(), "train/b.png")));
		mt.addTrainingExample(save(placed(object, -10, 10, 30, 200), new File(tmp.getRoot(), "train/c.png")));
		modelDir = new File(tmp.getRoot(), "model");
		mt.setModelOutputDir(modelDir.getPath() + "/");
		mt.setModelName("tissue");
		// The extension is given with a leading dot here and without one in the applier below.
		mt.setImageExtension(".png");
		mt.setAlgorithm("SURF");
		mt.train();
		// Shifting the first training image by (15, 8) on a 240 canvas puts its texture at (35,
		// 28).
		sShifted = save(placed(first, 0, 15, 8, 240), new File(tmp.getRoot(), "eval/shifted.png"));
		sOther = save(texture(7, 200), new File(tmp.getRoot(), "eval/other.png"));
	}

	@Test
	public void trainerWritesClassifierVectorsAndImages() throws Exception {
		Properties p = new Properties();
		p.loadFromXML(new MedicoResource(modelDir.getPath() + "/classifier.xml").getInputStream());
		assertEquals("tissue", p.getProperty("name"));
		assertEquals("SURF", p.getProperty("algorithm"));
		// Three features, one for each training image, stored as 1.vec to 3.vec with matching PNG
		// copies.
		assertEquals("3", p.getProperty("featuresCount"));
		for (int i = 1; i <= 3; i++) {
			assertTrue(new File(modelDir, i + ".vec").length() > 0);
			assertEquals(200, new ImagePlus(new File(modelDir, i + ".png").getPath()).getWidth());
		}
	}

	@Test
	public void applierFindsTheShiftedCopyAndVisualizesIt() {
		File visDir = new File(tmp.getRoot(), "vis");
		visDir.mkdirs();
		File resultsDir = new File(tmp.getRoot(), "results");
		ModelApplier ma = new ModelApplier();
		ma.setModel(modelDir.getPath());
		ma.setEvaluationDirectory(new File(sShifted).getParent() + "/");
		ma.setImageExtension("png");
		ma.setVisualizationDirectory(visDir.getPath() + "/");
		ma.setResultsDirectoryName(resultsDir.getPath());
		ma.setVisualizeMatches(true);
		ma.start();

		assertEquals(1, ma.getMatchesCount());
		EvaluatorSurf es = new EvaluatorSurf();
		es.readFromXMLFile(new File(resultsDir, "tissue.eval").getPath());
		String sShiftedUri = new File(sShifted).toURI().toString();
		EvaluationObjectSurf eos = es.getEntry(sShiftedUri);
		assertTrue(eos.isMatch());
		assertTrue(eos.getFConfidence() > 0);
		assertTrue(eos.getSImgSource().matches("file:.*/model/[123]\\.png"));
		File vis = new File(visDir, "shifted.png_tissue.png");
		assertEquals(vis.toURI().toString(), eos.getSImgTargetVisualize());
		assertFalse(es.getEntry(new File(sOther).toURI().toString()).isMatch());

		// the PNG shows the red placement box of the 200x200 model image at (15, 8), and green marks
		ImageProcessor ip = new ImagePlus(vis.getPath()).getProcessor();
		// The box spans x 15 to 214 and y 8 to 207: (60, 8) lies on its top edge and (214, 150) on
		// its right edge.
		assertEquals(0xff0000, ip.getPixel(60, 8) & 0xffffff);
		assertEquals(0xff0000, ip.getPixel(214, 150) & 0xffffff);
		assertTrue(java.util.Arrays.stream((int[]) ip.getPixels()).anyMatch(c -> (c & 0xffffff) == 0x00ff00));

		MatchedImageRegion hit = ma.getMatchedImageRegion(sShiftedUri);
		assertTrue(hit.getCountMatches() > 2);
		assertNull(ma.getMatchedImageRegion(new File(sOther).toURI().toString()));

		// match geometry: the texture lies at (35, 28) to (195, 188) in the test image
		MatchedImageRegionConverter mirc = new MatchedImageRegionConverter(List.of(hit));
		Rectangle bounds = mirc.getRectangularBounding(0);
		// A 5-pixel margin around the texture square from (35, 28) to (195, 188).
		assertTrue(new Rectangle(30, 23, 170, 170).contains(bounds));
		Point2D centroid = mirc.getCentroid(0);
		assertTrue(bounds.contains(centroid));
		// The texture's centre is (35 + 80, 28 + 80) = (115, 108); a tolerance of 25 allows for
		// uneven spread of the matched points.
		assertEquals(115, centroid.getX(), 25);
		assertEquals(108, centroid.getY(), 25);
		Rectangle placement = mirc.getRectangularAbstraction(0);
		// The placement is the whole 200x200 model image moved by the same (15, 8) shift.
		assertEquals(new Rectangle(15, 8, 200, 200), placement);

		AggregatorMatchedImageRegions amir = new AggregatorMatchedImageRegions();
		amir.addMatchedImageRegion(hit);
		amir.setMaxMatchesPossible(2);
		amir.setPathOfVisualizationImage("v.png");
		// Colon-joined fields: model image, visualization path, one region, 1 of 2 possible
		// matches giving 0.5, and the confidence.
		assertEquals(hit.getModelImageFileName() + ":v.png:1:0.5:" + hit.confidence, amir.getResults());
	}

	@Test
	public void loadedModelDetectsBestHitFirstAndCountsFeatures() {
		Model model = new Model();
		model.loadModel(modelDir.getPath());
		SurfFeatures target = new SurfFeatures();
		target.createFeaturesFromImage(sShifted);
		List<MatchedImageRegion> hits = model.detect(target);
		// One hit per model vector, sorted by match count from most to least.
		assertEquals(3, hits.size());
		assertTrue(hits.get(0).getCountMatches() >= hits.get(1).getCountMatches());
		assertTrue(hits.get(1).getCountMatches() >= hits.get(2).getCountMatches());
		// the untouched training image a.png is matched best
		assertTrue(hits.get(0).featureName.endsWith("/model/1.vec"));

		HashMap<Integer, Integer> frequencies = model.getFeaturesFrequencies();
		// Frequencies map a feature count to how many model vectors have it, so the values add up
		// to the three vectors.
		assertEquals(3, frequencies.values().stream().mapToInt(Integer::intValue).sum());
		SurfFeatures first = new SurfFeatures();
		first.loadFeaturesFromFile(new File(modelDir, "1.vec").getPath());
		assertTrue(frequencies.get(first.getFeatureCount()) >= 1);
	}
}
