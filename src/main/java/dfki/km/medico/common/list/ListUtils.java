package dfki.km.medico.common.list;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ListUtils {

	/**
	 * Orders the entries of a map by their values, which must be Comparable with each other.
	 * 
	 * @param hm the map to sort
	 * @param bAscending true for the smallest value first, false for the greatest first
	 * @return a new map that iterates in that order
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> LinkedHashMap<K, V> sortHashMapByValues(HashMap<K, V> hm, boolean bAscending) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(hm.entrySet());
		entries.sort((e1, e2) -> ((Comparable<Object>) e1.getValue()).compareTo(e2.getValue()));
		if (!bAscending) {
			Collections.reverse(entries);
		}
		LinkedHashMap<K, V> lhm = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			lhm.put(entry.getKey(), entry.getValue());
		}
		return lhm;
	}

	/**
	 * Reads lines of the form key + sSeparator + value, such as file:/data/1.png-_-arcus, and
	 * stores them as a Properties XML file. Lines without the separator are skipped.
	 */
	public static void convertFileHMToPropertiesFile(String sInputFile, String sSeparator, String sOutputFile) throws IOException {
		Properties p = new Properties();
		BufferedReader reader = new BufferedReader(new FileReader(sInputFile));
		String sLine;
		while ((sLine = reader.readLine()) != null) {
			int i = sLine.indexOf(sSeparator);
			if (i >= 0) {
				p.setProperty(sLine.substring(0, i).trim(), sLine.substring(i + sSeparator.length()).trim());
			}
		}
		reader.close();
		OutputStream os = new FileOutputStream(sOutputFile);
		p.storeToXML(os, "converted from " + sInputFile);
		os.close();
	}
}
