package dfki.km.medico.fe.metadata.common;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.DicomInputStream;

import dfki.km.medico.common.exceptions.ExceptionUtil;
import dfki.km.medico.common.resources.MedicoResource;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Loads DICOM header information into attribute list and provides access to individual header
 * attributes.
 * 
 * 
 */
public class DicomHeaderExtractor {
	private static final Logger logger = Logger.getRootLogger();

	/** Attribute list to store DICOM header information. */
	private AttributeList al = new AttributeList();

	/**
	 * Loads DICOM file and its header information into attribute list.
	 * 
	 * @param mr medico resource object referencing DICOM file
	 */
	public void loadDicomFile(MedicoResource mr) {
		// Only a stream with a DICOM meta header is read. Anything else, including an I/O or parse
		// error, falls through to the exit below.
		try (DicomInputStream dis = new DicomInputStream(mr.getInputStream())) {
			if (dis != null && dis.haveMetaHeader()) {
				dis.setReadingMetaHeader();
				// Tags of a file loaded before are dropped, so the list holds this file's alone.
				al.clear();
				al.read(dis);
				return;
			}
		} catch (IOException e) {
			logger.warn(ExceptionUtil.getStackTrace(e));
		} catch (DicomException e) {
			logger.warn(ExceptionUtil.getStackTrace(e));
		}
		// Failure is fatal: the JVM exits with status 1, so callers never get control back after a
		// failed load.
		logger.warn("Failed loading " + mr.getJavaURI() + "! Exiting...");
		System.exit(1);
	}

	/**
	 * Accesses the specified attribute and returns its value.
	 * 
	 * @param tag {@link AttributeTag} object identifying a specific attribute
	 * @return String containing attribute value or null if no such attribute exists in DICOM file
	 *         or no corresponding value is set
	 */
	public String getStringAttribute(AttributeTag tag) {
		// Only the first value of a multi-valued attribute is returned. A missing attribute, null
		// values or a DicomException all give null.
		Attribute attribute = al.get(tag);
		if (attribute != null) {
			try {
				if (attribute.getStringValues() == null) {
					return null;
				}
				return attribute.getStringValues()[0];
			} catch (DicomException e) {
				logger.warn(ExceptionUtil.getStackTrace(e));
			}
		}
		return null;
	}

}
