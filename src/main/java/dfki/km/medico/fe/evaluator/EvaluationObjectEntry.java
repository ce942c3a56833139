/*
 * Holds one predicted class name with a value string and an attached object;
 * EvaluationObject.isPredictedClass compares getClassName against the real class.
 */
package dfki.km.medico.fe.evaluator;

public class EvaluationObjectEntry
{
	private String sPredicted;
	private String sValue;
	private Object object;
	
	
	public EvaluationObjectEntry(String predicted, String value, Object object)
	{
		this.object = object;
		this.sPredicted = predicted;
		this.sValue = value;
	}
	
	public String getClassName()
	{
		return this.sPredicted;
	}
	
	public String getValue()
	{
		return this.sValue;
	}
	
	public Object getObject()
	{
		return this.object;
	}
}
