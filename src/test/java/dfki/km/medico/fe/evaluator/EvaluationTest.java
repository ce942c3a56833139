/*
 * Checks the evaluators on small hand-made data: one class against the rest at a given ranking
 * depth, the HTML, XML and text files they write and read back, and the comparison of real with
 * predicted classes.
 */
package dfki.km.medico.fe.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each class becomes one prediction with confidence 0.5, in the order given, so the first is
	 * the top guess.
	 */
	private static ArrayList<EvaluationObjectEntry> predicted(String... classes) {
		ArrayList<EvaluationObjectEntry> al = new ArrayList<EvaluationObjectEntry>();
		for (String s : classes) {
			al.add(new EvaluationObjectEntry(s, "0.5", null));
		}
		return al;
	}

	/**
	 * Three keys per real class; k1 also ranks B second, and k4 predicts only NO MATCH.
	 */
	private EvaluationAssignment assignment() {
		EvaluationAssignment ea = new EvaluationAssignment();
		ea.addEntry("k1", "A", predicted("A", "B"));
		ea.addEntry("k2", "B", predicted("A"));
		ea.addEntry("k3", "B", predicted("B"));
		ea.addEntry("k4", "A", predicted("NO MATCH"));
		ea.addEntry("k5", "A", predicted("A"));
		ea.addEntry("k6", "B", predicted("A"));
		ea.addClass("A");
		ea.addClass("B");
		return ea;
	}

	@Test
	public void evaluateResultsCountsOneClassAgainstTheRestAtEachDepth() {
		// class A at depth 1: tp k1 k5, fp k2 k6, tn k3, fn k4
		EvaluationIndicators ei = assignment().evaluateResults("A", 1);
		// Accuracy (2 + 1) / 6 = 0.5, precision 2 / 4, recall 2 / 3, F-measure 2 * 0.5 * 2/3 /
		// (0.5 + 2/3) = 4/7.
		assertEquals(0.5f, ei.getAccuracy(), 1e-6);
		assertEquals(0.5f, ei.getPrecision(), 1e-6);
		assertEquals(2 / 3f, ei.getRecall(), 1e-6);
		assertEquals(4 / 7f, ei.getFMeasure(), 1e-6);
		// class B: depth 1 finds only k3, depth 2 also counts k1's second guess
		assertEquals(1f, assignment().evaluateResults("B", 1).getPrecision(), 1e-6);
		// k1 is really A, so its second guess B is a false positive beside k3: 1 of 2 gives 0.5.
		assertEquals(0.5f, assignment().evaluateResults("B", 2).getPrecision(), 1e-6);
	}

	@Test
	public void generateHTMLsWritesOneRowPerClassAndTheAverages() throws Exception {
		File file = new File(tmp.getRoot(), "evaluation.html");
		assignment().generateHTMLs(file.getPath());
		String sHTML = new String(Files.readAllBytes(file.toPath()));
		// The header holds the class name, then each indicator per depth with the depth in
		// brackets, up to [10] FMeasure.
		assertTrue(sHTML.contains("<table class=\"details\"><tr><th>Class Name</th><th>[1] Accuracy</th>"));
		assertTrue(sHTML.contains("<th>[10] FMeasure</th></tr>"));
		// Class A's row repeats the depth-1 values above as float text.
		assertTrue(sHTML.contains("<tr><td>A</td><td>0.5</td><td>0.5</td><td>0.6666667</td><td>0.57142854</td>"));
		// accuracy at depth 1: A 0.5, B 4/6
		assertTrue(sHTML.contains("<tr><td>Average</td><td>0.5833334</td>"));
	}

	@Test
	public void compareObjectsMarksEqualDifferentAndMissingKeys() {
		EvaluatorResults erReal = new EvaluatorResults();
		erReal.addEntry("a", "x");
		erReal.addEntry("b", "y");
		erReal.addEntry("c", "z");
		EvaluatorResults erProg = new EvaluatorResults();
		erProg.addEntry("a", "x");
		erProg.addEntry("b", "w");
		erProg.addEntry("d", "x");
		// Keyed by the real results: same class gives 1, other class 0, key missing from the
		// prognosis -1; d, only in the prognosis, gets no entry.
		EvaluatorComparison ec = erReal.compareObjects(erProg);
		assertEquals("1", ec.getEntry("a"));
		assertEquals("0", ec.getEntry("b"));
		assertEquals("-1", ec.getEntry("c"));
		assertFalse(ec.existsEntry("d"));
		// One key of each kind, so each count is 1.
		assertEquals(1, ec.getNumberOfTruePositives());
		assertEquals(1, ec.getNumberOfFalsePositives());
		assertEquals(1, ec.getNumberOfNegatives());
	}

	@Test
	public void evaluatorSavesXMLAndTextThatReadBack() throws Exception {
		Evaluator e = new Evaluator();
		e.addEntry("file:/data/1.png", "arcus");
		File xml = new File(tmp.getRoot(), "prognose.eval");
		e.saveToXMLFile(xml.getPath());
		Evaluator eRead = new Evaluator();
		eRead.readFromXMLFile(xml.getPath());
		assertEquals("arcus", eRead.getEntry("file:/data/1.png"));
		File txt = new File(tmp.getRoot(), "out/prognose.txt");
		// The text file has one line of key, space and class per entry; its out folder did not
		// exist before.
		e.saveToFile(txt.getPath());
		assertEquals("file:/data/1.png arcus\n", new String(Files.readAllBytes(txt.toPath())));
	}

	@Test
	public void evaluatorSurfRoundTripsMatchesAndNoMatches() {
		EvaluatorSurf es = new EvaluatorSurf();
		es.addEntry("t1", new EvaluationObjectSurf(0.5f, 0.25f, 2, 7, "/m/1.png", "file:/t/1.png", "/v/1.png"));
		// t2, with zero counts and null paths, must still read back as a non-match.
		es.addEntry("t2", new EvaluationObjectSurf(0, 0, 0, 0, null, "file:/t/2.png", null));
		String sFile = new File(tmp.getRoot(), "m.eval").getPath();
		es.saveToXMLFile(sFile);
		EvaluatorSurf esRead = new EvaluatorSurf();
		esRead.readFromXMLFile(sFile);
		EvaluationObjectSurf eos = esRead.getEntry("t1");
		assertEquals(0.5f, eos.getFConfidence(), 0);
		assertEquals(0.25f, eos.getFMatchesRel(), 0);
		assertEquals(2, eos.getIMathesAbs());
		assertEquals(7, eos.getIMaxFeaturesMatches());
		assertEquals(Arrays.asList("/m/1.png", "file:/t/1.png", "/v/1.png"),
				Arrays.asList(eos.getSImgSource(), eos.getSImgTarget(), eos.getSImgTargetVisualize()));
		assertFalse(esRead.getEntry("t2").isMatch());
	}

	/**
	 * One result that differs between calls only in its confidence.
	 */
	private static ArrayList<EvaluationObjectSurf> results(float fConfidence) {
		return new ArrayList<EvaluationObjectSurf>(
				Arrays.asList(new EvaluationObjectSurf(fConfidence, 0.5f, 1, 3, "/m/1.png", "/t/x.png", "/v/x.png")));
	}

	@Test
	public void generateHTMLsOfTheExtendedEvaluatorRanksBestFirstWithOnePagePerTestFile() throws Exception {
		EvaluatorSurfExtended ese = new EvaluatorSurfExtended();
		ese.addEntry("t1", results(0.2f), "A", "A");
		ArrayList<EvaluationObjectSurf> alT2 = results(0.9f);
		alT2.add(new EvaluationObjectSurf(0.4f, 0.5f, 1, 2, "/m/2.png", "/t/x.png", "/v/x.png"));
		// Predicted B, really A; t3 predicts nothing and is really C.
		ese.addEntry("t2", alT2, "B", "A");
		ese.addEntry("t3", results(0.5f), "", "C");
		ese.addTrainedClassName("A");
		ese.addTrainedClassName("B");
		String sPath = tmp.getRoot().getPath() + "/html/";
		ese.generateHTMLs(sPath);
		String sIndex = new String(Files.readAllBytes(new File(sPath + "index.html").toPath()));
		// Only t1 is predicted right, 2 keys have a trained real class (t3's C is not), and there
		// are 3 keys in all.
		assertTrue(sIndex.contains("1 Matches (2 possible; 3 in total)"));
		int i2 = sIndex.indexOf("t2.html"), i3 = sIndex.indexOf("t3.html"), i1 = sIndex.indexOf("t1.html");
		// Ranked by best confidence: t2 0.9, t3 0.5, t1 0.2.
		assertTrue(i2 > 0 && i2 < i3 && i3 < i1);
		assertTrue(sIndex.contains("<i>t3</i></a></td><td>C</td><td>-none-</td><td>false</td>"));
		for (String s : new String[] { "t1", "t2", "t3" }) {
			String sPage = new String(Files.readAllBytes(new File(sPath + s + ".html").toPath()));
			// Every page shows the model and test images, with plain paths written as file: URIs.
			assertTrue(sPage.contains("<img src=\"file:/m/1.png\"></td><td><img src=\"file:/t/x.png\">"));
		}
		// Of t2's two results the entry keeps the best, 0.9, not 0.4.
		assertEquals(0.9f, ese.getEntry("t2").getFConfidence(), 0);

		// the XML file keeps each key's best result and classes, and its pages can be made again
		String sXml = tmp.getRoot().getPath() + "/ext.eval";
		ese.saveToXMLFile(sXml);
		EvaluatorSurfExtended eseRead = new EvaluatorSurfExtended();
		eseRead.readFromXMLFile(sXml);
		assertEquals(0.9f, eseRead.getEntry("t2").getFConfidence(), 0);
		assertEquals("B", eseRead.getEntryClass("t2"));
		// The read copy gets the same trained classes so its index gives the same counts.
		eseRead.addTrainedClassName("A");
		eseRead.addTrainedClassName("B");
		eseRead.generateHTMLs(sPath + "read/");
		assertTrue(new String(Files.readAllBytes(new File(sPath + "read/index.html").toPath())).contains("1 Matches (2 possible; 3 in total)"));
		assertTrue(new File(sPath + "read/t3.html").exists());
	}
}
