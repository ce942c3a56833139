/*
 * Trains a two-image SURF model on disk and copies its feature vectors through an in-memory
 * JavaSpace into a second `Model`. It then checks that both models detect the same hits on one
 * target image. Training must finish before `loadModel`, and `saveFeatures` must run before
 * `loadFeatures` reads from the same connection. The objects are read from the space without being
 * removed.
 */
package dfki.km.medico.fe.model;

import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import dfki.km.medico.common.resources.JavaSpaceConnection;
import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.surf.Ipoint;
import dfki.km.medico.fe.surf.SurfFeatures;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InMemoryJavaSpace;

public class ModelJavaSpaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void featureVectorsTravelThroughTheSpaceAndStayThere() {
		ModelTrainer mt = new ModelTrainer();
		// One training image holds the textured object and the other is an unrelated texture, so
		// the model gets one vector per image.
		mt.addTrainingExample(save(placed(texture(31, 160), 0, 20, 20, 200), new File(tmp.getRoot(), "train/a.png")));
		mt.addTrainingExample(save(texture(32, 200), new File(tmp.getRoot(), "train/b.png")));
		mt.setModelOutputDir(new File(tmp.getRoot(), "model").getPath());
		mt.setImageExtension("png");
		mt.setAlgorithm("SURF");
		mt.train();
		Model model = new Model();
		model.loadModel(new File(tmp.getRoot(), "model").getPath());

		// The in-memory space stands in for a remote one, so no network service is needed.
		JavaSpaceConnection jsc = new JavaSpaceConnection(new InMemoryJavaSpace());
		model.saveFeatures(jsc);
		Model fromSpace = new Model();
		fromSpace.setAlgorithm("SURF");
		fromSpace.loadFeatures(jsc);
		// Two features means one vector per training image came back from the space.
		assertEquals(2, fromSpace.getFeaturesCount());
		// still there for a second reader
		assertEquals(2, jsc.getAllObjects(new SurfFeatures()).size());

		SurfFeatures target = new SurfFeatures();
		target.createFeaturesFromImage(save(placed(texture(31, 160), 0, 30, 26, 220), new File(tmp.getRoot(), "t.png")));
		// Both models are run on the same target so that any difference can only come from the
		// trip through the space.
		List<MatchedImageRegion> hits = model.detect(target), hitsFromSpace = fromSpace.detect(target);
		assertEquals(hits.size(), hitsFromSpace.size());
		for (int i = 0; i < hits.size(); i++) {
			assertEquals(hits.get(i).featureName, hitsFromSpace.get(i).featureName);
			assertEquals(hits.get(i).getCountMatches(), hitsFromSpace.get(i).getCountMatches());
			// The first interest point of each model vector is compared, both its position and its
			// descriptor, with zero tolerance.
			Ipoint p = ((SurfFeatures) hits.get(i).getModelVector()).getIpoints()[0];
			Ipoint q = ((SurfFeatures) hitsFromSpace.get(i).getModelVector()).getIpoints()[0];
			assertEquals(p.getX(), q.getX(), 0);
			assertArrayEquals(p.getIvec(), q.getIvec(), 0);
		}
	}
}
