/*
 * Trains a single-image SIFT model and applies it twice with `ModelApplier` to a folder holding
 * one turned, shifted copy of the object. The first pass has no visualization directory and the
 * second has one. Each pass checks the eval file written for the copy and the match count. The
 * test ends by checking the coloured picture left by the visualized pass.
 */
package dfki.km.medico.fe.model;

import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.fe.evaluator.EvaluationObjectSurf;
import dfki.km.medico.fe.evaluator.EvaluatorSurf;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelSiftTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void siftModelIsTrainedAndFindsTheCopyWithAndWithoutVisualization() {
		ImageProcessor object = placed(texture(2, 160), 0, 20, 20, 200);
		ModelTrainer mt = new ModelTrainer();
		mt.addTrainingExample(save(object, new File(tmp.getRoot(), "train/a.png")));
		mt.addTrainingExample(save(texture(5, 200), new File(tmp.getRoot(), "train/b.png")));
		String sModel = new File(tmp.getRoot(), "model").getPath();
		mt.setModelOutputDir(sModel);
		mt.setModelName("sift");
		mt.setImageExtension("png");
		// The algorithm is given in lower case here, while the SURF tests use "SURF".
		mt.setAlgorithm("sift");
		mt.train();
		String sCopy = save(placed(object, 5, 15, 8, 240), new File(tmp.getRoot(), "eval/copy.png"));
		String sCopyUri = new File(sCopy).toURI().toString();

		// A separate results folder for each pass keeps the second eval file from overwriting the
		// first.
		for (boolean bVisualize : new boolean[] { false, true }) {
			File visDir = new File(tmp.getRoot(), "vis");
			visDir.mkdirs();
			File resultsDir = new File(tmp.getRoot(), "results" + bVisualize);
			ModelApplier ma = new ModelApplier();
			ma.setModel(sModel);
			ma.setEvaluationDirectory(new File(sCopy).getParent());
			ma.setImageExtension("png");
			if (bVisualize) {
				ma.setVisualizationDirectory(visDir.getPath() + "/");
			}
			ma.setResultsDirectoryName(resultsDir.getPath());
			// Visualizing is switched on in both passes, but only the second has a directory to
			// write to.
			ma.setVisualizeMatches(true);
			ma.start();

			EvaluatorSurf es = new EvaluatorSurf();
			es.readFromXMLFile(new File(resultsDir, "sift.eval").getPath());
			EvaluationObjectSurf eos = es.getEntry(sCopyUri);
			assertTrue(eos.isMatch());
			assertTrue(eos.getFConfidence() > 0.1);
			// The source must be the model's first stored image, which is the copy of a.png, the
			// only image holding the object.
			assertTrue(eos.getSImgSource().matches("file:.*/model/1\\.png"));
			// The match count stays 0 when no visualization directory is set, even though the eval
			// entry is a match.
			assertEquals(bVisualize ? 1 : 0, ma.getMatchesCount());
		}
		File vis = new File(tmp.getRoot(), "vis/copy.png_sift.png");
		assertTrue(vis.exists());
		// The saved picture is in colour because marks are drawn on it; the source image is grey.
		assertFalse(new ImagePlus(vis.getPath()).getProcessor().isGrayscale());
	}
}
