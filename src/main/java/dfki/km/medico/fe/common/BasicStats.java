/*
 * Collects float values one at a time and reports their arithmetic mean. With no values the mean
 * is 0/0, which is NaN.
 */
package dfki.km.medico.fe.common;

import java.util.ArrayList;

public class BasicStats
{

	ArrayList<Float> alFloats;

	public BasicStats()
	{
		alFloats = new ArrayList<Float>();
	}

	public void addEntry(float f)
	{
		alFloats.add(f);
	}

	public float getAVG()
	{
		float fSum = 0;
		float fCount = 0;
		for (float f : alFloats)
		{
			fSum += f;
			fCount++;
		}

		return fSum / fCount;
	}
}
