package dfki.km.medico.fe.evaluator;

/**
 * Plain counters of a confusion table. Nothing ties them together, so the setters can produce any
 * combination. They are int and wrap around past Integer.MAX_VALUE.
 */
public class EvaluationObjectIndicators
{
	private int iTP; //true positives
	private int iFP; //false positives
	private int iTN; //true negatives
	private int iFN; //false negatives
	
	/**
	 * generates an EvaluationObjectIndicators-object and sets each values to 0
	 */
	public EvaluationObjectIndicators()
	{
		this.iFN = 0;
		this.iFP = 0;
		this.iTN = 0;
		this.iTP = 0;
	}
	
	/**
	 * generates an EvaluationObjectIndicators-object and sets each values
	 * to the given integer values
	 * @param itp numbers of tp
	 * @param ifp numbers of fp
	 * @param itn number of tn
	 * @param ifn number of fn
	 */
	public EvaluationObjectIndicators(int itp, int ifp, int itn, int ifn)
	{
		// The parameters come in the order tp, fp, tn, fn, but the fields are assigned in another
		// order. All four are int, so swapped arguments still compile without warning.
		this.iFN = ifn;
		this.iFP = ifp;
		this.iTN = itn;
		this.iTP = itp;
	}
	
	/**
	 * increases the iFN number by 1
	 */
	public void incIFN()
	{
		this.iFN++;
	}
	
	/**
	 * increases the iFP number by 1
	 */
	public void incIFP()
	{
		this.iFP++;
	}
	
	/**
	 * increases the iTN number by 1
	 */
	public void incITN()
	{
		this.iTN++;
	}
	
	/**
	 * increases the iTP number by 1
	 */
	public void incITP()
	{
		this.iTP++;
	}

	/**
	 * returns the iTP number
	 * @return iTP (number of true positives)
	 */
	public int getITP() 
	{
		return this.iTP;
	}

	/**
	 * sets the iTP number to an new value
	 * @param itp number of tp
	 */
	public void setITP(int itp) 
	{
		this.iTP = itp;
	}

	/**
	 * returns the iFP number
	 * @return iFP (number of false positives)
	 */
	public int getIFP() 
	{
		return this.iFP;
	}

	/**
	 * sets the iFP number to an new value
	 * @param ifp number of fp
	 */
	public void setIFP(int ifp) 
	{
		this.iFP = ifp;
	}

	/**
	 * returns the iTN number
	 * @return iTN (number of true negatives)
	 */
	public int getITN() 
	{
		return this.iTN;
	}

	/**
	 * sets the iTN number to an new value
	 * @param itn number of tn
	 */
	public void setITN(int itn) 
	{
		this.iTN = itn;
	}

	/**
	 * returns the iFN number
	 * @return iFN (number of false negatives)
	 */
	public int getIFN() 
	{
		return this.iFN;
	}

	/**
	 * sets the iFN number to an new value
	 * @param ifn number of fn
	 */
	public void setIFN(int ifn) 
	{
		this.iFN = ifn;
	}
}
