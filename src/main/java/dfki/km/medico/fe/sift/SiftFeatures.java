package dfki.km.medico.fe.sift;

import dfki.km.medico.fe.common.Features;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.Vector;

import mpi.cbg.fly.Feature;
import mpi.cbg.fly.Filter;
import mpi.cbg.fly.FloatArray2D;
import mpi.cbg.fly.FloatArray2DSIFT;
import mpi.cbg.fly.ImageArrayConverter;

import org.apache.log4j.Logger;

/**
 * The Class SiftFeatures.
 */
public class SiftFeatures implements Features
{	
	
	/** The Constant logger. */
	private static final Logger logger = Logger.getRootLogger();
	
	/** The image file name. */
	private String imageFileName;
	
	/** The vector file name. */
	private String vectorFileName;
	
	/** The image. */
	private ImagePlus image = null;
	
	/** The storage mode. */
	private int storageMode = 0;
	
	/** The steps. */
	private static int steps = 3;
	
	/** The initial_sigma. */
	private static float initial_sigma = (float) 1.6;
	
	/** The fdsize. */
	private static int fdsize = 4;
	
	/** The fdbins. */
	private static int fdbins = 8;
	
	/** The min_size. */
	private static int min_size = 64;
	
	/** The max_size. */
	private static int max_size = 1024;

		
	
	/**
	 * The features. A vector of mpi.cbg.fly.Feature
	 */
	protected Vector<Feature> features = null;

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createFeaturesFromImage(final String fileName){
		setImageFileName(fileName);
		loadImage();
		extractFeatures();
	}
	
	
	/**
	 * Extract features.
	 */
	private void extractFeatures(){
		final ImageProcessor ip = image.getProcessor().convertToFloat();				
	
		final FloatArray2DSIFT sift = new FloatArray2DSIFT( fdsize, fdbins );				
		FloatArray2D fa = ImageArrayConverter.ImageToFloatArray2D(ip);
		Filter.enhance( fa, 1.0f);
		fa = Filter.computeGaussianFastMirror( fa, ( float )Math.sqrt( initial_sigma * initial_sigma - 0.25 ) );
				
		sift.init( fa, steps, initial_sigma, min_size, max_size );
		
		features = sift.run( max_size );
		Collections.sort( features );
		
		logger.debug("extracted " + features.size() + " SIFT features");
	}
	
				
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveFeatures(final String vectorFileName){
		if (features != null){					
			try {				
				final FileOutputStream fos = new FileOutputStream(vectorFileName);
				switch(storageMode) {
				  case 0:
					  final ObjectOutputStream oos = new ObjectOutputStream(fos);		
					  oos.writeObject(features);
					  oos.close();
					  break;
				  case 1:
					  final XMLEncoder xenc = new XMLEncoder(fos);
					  xenc.writeObject(features);
					  xenc.close();
					  break;				 
			    }				
				fos.close();
			} catch (FileNotFoundException e) {				
				logger.error(e.getStackTrace());
				System.exit(1);
			} catch (IOException e) {
				logger.error(e.getStackTrace());
				System.exit(1);
			}
		}else{
			logger.error("No features extracted yet.");
			System.exit(1);
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void loadFeaturesFromFile(final String vectorFileName) {
		this.vectorFileName = vectorFileName;
		
		try {			
			final FileInputStream fis = new FileInputStream(vectorFileName);
			switch(storageMode) {
			  case 0:
				  final ObjectInputStream ois = new ObjectInputStream(fis) {
					  @Override
					  protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						  if (!isFeatureClass(desc.getName())) {
							  throw new InvalidClassException(desc.getName(), "Unexpected class in feature file");
						  }
						  return super.resolveClass(desc);
					  }
				  };
				  features = (Vector<Feature>) ois.readObject();
				  break;
			  case 1:
				  final XMLDecoder xdec = new XMLDecoder(fis);
				  features = (Vector<Feature>) xdec.readObject();				  
				  break;				 
		    }			
			fis.close();						
		} catch (IOException e) {			
			e.printStackTrace();
			System.exit(1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}				
	}
	
	
	/**
	 * Checks whether a class may appear in a stored feature vector.
	 * 
	 * @param name
	 *            the class name
	 * @return true, if the class belongs to a feature vector
	 */
	private static boolean isFeatureClass(final String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (name.startsWith("[")) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.equals("java.util.Vector") || n.equals("java.lang.Object") || n.startsWith("mpi.cbg.fly.");
	}
	
	
	/**
	 * Loads an image and saves the image object in image.
	 * 
	 */
	protected void loadImage(){
		if (new File(imageFileName).exists()){		
			image = new ImagePlus(imageFileName);
						
			if (image.getProcessor() == null){
				logger.error("Could not load " + imageFileName);
				System.exit(1);	
			}
		}else{
			logger.error("File " + imageFileName + " does not exists. Exiting...");
			System.exit(1);
		}
	}
	
	
	/**
	 * Load image.
	 * 
	 * @param fileName
	 *            the file name
	 */
	public void loadImage(final String fileName){
		this.imageFileName = fileName;
		loadImage();
	}


	/**
	 * Gets the features. A vector of mpi.cbg.fly.Feature
	 * 
	 * @return the features
	 */
	public Vector<Feature> getFeatures() {
		return features;
	}
	
	/**
	 * Gets the feature length.
	 * @return Feature length
	 */
	@Override
	public int getFeatureLength() {
		return fdsize * fdsize * fdbins;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getFeatureCount() {		
		return features.size();
	}
	
	
	/**
	 * Sets the image file name.
	 * 
	 * @param imageFileName
	 *            the new image file name
	 */
	public void setImageFileName(final String imageFileName) {
		this.imageFileName = imageFileName;
	}


	/**
	 * Gets the storage mode.
	 * 
	 * @return the storage mode
	 */
	public int getStorageMode() {
		return storageMode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getImageFileName() {
		if (imageFileName == null) {
			return vectorFileName;
		}else{
			return imageFileName;
		}
	}
}
