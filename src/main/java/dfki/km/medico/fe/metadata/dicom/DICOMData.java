/*
 * Reads the header of one DICOM file, named by a URL string, into an attribute list and returns
 * chosen header values as strings. The constructor only stores the path. getDICOM opens the URL
 * and fills the list, and the getters then read from that list, so until getDICOM succeeds the
 * plain tag getters return null.
 */
package dfki.km.medico.fe.metadata.dicom;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.TagFromName;

import java.io.IOException;
import java.net.URL;

/**
 * This code package extracts the meta data coded in single DICOM files. It can be used if the actual
 * information is needed.
 *
 */
public class DICOMData {
	
	AttributeList al = null;
	/**
	 * Must be a URL string such as a file: URL, because getDICOM opens it through java.net.URL; a
	 * bare path raises MalformedURLException.
	 */
	String sPathToFile = "";

	public DICOMData(String sPath) {
		
		this.sPathToFile = sPath;
		al = new AttributeList();
	}
	
	/**
	 * Returns true once the header is read, or false when the stream has no meta header; I/O and
	 * DICOM errors go to the caller, and the stream is closed either way.
	 */
	public boolean getDICOM() throws IOException, DicomException { 
		
		try (DicomInputStream dis = new DicomInputStream(new URL(this.sPathToFile).openStream())) {
			if (dis != null && dis.haveMetaHeader()) {
				dis.setReadingMetaHeader();
				al.read(dis);
				return true;
			}
			return false;
		}
	}
	
	public String getDICOMBodyPartExamined() throws DicomException {
		return this.getStringAttribute(TagFromName.BodyPartExamined);
	}
	
	public String getDICOMAnatomicRegionSequence() throws DicomException {
		// The code meaning of the sequence's single item; null when the file has none.
		return Attribute.getSingleStringValueOrNull(SequenceAttribute.getNamedAttributeFromWithinSequenceWithSingleItem(al, TagFromName.AnatomicRegionSequence, TagFromName.CodeMeaning));
	}
	
	public String getDICOMRequestedProcedureDescription() throws DicomException {
		return this.getStringAttribute(TagFromName.RequestedProcedureDescription);
	}
	
	public String getDICOMProtocolName() throws DicomException {
		return this.getStringAttribute(TagFromName.ProtocolName);
	}
	
	public String getDICOMStudyDescription() throws DicomException {
		return this.getStringAttribute(TagFromName.StudyDescription);
	}
	
	public String getDICOMSeriesDescription() throws DicomException {
		return this.getStringAttribute(TagFromName.SeriesDescription);
	}

	public String getDICOMModality() throws DicomException {
		return this.getStringAttribute(TagFromName.Modality);
	}
	
	/**
	 * The tag is looked up by keyword in the standard dictionary on each call, not through a
	 * TagFromName constant.
	 */
	public String getDICOMExposureTime() throws DicomException {
		return this.getStringAttribute(DicomDictionary.StandardDictionary.getTagFromName("ExposureTime"));
	}

	public String getDICOMExposure() throws DicomException {
		return this.getStringAttribute(DicomDictionary.StandardDictionary.getTagFromName("Exposure"));
	}
	
	public String getDICOMKVP() throws DicomException {
		return this.getStringAttribute(DicomDictionary.StandardDictionary.getTagFromName("KVP"));
	}
	
	/**
	 * Only the first value is returned: values A\B give A. Returns null when the tag is absent or
	 * has no string values.
	 */
	private String getStringAttribute(AttributeTag tag) throws DicomException {
		Attribute attribute = al.get(tag);
		if (attribute != null && attribute.getStringValues() != null) {
			return attribute.getStringValues()[0];
		}
		return null;
	}
}
