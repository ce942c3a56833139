package dfki.km.medico.fe.sift;

import dfki.km.medico.fe.common.BasicGraphic;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.awt.Color;

/**
 * The Class SiftFeatureVisualizer.
 */
public class SiftFeatureVisualizer {
	
	/** The image. */
	private ImagePlus image = null;
	
	/** The image processor. */
	private ImageProcessor imageProcessor = null;
	
	/**
	 * Instantiates a new sift feature visualizer.
	 * 
	 * @param imageFilename
	 *            the image filename
	 * @param siftFilename
	 *            the sift filename
	 */
	public SiftFeatureVisualizer(String imageFilename, String siftFilename){	
		SiftFeatures siftFeatures = new SiftFeatures();
		siftFeatures.loadFeaturesFromFile(siftFilename);
		
		image = new ImagePlus(imageFilename);
		imageProcessor = image.getProcessor();
		
		imageProcessor.setColor(Color.red);
		
		BasicGraphic.drawFeatureSquares(imageProcessor, siftFeatures);
	}

	
	/**
	 * Store image.
	 * 
	 * @param outputFilename
	 *            the output filename
	 */
	public void storeImage(String outputFilename){		
		FileSaver imageSaver = new FileSaver(image);
		imageSaver.saveAsPng(outputFilename);
	}
}
