/*
 * Runs `ModelListClassifier` end to end: two SURF models are trained, applied to an evaluation
 * folder, evaluated against a file of true classes, and compared. The order is `startTrain`,
 * `startTest`, writing real.eval, `startEval`, and then `compareWithReal`. The test checks the
 * files each step leaves in the stats folder: eval files, visualizations, prognosis files, HTML
 * pages and database rows. It also checks the fallback that builds real.eval from real.eval.prop.
 */
package dfki.km.medico.fe.model;

import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.fe.evaluator.EvaluationDatabaseTest;
import dfki.km.medico.fe.evaluator.EvaluatorResults;

import ij.process.ImageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelListClassifierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Saves the object twice into its class folder, once upright at (20, 20) and once turned by 8
	 * degrees at (25, 15) on a 200-pixel canvas. It then sets up a trainer that reads that folder
	 * and writes a model named after the class.
	 */
	private ModelTrainer trainer(String sClass, ImageProcessor object) {
		save(placed(object, 0, 20, 20, 200), new File(tmp.getRoot(), sClass + "/1.png"));
		save(placed(object, 8, 25, 15, 200), new File(tmp.getRoot(), sClass + "/2.png"));
		ModelTrainer mt = new ModelTrainer();
		mt.addTrainingExamplesDir(new File(tmp.getRoot(), sClass).getPath());
		mt.setModelOutputDir(new File(tmp.getRoot(), "models/" + sClass).getPath());
		mt.setModelName(sClass);
		mt.setImageExtension("png");
		mt.setAlgorithm("SURF");
		return mt;
	}

	/**
	 * `compareWithReal` prints its summary instead of returning it, so standard output is
	 * captured. The finally block restores the real stream even if the call throws.
	 */
	private String compareWithReal(ModelListClassifier mlc) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos));
		try {
			mlc.compareWithReal();
		} finally {
			System.setOut(out);
		}
		return bos.toString().trim();
	}

	@Test
	public void twoModelsAreTrainedTestedEvaluatedAndCompared() throws Exception {
		String sEval = new File(tmp.getRoot(), "eval").getPath();
		// The trailing slash is kept because the classifier is given a directory prefix.
		String sStats = new File(tmp.getRoot(), "stats").getPath() + "/";
		ModelListClassifier mlc = new ModelListClassifier(sEval, sStats);
		mlc.addModel(trainer("arcus", texture(11, 160)));
		mlc.addModel(trainer("liver", texture(12, 160)));
		// a.png holds the arcus texture and a piece of the liver texture, so both models match it
		ImageProcessor a = placed(texture(11, 160), 0, 30, 25, 320);
		ImageProcessor liverPiece = texture(12, 160);
		liverPiece.setRoi(30, 30, 100, 100);
		// Pastes a 100-pixel square cut from the liver texture at (210, 40), to the right of the
		// arcus texture.
		a.insert(liverPiece.crop(), 210, 40);
		String sA = new File(save(a, new File(sEval, "a.png"))).toURI().toString();
		String sB = new File(save(placed(texture(12, 160), 0, 12, 30, 220), new File(sEval, "b.png"))).toURI().toString();
		String sC = new File(save(texture(13, 200), new File(sEval, "c.png"))).toURI().toString();
		mlc.startTrain();
		mlc.startTest();
		assertTrue(new File(sStats, "arcus.eval").exists() && new File(sStats, "liver.eval").exists());
		// each model keeps its own picture of a.png
		File visArcus = new File(sStats, "visualizations/a.png_arcus.png"), visLiver = new File(sStats, "visualizations/a.png_liver.png");
		// `Files.mismatch` returns -1 for identical files, so any value of 0 or more shows the two
		// pictures differ.
		assertTrue(Files.mismatch(visArcus.toPath(), visLiver.toPath()) >= 0);

		// c.png is no arcus; d.png was never tested
		EvaluatorResults erReal = new EvaluatorResults();
		// URIs are used as keys because the program's results are keyed the same way.
		erReal.addEntry(sA, "arcus");
		erReal.addEntry(sB, "liver");
		erReal.addEntry(sC, "arcus");
		erReal.addEntry("file:/nowhere/d.png", "liver");
		erReal.saveToXMLFile(sStats + "real.eval");
		mlc.startEval();

		EvaluatorResults erProg = new EvaluatorResults();
		erProg.readFromXMLFile(sStats + "prognose.eval");
		assertEquals("arcus", erProg.getEntry(sA));
		assertEquals("liver", erProg.getEntry(sB));
		assertEquals("NO MATCH", erProg.getEntry(sC));
		assertTrue(new String(Files.readAllBytes(new File(sStats, "prognose.txt").toPath())).contains(sB + " liver\n"));
		assertTrue(new File(sStats, "prognose_ext.eval").exists());
		String sIndex = new String(Files.readAllBytes(new File(sStats, "html/index.html").toPath()));
		// Two of the three tested images got the right class; the unknown d.png is not counted
		// among the three.
		assertTrue(sIndex.contains("2 Matches (3 possible; 3 in total)"));
		String sPageA = new String(Files.readAllBytes(new File(sStats, "html/" + sA + ".html").toPath()));
		assertTrue(sPageA.contains(visArcus.toURI() + "\"") && sPageA.contains(visLiver.toURI() + "\""));
		// the index's link to a.png's page opens the page that was written
		Matcher link = Pattern.compile("href=\"([^\"]*a\\.png\\.html)\"").matcher(sIndex);
		assertTrue(link.find());
		// Resolves the link against the index page's own URI, the way a browser would.
		assertTrue(new File(new File(sStats, "html/index.html").toURI().resolve(link.group(1))).exists());
		assertTrue(new String(Files.readAllBytes(new File(sStats, "html/evaluation.html").toPath())).contains("<td>liver</td><td>1.0</td>"));
		List<String> eval = EvaluationDatabaseTest.rows("eval");
		assertEquals(3, eval.size());
		assertEquals(3, EvaluationDatabaseTest.rows("result").size());

		// a.png and b.png match, c.png was expected as arcus but got NO MATCH, and d.png was never
		// tested.
		assertEquals("[Result] Matches: 2 False: 1 Not Tested: 1", compareWithReal(mlc));
		// without real.eval, it is made from real.eval.prop
		new File(sStats, "real.eval").delete();
		// Each line is a URI, the separator "-_-" and a class; with b.png now marked arcus, only
		// a.png matches.
		Files.write(new File(sStats, "real.eval.prop").toPath(), (sA + "-_-arcus\n" + sB + "-_-arcus\n").getBytes());
		assertEquals("[Result] Matches: 1 False: 1 Not Tested: 0", compareWithReal(mlc));
	}
}
