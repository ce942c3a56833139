/*
 * Runs training, copying and visualizations against a WebDAV server that each test starts on a
 * fresh temporary folder and stops afterwards, and checks what the server stored by looking into
 * that folder.
 */
package dfki.km.medico.common.resources;

import static dfki.km.medico.fe.TestImages.changedPixels;
import static dfki.km.medico.fe.TestImages.exitStatus;
import static dfki.km.medico.fe.TestImages.placed;
import static dfki.km.medico.fe.TestImages.save;
import static dfki.km.medico.fe.TestImages.texture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.fe.model.ModelApplier;
import dfki.km.medico.fe.model.ModelTrainer;
import dfki.km.medico.fe.surf.SurfFeatureVisualizer;
import dfki.km.medico.fe.surf.SurfFeatures;
import dfki.km.medico.fe.surf.SurfMatcherVisualizer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.WebDavServer;

public class WebDavTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File served;
	private WebDavServer server;
	private String sUrl;

	@Before
	public void startServer() throws Exception {
		served = tmp.newFolder("served");
		server = new WebDavServer(served);
		// sUrl ends without a slash, so each test appends paths that start with one.
		sUrl = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void modelIsTrainedIntoAWebDavFolder() throws Exception {
		assertTrue(MedicoResource.isWebDavMedicoResource(sUrl + "/models/m1"));
		assertFalse(ResourceResolver.isLocalFileSystemUri(sUrl + "/models/m1"));
		ModelTrainer mt = new ModelTrainer();
		mt.addTrainingExample(save(placed(texture(41, 160), 0, 20, 20, 200), new File(tmp.getRoot(), "train/a.png")));
		mt.addTrainingExample(save(texture(42, 200), new File(tmp.getRoot(), "train/b.png")));
		mt.setModelOutputDir(sUrl + "/models/m1/");
		mt.setModelName("m1");
		mt.setImageExtension("png");
		mt.setAlgorithm("SURF");
		mt.train();
		// Sorted because File.list returns names in no fixed order.
		List<String> files = Arrays.asList("1.png", "1.vec", "2.png", "2.vec", "classifier.xml");
		String[] stored = new File(served, "models/m1").list();
		Arrays.sort(stored);
		assertEquals(files, Arrays.asList(stored));

		// Copying the files back to a local folder checks that they still form a model with the
		// name set on the trainer.
		File local = tmp.newFolder("copy");
		for (String s : files) {
			ResourceResolver.copy(sUrl + "/models/m1/" + s, new File(local, s).getPath());
		}
		ModelApplier ma = new ModelApplier();
		ma.setModel(local.getPath());
		assertEquals("m1", ma.getModelName());
	}

	@Test
	public void trainingEndsTheRunWhenTheModelCannotBeCopiedToWebDav() throws Exception {
		ModelTrainer mt = new ModelTrainer();
		mt.addTrainingExample(save(texture(44, 160), new File(tmp.getRoot(), "train/a.png")));
		mt.setModelOutputDir(sUrl + "/models/m1/");
		mt.setImageExtension("png");
		mt.setAlgorithm("SURF");
		// With the server down the upload fails, and exitStatus turns the resulting System.exit(1)
		// into a return value.
		server.stop();
		assertEquals(Integer.valueOf(1), exitStatus(mt::train));
	}

	@Test
	public void visualizationsAreStoredToAndReadFromUrls() throws Exception {
		new File(served, "vis").mkdir();
		String sImage = save(placed(texture(43, 160), 0, 20, 20, 200), new File(served, "image.png"));
		// Same texture at another offset on a larger canvas, so the two images share features to
		// match.
		String sCopy = save(placed(texture(43, 160), 0, 30, 25, 220), new File(tmp.getRoot(), "copy.png"));
		new SurfMatcherVisualizer(sImage, sCopy).storeImage(sUrl + "/vis/matches.png");
		// Compared with sCopy: over 100 differing pixels show that matches were drawn onto the
		// image the server stored.
		assertTrue(changedPixels(sCopy, new File(served, "vis/matches.png").getPath()) > 100);

		new SurfFeatures().createFeaturesFromImage(sImage);
		// The image is read by URL, while the feature file sImage + .pgm.surf is read by local
		// path.
		new SurfFeatureVisualizer(sUrl + "/image.png", sImage + ".pgm.surf").storeImage(sUrl + "/vis/features.png");
		assertTrue(changedPixels(sImage, new File(served, "vis/features.png").getPath()) > 100);
		// No medico- temporary files may be left in java.io.tmpdir after the URL reads and writes.
		assertEquals(0, new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("medico-")).length);
	}
}
