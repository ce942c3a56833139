/*
 * Gathers the regions matched for one model and summarizes them: how many there are, their share
 * of a maximum set by the caller, and the best confidence. getResults joins these with the
 * visualization path into one colon-separated line. A separate statistic counts how often target
 * points recur among the matches.
 */
package dfki.km.medico.fe.evaluator;

import dfki.km.medico.fe.common.MatchedImageRegion;
import dfki.km.medico.fe.surf.Ipoint;

import java.util.ArrayList;
import java.util.HashMap;

public class AggregatorMatchedImageRegions
{

    private ArrayList<MatchedImageRegion> alMIR;
    private int iMaxMatchesPossible;
    private String sPathImg;
    private String sPathImgV;

    public String getPathOfVisualizationImage()
    {
        return sPathImgV;
    }

    public void setPathOfVisualizationImage(String pathImgV)
    {
        sPathImgV = pathImgV;
    }

    public AggregatorMatchedImageRegions()
    {
	alMIR = new ArrayList<MatchedImageRegion>();
    }

    public void addMatchedImageRegion(MatchedImageRegion mir)
    {
	alMIR.add(mir);
    }

    /**
     * Fields in order: the first region's model file name, the visualization path, the absolute
     * count, the relative count and the maximum confidence. Three regions against a maximum of 12
     * give 3:0.25 in the middle, and with no regions the name prints as null.
     */
    public String getResults()
    {
	String sOut = getModelImageFileName() + ":" + getPathOfVisualizationImage() + ":" + getMatchesAbs() + ":"
	        + getMatchesRel() + ":" + getMaximumConfidence();
	return sOut;
    }

    public float getMaximumConfidence()
    {
	// Starting at 0 means the result is never below 0, even when every confidence is negative.
	float fConf = 0;
	for (MatchedImageRegion mri : alMIR)
	{
	    if (mri.confidence > fConf)
	    {
		fConf = mri.confidence;
	    }
	}
	return fConf;
    }

    /**
     * Returns the model file name of the first region holding the strictly highest positive
     * confidence; ties keep the earlier region, and the result is empty when no confidence exceeds
     * 0.
     */
    public String getMaximumConfidenceImage()
    {
	float fConf = 0;
	String sConf = "";
	for (MatchedImageRegion mri : alMIR)
	{
	    if (mri.confidence > fConf)
	    {
		fConf = mri.confidence;
		sConf = mri.getModelImageFileName();
	    }
	}
	return sConf;
    }

    public int getMatchesAbs()
    {
	return alMIR.size();
    }

    public float getMatchesRel()
    {
	// An unset or non-positive maximum yields 0 instead of a division.
	if (iMaxMatchesPossible > 0)
	{
	    return (float) getMatchesAbs() / (float) iMaxMatchesPossible;
	}

	return 0;
    }

    public String getModelImageFileName()
    {
	if (alMIR.size() > 0)
	{
	    return alMIR.get(0).getModelImageFileName();
	}
	return null;
    }

    public int getMaxMatchesPossible()
    {
	return iMaxMatchesPossible;
    }


    public int getMaxFeaturesMatched()
    {
	float fConf = 0;
	int iConf = 0;
	for (MatchedImageRegion mri : alMIR)
	{
	    if (mri.confidence > fConf)
	    {
		fConf = mri.confidence;
		iConf = mri.getCountMatches();
	    }
	}
        getSimilarPointsToTargetStatistics();
    

	return iConf;
    }

    public void setMaxMatchesPossible(int maxMatchesPossible)
    {
	this.iMaxMatchesPossible = maxMatchesPossible;
    }

    public String getPathOfImage()
    {
	return sPathImg;
    }

    public void setPathOfImage(String pathImg)
    {
	this.sPathImg = pathImg;
    }

    
    /**
     * Scans regions in list order and counts points only from regions that raise the running
     * confidence maximum, not from every region. It tallies how often each target point occurs,
     * keyed by Ipoint equality, then inverts that into a map from occurrence count to number of
     * points. Example: target points A, A, B, C give {2=1, 1=2}.
     */
    public HashMap<Integer, Integer> getSimilarPointsToTargetStatistics(){
        
        float fConf = 0;
        HashMap<Integer, Integer> hmInts = new HashMap<Integer, Integer>();
        HashMap<Ipoint, Integer> hmDoubles = new HashMap<Ipoint, Integer>();
        
        for (MatchedImageRegion mri : alMIR)
	{
	    if (mri.confidence > fConf)
	    {
		fConf = mri.confidence;
		for (Ipoint ipEntry[]:  mri.getMatchingInterestPoints())
                {
                    if(hmDoubles.containsKey(ipEntry[1]))
                    {
                        hmDoubles.put(ipEntry[1], hmDoubles.get(ipEntry[1])+1);
                    }
                    else
                    {
                        hmDoubles.put(ipEntry[1], 1);
                    }
                }
            }
	}
        // Analyse numbers of matching
        for(Integer i : hmDoubles.values()){
            if(hmInts.containsKey(i))
            {
                hmInts.put(i, hmInts.get(i)+1);
            }
            else
            {
                hmInts.put(i, 1);
            }
        }
      return hmInts;        
    }


}
