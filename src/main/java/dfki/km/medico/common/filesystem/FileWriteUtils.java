package dfki.km.medico.common.filesystem;

import dfki.km.medico.common.exceptions.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

public class FileWriteUtils {
	private static final Logger logger = Logger.getRootLogger();

	/**
	 * Writes sContent to sFile as UTF-8, replacing it. Missing folders are made first, since names
	 * built from file: URIs, such as html/file:/data/x.png.html, point into folders of their own.
	 */
	public static void stringToFile(String sContent, String sFile) {
		File file = new File(sFile);
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		try {
			Files.write(file.toPath(), sContent.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("Could not write " + sFile);
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		}
	}
}
