package dfki.km.medico.fe.evaluator;

import java.util.Map;

public class EvaluatorResults extends Evaluator
{	
	public void addEntry( String sKey, String oValue)
	{
		super.addEntry(sKey, oValue);
	}
	
	/**
	 * compares the stored value of a key with the given value
	 * @param sKey
	 * @param oValue
	 * @return result of String.compareTo (0 if equal)
	 */
	public int compareEntries(String sKey, String oValue)
	{
		return ((String)this.hmEntries.get(sKey)).compareTo(oValue);
		
	}
	
	/**
	 * reads a entry list from a XML file
	 * @param sFile the name of the xml file to read
	 */
	public void readFromXMLFile(String sFile)
	{
		super.readFromXMLFile(sFile);
	}
	
	/**
	 * stores the entries in an XML file
	 * @param sFile the name of the file to write to
	 */
	public void saveToXMLFile(String sFile)
	{
		super.saveToXMLFile(sFile);
	}
	
	public String getEntry( String sKey)
	{
		return (String)super.getEntry(sKey);
	}
	
	
	/**
	 * compares one EvaluationResults object with this one, key by key
	 *  
	 * @param er2
	 */
	public EvaluatorComparison compareObjects(EvaluatorResults er2)
	{
		EvaluatorComparison er = new EvaluatorComparison();
		
		// Only this object's keys are visited. For example, this {a:"x", b:"y"} against er2
		// {a:"x", b:"z", c:"w"} gives {a:"1", b:"0"}, and c is not reported.
		for ( Map.Entry<String, Object> meEntry : this.getEntrySet() ) 
		{
			String sKey = meEntry.getKey();
			if (er2.existsEntry(sKey) == true)
			{
				// Both values must be non-null strings; a non-string value throws
				// ClassCastException.
				if (((String)meEntry.getValue()).compareTo((String)er2.getEntry(sKey)) == 0)
					er.addEntry(sKey, "1"); //values equal
				else er.addEntry(sKey, "0"); //values differ
			}
			else er.addEntry(sKey, "-1"); //key missing in er2
		}
		return er;
	}	
}
