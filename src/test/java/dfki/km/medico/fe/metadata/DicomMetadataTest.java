/*
 * Writes small CT DICOM files into a temporary folder and checks what the metadata extractors read
 * back from them. The `dicom` helper builds each header from name/value pairs and writes it with
 * or without a file meta header. Each test then hands the file to one or more readers:
 * `DicomBodyRegion`, `DicomHeaderExtractorBasics`, `DicomPatientAge`, `DicomAge2XsdInt` or
 * `DICOMData`. Some readers take a plain path, others the file's URI string, and both forms are
 * exercised.
 */
package dfki.km.medico.fe.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;

import dfki.km.medico.common.resources.MedicoResource;
import dfki.km.medico.dataTypeConverter.dicomAge2XsdInt.DicomAge2XsdInt;
import dfki.km.medico.fe.metadata.bodyRegion.DicomBodyRegion;
import dfki.km.medico.fe.metadata.common.DicomHeaderExtractorBasics;
import dfki.km.medico.fe.metadata.dicom.DICOMData;
import dfki.km.medico.fe.metadata.patient.DicomPatientAge;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomMetadataTest {

	/**
	 * A fresh folder is made for each test and removed after it, so files of the same name never
	 * clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a CT header with the given name/value pairs, with or without a meta header.
	 */
	private String dicom(String sName, boolean bMetaHeader, String... nameValues) throws Exception {
		AttributeList al = new AttributeList();
		// The four extra slots hold the SOP class and instance UIDs, which every file gets in
		// front of the caller's pairs; one caller pair gives six strings and three loop passes.
		String[] all = new String[nameValues.length + 4];
		System.arraycopy(new String[] { "SOPClassUID", SOPClass.CTImageStorage, "SOPInstanceUID", "1.2.3.4.5" }, 0, all, 0, 4);
		System.arraycopy(nameValues, 0, all, 4, nameValues.length);
		// Steps by two because the array alternates attribute keyword and value; an odd count
		// would read past the end.
		for (int i = 0; i < all.length; i += 2) {
			// Keywords are looked up by their DICOM dictionary name, so they must be spelled as in
			// `TagFromName`, for example "BodyPartExamined".
			AttributeTag tag = DicomDictionary.StandardDictionary.getTagFromName(all[i]);
			Attribute a = AttributeFactory.newAttribute(tag);
			// Sequence attributes cannot take a plain value, so the given text becomes the Code
			// Meaning of a single item.
			if (a instanceof SequenceAttribute) {
				// one item, coded by its meaning
				AttributeList item = new AttributeList();
				item.putNewAttribute(TagFromName.CodeMeaning).addValue(all[i + 1]);
				((SequenceAttribute) a).addItem(item);
			} else {
				a.addValue(all[i + 1]);
			}
			al.put(tag, a);
		}
		// Without the meta header the file is written without preamble, which lets the last test
		// check how `DICOMData` treats such a file.
		if (bMetaHeader) {
			FileMetaInformation.addFileMetaInformation(al, TransferSyntax.ExplicitVRLittleEndian, "MEDICO");
		}
		File file = new File(tmp.getRoot(), sName);
		al.write(file, TransferSyntax.ExplicitVRLittleEndian, bMetaHeader, true);
		return file.getPath();
	}

	@Test
	public void bodyRegionIsReadFromTheHeader() throws Exception {
		String sFile = dicom("chest.dcm", true, "BodyPartExamined", "CHEST");
		assertEquals("CHEST", new DicomBodyRegion().process(new MedicoResource(sFile)));
		DicomHeaderExtractorBasics basics = new DicomHeaderExtractorBasics();
		// `DicomHeaderExtractorBasics` is fed the file URI while `DicomBodyRegion` above got the
		// plain path, so both resource forms are covered.
		basics.loadDicomFile(new MedicoResource(new File(sFile).toURI().toString()));
		assertEquals("CHEST", basics.getBodyPartExamined());
	}

	@Test
	public void patientAgeBecomesWholeYears() throws Exception {
		// one instance on two files: b.dcm has no age of its own
		DicomPatientAge age = new DicomPatientAge();
		assertEquals("45", age.process(new MedicoResource(dicom("a.dcm", true, "PatientAge", "045Y"))));
		// A null here shows that the age read from a.dcm is not kept for the next file.
		assertNull(age.process(new MedicoResource(dicom("b.dcm", true, "Modality", "CT"))));
		DicomAge2XsdInt converter = new DicomAge2XsdInt();
		// Ages are cut down to whole years: 18 months is 1.5 years and gives "1", 110 weeks is
		// about 2.1 years and gives "2", 300 days gives "0".
		assertEquals("1", converter.convert("018M"));
		assertEquals("2", converter.convert("110W"));
		assertEquals("0", converter.convert("300D"));
	}

	@Test
	public void dicomDataGivesEveryHeaderFieldWritten() throws Exception {
		String sFile = dicom("ct.dcm", true, "BodyPartExamined", "ABDOMEN", "RequestedProcedureDescription", "CT ABD", "ProtocolName", "Liver",
				"StudyDescription", "Study", "SeriesDescription", "Series", "Modality", "CT", "ExposureTime", "500", "Exposure", "250", "KVP", "120");
		DICOMData dd = new DICOMData(new File(sFile).toURI().toString());
		assertTrue(dd.getDICOM());
		assertEquals("ABDOMEN", dd.getDICOMBodyPartExamined());
		assertEquals("CT ABD", dd.getDICOMRequestedProcedureDescription());
		assertEquals("Liver", dd.getDICOMProtocolName());
		assertEquals("Study", dd.getDICOMStudyDescription());
		assertEquals("Series", dd.getDICOMSeriesDescription());
		assertEquals("CT", dd.getDICOMModality());
		assertEquals("500", dd.getDICOMExposureTime());
		assertEquals("250", dd.getDICOMExposure());
		assertEquals("120", dd.getDICOMKVP());
		// No anatomic region was written, so the getter gives null rather than an empty string.
		assertNull(dd.getDICOMAnatomicRegionSequence());
		DICOMData ddRegion = new DICOMData(new File(dicom("region.dcm", true, "AnatomicRegionSequence", "Chest")).toURI().toString());
		assertTrue(ddRegion.getDICOM());
		// The value comes from the Code Meaning of the sequence's one item.
		assertEquals("Chest", ddRegion.getDICOMAnatomicRegionSequence());

		// Only the missing meta header differs from the files above, yet the reader rejects the
		// file and every field stays null.
		DICOMData ddNoMeta = new DICOMData(new File(dicom("raw.dcm", false, "Modality", "CT")).toURI().toString());
		assertFalse(ddNoMeta.getDICOM());
		assertNull(ddNoMeta.getDICOMModality());
	}
}
