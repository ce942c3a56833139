package dfki.km.medico.common.resources;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

/**
 * Access to folders on a WebDAV server.
 */
public class WebDavAccess {
	private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	/**
	 * Makes the WebDAV folder, with its missing parents (MKCOL), and uploads every file of the
	 * local folder into it (PUT).
	 */
	public static void copyLocalToWebDavFolder(String sLocalFolder, String sWebDavFolder) throws IOException {
		URI uri = URI.create(sWebDavFolder.endsWith("/") ? sWebDavFolder : sWebDavFolder + "/");
		String sPath = "";
		for (String sPart : uri.getPath().split("/")) {
			if (!sPart.isEmpty()) {
				sPath += "/" + sPart;
				// a folder that exists already answers 405
				send("MKCOL", uri.resolve(sPath + "/").toString(), null);
			}
		}
		for (File file : new File(sLocalFolder).listFiles()) {
			if (file.isFile()) {
				send("PUT", uri.resolve(file.getName()).toString(), Files.readAllBytes(file.toPath()));
			}
		}
	}

	/**
	 * Sends one request; a status of 400 or above other than 405 is an error.
	 * 
	 * @param body content to send, or null for none
	 * @return the status code
	 */
	static int send(String sMethod, String sUrl, byte[] body) throws IOException {
		HttpRequest request = HttpRequest.newBuilder(URI.create(sUrl))
				.method(sMethod, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body)).build();
		try {
			int iStatus = client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
			if (iStatus >= 400 && iStatus != 405) {
				throw new IOException(sMethod + " " + sUrl + " failed with status " + iStatus);
			}
			return iStatus;
		} catch (InterruptedException e) {
			throw new IOException(sMethod + " " + sUrl + " was interrupted", e);
		}
	}
}
