/*
 * Turns the interest-point matches of a list of regions into geometry on the target image: an
 * offset rectangle sized by scale estimates, a bounding rectangle of the target points, or their
 * centroid. The constructor loads the model and target images named by the first region, so every
 * region is treated as sharing that pair of images. An empty list makes hits.get(0) throw. Each
 * public method takes an index into the list and works on that region's point pairs.
 */
package dfki.km.medico.fe.common;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.fe.surf.Ipoint;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

public class MatchedImageRegionConverter
{

	private ImagePlus modelImage;
	private ImagePlus targetImage;
	/**
	 * The caller's list itself is kept, and regions are read from it by index on each call.
	 */
	private List<MatchedImageRegion> hits;

	public MatchedImageRegionConverter(List<MatchedImageRegion> hits)
	{
		this.hits = hits;
		MedicoResource mrModel = new MedicoResource(hits.get(0).getModelImageFileName());
		modelImage = new ImagePlus(mrModel.getFile().getAbsolutePath());

		MedicoResource mrTarget = new MedicoResource(hits.get(0).getTargetImageFileName());
		targetImage = new ImagePlus(mrTarget.getFile().getAbsolutePath());

		for (MatchedImageRegion hit : hits)
		{
			// assume rectangular shape and that the resizing was only done in
			// respect to width and height and not in scaling.
			Ipoint referencePointModel1 = hit.getMatchingInterestPoints().get(0)[0];
			Ipoint referencePointTarget1 = hit.getMatchingInterestPoints().get(0)[1];


		}
	}

	/**
	 * Estimates the target width from every ordered pair of distinct matches. For each pair it
	 * takes the target-to-model ratio of x distances, rounds it to a whole number, scales the
	 * model width by it, and finally averages. Example: model width 100, model xs 10 and 30 and
	 * target xs 20 and 60 give ratio 2 in both orders, so the result is 200. No matches return -1,
	 * and one match returns the unscaled model width.
	 */
	private int calculateMeanWidth(Vector<Ipoint[]> ipoints)
	{
		if (ipoints.size() <= 0)
			return -1;
		else if (ipoints.size() == 1)
		{
			return modelImage.getWidth();
		} else if (ipoints.size() > 1)
		{
			float meanWidth = 0;
			int count = 0;
			for (int i = 0; i < ipoints.size(); i++)
			{
				for (int j = 0; j < ipoints.size(); j++)
				{
					if (i != j)
					{
						// assume rectangular shape and that the resizing was only
						// done in
						// respect to width and height and not in scaling.
						Ipoint referencePointModel1 = ipoints.get(i)[0];
						Ipoint referencePointTarget1 = ipoints.get(i)[1];
						Ipoint referencePointModel2 = ipoints.get(j)[0];
						Ipoint referencePointTarget2 = ipoints.get(j)[1];

						float width_model = referencePointModel2.getX() - referencePointModel1.getX();
						float width_target = referencePointTarget2.getX() - referencePointTarget1.getX();

						// The ratio is rounded before multiplying, so a ratio of 1.4 counts as 1
						// and the estimate moves in whole multiples of the model width.
						meanWidth += modelImage.getWidth() * Math.round(width_target / width_model);
						count++;

					}

				}
			}
			// count equals n(n-1) for n matches, because each unordered pair is visited in both
			// orders.
			return Math.round(meanWidth / count);
		}

		return -1;

	}

	/**
	 * Uses the same scheme as the width estimate, with y distances and the model height.
	 */
	private int calculateMeanHeight(Vector<Ipoint[]> ipoints)
	{
		if (ipoints.size() <= 0)
			return -1;
		else if (ipoints.size() == 1)
		{
			return modelImage.getHeight();
		} else if (ipoints.size() > 1)
		{
			float meanHeight = 0;
			int count = 0;
			for (int i = 0; i < ipoints.size(); i++)
			{
				for (int j = 0; j < ipoints.size(); j++)
				{
					if (i != j)
					{
						// assume rectangular shape and that the resizing was only
						// done in
						// respect to width and height and not in scaling.
						Ipoint referencePointModel1 = ipoints.get(i)[0];
						Ipoint referencePointTarget1 = ipoints.get(i)[1];
						Ipoint referencePointModel2 = ipoints.get(j)[0];
						Ipoint referencePointTarget2 = ipoints.get(j)[1];

						float height_model = referencePointModel2.getY() - referencePointModel1.getY();
						float height_target = referencePointTarget2.getY() - referencePointTarget1.getY();

						meanHeight += modelImage.getHeight() * Math.round(height_target / height_model);
						count++;

					}

				}
			}
			return Math.round(meanHeight / count);
		}
		return -1;
	}

	/**
	 * Places the region by the offset between the first matched target point and its model point,
	 * which is the model origin's position in the target only when no scaling took place. The size
	 * comes from the two mean estimates. Example: model point (5,5) and target point (45,25) give
	 * a corner at (40,20). An index out of range throws from List.get, and a null list entry gives
	 * null.
	 */
	public Rectangle getRectangularAbstraction(int i)
	{
		MatchedImageRegion mri = hits.get(i);
		if (mri != null)
		{

			// assume rectangular shape and that the resizing was only done in
			// respect to width and height and not in scaling.
			Ipoint referencePointModel1 = mri.getMatchingInterestPoints().get(0)[0];
			Ipoint referencePointTarget1 = mri.getMatchingInterestPoints().get(0)[1];

			int x = Math.round(referencePointTarget1.getX() - referencePointModel1.getX());
			int y = Math.round(referencePointTarget1.getY() - referencePointModel1.getY());
			ImageProcessor ip = targetImage.getProcessor();
			ip.convertToRGB();

			Rectangle r = new Rectangle(x, y, this.calculateMeanWidth(mri.getMatchingInterestPoints()), calculateMeanHeight(mri.getMatchingInterestPoints()));
			return r;
		} 
		return null;
	}

	public Rectangle getRectangularBounding(int i)
	{
		MatchedImageRegion mri = hits.get(i);
		if (mri != null)
		{

			ImageProcessor ip = targetImage.getProcessor();
			ip.convertToRGB();
			Rectangle r = calculateBoundingRectangle(mri.getMatchingInterestPoints());
			return r;
		} 
		return null;
	}

	public Point2D getCentroid(int i)
	{
		MatchedImageRegion mri = hits.get(i);
		if (mri != null)
		{

			ImageProcessor ip = targetImage.getProcessor();
			ip.convertToRGB();
			Ipoint centroid = calculateCentroid(mri.getMatchingInterestPoints());
			return new Point2D.Float(centroid.getX(), centroid.getY());
		} 
		return null;

	}

	/**
	 * Returns the smallest axis-aligned rectangle around the target points, with values truncated
	 * to ints. One match gives a 1x1 box at that point, and none gives null.
	 */
	private Rectangle calculateBoundingRectangle(Vector<Ipoint[]> ipoints)
	{
		if (ipoints.size() <= 0)
			return null;
		else if (ipoints.size() == 1)
		{
			Ipoint target_point = ipoints.get(0)[1];
			Rectangle returnrect = new Rectangle(new Float(target_point.getX()).intValue(), new Float(target_point.getY()).intValue(), 1, 1);
			return returnrect;
		} else if (ipoints.size() > 1)
		{
			// The start values bound the search: minima start at 1000000 and maxima at 0, so
			// coordinates are expected to lie between them.
			float x1 = 1000000;
			float y1 = 1000000;
			float x2 = 0;
			float y2 = 0;
			Ipoint target_point;
			for (Ipoint[] ipoint : ipoints)
			{
				target_point = ipoint[1];
				if (target_point.getX() < x1)
				{
					x1 = target_point.getX();
				}
				if (target_point.getY() < y1)
				{
					y1 = target_point.getY();
				}
				if (target_point.getX() > x2)
				{
					x2 = target_point.getX();
				}
				if (target_point.getY() > y2)
				{
					y2 = target_point.getY();
				}

			}
			// Width is the truncated float span, not the span of the truncated corners: xs 10.7
			// and 30.2 give x 10 and width 19.
			int diffX = new Float(x2 - x1).intValue();
			int diffY = new Float(y2 - y1).intValue();
			Rectangle returnrect = new Rectangle(new Float(x1).intValue(), new Float(y1).intValue(), diffX, diffY);
			return returnrect;

		}
		return null;
	}

	/**
	 * Averages the target points. With one match it returns that stored target Ipoint itself
	 * rather than a new point, and with none it returns null.
	 */
	private Ipoint calculateCentroid(Vector<Ipoint[]> ipoints)
	{
		if (ipoints.size() <= 0)
			return null;
		else if (ipoints.size() == 1)
		{
			return ipoints.get(0)[1];
		} else if (ipoints.size() > 1)
		{
			float x = 0;
			float y = 0;
			float count = 0;
			Ipoint target_point;
			for (Ipoint[] ipoint : ipoints)
			{
				target_point = ipoint[1];
				x += target_point.getX();
				y += target_point.getY();
				count++;

			}
			Ipoint returnpoint = new Ipoint();
			returnpoint.setX(x / count);
			returnpoint.setY(y / count);
			return returnpoint;
		}
		return null;
	}
}
