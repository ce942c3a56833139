package dfki.km.medico.fe.sift;

import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.common.Matcher;
import dfki.km.medico.fe.surf.Ipoint;

import java.util.Vector;

import mpi.cbg.fly.FloatArray2DSIFT;
import mpi.cbg.fly.Model;
import mpi.cbg.fly.PointMatch;
import mpi.cbg.fly.TRModel2D;

import org.apache.log4j.Logger;

/**
 * The Class SiftMatcher.
 */
public class SiftMatcher implements Matcher {	
	
	/** The Constant logger. */
	private static final Logger logger = Logger.getRootLogger();
										
	/** The min_epsilon. */
	private static float min_epsilon = 2.0f;
	
	/** The max_epsilon. */
	private static float max_epsilon = 100.0f;
	
	/** The min_inlier_ratio. */
	private static float min_inlier_ratio = 0.3f;
	
	/** The model file name. */ 
	private String modelFileName;
	
	/** The current image file name. */
	private String currentImageFileName;
	
	/** The current image features. */
	private SiftFeatures currentImageFeatures = null;
	
	/** The model features. */
	private SiftFeatures modelFeatures = null;	
	
	/** The candidates. */
	private Vector<PointMatch> candidates = new Vector<PointMatch>();
	
	/** The inliers. */
	Vector<PointMatch> inliers = new Vector<PointMatch>();
	
	/** The model. */
	private TRModel2D model;
	
	
	/**
	 * Instantiates a new sift matcher.
	 */
	public SiftMatcher(){
		
	}
	
	
	/**
	 * Instantiates a new sift matcher.
	 * 
	 * @param modelFeatures
	 *            the model features
	 * @param imageFeatures
	 *            the image features
	 */
	public SiftMatcher(final SiftFeatures modelFeatures, final SiftFeatures imageFeatures){
		this.modelFeatures = modelFeatures;
		this.currentImageFeatures = imageFeatures;
	    calculateMatch();
	}
	
	
	/**
	 * Sets the model features.
	 * 
	 * @param modelFileName
	 *            the new model features
	 */
	public void setModelFeatures(final String modelFileName){
		this.modelFileName = modelFileName;
		modelFeatures = new SiftFeatures();
		modelFeatures.loadFeaturesFromFile(modelFileName);				
	}
	
	
	/**
	 * Sets the image features.
	 * 
	 * @param imageFileName
	 *            the new image features
	 */
	public void setImageFeatures(final String imageFileName){
		this.currentImageFileName = imageFileName;
		currentImageFeatures = new SiftFeatures();
		currentImageFeatures.loadFeaturesFromFile(imageFileName);
	}
	
	
	/**
	 * Calculate match.
	 */
	public void calculateMatch(){							
		candidates = FloatArray2DSIFT.createMatches(modelFeatures.getFeatures(), currentImageFeatures.getFeatures(), 1.5f, null, Float.MAX_VALUE );
				
		model = TRModel2D.estimateBestModel( candidates, inliers, min_epsilon, max_epsilon, min_inlier_ratio );
		
		if (model != null){
			logger.debug("modelFeatures=" + modelFeatures.getFeatures().size() + " inliners=" + inliers.size() + " ratio=" + (float)inliers.size()/modelFeatures.getFeatures().size());
		}
	}
	
	
	/**
	 * Test mapping.
	 * 
	 * @return true, if successful
	 */
	public boolean testMapping(){
		return (model != null) ? true : false ;
	}
	
	
	/**
	 * Gets the inlier count.
	 * 
	 * @return the inlier count
	 */
	public int getInlierCount(){
		return inliers.size();
	}
	
	public Vector<PointMatch> getInliers(){
		return inliers;
	}
	
		
	/**
	 * Gets the epsilon.
	 * 
	 * @return the epsilon
	 */
	public float getEpsilon(){
		if (model != null)
			return model.getEpsilon();
		else
			return Float.MAX_VALUE;
	}
	
	
	/**
	 * Gets the model.
	 * 
	 * @return the model
	 */
	public Model getModel()
	{
		return model;				
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public float getConfidence() {
		return (float)inliers.size()/modelFeatures.getFeatures().size();
	}
	
	/**
	 * A SIFT match has no image region, so the returned region has all
	 * coordinates set to 0, no interest point pairs, and only carries confidence,
	 * model and match count.
	 * 
	 * @return the matched image region
	 */
	@Override
	public MatchedImageRegion getMatchingImageRegion()
	{
		MatchedImageRegion result = new MatchedImageRegion();
		result.confidence = getConfidence();
		result.x1 = 0;
		result.x2 = 0;
		result.y1 = 0;
		result.y2 = 0;
		
		result.featureName = modelFeatures.getImageFileName();
		result.setModelVector(modelFeatures);
		result.setMatchingInterestPoints(new Vector<Ipoint[]>());
		result.setCountMatches(inliers.size());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCountMatches() {
		return inliers.size();
	}
	
}
