package dfki.km.medico.fe.common;

/**
 * The tasks of a matcher implementation is: 1. to find the best matching region
 * in the target image with respect to the given model 2. to return a float
 * between 0 and 1 to indicate the confidence of the best hit and 3. the count
 * of matching features that supports this hit.
 */
public interface Matcher
{

	/**
	 * Confidence of the best hit, between 0 and 1 per the interface contract.
	 */
	public float getConfidence();

	public MatchedImageRegion getMatchingImageRegion();

	public int getCountMatches();

}
