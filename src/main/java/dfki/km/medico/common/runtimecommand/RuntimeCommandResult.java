package dfki.km.medico.common.runtimecommand;

/**
 * Exit value and error output of a finished command.
 */
public class RuntimeCommandResult {

	private int iExitValue;
	private String sError;

	public RuntimeCommandResult(int iExitValue, String sError) {
		this.iExitValue = iExitValue;
		this.sError = sError;
	}

	/**
	 * @param bErrorOutputCounts true if any text on the error stream counts as an error too
	 * @return true if the command exited with a value other than 0 (or wrote to its error stream)
	 */
	public boolean hasError(boolean bErrorOutputCounts) {
		return iExitValue != 0 || (bErrorOutputCounts && !sError.trim().isEmpty());
	}

	public String getSError() {
		return sError;
	}
}
