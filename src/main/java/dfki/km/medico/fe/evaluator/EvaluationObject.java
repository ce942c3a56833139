package dfki.km.medico.fe.evaluator;

import java.util.ArrayList;

/**
 * Holds the real class of one object and its predicted classes, in rank order.
 */
public class EvaluationObject
{
	String sRealClass;
	ArrayList<EvaluationObjectEntry> alPredicted;
	
	/**
	 * creates an  empty (maybe to be filled along program execution) 
	 * EvaluationObject
	 * @param realClass
	 */
	public EvaluationObject(String realClass)
	{
		this.sRealClass = realClass;
		this.alPredicted = new ArrayList<EvaluationObjectEntry>();
	}
	
	/**
	 * creates an complete filled (maybe loaded from XML) 
	 * EvaluationObject
	 * @param realClass
	 * @param alPredicted
	 */
	public EvaluationObject(String realClass, 
							ArrayList<EvaluationObjectEntry> alPredicted)
	{
		this.sRealClass = realClass;
		// The given list is stored as is and not copied, so the caller and this object share it
		// and its order.
		this.alPredicted = alPredicted;
	}
	
	/**
	 * gets the real class of the evaluation object
	 * @return real class as string
	 */
	public String getSRealClass()
	{
		return this.sRealClass;
	}
	
	/**
	 * set a new real class for the object
	 * @param realClass new class to set
	 */
	public void setSRealClass(String realClass)
	{
		this.sRealClass = realClass;
	}
	
	/**
	 * adds a new predicted class (-> EvaluationObjectEntry) to the predicted array list
	 * @param eosValue new evaluation object entry to add to the predicted classes
	 */
	public void addPredicted(EvaluationObjectEntry eosValue)
	{
		this.alPredicted.add(eosValue);
	}
	
	/**
	 * check if a class is contained withing the n best predicted classes (depth)
	 * @param sClass class to check
	 * @param idepth depth to reach
	 * @return true if contained otherwise false
	 */
	public boolean isPredictedClass(String sClass, int idepth)
	{
		if (idepth > 0)
		{
			int i=0;
			// Only the first idepth entries count, so list order is the rank; a depth past the
			// list end checks the whole list, and zero or a negative depth returns false.
			while ((i<idepth) && (i<this.alPredicted.size()))
			{
				// sClass must not be null here, since equals is called on it.
				if (sClass.equals(this.alPredicted.get(i).getClassName()))
					return true;
				i++;
			}
		}
		return false;
	}
}
