package dfki.km.medico.common.filesystem;

import java.io.File;

import org.apache.log4j.Logger;

public class FilesystemManipulation {
	private static final Logger logger = Logger.getRootLogger();

	/**
	 * Makes the folder sDir and its missing parents; an existing folder is left as it is.
	 */
	public static void createDirIfNotExisting(String sDir) {
		File dir = new File(sDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			logger.error("Could not create directory " + dir.getAbsolutePath());
		}
	}
}
