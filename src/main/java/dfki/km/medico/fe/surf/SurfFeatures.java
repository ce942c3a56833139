package dfki.km.medico.fe.surf;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.common.runtimecommand.RuntimeCommandResult;
import dfki.km.medico.common.runtimecommand.RuntimeCommandUtils;
import dfki.km.medico.fe.common.Features;

import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

import net.jini.core.entry.Entry;

import org.apache.log4j.Logger;

/**
 * The Class SurfFeatures.
 */
public class SurfFeatures implements Features, Entry, Serializable  {
	
	private static final long serialVersionUID = 3791148849204651437L;

	/** The Constant logger. */
	private static final Logger logger = Logger.getRootLogger();
	
	/** The image file name. */
	private String imageFileName;
	
	/** The features file name. */
	private String featuresFileName; // for temp file
	
	/** The vector file name. */
	private String vectorFileName;
	
	/** The vlen. @serial */
	private int vlen;
	
	/** The interest points. @serial */
	private Ipoint[] ipts = null;
	
	/**
	 * Parses the feature file.
	 * 
	 * @param vectorFileName
	 *            the vector file name
	 */
	private void parseFeatureFile(final String vectorFileName){
		MedicoResource mr = new MedicoResource(vectorFileName);
		this.vectorFileName = mr.getJavaURI().toString();
		
		try {						
			ipts = loadIpoints(vectorFileName);
		} catch (NumberFormatException e) {			
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {			
			e.printStackTrace();
			System.exit(1);
		}

		if (ipts.length == 0){
			logger.warn("Number of interest points loaded from " + vectorFileName + " is 0!");
		}
	}	
	
	
	/**
	 * Parses the feature file.
	 */
	private void parseFeatureFile(){
		parseFeatureFile(featuresFileName);
	}
	
	
	/**
	 * Features already extracted.
	 * 
	 * @return true, if successful
	 */
	private boolean featuresAlreadyExtracted(){		
		MedicoResource mr = new MedicoResource(new MedicoResource(imageFileName).getFile().getAbsolutePath() + ".pgm.surf");		 
	
		if (mr.exists()){
			return true;			
		}		
		return false;
	}
	
	
	/**
	 * Extract features by running the external SURF binary on Windows XP or Linux.
	 */
	private void extractFeatures(){
		if (featuresAlreadyExtracted() == true){
			featuresFileName = new MedicoResource(imageFileName).getFile().getAbsolutePath() + ".pgm.surf";
			return;
		}
		
		MedicoResource mr = new MedicoResource(imageFileName);
		MedicoResource mr2 = new MedicoResource(mr.getFile().getAbsolutePath() + ".pgm");
		MedicoResource mr3 = new MedicoResource(mr.getFile().getAbsolutePath() + ".pgm.surf");
		
		ImagePlus image = new ImagePlus(mr.getFile().getAbsolutePath());		
		ImageProcessor ip = image.getProcessor();
		if (ip == null){
			logger.error("Image does not exist or could not be opened " + mr.getJavaURI());
			System.exit(1);
		}
		ImageProcessor ip8Bit = ip.convertToByte(true); // with scaling
		ImagePlus image8Bit = new ImagePlus("8 Bit Version", ip8Bit);
		FileSaver imageSaver = new FileSaver(image8Bit);
		imageSaver.saveAsPgm(mr2.getFile().getAbsolutePath());
						
		if (System.getProperty("os.name").equals("Windows XP")){
			try{
				String[] command = {"src/main/resources/surf-bin/surfWINDLLDemo.exe", "-i", mr2.getFile().getAbsolutePath(), "-o", mr3.getFile().getAbsolutePath()};

				Runtime rt = Runtime.getRuntime();
				Process pr = rt.exec(command);
				BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));

				String line=null;
				while((line=input.readLine()) != null) {
				    logger.debug(line);
				}

				int exitVal = pr.waitFor();
				logger.debug("Exited with error code "+exitVal);
				if (exitVal == 0){
					featuresFileName = mr3.getFile().getAbsolutePath();
				}

			} catch(Exception e) {
				e.printStackTrace();
			}			
		} else if (System.getProperty("os.name").equals("Linux")){
			// Check for binary
			// The paths reach it as the arguments $1 and $2, so spaces in them stay.
			String command = "src/main/resources/surf-bin/surf.ln" + " -i \"$1\" -o \"$2\"";
			
			if (new File("src/main/resources/surf-bin/surf.ln").exists()){
				RuntimeCommandResult rcr = RuntimeCommandUtils.executeCommandViaSH(command, false, mr2.getFile().getAbsolutePath(), mr3.getFile().getAbsolutePath());
				if (rcr.hasError(true)){
					System.err.println("Could not execute external SURF binary properly!");
					System.err.println(rcr.getSError());
				}else{
					featuresFileName = mr3.getFile().getAbsolutePath();			
				}
			}
			else{
				System.err.println("Could not execute external SURF binary properly! surf.ln could not be found");
			}
			
		}
	}
	
		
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
			    
		MedicoResource mr = new MedicoResource(sFileName);

	    //open file
	    reader = new BufferedReader(new InputStreamReader(mr.getInputStream()));
	    
	    //get vector length, number of ipoints
	    buf = reader.readLine();
	    if (buf == null){
	    	logger.error("Could not read from " + sFileName + ". Probably the file is empty.");
	    	System.exit(1);
	    }
	    buf = buf.trim();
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
	 * Gets the ipoints.
	 * 
	 * @return the ipoints
	 */
	public Ipoint[] getIpoints(){
		return ipts;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveFeatures(final String newVectorFileName){	
		if (imageFileName == null) {
			MedicoResource mrSource = new MedicoResource(vectorFileName);
			mrSource.copyTo(newVectorFileName);
		}else{
			MedicoResource mrSource = new MedicoResource(featuresFileName);
			mrSource.copyTo(newVectorFileName);
		}		
	}
	
	
	/**
	 * Gets the feature length.
	 * @return Feature length
	 */
	@Override
	public int getFeatureLength(){
		return vlen;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getFeatureCount(){
		return ipts.length;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createFeaturesFromImage(String imageFileName){
		MedicoResource mr = new MedicoResource(imageFileName);
		this.imageFileName = mr.getJavaURI().toString();
		
		extractFeatures();
		
		if (featuresFileName != null){
			parseFeatureFile();					
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadFeaturesFromFile(String vectorFileName){
		parseFeatureFile(vectorFileName);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getImageFileName(){
		if (imageFileName == null) return vectorFileName; else return imageFileName;
	}	
	
		
	/**
	 * Sets the image file name.
	 * @param imageFileName Sets the image file name
	 */
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}


	/**
	 * Gets the vector file name.
	 * @return the vector file name
	 */
	public String getVectorFileName() {
		return vectorFileName;
	}


	/**
	 * Sets the vector file name.
	 * @param vectorFileName  the vector file name
	 */
	public void setVectorFileName(String vectorFileName) {
		this.vectorFileName = vectorFileName;
	}

	/**
	 * Checks for compatible OS.
	 * 
	 * @return true OS is supported
	 */
	public boolean checkOS(){
	
		String supportedOS[] = {"Windows XP", "Linux", };

		for (String os:supportedOS){
			if (os.equals(System.getProperty("os.name"))){
				return true;
			}
		}
		return false;
	}
}
