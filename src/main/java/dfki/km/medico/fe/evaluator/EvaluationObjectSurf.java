package dfki.km.medico.fe.evaluator;

/**
 * helps to evaluate simple recognition tasks
 *
 */
public class EvaluationObjectSurf implements Comparable
{
	private float fConfidence = 0;
	private float fMatchesRel = 0;
	private int iMatchesAbs = 0;
	private int iMaxFeaturesMatches = 0;
	private String sImgTarget;
	private String sImgSource;
	private String sImgTargetVisualize;
	
	/**
	 * The image names stay null and max feature matches stays 0. If matches are positive, toString
	 * writes "null" for the names.
	 */
	public EvaluationObjectSurf(float confidence, 
							float matchesRel,
							int matchesAbs)
	{
		this.fConfidence = confidence;
		this.fMatchesRel = matchesRel;
		this.iMatchesAbs = matchesAbs;
	}
	
	/**
	 * The image arguments come in the order source, target, visualize, which is the order toString
	 * writes them.
	 */
	public EvaluationObjectSurf(float confidence, 
			float matchesRel,
			int matchesAbs,
			int maxfeaturematches, String ImgS, String ImgT, String ImgTV)
	{
		this.fConfidence = confidence;
		this.fMatchesRel = matchesRel;
		this.iMatchesAbs = matchesAbs;
		this.iMaxFeaturesMatches = maxfeaturematches;
		this.sImgTarget = ImgT;
		this.sImgSource = ImgS;
		this.sImgTargetVisualize = ImgTV;
	}
	
	
	/**
	 * for filling the object again (maybe was serialized before)
	 * @param sEntry
	 */
	public EvaluationObjectSurf(String sEntry)
	{
		// The text form is "NO MATCH" or seven "-_-" fields: the four numbers, then source, target
		// and visualize image names. An image name containing "-_-" would shift every later field.
		if (sEntry.equals(new String("NO MATCH")))
		{
			// A no-match entry gets empty image names, not null.
			this.fConfidence = 0;
			this.fMatchesRel = 0;
			this.iMatchesAbs = 0;
			this.iMaxFeaturesMatches = 0;
			this.sImgSource = "";
			this.sImgTarget = "";
			this.sImgTargetVisualize = "";
		}
		else
		{
			// Fewer than seven fields throws ArrayIndexOutOfBoundsException, and non-numeric
			// numbers throw NumberFormatException.
			String sSplit[] = sEntry.split("-_-"); //split at specialised character
			this.fConfidence = new Float(sSplit[0]);
			this.fMatchesRel = new Float(sSplit[1]);
			this.iMatchesAbs = new Integer(sSplit[2]);
			this.iMaxFeaturesMatches = new Integer(sSplit[3]);	
			this.sImgSource = new String(sSplit[4]);
			this.sImgTarget = new String(sSplit[5]);
			this.sImgTargetVisualize = new String(sSplit[6]);
		}
	}
	
	
	/**
	 * @return the fConfidence
	 */
	public float getFConfidence() 
	{
		return fConfidence;
	}
	/**
	 * @param confidence the fConfidence to set
	 */
	public void setFConfidence(float confidence) 
	{
		fConfidence = confidence;
	}
	/**
	 * @return the fMatchesRel
	 */
	public float getFMatchesRel() 
	{
		return fMatchesRel;
	}
	/**
	 * @param matchesRel the fMatchesRel to set
	 */
	public void setFMatchesRel(float matchesRel) 
	{
		fMatchesRel = matchesRel;
	}
	/**
	 * @return the iMatchesAbs
	 */
	public int getIMathesAbs() 
	{
		return iMatchesAbs;
	}
	/**
	 * @param matchesAbs the iMatchesAbs to set
	 */
	public void setIMathesAbs(int matchesAbs) 
	{
		iMatchesAbs = matchesAbs;
	}
	
	public String getSImgTarget()
	{
		return this.sImgTarget;
	}
	
	public String getSImgSource()
	{
		return this.sImgSource;
	}
	
	public String getSImgTargetVisualize()
	{
		return this.sImgTargetVisualize;
	}
	
	public void setSImgTargetVisualize(String imgTargetVisualize)
	{
		this.sImgTargetVisualize = imgTargetVisualize;
	}
	
	/**
	 * @return the iMaxFeaturesMatches
	 */
	public int getIMaxFeaturesMatches() 
	{
		return iMaxFeaturesMatches;
	}

	/**
	 * @param maxFeaturesMatches the iMaxFeaturesMatches to set
	 */
	public void setIMaxFeaturesMatches(int maxFeaturesMatches) 
	{
		iMaxFeaturesMatches = maxFeaturesMatches;
	}

	/**
	 * depending on number of matches -> match or no match
	 * @return
	 */
	public boolean isMatch()
	{
		if (this.iMatchesAbs > 0)
			return true;
		else
			return false;
	}
	
	public String toString()
	{
		// Zero or negative absolute matches write "NO MATCH", so the image names and numbers are
		// not kept.
		if (this.iMatchesAbs > 0)
			return this.fConfidence+"-_-"+this.fMatchesRel+"-_-"+this.iMatchesAbs+"-_-"+this.iMaxFeaturesMatches+"-_-"+this.sImgSource+"-_-"+this.sImgTarget+"-_-"+this.sImgTargetVisualize;
		else
			return new String("NO MATCH");
	}
	
	/**
	 * Orders by confidence only, ascending; it is used when sorting through Comparable. Any other
	 * type throws ClassCastException.
	 */
	public int compareTo(Object other)
	{
	   if (!(other instanceof EvaluationObjectSurf))
	       throw new ClassCastException();
	
	   EvaluationObjectSurf e = (EvaluationObjectSurf)other;
	
	   float fConf2 = e.getFConfidence();
	   // a primitive float has no compareTo, so wrap it
	   Float F1 = new Float(this.getFConfidence());
	
	   // Use type wrapper’s compare method
	   return F1.compareTo(fConf2);
	}
}
