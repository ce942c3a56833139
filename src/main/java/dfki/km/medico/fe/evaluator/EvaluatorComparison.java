package dfki.km.medico.fe.evaluator;

import java.util.Map;

/**
 * used to compare two different EvaluatorResults objects
 *
 */
public class EvaluatorComparison extends Evaluator 
{
	/**
	 * This overloads the base addEntry. Non-string values can still enter through the Object
	 * version, and getEntry then throws ClassCastException for them.
	 */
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
		// Throws NullPointerException if the key is absent, the stored value is null, or oValue is
		// null.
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
	 * returns the number of entries marked "0" (values differ)
	 * @return
	 */
	public int getNumberOfFalsePositives()
	{
		 int iCount = 0;
		for ( Map.Entry<String, Object> meEntry : this.getEntrySet() ) 
		{
			if ("0".equals(meEntry.getValue())) 
				iCount++;
		}
		return iCount;
	}
	
	/**
	 * returns the number of entries marked "1" (values equal)
	 * @return
	 */
	public int getNumberOfTruePositives()
	{
		int iCount = 0;
		for ( Map.Entry<String, Object> meEntry : this.getEntrySet() ) 
		{
			if ("1".equals(meEntry.getValue())) 
				iCount++;
		}
		return iCount;		
	}
	
	/**
	 * returns the number of entries marked "-1" (key missing in the other object)
	 * @return
	 */
	public int getNumberOfNegatives()
	{
		int iCount = 0;
		for ( Map.Entry<String, Object> meEntry : this.getEntrySet() ) 
		{
			if ("-1".equals(meEntry.getValue())) 
				iCount++;
		}			
		return iCount;
	}
}
