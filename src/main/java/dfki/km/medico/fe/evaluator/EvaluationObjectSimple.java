package dfki.km.medico.fe.evaluator;

/**
 * helps to evaluate simple recognition tasks
 *
 */
public class EvaluationObjectSimple
{
	private float fConfidence = 0;
	private float fMatchesRel = 0;
	private int iMatchesAbs = 0;
	private int iMaxFeaturesMatches = 0;
	
	public EvaluationObjectSimple(float confidence, 
							float matchesRel,
							int matchesAbs)
	{
		this.fConfidence = confidence;
		this.fMatchesRel = matchesRel;
		this.iMatchesAbs = matchesAbs;
	}
	
	public EvaluationObjectSimple(float confidence, 
			float matchesRel,
			int matchesAbs,
			int maxfeaturematches)
	{
		this.fConfidence = confidence;
		this.fMatchesRel = matchesRel;
		this.iMatchesAbs = matchesAbs;
		this.iMaxFeaturesMatches = maxfeaturematches;
	}
	
	
	/**
	 * for filling the object again (maybe was serialized before)
	 * @param sEntry
	 */
	public EvaluationObjectSimple(String sEntry)
	{
		// The text form is either "NO MATCH" or four fields joined by "-_-": confidence, relative
		// matches, absolute matches and max feature matches. For example, "0.8-_-0.25-_-5-_-20";
		// toString writes this same form.
		if (sEntry.equals(new String("NO MATCH")))
		{
			this.fConfidence = 0;
			this.fMatchesRel = 0;
			this.iMatchesAbs = 0;
			this.iMaxFeaturesMatches = 0;
		}
		else
		{
			// Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric
			// field throws NumberFormatException. A null entry already fails at the equals call.
			String sSplit[] = sEntry.split("-_-"); //split at specialised character
			this.fConfidence = new Float(sSplit[0]);
			this.fMatchesRel = new Float(sSplit[1]);
			this.iMatchesAbs = new Integer(sSplit[2]);
			this.iMaxFeaturesMatches = new Integer(sSplit[3]);			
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
		// Zero or negative absolute matches write "NO MATCH", so the other values are dropped and
		// read back as zeros.
		if (this.iMatchesAbs > 0)
			return this.fConfidence+"-_-"+this.fMatchesRel+"-_-"+this.iMatchesAbs+"-_-"+this.iMaxFeaturesMatches;
		else
			return new String("NO MATCH");
	}
	
	/**
	 * Orders by confidence only, ascending, so objects differing in other fields can compare as 0.
	 * Any other type throws ClassCastException.
	 */
	public int compareTo(Object other)
	{
	   if (!(other instanceof EvaluationObjectSimple))
	       throw new ClassCastException();
	
	   EvaluationObjectSimple e = (EvaluationObjectSimple)other;
	
	   float fConf2 = e.getFConfidence();
	   // a primitive float has no compareTo, so wrap it
	   Float F1 = new Float(this.getFConfidence());
	
	   // Use type wrapper’s compare method
	   return F1.compareTo(fConf2);
	}
}
