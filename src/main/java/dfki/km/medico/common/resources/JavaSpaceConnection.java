package dfki.km.medico.common.resources;

import dfki.km.medico.common.exceptions.ExceptionUtil;

import java.util.ArrayList;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.space.JavaSpace;

import org.apache.log4j.Logger;

/**
 * Connection to a JavaSpace, handed in by the caller.
 */
public class JavaSpaceConnection {
	private static final Logger logger = Logger.getRootLogger();

	private JavaSpace space;

	public JavaSpaceConnection(JavaSpace space) {
		this.space = space;
	}

	/**
	 * Writes o, which must be an Entry, to the space for good.
	 */
	public void putObject(Object o) {
		try {
			space.write((Entry) o, null, Lease.FOREVER);
		} catch (Exception e) {
			logger.error("Could not write to the JavaSpace");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		}
	}

	/**
	 * Every entry that matches the template; they are taken and written back, so they stay in
	 * the space.
	 */
	public ArrayList<Object> getAllObjects(Object template) {
		ArrayList<Object> allObjects = new ArrayList<Object>();
		try {
			Entry e;
			while ((e = space.takeIfExists((Entry) template, null, JavaSpace.NO_WAIT)) != null) {
				allObjects.add(e);
			}
			for (Object o : allObjects) {
				space.write((Entry) o, null, Lease.FOREVER);
			}
		} catch (Exception e) {
			logger.error("Could not read from the JavaSpace");
			logger.error(ExceptionUtil.getStackTrace(e));
			System.exit(1);
		}
		return allObjects;
	}
}
