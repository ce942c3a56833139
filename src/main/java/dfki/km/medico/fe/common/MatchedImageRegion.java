/*
 * Holds one match between a model image and a target image: public box coordinates, a confidence
 * and a feature name, plus both feature sets, both file names, the matched interest-point pairs
 * and a match count. Instances sort by match count, highest first.
 */
package dfki.km.medico.fe.common;

import dfki.km.medico.fe.surf.Ipoint;

import java.util.Vector;

import org.apache.log4j.Logger;

public class MatchedImageRegion implements Comparable<MatchedImageRegion>
{
	private static final Logger logger = Logger.getRootLogger();
	public int x1;
	public int x2;
	public int y1;
	public int y2;
	public float confidence;
	public String featureName;
	private Features modelVector;
	private Features targetVector;
	private String targetImageFileName;
	private String modelImageFileName;
	private int countMatches;
	/**
	 * Each array pairs a model point at index 0 with its target point at index 1, which is how the
	 * converter and the aggregator read it.
	 */
	private Vector<Ipoint[]> matchingInterestPoints;

	public String toString()
	{
		return featureName + " [" + x1 + "," + x2 + "," + y1 + "," + y2 + "] c=" + confidence;
	}

	public void setMatchingInterestPoints(Vector<Ipoint[]> matchingInterestPoints)
	{
		this.matchingInterestPoints = matchingInterestPoints;
	}

	public Vector<Ipoint[]> getMatchingInterestPoints()
	{
		return this.matchingInterestPoints;
	}

	public void setTargetImageFileName(String targetImageFileName)
	{
		this.targetImageFileName = targetImageFileName;
	}

	public String getTargetImageFileName()
	{
		return targetImageFileName;
	}

	public void setModelImageFileName(String modelImageFileName)
	{
		this.modelImageFileName = modelImageFileName;
	}

	public String getModelImageFileName()
	{
		return modelImageFileName;
	}

	public void setModelVector(Features f)
	{
		modelVector = f;
	}

	public Features getModelVector()
	{
		// A missing model vector logs an error and ends the whole JVM with status 1, so the null
		// return is never reached.
		if (modelVector == null)
		{
			logger.error("matchedModelVector is not set!");
			System.exit(1);
			return null;
		} else
			return modelVector;
	}

	public void setTargetVector(Features matchedTargetVector)
	{
		this.targetVector = matchedTargetVector;
	}

	public Features getTargetVector()
	{
		return targetVector;
	}

	public void setCountMatches(int countMatches)
	{
		this.countMatches = countMatches;
	}

	public int getCountMatches()
	{
		return this.countMatches;
	}

	@Override
	public int compareTo(MatchedImageRegion m)
	{
		// Negating the difference gives descending order: counts 5 and 3 yield -2, so the region
		// with 5 sorts first.
		return -1 * (this.countMatches - m.getCountMatches());
	}
}
