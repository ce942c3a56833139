package dfki.km.medico.fe.surf;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.common.resources.ResourceResolver;
import dfki.km.medico.fe.common.BasicGraphic;
import dfki.km.medico.fe.common.MatchedImageRegion;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class SurfMatcherVisualizer {

	private ImagePlus modelImage;
	private ImagePlus targetImage;

	/**
	 * @param hits vector of MatchedImageRegions
	 * @param outputFilename 
	 */
	public SurfMatcherVisualizer(List<MatchedImageRegion> hits, String outputFilename) {
		// The target image is taken from the first hit, so hits must not be empty; each hit is
		// marked on the one RGB copy of it.
		MedicoResource mrTarget = new MedicoResource(hits.get(0).getTargetImageFileName());
		targetImage = new ImagePlus(mrTarget.getFile().getAbsolutePath());
		ImageProcessor ip = targetImage.getProcessor();
		// Drawing goes onto an RGB copy. Installing it as the image's processor is what lets
		// storeImage write the colored result.
		ImageProcessor colorIp = ip.convertToRGB();
		targetImage.setProcessor("colorProcessor", colorIp);
		for (MatchedImageRegion hit : hits) {
			drawHit(colorIp, hit);
		}
		storeImage(outputFilename);
	}
	
	/**
	 * Returns the mean position of the target-side points (index 1 of each pair), e.g. (10,20) and
	 * (30,40) give (20,30). An empty list gives null.
	 */
	private Ipoint calculateCentroid(Vector<Ipoint[]> ipoints){
		if (ipoints.size()<=0){
			return (null);
		}
		if (ipoints.size() == 1) {
			// A single pair returns the existing target point itself, not a new one.
			return ipoints.get(0)[1];
		}
		if (ipoints.size() > 1) {
			float x = 0;
			float y = 0;
			float count = 0;
			for (Ipoint[] ipoint : ipoints) {
				Ipoint target_point = ipoint[1];
				x += target_point.getX();
				y += target_point.getY();
				count++;
			}
			Ipoint returnpoint = new Ipoint();
			returnpoint.setX(x/count);
			returnpoint.setY(y/count);
			return returnpoint;
		}
		return (null);
	}
	
	/**
	 * Returns the box around the target-side points. A single point yields a 1x1 box and an empty
	 * list yields null.
	 */
	private Rectangle calculateBoundingRectangle(Vector<Ipoint[]> ipoints){
		if (ipoints.size()<=0){
			return (null);
		}
		if (ipoints.size() == 1) {
			Ipoint target_point = ipoints.get(0)[1];
			Rectangle returnrect = new Rectangle(new Float(
					target_point.getX()).intValue(), new Float(
					target_point.getY()).intValue(), 1, 1);
			return returnrect;
		}
		if (ipoints.size() > 1) {
			// Minima start at 1000000 and maxima at 0, so coordinates are taken to lie within that
			// range.
			float x1 = 1000000;
			float y1 = 1000000;
			float x2 = 0;
			float y2 = 0;
			for (Ipoint[] ipoint : ipoints) {
				Ipoint target_point = ipoint[1];
				if (target_point.getX() < x1) {
					x1 = target_point.getX();
				}
				if (target_point.getY() < y1) {
					y1 = target_point.getY();
				}
				if (target_point.getX() > x2) {
					x2 = target_point.getX();
				}
				if (target_point.getY() > y2) {
					y2 = target_point.getY();
				}
			}
			// intValue truncates, e.g. x from 10.7 to 50.2 gives x 10 and width 39.
			int diffX = new Float(x2 - x1).intValue();
			int diffY = new Float(y2 - y1).intValue();
			Rectangle returnrect = new Rectangle(new Float(x1).intValue(),
					new Float(y1).intValue(), diffX, diffY);
			return returnrect;
		}
		return (null);
	}
	
	/**
	 * Estimates the width of the model image within the target image from the
	 * horizontal distances between pairs of matched points.
	 */
	private int calculateMeanWidth(Vector<Ipoint[]> ipoints) {
		if (ipoints.size() <= 0) {
			return (-1);
		}
		if (ipoints.size() == 1) {
			// With one pair there is no spacing to compare, so the model width is used unscaled.
			return modelImage.getWidth();
		}
		if (ipoints.size() > 1) {
			float meanWidth = 0;
			int count = 0;
			// Every ordered pair i != j is visited, so n pairs contribute n(n-1) terms. Swapping i
			// and j flips both differences and leaves the ratio unchanged.
			for (int i = 0; i < ipoints.size(); i++) {
				for (int j = 0; j < ipoints.size(); j++) {
					if (i != j) {
						Ipoint referencePointModel1 = ipoints.get(i)[0];
						Ipoint referencePointTarget1 = ipoints.get(i)[1];
						Ipoint referencePointModel2 = ipoints.get(j)[0];
						Ipoint referencePointTarget2 = ipoints.get(j)[1];
						float width_model = referencePointModel2.getX()
								- referencePointModel1.getX();
						float width_target = referencePointTarget2.getX()
								- referencePointTarget1.getX();
						// Pairs at the same model x give no scale and are skipped. A model width
						// of 200 with spacings 50 and 100 adds 400, and a ratio of 0.4 adds 80.
						if (width_model == 0) {
							continue;
						}
						meanWidth += modelImage.getWidth()
								* (width_target / width_model);
						count++;
					}
				}
			}
			return Math.round(meanWidth / count);
		}
		return (-1);
	}
	
	/**
	 * Estimates the height of the model image within the target image from the
	 * vertical distances between pairs of matched points.
	 * @param ipoints vector of Ipoint
	 * @return Mean Height of the overlapping images
	 */
	private int calculateMeanHeight(Vector<Ipoint[]> ipoints) {
		if (ipoints.size() <= 0) {
			return (-1);
		}
		if (ipoints.size() == 1) {
			return modelImage.getHeight();
		}
		if (ipoints.size() > 1) {
			float meanHeight = 0;
			int count = 0;
			for (int i = 0; i < ipoints.size(); i++) {
				for (int j = 0; j < ipoints.size(); j++) {
					if (i != j) {
						Ipoint referencePointModel1 = ipoints.get(i)[0];
						Ipoint referencePointTarget1 = ipoints.get(i)[1];
						Ipoint referencePointModel2 = ipoints.get(j)[0];
						Ipoint referencePointTarget2 = ipoints.get(j)[1];
						// This is the width estimate on the y axis with the model height.
						float height_model = referencePointModel2.getY()
								- referencePointModel1.getY();
						float height_target = referencePointTarget2.getY()
								- referencePointTarget1.getY();
						if (height_model == 0) {
							continue;
						}
						meanHeight += modelImage.getHeight()
								* (height_target / height_model);
						count++;
					}
				}
			}
			return Math.round(meanHeight / count);
		}
		return (-1);
	}
	
	/**
	 * Draws the rectangle if it lies within the target image.
	 * @param ip ImageProcessor instance
	 * @param x coordinate x
	 * @param y coordinate y
	 * @param width the width
	 * @param height the height
	 * @return true iff successful
	 */
	private boolean drawRectangle(ImageProcessor ip, int x, int y, int width, int height) {
		// Nothing is drawn for an empty or negative size, or for a box reaching past the right or
		// bottom edge of the target image.
		if ((width == 0) || (height == 0)) {
			return (false);
		}
		if (width > targetImage.getWidth()) {
			return (false);
		}
		if (height > targetImage.getHeight()) {
			return (false);
		}
		if (width < 0) {
			return (false);
		}
		if (height < 0) {
			return (false);
		}
		if (x + width > targetImage.getWidth()) {
			return (false);
		}
		if (y + height > targetImage.getHeight()) {
			return (false);
		}
		ip.drawRect(x, y, width, height);
		return (true);
	}


	/**
	 * @param hit one single MatchedImageRegion
	 * @param mrOutput MedicoResource for putting out
	 */
	public SurfMatcherVisualizer(MatchedImageRegion hit, MedicoResource mrOutput) {
		this(List.of(hit), mrOutput.getFile().getAbsolutePath());
	}

	/**
	 * Marks one hit on the RGB copy of the target image, sized by the hit's own model image.
	 */
	private void drawHit(ImageProcessor colorIp, MatchedImageRegion hit) {
		// Requires at least one matched pair. The first pair's offset places the estimated box,
		// treating the model as shifted only: model (30,40) matched to target (130,90) gives
		// top-left (100,50).
		Ipoint referencePointModel1 = hit.getMatchingInterestPoints().get(0)[0];
		Ipoint referencePointTarget1 = hit.getMatchingInterestPoints().get(0)[1];
		MedicoResource mrModelImage = new MedicoResource(hit.getModelImageFileName());
		modelImage = new ImagePlus(mrModelImage.getFile().getAbsolutePath());
		int x = Math.round(referencePointTarget1.getX() - referencePointModel1.getX());
		int y = Math.round(referencePointTarget1.getY() - referencePointModel1.getY());
		colorIp.setColor(Color.red);
		colorIp.setLineWidth(1);
		// Red marks the estimated model placement and each matched target point. Green marks the
		// bounding box of the matches and, with a larger cross, their centroid.
		drawRectangle(colorIp, x, y, calculateMeanWidth(hit.getMatchingInterestPoints()), 
				calculateMeanHeight(hit.getMatchingInterestPoints()));
		for (Ipoint[] ipoint : hit.getMatchingInterestPoints()) {
			BasicGraphic.drawCross(colorIp, ipoint[1].getX(), ipoint[1].getY(), 6);
		}
		colorIp.setColor(Color.green);
		Rectangle rect = calculateBoundingRectangle(hit.getMatchingInterestPoints());
		// rect and centroid cannot be null here, because an empty pair list already throws at
		// get(0) above.
		drawRectangle(colorIp, rect.x, rect.y, rect.width, rect.height);
		Ipoint centroid = calculateCentroid(hit.getMatchingInterestPoints());
		BasicGraphic.drawCross(colorIp, centroid.getX(), centroid.getY(), 20);
	}

	/**
	 * @param imageFilename1 filename of model image
	 * @param imageFilename2 filename of target image
	 */
	public SurfMatcherVisualizer(String imageFilename1, String imageFilename2) {
		// Features are computed here from both files; image 1 is the model and image 2 the target.
		SurfFeatures sf1 =  new SurfFeatures();
		sf1.createFeaturesFromImage(imageFilename1);
		SurfFeatures sf2 =  new SurfFeatures();
		sf2.createFeaturesFromImage(imageFilename2);
		SurfMatcher sm = new SurfMatcher(sf1, sf2);
		Vector<Ipoint[]> matchingInterestPoints = sm.getMatchingInterestPoints();
		// Throws if no pair passed the ratio test, since get(0) needs at least one match.
		Ipoint referencePointModel1 = matchingInterestPoints.get(0)[0];
		Ipoint referencePointTarget1 = matchingInterestPoints.get(0)[1];
		modelImage = new ImagePlus(imageFilename1);
		targetImage = new ImagePlus(imageFilename2);
		int x = Math.round(referencePointTarget1.getX() - referencePointModel1.getX());
		int y = Math.round(referencePointTarget1.getY() - referencePointModel1.getY());
		ImageProcessor ip = targetImage.getProcessor();
		ImageProcessor colorIp = ip.convertToRGB();
		targetImage.setProcessor("colorProcessor", colorIp);
		colorIp.setColor(Color.red);
		colorIp.setLineWidth(1);
		for (Ipoint[] ipoint : matchingInterestPoints) {
			BasicGraphic.drawCross(colorIp, ipoint[1].getX(), ipoint[1].getY(), 6);
		}
		drawRectangle(colorIp, x, y, calculateMeanWidth(matchingInterestPoints), calculateMeanHeight(matchingInterestPoints));
		colorIp.setColor(Color.green);
		Rectangle rect = calculateBoundingRectangle(matchingInterestPoints);
		drawRectangle(colorIp, rect.x, rect.y, rect.width, rect.height);
		Ipoint centroid = calculateCentroid(matchingInterestPoints);
		BasicGraphic.drawCross(colorIp, centroid.getX(), centroid.getY(), 20);
	}
	
	/**
	 * Writes the target image as PNG, including what was drawn on its processor. Non-local
	 * destinations are written to a temporary file first and then moved.
	 */
	public void storeImage(String outputFilename) {
		FileSaver imageSaver = new FileSaver(targetImage);
		if (ResourceResolver.isLocalFileSystemUri(outputFilename)) {
			imageSaver.saveAsPng(outputFilename);
		} else {
			String s = ResourceResolver.getTemporaryString();
			imageSaver.saveAsPng(s);
			try {
				// A failed move ends the JVM with status 1 after printing the trace.
				ResourceResolver.move(s, outputFilename);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
	
}
