package dfki.km.medico.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Stores evaluation tables in a MySQL/MariaDB database.
 */
public class DatabaseEvaluation {

	private String sUrl;
	private String sUser;
	private String sPassword;
	private Connection connection;

	public DatabaseEvaluation(String sUrl, String sUser, String sPassword) {
		this.sUrl = sUrl;
		this.sUser = sUser;
		this.sPassword = sPassword;
	}

	public void openConnection() throws SQLException, ClassNotFoundException {
		Class.forName("com.mysql.cj.jdbc.Driver");
		connection = DriverManager.getConnection(sUrl, sUser, sPassword);
	}

	public void closeConnection() throws SQLException {
		connection.close();
	}

	/**
	 * Replaces the table sTable by vTable: the first row holds the column titles, every other row
	 * is inserted as it is. All columns are text.
	 */
	public void saveVectorStringTableToDB(String sTable, Vector<Vector<String>> vTable) throws SQLException {
		Vector<String> vTitles = vTable.get(0);
		StringBuilder sbColumns = new StringBuilder();
		StringBuilder sbDefinitions = new StringBuilder();
		StringBuilder sbValues = new StringBuilder();
		for (String sTitle : vTitles) {
			if (sbColumns.length() > 0) {
				sbColumns.append(", ");
				sbDefinitions.append(", ");
				sbValues.append(", ");
			}
			sbColumns.append(quoteIdentifier(sTitle));
			sbDefinitions.append(quoteIdentifier(sTitle)).append(" TEXT");
			sbValues.append("?");
		}
		Statement st = connection.createStatement();
		st.executeUpdate("DROP TABLE IF EXISTS " + quoteIdentifier(sTable));
		st.executeUpdate("CREATE TABLE " + quoteIdentifier(sTable) + " (" + sbDefinitions + ")");
		st.close();
		PreparedStatement ps = connection.prepareStatement("INSERT INTO " + quoteIdentifier(sTable) + " (" + sbColumns + ") VALUES (" + sbValues + ")");
		for (int i = 1; i < vTable.size(); i++) {
			for (int j = 0; j < vTitles.size(); j++) {
				ps.setString(j + 1, vTable.get(i).get(j));
			}
			ps.executeUpdate();
		}
		ps.close();
	}

	/** Column titles such as "[1] Accuracy" or "# Matched Train Files" need quoting. */
	private static String quoteIdentifier(String sName) {
		return "`" + sName.replace("`", "``") + "`";
	}
}
