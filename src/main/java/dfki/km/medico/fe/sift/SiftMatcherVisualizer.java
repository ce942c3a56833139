/*
 * Marks SIFT matches on an image and saves it as PNG. Each constructor builds a SiftMatcher from
 * two feature sets (the first as model), opens an image and draws a one-pixel red cross at the
 * first point of every inlier match; storeImage then writes that drawn image.
 */
package dfki.km.medico.fe.sift;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.awt.Color;

import mpi.cbg.fly.Point;
import mpi.cbg.fly.PointMatch;

public class SiftMatcherVisualizer {
	
	private ImagePlus image = null;
	private ImageProcessor imageProcessor = null;
	
	/**
	 * Crosses are placed at the sf1-side points without any coordinate transform onto the target
	 * image.
	 */
	public SiftMatcherVisualizer(String targetImageFileName, SiftFeatures sf1, SiftFeatures sf2){
		SiftMatcher matcher = new SiftMatcher(sf1, sf2);
		
		image = new ImagePlus(targetImageFileName);
		imageProcessor = image.getProcessor();
		
		imageProcessor.setLineWidth(1);
		imageProcessor.setColor(Color.red);
		
		Point p1;
		for (PointMatch pm: matcher.getInliers()){			
			p1 = pm.getP1();
			drawCross(p1.getL()[0], p1.getL()[1]);
		}
	}
	
	/**
	 * Extracts SIFT features from both images first and draws on the first image.
	 */
	public SiftMatcherVisualizer(String imageFilename1, String imageFilename2){		
	
		SiftFeatures sf1 = new SiftFeatures();
		sf1.createFeaturesFromImage(imageFilename1);
		
		SiftFeatures sf2 = new SiftFeatures();
		sf2.createFeaturesFromImage(imageFilename2);
		
		SiftMatcher matcher = new SiftMatcher(sf1, sf2);
		
		image = new ImagePlus(imageFilename1);
		imageProcessor = image.getProcessor();
		
		imageProcessor.setLineWidth(1);
		imageProcessor.setColor(Color.red);
		
		// Mark the inliers
		Point p1;
		for (PointMatch pm: matcher.getInliers()){			
			p1 = pm.getP1();
			drawCross(p1.getL()[0], p1.getL()[1]);
		}
	}
	
	/**
	 * size/2 is integer division, so size 4 gives arms of 2 pixels each side.
	 */
	private void drawCross(int x, int y, int size){		
		imageProcessor.drawLine(x, y-Math.round(size/2), x, y+Math.round(size/2));
		imageProcessor.drawLine(x-Math.round(size/2), y, x+Math.round(size/2), y);
	}
	
	
	private void drawCross(int x, int y){		
		drawCross(x, y, 4);
	}
	
	/**
	 * Rounds float coordinates to the nearest pixel and uses the larger 16-pixel cross.
	 */
	private void drawCross(float x, float y){		
		drawCross(Math.round(x), Math.round(y), 16);
	}
	

	public void storeImage(String outputFilename){		
		FileSaver fs = new FileSaver(image);
		fs.saveAsPng(outputFilename);
	}
}
