package dfki.km.medico.common.resources;

import dfki.km.medico.common.exceptions.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * A resource of the medico system, named by a plain or relative path, a file: URI or, for a
 * document on a WebDAV server, an http(s) URL. Folder and file operations need a local resource.
 */
public class MedicoResource {
	private static final Logger logger = Logger.getRootLogger();

	private URI uri;

	public MedicoResource(String sResource) {
		if (isWebDavMedicoResource(sResource) || sResource.startsWith("file:")) {
			uri = URI.create(sResource);
		} else {
			uri = new File(sResource).getAbsoluteFile().toURI();
		}
	}

	/**
	 * Same resource as for file.getPath(), so a File made from a file: URI string names that URI.
	 */
	public MedicoResource(File file) {
		this(file.getPath());
	}

	/**
	 * @return true for http:// and https:// URLs
	 */
	public static boolean isWebDavMedicoResource(String sResource) {
		return sResource.startsWith("http://") || sResource.startsWith("https://");
	}

	/**
	 * @return the local file, or null for a WebDAV resource
	 */
	public File getFile() {
		if (!"file".equals(uri.getScheme())) {
			return null;
		}
		return new File(uri);
	}

	public InputStream getInputStream() throws IOException {
		return uri.toURL().openStream();
	}

	public URI getJavaURI() {
		return uri;
	}

	public boolean exists() {
		return getFile().exists();
	}

	public boolean isDirectory() {
		return getFile().isDirectory();
	}

	/**
	 * Makes the folder and its missing parents.
	 */
	public boolean mkDir() {
		return getFile().mkdirs();
	}

	/**
	 * Copies the content of this resource to sTarget; a failed copy ends the program.
	 */
	public void copyTo(String sTarget) {
		try {
			ResourceResolver.copy(uri.toString(), sTarget);
		} catch (IOException e) {
			logger.error("Could not copy " + uri + " to " + sTarget);
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		}
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
