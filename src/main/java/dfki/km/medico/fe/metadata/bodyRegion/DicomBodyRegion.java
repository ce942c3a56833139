package dfki.km.medico.fe.metadata.bodyRegion;

import com.pixelmed.dicom.TagFromName;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.fe.common.MedicoFeatureExtractor;
import dfki.km.medico.fe.metadata.common.DicomHeaderExtractor;

/**
 * Extracts body region depicted in medical image from metadata embedded in DICOM file.
 * 
 * 
 */
public class DicomBodyRegion extends DicomHeaderExtractor implements MedicoFeatureExtractor {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String process(MedicoResource mr) {
		// Must run before the lookup: the attribute list is filled only here, and a failed load
		// ends the process.
		loadDicomFile(mr);

		return getStringAttribute(TagFromName.BodyPartExamined);
	}

}
