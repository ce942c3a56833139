/*
 * Reads the examined body part from the inherited list; call loadDicomFile first.
 */
package dfki.km.medico.fe.metadata.common;

import com.pixelmed.dicom.TagFromName;

public class DicomHeaderExtractorBasics extends DicomHeaderExtractor {

	public String getBodyPartExamined() {
		return getStringAttribute(TagFromName.BodyPartExamined);
	}
	
}
