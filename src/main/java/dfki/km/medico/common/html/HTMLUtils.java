package dfki.km.medico.common.html;

import java.util.Vector;

public class HTMLUtils {

	/**
	 * Builds a table of class "details": the first row becomes the header cells, every other row
	 * a row of data cells. Cells are taken as HTML, so they may hold links.
	 */
	public static String createHTMLTableFromStringArray(Vector<Vector<String>> vTable) {
		StringBuilder sb = new StringBuilder("<table class=\"details\">");
		for (int i = 0; i < vTable.size(); i++) {
			String sCell = (i == 0) ? "th" : "td";
			sb.append("<tr>");
			for (String s : vTable.get(i)) {
				sb.append("<").append(sCell).append(">").append(s).append("</").append(sCell).append(">");
			}
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}
}
