/*
 * Keeps a map from keys to EvaluationObjectSurf results, tied to a Model whose name it sets and
 * reads, and round-trips that map through an XML properties resource. Saving stores each value's
 * toString text, and loading parses each text back through the EvaluationObjectSurf string
 * constructor. The two stay compatible only while that constructor and toString agree on the "-_-"
 * separated layout.
 */
package dfki.km.medico.fe.evaluator;

import dfki.km.medico.common.exceptions.ExceptionUtil;
import dfki.km.medico.common.resources.ResourceResolver;
import dfki.km.medico.fe.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;

/**
 * evaluates the results returned by a single query issued to a model
 * the entries are the model images and the values are featureinformations describing
 * how much the entries match the query images 
 *
 */
public class EvaluatorSurf extends Evaluator
{	
	private Model m;
	
	public EvaluatorSurf()
	{
		m = new Model();
	}
	
	public void setModelName(String name)
	{
		this.m.setName(name);
	}
	
	public String getModelName()
	{
		return this.m.getName();
	}	
	
	public void addEntry(String key, EvaluationObjectSurf value)
	{
		super.addEntry(key, value);
	}
	
	public EvaluationObjectSurf getEntry(String key)
	{
		return (EvaluationObjectSurf)super.getEntry(key);
	}

	public Object compareEntries(String key, EvaluationObjectSurf value)
	{
		// The base Evaluator returns null for any key and value.
		return super.compareEntries(key, value);	
	}

	public void readFromXMLFile(String file)
	{	
			// The stream is closed on every path, also when a malformed value throws.
			try (InputStream is = ResourceResolver.getInputStreamForResource(file))
			{
				Properties p = new Properties();
		
				p.loadFromXML(is);
			
				for (Map.Entry<Object, Object> entry : p.entrySet()) 
				{
					// The text "NO MATCH" yields an all-zero entry with empty image names. Any
					// other text needs seven "-_-" separated parts, or the constructor throws an
					// exception that this catch does not handle.
					this.hmEntries.put((String)entry.getKey(), new EvaluationObjectSurf((String) entry.getValue()));			
				}
			}
			catch (IOException e) 
			{
				System.out.println(ExceptionUtil.getStackTrace (e)); 
				// A read failure ends the whole program with status 1 instead of leaving an empty
				// map.
				System.exit(1);		
			}	
	}

	public void saveToXMLFile(String file)
	{
		Calendar cal = new GregorianCalendar();
		
	    try 
	    {
		    OutputStream os;
			os = ResourceResolver.getOutputStreamForResource(file);
		    	
			Properties p = new Properties();
		
	
	
	    	// The cast throws ClassCastException if a value of another type was stored through the
	    	// inherited Object-typed addEntry.
	    	for ( Map.Entry<String, Object> entry : this.hmEntries.entrySet() )
	    		p.put( entry.getKey(), ((EvaluationObjectSurf)(entry.getValue())).toString() );

	    	 p.storeToXML(os, 
	    			 "created automatically by EvaluatorSurf.java on "+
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
}
