package dfki.km.medico.fe.evaluator;

import dfki.km.medico.common.exceptions.ExceptionUtil;
import dfki.km.medico.common.filesystem.FileWriteUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Maps string keys to any values. HashMap keeps no order, so iteration and saved files follow no
 * fixed key order.
 */
public class Evaluator 
{
	protected HashMap<String, Object> hmEntries = new HashMap<String, Object>();

	public void addEntry( String sKey, Object oValue)
	{
		hmEntries.put(sKey, oValue);
	}
	
	public Object getEntry( String sKey)
	{
		return hmEntries.get(sKey);
	}
	
	public boolean existsEntry( String sKey)
	{
		return hmEntries.containsKey(sKey);
	}
	
	public Set<String> getKeys()
	{
		// Returns the live key set, not a copy; removing through it changes this evaluator. The
		// same holds for getEntrySet and getEntries.
		return this.hmEntries.keySet();
	}
	
	public Set<Map.Entry<String, Object>> getEntrySet()
	{
		return this.hmEntries.entrySet();
	}
	
	/**
	 * returns all entries as HashMap holding Strings as key
	 * @return
	 */
	public HashMap<String, Object> getEntries()
	{
		return this.hmEntries;		
	}
	
	/**
	 * compares an entry with a given value; not supported by the base class
	 * @param sKey
	 * @param oValue
	 * @return always null
	 */
	public Object compareEntries(String sKey, Object oValue)
	{
		// Subclasses overload this with other parameter types rather than override it. A call
		// through an Evaluator reference therefore still lands here and returns null.
		return null;
	}
	
	/**
	 * reads a entry list from a XML file
	 * @param sFile the name of the xml file to read
	 */
	public void readFromXMLFile(String sFile)
	{
			
		InputStream is;
		
			
			try 
			{
				is = new FileInputStream(sFile);
				Properties p = new Properties();
				
				p.loadFromXML(is);
			
				for (Map.Entry<Object, Object> entry : p.entrySet()) 
				{
					// Values always come back as plain strings, whatever type was saved.
					this.hmEntries.put((String)entry.getKey(), new String((String)entry.getValue()));			
				}
				 
				is.close();			
			}
			catch (IOException e) 
			{
				System.out.println(ExceptionUtil.getStackTrace (e)); 
				// Any read failure prints the trace and ends the JVM with code 1, so callers never
				// see an exception.
				System.exit(1);		
			}	
	}
	
	/**
	 * stores the entries in an XML file
	 * @param sFile the name of the file to write to
	 */
	public void saveToXMLFile(String sFile) 
	{
		Calendar cal = new GregorianCalendar();
		
	    try 
	    {
		    OutputStream os;
			os = new FileOutputStream(sFile);
		    	
			Properties p = new Properties();
		
	
	
	    	for ( Map.Entry<String, Object> entry : this.hmEntries.entrySet() )
	    		p.put( entry.getKey(), entry.getValue().toString() );
	
	    	 // Calendar months start at 0, hence the +1; March gives MONTH 2, written as 3.
	    	 p.storeToXML(os, 
	    			 "created automatically by Evaluator.java on "+
	    			 cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH) );
	        
	    	 os.flush();
	    	 os.close();	    	     	
		} 
	    catch (IOException e) 
		{
			System.out.println(ExceptionUtil.getStackTrace (e)); 
			System.exit(1);
		}
	 		
	}
	
	/**
	 * stores the entries in a text file, one "key value" pair per line
	 * @param sFile the name of the file to write to
	 */
	public void saveToFile(String sFile) 
	{
		String sFileContent = "";
		
		for ( Map.Entry<String, Object> entry : this.hmEntries.entrySet() ) 
		{
			// Key and value are split by one space, so a key containing a space cannot be read
			// back uniquely.
			sFileContent += entry.getKey()+" "+entry.getValue().toString()+"\n";
	    }
			
		FileWriteUtils.stringToFile(sFileContent, sFile);
	    
	}
	
}
