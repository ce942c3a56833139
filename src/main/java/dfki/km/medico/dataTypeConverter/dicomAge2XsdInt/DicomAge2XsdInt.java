package dfki.km.medico.dataTypeConverter.dicomAge2XsdInt;

/**
 * Converts a DICOM age string (AS: nnnD, nnnW, nnnM or nnnY) to an xsd:int of whole years.
 */
public class DicomAge2XsdInt {

	/**
	 * @param sDicomAge e.g. "045Y" or "018M"
	 * @return the age in whole years, e.g. "45" or "1"
	 */
	public String convert(String sDicomAge) {
		String s = sDicomAge.trim();
		int iValue = Integer.parseInt(s.substring(0, s.length() - 1));
		switch (Character.toUpperCase(s.charAt(s.length() - 1))) {
		case 'D':
			return String.valueOf(iValue / 365);
		case 'W':
			return String.valueOf(iValue / 52);
		case 'M':
			return String.valueOf(iValue / 12);
		case 'Y':
			return String.valueOf(iValue);
		default:
			throw new IllegalArgumentException("No DICOM age: " + sDicomAge);
		}
	}
}
