package dfki.km.medico.common.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Reads, writes, copies and deletes resources named by paths, file: URIs or WebDAV URLs.
 */
public class ResourceResolver {

	public static InputStream getInputStreamForResource(String sResource) throws IOException {
		return new MedicoResource(sResource).getInputStream();
	}

	/**
	 * @param sResource a local path or file: URI; missing folders are made
	 */
	public static OutputStream getOutputStreamForResource(String sResource) throws IOException {
		File file = new MedicoResource(sResource).getFile();
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	public static String getAbsolutePath(String sResource) {
		return new MedicoResource(sResource).getFile().getAbsolutePath();
	}

	/**
	 * @return the last part of the name, e.g. "x.png" for /data/x.png or http://host/data/x.png
	 */
	public static String getFileName(String sResource) {
		return new File(new MedicoResource(sResource).getJavaURI().getPath()).getName();
	}

	public static boolean isLocalFileSystemUri(String sResource) {
		return !MedicoResource.isWebDavMedicoResource(sResource);
	}

	/**
	 * @return a new file name in the temporary folder; no file is made
	 */
	public static String getTemporaryString() {
		return new File(System.getProperty("java.io.tmpdir"), "medico-" + UUID.randomUUID()).getAbsolutePath();
	}

	/**
	 * Copies sFrom to sTo; either may be local or a WebDAV URL.
	 */
	public static void copy(String sFrom, String sTo) throws IOException {
		try (InputStream is = getInputStreamForResource(sFrom)) {
			if (isLocalFileSystemUri(sTo)) {
				try (OutputStream os = getOutputStreamForResource(sTo)) {
					is.transferTo(os);
				}
			} else {
				WebDavAccess.send("PUT", sTo, is.readAllBytes());
			}
		}
	}

	public static void delete(String sResource) throws IOException {
		if (isLocalFileSystemUri(sResource)) {
			if (!new MedicoResource(sResource).getFile().delete()) {
				throw new IOException("Could not delete " + sResource);
			}
		} else {
			WebDavAccess.send("DELETE", sResource, null);
		}
	}

	public static void move(String sFrom, String sTo) throws IOException {
		copy(sFrom, sTo);
		delete(sFrom);
	}
}
