package dfki.km.medico.fe.model;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.common.resources.WebDavAccess;
import dfki.km.medico.fe.common.Features;
import dfki.km.medico.fe.sift.SiftFeatures;
import dfki.km.medico.fe.surf.SurfFeatures;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * This class creates feature models for classification based on class examples. The ModelTrainer class is a data structure
 * in which class examples and the particular image or local feature detection and extraction algorithm are associated with
 * a particular class name.
 */
public class ModelTrainer {
    private static final Logger logger = Logger.getRootLogger();

    private List<String> trainingExamples = null;
    private String modelOutputDir = null;
    private String imageExtension = null;
    private String algorithm = null;

    /**
     * {@link dfki.km.medico.fe.model.Model} is a datastructure that is used to associate all the features with
     * associated images and feature extractors.
     */
    private Model model = new Model();


    public ModelTrainer() {
        trainingExamples = new ArrayList<String>();
    }

    /**
     * Add a directory containing training examples
     * @param trainingExamplesDir directory containing examples which are used as training data for the corresponding class, e.g. /code/class_examples/arcus
     */
    public void addTrainingExamplesDir(String trainingExamplesDir) {
        // Only one trailing slash is removed, keeping a single separator in the joined child
        // paths.
        if (trainingExamplesDir.endsWith("/"))
        {
            trainingExamplesDir = trainingExamplesDir.substring(0, trainingExamplesDir.length() - 1);
        }
        if (new File(trainingExamplesDir).exists() && new File(trainingExamplesDir).isDirectory())
        {
            // list() gives no fixed order and includes subdirectories; train() later skips names
            // without the image extension.
            for (String s : new File(trainingExamplesDir).list())
            {
                addTrainingExample(new File(trainingExamplesDir + "/" + s).getAbsolutePath());
            }
        }
        else
        {
            logger.error(new File(trainingExamplesDir).getAbsolutePath() + " does not exist or is no directory ...");
        }
    }

    /**
     * Returns the live list, so changes made through it affect training.
     */
    public List<String> getTrainingExamples() {
        return trainingExamples;
    }

    public void setTrainingExamples(List<String> trainingExamples) {
        this.trainingExamples = trainingExamples;
    }

    /**
     * Add an image as an example for model training. Used by {@link dfki.km.medico.fe.model.ModelTrainer#train()}.
     * The image needs to be in a format readable by {@link dfki.km.medico.fe.common.Features#createFeaturesFromImage(String)}
     * @param sExample a path to an image file
     */
    public void addTrainingExample(String sExample) {
        trainingExamples.add(sExample);
    }

    /**
     * After {@link dfki.km.medico.fe.model.ModelTrainer#train()}, the model is stored in this directory.
     * @param modelOutputDir the output directory of the model; a trailing slash is removed
     */
    public void setModelOutputDir(String modelOutputDir) {
        if (modelOutputDir.endsWith("/"))
        {
            modelOutputDir = modelOutputDir.substring(0, modelOutputDir.length() - 1);
        }
        this.modelOutputDir = modelOutputDir;

    }

    public String getModelOutputDir() {
        return this.modelOutputDir;
    }

    /**
     * @param s the name of the model
     */
    public void setModelName(String s) {
        model.setName(s);
    }

    public String getModelName() {
        return model.getName();
    }
    
    /**
     * @param imageExtension the extension of input images within your training data
     */
    public void setImageExtension(String imageExtension)
    {
        // A leading dot is removed so "png" and ".png" behave the same.
        if (imageExtension.startsWith("."))
        {
            imageExtension = imageExtension.substring(1);
        }
        this.imageExtension = imageExtension;
    }

    public String getImageExtension()
    {
        return imageExtension;
    }

    /**
     * @param algorithm use SIFT or SURF
     */
    public void setAlgorithm(String algorithm) {
        // The upper-cased value drives the SIFT/SURF choice in train and is what the model
        // stores, so "sift" also works and the model loads again.
        this.algorithm = algorithm.toUpperCase();
        model.setAlgorithm(this.algorithm);
    }


    /**
     * After adding class example images with the method {@link dfki.km.medico.fe.model.ModelTrainer#addTrainingExample(String)} and
     * setting the model output path with {@link dfki.km.medico.fe.model.ModelTrainer#setModelOutputDir(String)}, this method needs to be called to start the computation
     * of a binary model data structure. This major action of this method is to iterate over the training examples, extract local image features with the
     * selected algorithm and store all the feature vectors to a model.  
     */
    public void train() {
        // Each missing setting ends the whole JVM with status 1 instead of throwing.
        // trainingExamples is null only after setTrainingExamples(null).
        if (trainingExamples == null)
        {
            logger.error("trainingExamples not set. Exiting...");
            System.exit(1);
        }
        if (modelOutputDir == null)
        {
            logger.error("modelOutputDir not set. Exiting...");
            System.exit(1);
        }
        if (imageExtension == null)
        {
            logger.error("imageExtension not set. Exiting...");
            System.exit(1);
        }
        if (algorithm == null)
        {
            logger.error("featureExtractorName not set. Exiting...");
            System.exit(1);
        }
        for (String file : trainingExamples)
        {
            // Files not ending in a dot and the extension are skipped silently.
            if (file.endsWith("." + imageExtension))
            {
                logger.debug("Processing file " + file);
                Features features = null;
                // A new extractor is made for every image.
                if(algorithm.equals("SIFT")){
                    features = new SiftFeatures();
                } else if(algorithm.equals("SURF")){
                    features = new SurfFeatures();
                } else {
                    logger.error("we do not have a Feature Extractor configured for " + algorithm);
                    System.exit(1);
                }

                features.createFeaturesFromImage(file);
                model.addFeatureVector(features);
                model.addImage(file);
            }
        }
        if(MedicoResource.isWebDavMedicoResource(modelOutputDir)) {
        	// save to a local temporary folder first, then copy it to the WebDAV target
        	try {
				// The temp file only serves to find the temp directory; the model goes into a
				// freshly named subfolder beside it, so concurrent runs stay apart.
				File temp = File.createTempFile(
						UUID.randomUUID().toString(), "txt");
				String absolutePath = temp.getAbsolutePath();
				String tmpDir = absolutePath.substring(0,
						absolutePath.lastIndexOf(File.separator));
				File folder = new File(tmpDir + File.separator
						+ UUID.randomUUID().toString());
				folder.mkdir();
				temp.deleteOnExit();

				model.saveModel(folder.getAbsolutePath());
				WebDavAccess.copyLocalToWebDavFolder(folder.getAbsolutePath(),
						modelOutputDir);
				// The copied model files go now; deleteOnExit removes a directory only if it is
				// empty at JVM exit.
				for (File file : folder.listFiles()) {
					file.delete();
				}
				folder.deleteOnExit();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("It was not possible to create the temporary local files/folders to facilitate ");
				System.exit(1);
			}
		} else {
			model.saveModel(modelOutputDir);
		}
    }
}
