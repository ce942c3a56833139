package dfki.km.medico.fe.surf;

import dfki.km.medico.common.resources.ResourceResolver;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The Class SurfFeatureVisualizer.
 */
public class SurfFeatureVisualizer {
	
	/** The Constant logger. */
	private static final Logger logger = Logger.getRootLogger();
	
	/** The vlen. */
	private int vlen;
	
	/** The ipts. */
	private Ipoint[] ipts = null;
	
	/** The image. */
	private ImagePlus image = null;
	
	/** The image processor. */
	private ImageProcessor imageProcessor = null;
	
	/**
	 * Loads interest points from a file.
	 * 
	 * @param sFileName
	 *            the s file name
	 * @return the ipoint[]
	 * @throws NumberFormatException
	 *             the number format exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private Ipoint[] loadIpoints(String sFileName) throws NumberFormatException, IOException {
		//load interest points from file
	    String buf = new String();
	    String[] tokens;

	    int count;
	    Ipoint currentIpt;
	    float x,y,a,b,c;
	    float det,e1,e2,l1,l2,sc;
		BufferedReader reader = null;

	    //open file
	    reader = new BufferedReader(new FileReader(sFileName)); //throws FileNotFoundException

	    //get vector length, number of ipoints
	    buf = reader.readLine().trim();
	    vlen = Integer.parseInt(buf);
	    buf = reader.readLine().trim();
	    count = Integer.parseInt(buf);

	    //create ipts array to return
	    Ipoint[] ipts = new Ipoint[count];

	    //for each line in the file
	    for (int n = 0; n < count; n++) {
	        currentIpt = new Ipoint();

	        buf = reader.readLine().trim();
	        tokens = buf.split(" ");

	        //get x,y, param, lap values, put them in Ipoint.
	        x = Float.parseFloat(tokens[0]);
	        y = Float.parseFloat(tokens[1]);
	        a = Float.parseFloat(tokens[2]);
	        b = Float.parseFloat(tokens[3]);
	        c = Float.parseFloat(tokens[4]);

	        //Covariance Matrix Scale Calculation
	        det = (float) Math.sqrt((a-c)*(a-c) + 4.0*b*b);
	        e1 = 0.5f*(a+c+det);
	        e2 = 0.5f*(a+c-det);
	        l1 = (float) (1.0 / Math.sqrt(e1));
	        l2 = (float) (1.0 / Math.sqrt(e2));
	        sc = (float) Math.sqrt( l1 * l2 );

	        currentIpt.setX(x);
	        currentIpt.setY(y);
	        currentIpt.setScale(sc/2.5);
	        currentIpt.setLaplace(Integer.parseInt(tokens[5]));

	        //fill the SURF descriptor
	        currentIpt.setIvec(new double[vlen-1]);
	        for (int j=0; j < vlen-1; j++)
	            currentIpt.getIvec()[j] = Double.parseDouble(tokens[j+6]);

	        //store the interest point into the array
	        ipts[n] = currentIpt;
	    }
	    reader.close();
	    return ipts;
	}
	
	
	/**
	 * Instantiates a new surf feature visualizer.
	 * 
	 * @param imageFilename
	 *            the image filename
	 * @param surfFilename
	 *            the surf filename
	 */
	public SurfFeatureVisualizer(String imageFilename, String surfFilename){
		String sTmp = "";
		if (ResourceResolver.isLocalFileSystemUri(imageFilename)){
			//Local 
			image = new ImagePlus(imageFilename);		
		}else{
			//URL			
			sTmp = ResourceResolver.getTemporaryString();
			
			try {
				ResourceResolver.copy(imageFilename, sTmp);
				image = new ImagePlus(sTmp);
				ResourceResolver.delete(sTmp);
			} catch (IOException e) {				
				e.printStackTrace();
				System.exit(1);
			}
		}
				
		imageProcessor = image.getProcessor();
		
		try {
			ipts = loadIpoints(surfFilename);
		} catch (NumberFormatException e) {
			logger.error("error while converting values from " + surfFilename);
			logger.error(e.getStackTrace());
			System.exit(1);
		} catch (IOException e) {
			logger.error("error while reading " + surfFilename);
			logger.error(e.getStackTrace());
			System.exit(1);
		}
		
	    imageProcessor.setColor(Color.red);
	    for (Ipoint i:ipts){	    				
	    	drawCross(Math.round(i.getX()), Math.round(i.getY()));
	    }
	}
	
	/**
	 * Draw cross.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param size
	 *            the size
	 */
	private void drawCross(int x, int y, int size){		
		imageProcessor.drawLine(x, y-Math.round(size/2), x, y+Math.round(size/2));
		imageProcessor.drawLine(x-Math.round(size/2), y, x+Math.round(size/2), y);
	}
	
	
	/**
	 * Draw cross.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	private void drawCross(int x, int y){		
		drawCross(x, y, 4);
	}
	
	
	/**
	 * Store image.
	 * 
	 * @param outputFilename
	 *            the output filename
	 */
	public void storeImage(String outputFilename){		
		FileSaver fs = new FileSaver(image);

		if (ResourceResolver.isLocalFileSystemUri(outputFilename)){
			fs.saveAsPng(outputFilename);		
		}else{
			// save to a local temporary file first, then move it to the target
			String s = ResourceResolver.getTemporaryString();			
			fs.saveAsPng(s);
			try {
				ResourceResolver.move(s, outputFilename);
			} catch (IOException e) {				
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
}
