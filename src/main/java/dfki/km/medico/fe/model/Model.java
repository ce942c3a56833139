package dfki.km.medico.fe.model;

import dfki.km.medico.common.exceptions.ExceptionUtil;
import dfki.km.medico.common.list.Aggregation;
import dfki.km.medico.common.resources.JavaSpaceConnection;
import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.common.resources.ResourceResolver;
import dfki.km.medico.fe.common.Features;
import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.common.Matcher;
import dfki.km.medico.fe.sift.SiftFeatures;
import dfki.km.medico.fe.sift.SiftMatcher;
import dfki.km.medico.fe.surf.SurfFeatures;
import dfki.km.medico.fe.surf.SurfMatcher;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A Model is a container for all the models. This model contains all learned instances per
 * localization algorithm (SIFT, SURF etc.) and will contain information for the matching threshold
 * and special features. This threshold is build by the train module using test data.
 * 
 * 
 */

public class Model {
	/** Logger instance to be used for logging. */
	private static final Logger logger = Logger.getRootLogger();
	/** Properties container for the matching threshold. */
	private Properties classifierProperties = new Properties();

	/**
	 * Input image. One image at a recognition process.
	 */
	private List<String> imageFileNames;

	/**
	 * Model data per instance.
	 */
	private List<Features> featuresList = new LinkedList<Features>();

	public Model() {
		imageFileNames = new ArrayList<String>();
	}

	/**
	 * Sets the threshold.
	 * 
	 * @param value This is the percentage of matches.
	 */
	public void setThreshold(float value) {
		// Stored as text. For example, 0.17f becomes "0.17".
		classifierProperties.setProperty("threshold", "" + value);
	}

	/**
	 * Sets the model name.
	 * 
	 * @param value For instance betterThreshold.
	 */
	public void setName(String value) {
		classifierProperties.setProperty("name", "" + value);
	}

	public String getName() {
		return classifierProperties.getProperty("name");
	}

	/**
	 * Load classifier from folder.
	 * 
	 * @param configDir is the root directory of the actual model. This directory contains the
	 *        <code>classifier.xml</code> and also contains all the training images and viewpoints
	 */
	public void loadModel(final String configDir) {
		/** Read model from model list */
		try {
			// classifier.xml must sit directly under configDir. Any missing file, format error or
			// read error exits the JVM.
			MedicoResource mr = new MedicoResource(configDir + "/classifier.xml");
			InputStream is = mr.getInputStream();
			classifierProperties.loadFromXML(is);
			is.close();
		} catch (FileNotFoundException e) {
			logger.error("Could not find file " + configDir + "/classifier.xml");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		} catch (InvalidPropertiesFormatException e) {
			logger.error("Could not load " + configDir + "/classifier.xml" + ". Wrong file format!");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		} catch (IOException e) {
			logger.error("IOException during read from " + configDir + "/classifier.xml");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		}

		// Models loaded without a threshold get 0.17. saveModel uses 0.01 instead, so a model
		// saved without one reloads with 0.01.
		if (classifierProperties.getProperty("threshold") == null) {
			classifierProperties.setProperty("threshold", "0.17");
		}

		/** Get featureCount */
		for (int i = 1; i <= Integer.parseInt(classifierProperties.getProperty("featuresCount")); i++) {
			// Feature files are numbered from 1 to featuresCount. For example, featuresCount 3
			// reads 1.vec, 2.vec and 3.vec. A missing featuresCount or algorithm property throws
			// here.
			Features f = null;
			if (classifierProperties.getProperty("algorithm").equals("SIFT")) {
				f = new SiftFeatures();
			} else if (classifierProperties.getProperty("algorithm").equals("SURF")) {
				f = new SurfFeatures();
				f.loadFeaturesFromFile(configDir + "/" + i + ".vec");
			} else {
				// Exits before the null f could be used.
				logger.error("There is no feature extractor registered for " + classifierProperties.getProperty("algorithm"));
				System.exit(1);
			}
			MedicoResource featureResource = new MedicoResource(configDir + "/" + i + ".vec");
			f.loadFeaturesFromFile(featureResource.getFile().getAbsolutePath());
			featuresList.add(f);
		}
	}

	/**
	 * The algorithm can be SIFT but should also be SURF.
	 * 
	 * @param algorithm
	 */
	public void setAlgorithm(String algorithm) {
		classifierProperties.setProperty("algorithm", algorithm);
	}

	public String getAlgorithm() {
		return classifierProperties.getProperty("algorithm");
	}

	/**
	 * For instance three different objects. Viewpoints are not processed.
	 */
	public void addFeatureVector(Features features) {
		// Insertion order decides the number each vector gets as n.vec in saveModel.
		featuresList.add(features);
	}

	/**
	 * Saves all results of the model.
	 * 
	 * @param directoryName is the root directory for results.
	 */
	public void saveModel(final String directoryName) {
		// A missing directory is created. An existing path that is not a directory aborts the JVM.
		MedicoResource medicoResource = new MedicoResource(directoryName);
		if (!medicoResource.exists()) {
			logger.error(medicoResource + " does not exist so far => will be created automatically");
			if (!medicoResource.mkDir()) {
				logger.error("Directory creation of " + directoryName + " failed!");
				System.exit(1);
			}
		} else if (!medicoResource.isDirectory()) {
			logger.error(medicoResource + " does exist but is no directory => aborting");
			System.exit(1);
		}
		/** Put default threshold if not already set. */
		if (classifierProperties.getProperty("threshold") == null) {
			classifierProperties.setProperty("threshold", "0.01");
		}

		/** Put feature count in classifierProperties. */
		classifierProperties.setProperty("featuresCount", "" + featuresList.size());

		/**
		 * Save classifierProperties to /classifier.xml
		 */

		Calendar cal = new GregorianCalendar();
		// classifier.xml is written before the .vec files. The featuresCount stored in it equals
		// the list size, so loadModel reads back exactly the files written below.
		try {
			OutputStream os = ResourceResolver.getOutputStreamForResource(directoryName + "/classifier.xml");
			// MONTH is zero-based, hence the +1. Month and day are not zero-padded.
			classifierProperties.storeToXML(os, "created automatically by TrainClassifier.java on " + cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			logger.error(directoryName + "/classifier.xml is not a correct file name.");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		} catch (IOException e) {
			logger.error(directoryName + "/classifier.xml");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		}

		/** Save all features to disk. */
		int i = 1;
		// File i.vec holds the vector at 1-based position i, which matches the loop in loadModel.
		for (Features f : featuresList) {
			MedicoResource m = new MedicoResource(new File(directoryName + "/" + i + ".vec"));
			f.saveFeatures(m.getFile().getAbsolutePath());
			i++;
		}
		/** Saving training images as png, beside the vectors as ModelApplier expects them */
		i = 1;
		// Training images become 1.png, 2.png and so on in addImage order. Their counter is
		// separate from the .vec numbering.
		for (String file : imageFileNames) {
			MedicoResource m = new MedicoResource(file);
			/**
			 * TODO: Could be nice if this one uses also java.net.uri and not the one from ImageJ
			 * that needs java.io.file...
			 */
			ImagePlus image = new ImagePlus(m.getFile().getAbsolutePath());
			FileSaver imageSaver = new FileSaver(image);
			MedicoResource pngResource = new MedicoResource(new File(directoryName + "/" + i + ".png"));
			imageSaver.saveAsPng(pngResource.getFile().getAbsolutePath());
			i++;
		}

	}

	/**
	 * Stores features into java space for a later matching process.
	 * 
	 * @param jsc Connection to the java space
	 */
	public void saveFeatures(final JavaSpaceConnection jsc) {
		for (Features f : featuresList) {
			jsc.putObject(f);
		}
	}

	/**
	 * Loads feature vectors from java space.
	 * 
	 * @param jsc Connection to the java space
	 */
	public void loadFeatures(final JavaSpaceConnection jsc) {
		// f is only used as the argument to getAllObjects and is replaced by the loaded objects.
		Features f = null;
		if (classifierProperties.getProperty("algorithm").equals("SIFT")) {
			f = new SiftFeatures();
		} else if (classifierProperties.getProperty("algorithm").equals("SURF")) {
			f = new SurfFeatures();
		} else {
			logger.error("There is no feature extractor registered for " + classifierProperties.getProperty("algorithm"));
			System.exit(1);
		}

		ArrayList<Object> allObjects = jsc.getAllObjects(f);
		for (Object o : allObjects) {
			// Loaded vectors are appended, so calling this twice or after loadModel adds
			// duplicates.
			Features fNew = null;
			if (classifierProperties.getProperty("algorithm").equals("SIFT")) {
				// Throws ClassCastException if a stored object is not of the configured type.
				fNew = (SiftFeatures) o;
			} else if (classifierProperties.getProperty("algorithm").equals("SURF")) {
				fNew = (SurfFeatures) o;
			}
			addFeatureVector(fNew);
		}

	}

	/**
	 * This method tries to identify an image in the trained model. In this case it is necessary to
	 * process all instances of the model. In future this must be changed to getting a more
	 * efficient classification.
	 * 
	 * @param targetImageFeatures
	 * @return Classification position from the model.
	 */
	public List<MatchedImageRegion> detect(final Features targetImageFeatures) {
		// Every stored vector is matched against the target. Vectors with zero matches add
		// nothing. The result follows MatchedImageRegion's natural ordering.
		List<MatchedImageRegion> hits = new LinkedList<MatchedImageRegion>();
		/** Create a Matcher to pass the evaluation part of this work. */
		/** (1) Iterate over all Models!!! */
		for (Features f : featuresList) {
			Matcher matcher = null;

			if (classifierProperties.getProperty("algorithm").equals("SIFT")) {
				// The target must have the same feature type as the model, or the cast throws.
				matcher = new SiftMatcher((SiftFeatures) f, (SiftFeatures) targetImageFeatures);
			} else if (classifierProperties.getProperty("algorithm").equals("SURF")) {
				matcher = new SurfMatcher((SurfFeatures) f, (SurfFeatures) targetImageFeatures);
			} else {
				logger.error("There is no feature extractor registered for " + classifierProperties.getProperty("algorithm"));
				System.exit(1);
			}
			/** (2) Match with this model => TODO: (later) TravelingSalesman?!! */
			if (matcher.getCountMatches() > 0)
				/** (3) return all */
				hits.add(matcher.getMatchingImageRegion());
		}
		/** (4) The list can now be sorted by any technique so we use TopScores here. */
		Collections.sort(hits);
		return hits;
	}

	/**
	 * Measure how many features are stored inside the model.
	 */
	public int getFeaturesCount() {
		return featuresList.size();
	}

	/**
	 * 
	 * @return Mapping between number of features and frequency
	 */
	public HashMap<Integer, Integer> getFeaturesFrequencies() {
		/** Get Feature Statistics */
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Per the return doc, counts how many vectors have each feature count. For example, counts
		// 10, 10 and 25 give {10=2, 25=1}.
		for (Features f : featuresList) {
			list.add(f.getFeatureCount());
		}
		Aggregation<Integer> aggregation = new Aggregation<Integer>();
		aggregation.load(list);

		/** Frequency distribution */
		HashMap<Integer, Integer> frequencyDistribution = aggregation.getFrequencyDistribution();

		return frequencyDistribution;
	}

	/**
	 * These paths are only used by saveModel to write PNG copies.
	 */
	public void addImage(String imageFileName) {
		imageFileNames.add(imageFileName);
	}
}
