package dfki.km.medico.fe.metadata.patient;

import com.pixelmed.dicom.TagFromName;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.dataTypeConverter.dicomAge2XsdInt.DicomAge2XsdInt;
import dfki.km.medico.fe.common.MedicoFeatureExtractor;
import dfki.km.medico.fe.metadata.common.DicomHeaderExtractor;

/**
 * Extracts the patient age from metadata embedded in DICOM file and converts it to an xsd:int value.
 * 
 * 
 */
public class DicomPatientAge extends DicomHeaderExtractor implements MedicoFeatureExtractor {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String process(MedicoResource mr) {
		// A failed load exits the process, so the age lookup only runs on a loaded header.
		loadDicomFile(mr);
		String age = getStringAttribute(TagFromName.PatientAge);
		// A missing PatientAge returns null and never reaches the converter.
		if (age != null) {
			DicomAge2XsdInt converter = new DicomAge2XsdInt();
			return converter.convert(age);
		}
		return null;

	}

}
