package dfki.km.medico.common.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for logging exceptions.
 */
public class ExceptionUtil {

	/**
	 * @param t any throwable
	 * @return the stack trace as printed by printStackTrace, for a log line
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
