package dfki.km.medico.common.runtimecommand;

import dfki.km.medico.common.exceptions.ExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.log4j.Logger;

public class RuntimeCommandUtils {
	private static final Logger logger = Logger.getRootLogger();

	/**
	 * Runs sCommand through sh -c in the working folder and waits for it to end.
	 * 
	 * @param bLogOutput true to log what the command printed
	 * @param sArguments handed to sCommand as $1, $2, ..., neither split nor expanded
	 */
	public static RuntimeCommandResult executeCommandViaSH(String sCommand, boolean bLogOutput, String... sArguments) {
		try {
			List<String> command = new ArrayList<>(List.of("sh", "-c", sCommand, "sh"));
			command.addAll(List.of(sArguments));
			Process p = new ProcessBuilder(command).start();
			p.getOutputStream().close();
			CompletableFuture<String> fError = CompletableFuture.supplyAsync(() -> read(p.getErrorStream()));
			String sOutput = read(p.getInputStream());
			int iExit = p.waitFor();
			RuntimeCommandResult rcr = new RuntimeCommandResult(iExit, fError.join());
			if (bLogOutput) {
				logger.info(sCommand + " exited with " + iExit + ":\n" + sOutput + rcr.getSError());
			}
			return rcr;
		} catch (IOException | InterruptedException e) {
			return new RuntimeCommandResult(-1, ExceptionUtil.getStackTrace(e));
		}
	}

	private static String read(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			is.transferTo(bos);
		} catch (IOException e) {
			logger.warn(ExceptionUtil.getStackTrace(e));
		}
		return bos.toString();
	}
}
