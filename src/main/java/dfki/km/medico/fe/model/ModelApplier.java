package dfki.km.medico.fe.model;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.common.resources.ResourceResolver;
import dfki.km.medico.fe.common.Features;
import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.evaluator.AggregatorMatchedImageRegions;
import dfki.km.medico.fe.evaluator.EvaluationObjectSurf;
import dfki.km.medico.fe.evaluator.EvaluatorSurf;
import dfki.km.medico.fe.sift.SiftFeatures;
import dfki.km.medico.fe.surf.SurfFeatures;
import dfki.km.medico.fe.surf.SurfMatcherVisualizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This object applies the given model (SIFT or SURF (Speeded Up Robust Features)) to
 * to all the test data and therefore prepares data for the evaluation part.
 * 
 * 
 */
public class ModelApplier {
	/** Logger instance to be used for logging. */
	private static final Logger logger = Logger.getRootLogger();

	/**
	 * Contains all model instances. This could also just be part from the model or the whole model.
	 */
	private Model model;
	/** Example files for one application round. */
	private List<String> testExamples = null;

	/** This counts matches between test images and trained model. */
	private int matchesCount;
	/**
	 * Name of the directory to store the visualization images. If null, no visualization images
	 * are stored.
	 */
	private String visualizationDirectoryName;
	/** Name of the Directory where to store the evaluation results. */
	private String resultsDirectoryName;
	/** Extension of the images in the evaluation data. */
	private String imageExtension;

	private boolean contrastEnhancement = false;
	/**
	 * While false, start never calls detect: no matches are counted, and each evaluation entry
	 * holds only what an empty aggregator reports.
	 */
	private boolean visualizeMatches = false;

	private HashMap<String, MatchedImageRegion> hmRegions;

	/**
	 * setModel(String) loads into this Model; setModel(Model) replaces it.
	 */
	public ModelApplier() {
		model = new Model();
		matchesCount = 0;
		visualizationDirectoryName = null;
		testExamples = new ArrayList<String>();
		hmRegions = new HashMap<String, MatchedImageRegion>();
	}

	public List<String> getTestExamples() {
		return testExamples;
	}

	/**
	 * The list is kept by reference, so later addTestExample and setEvaluationDirectory calls
	 * append to the caller's list.
	 */
	public void setTestExamples(final List<String> testExamples) {
		this.testExamples = testExamples;
	}

	public void addTestExample(final String sExample) {
		this.testExamples.add(sExample);
	}

	public void setContrastEnhancement(final boolean value) {
		this.contrastEnhancement = value;
	}

	/**
	 * Loads a model (output of Train Classifier) from disc and configures the matcher accordingly.
	 * 
	 * @param configDir is the folder where all the features are located
	 */
	public void setModel(final String configDir) {
		model.loadModel(configDir);
	}

	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * The evaluation directory must be a directory containing only files with known extension
	 * (settable on Property extension) loads all training examples location into an array.
	 * 
	 * @param testExamplesDir
	 */
	public void setEvaluationDirectory(String testExamplesDir) {
		// Strips one trailing slash so joined paths have a single separator.
		if (testExamplesDir.endsWith("/")) {
			testExamplesDir = testExamplesDir.substring(0, testExamplesDir.length() - 1);
		}
		if (new File(testExamplesDir).exists() && new File(testExamplesDir).isDirectory()) {
			// Subdirectories are skipped. Files of any extension are added as URI strings, and
			// filtering happens in start.
			for (String s : new File(testExamplesDir).list()) {
				if (!new File(testExamplesDir + "/" + s).isDirectory()) {
					MedicoResource mr = new MedicoResource(new File(testExamplesDir + "/" + s));
					addTestExample(mr.getJavaURI().toString());
				}
			}
		} else {
			logger.error(new File(testExamplesDir).getAbsolutePath() + " does not exist or is no directory ...");
		}
	}

	/**
	 * Sets the directory where matched topscored objects to image regions are stored. OpenCV is
	 * able to visualize the object inside the input image.
	 * 
	 * @param visualizationDirectory must be a directory.
	 */
	public void setVisualizationDirectory(String visualizationDirectory) {
		visualizationDirectoryName = visualizationDirectory;
	}

	public void setModelName(String name) {
		model.setName(name);
	}

	public String getModelName() {
		return model.getName();
	}

	/**
	 * This string typically is a java.io.file name and therefore uses the OS delimiter...
	 * 
	 * @return OS name pointing to a folder.
	 */
	public String getResultsDirectoryName() {
		return resultsDirectoryName;
	}

	public void setResultsDirectoryName(String resultsDirectoryName) {
		this.resultsDirectoryName = resultsDirectoryName;
	}

	public void setImageExtension(String imageExtension) {
		// Drops a leading dot. For example, ".png" becomes "png", which start then compares with
		// endsWith. Must be set before start.
		if (imageExtension.startsWith(".")) {
			imageExtension = imageExtension.substring(1);
		}
		this.imageExtension = imageExtension;
	}

	public String getImageExtension() {
		return imageExtension;
	}

	/**
	 * Starts a round for the defined evaluation images.
	 * 
	 * Compute matching for each test example and match it with the model. If you are in
	 * contrastEnhancement mode no features are calculated for the test examples.
	 */
	public void start() {
		/**
		 * Step 1 -> Extract all features for each test example.
		 */
		/** Array containing the test example URIs. */
		String[] children = getTestExamples().toArray(new String[getTestExamples().size()]);
		if (children == null) {
			System.exit(1);
		} else {
			/** Apply StdMeanticFrequency => Merge maxFeatures (topFeatures)! */

			EvaluatorSurf es = new EvaluatorSurf();

			// Files not ending with imageExtension get no evaluation entry. Every other file gets
			// one, even without a hit.
			for (String file : children) {
				MedicoResource mr = new MedicoResource(file);

				if (file.endsWith("." + imageExtension)) {
					logger.debug("Processing file " + mr.getJavaURI().toString());
					/** Prepare features of this test examples. */

					Features features = null;
					AggregatorMatchedImageRegions re = new AggregatorMatchedImageRegions();

					// Needs a model whose algorithm is set, such as one from loadModel. Unknown
					// algorithms exit.
					if (model.getAlgorithm().equals("SIFT")) {
						features = new SiftFeatures();
					} else if (model.getAlgorithm().equals("SURF")) {
						features = new SurfFeatures();
					} else {
						logger.error("we do not have a Feature Extractor configured for " + model.getAlgorithm());
						System.exit(1);
					}
					/**
					 * TODO: Add a contrast enhancement: Histogram Equalization
					 */
					if (!contrastEnhancement)
						features.createFeaturesFromImage(mr.getFile().getAbsolutePath());

					/** Apply KNN search in SURF (farthest neighbor) */
					if (visualizeMatches) {
						// Only the first hit is used, and only if it has at least one match.
						List<MatchedImageRegion> hits = model.detect(features);
						/**
						 * Problem: surf feature extractor has its own visualize process also the
						 * sift...
						 */

						if (hits.size() > 0 && hits.get(0).getCountMatches() > 0) {
							re.addMatchedImageRegion(hits.get(0));
							// this does also exist as ModelImageFileName as image like the
							// target image
							hits.get(0).setModelImageFileName(
									new MedicoResource(new File(hits.get(0).featureName.replace("vec", "png"))).getJavaURI().toString());

							if (model.getAlgorithm().equals("SIFT")) {
								/** Store image with NN SIFT image for visualization */
								if (visualizationDirectoryName != null) {
									// The model image path replaces every "vec" with "png" in the
									// feature name. For example, "models/3.vec" becomes
									// "models/3.png". In the SIFT branch, visualization and
									// counting only happen when a visualization directory is set.
									SurfMatcherVisualizer smv = new SurfMatcherVisualizer(file, hits.get(0).featureName.replace("vec", "png"));
									// The directory name is concatenated directly, so it needs a
									// trailing separator; the test file adds its name only.
									smv.storeImage(visualizationDirectoryName + ResourceResolver.getFileName(file) + "_" + model.getName() + ".png");
									re.setPathOfVisualizationImage(visualizationDirectoryName + ResourceResolver.getFileName(file) + "_" + model.getName() + ".png");
									matchesCount++;
								}
							}

							else if (model.getAlgorithm().equals("SURF")) {
								/*
								 * This method also sets the returned image visualization into the
								 * matchedImageRegion such that you can access in by calling
								 * matchedImageRegion.getImageProcessor().saveAsPng(...)
								 */

								hits.get(0).setTargetImageFileName(mr.getJavaURI().toString());
								// The target and model names and the target vector are set on the
								// hit before the visualizer is built from it.
								hits.get(0).setTargetVector(features);
								if (visualizationDirectoryName != null) {
									MedicoResource mrVisualizedImage = new MedicoResource(visualizationDirectoryName + ResourceResolver.getFileName(mr.getFile().getAbsolutePath()) + "_" + model.getName() + ".png");
									
									new SurfMatcherVisualizer(hits.get(0), mrVisualizedImage);
									re.setPathOfVisualizationImage(mrVisualizedImage.getJavaURI().toString());
								}
								// Only SURF hits are kept, keyed by target URI. A later start over
								// the same file overwrites the entry.
								hmRegions.put(mr.getJavaURI().toString(), hits.get(0));
								/** Results are stored in matchedImageRegion. */

								/**
								 * TODO: Put an option to close the window or not to close the
								 * window.
								 */

								matchesCount++;
							} else {
								// Unreachable for algorithms other than SIFT and SURF, which
								// already exited above.
								logger.error("No feature matcher visualizer registered for " + model.getAlgorithm());
								System.exit(1);
							}
						}
					}
					/** => EvaluationObject */
					es.addEntry(
							mr.getJavaURI()
									.toString(),
							new EvaluationObjectSurf(re.getMaximumConfidence(), re.getMatchesRel(), re.getMatchesAbs(), re.getMaxFeaturesMatched(), re
									.getModelImageFileName(),
									mr.getJavaURI().toString(), re.getPathOfVisualizationImage()));
				}

			}
			// The .eval file name comes from the model name, for example results/better.eval.
			// Nothing is written without a results directory.
			if (resultsDirectoryName != null && !resultsDirectoryName.isEmpty()) {
				/** Flush the results list */
				es.saveToXMLFile(ResourceResolver.getAbsolutePath(resultsDirectoryName + "/" + model.getName() + ".eval"));
			}
		}

	}

	/**
	 * Accumulates across start calls and is never reset. SURF hits count with or without a
	 * visualization directory; SIFT hits count only with one.
	 */
	public int getMatchesCount() {
		return matchesCount;
	}

	public void setVisualizeMatches(boolean value) {
		visualizeMatches = value;
		// Only warns and still sets the flag. Set the visualization directory first to avoid the
		// warning.
		if (visualizationDirectoryName == null) {
			logger.warn("Visualizationflag set, but there has not been specified a visualization directory. Please provide one.");
		}
	}

	/**
	 * Returns null for unknown URIs and for SIFT runs, since only SURF hits are stored.
	 */
	public MatchedImageRegion getMatchedImageRegion(String sUri) {
		if (hmRegions.containsKey(sUri))
			return hmRegions.get(sUri);
		return null;
	}
}
