/*
 * Saves evaluation tables through EvaluationAssignment and EvaluatorSurfExtended and reads them
 * back over plain JDBC, with the account loaded once from the database.properties resource, to
 * check the rows each one leaves.
 */
package dfki.km.medico.fe.evaluator;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Needs the MariaDB server that .ci/mariadb starts.
 */
public class EvaluationDatabaseTest {

	/** The database and account that ModelListClassifier.startEval saves to. */
	static final Properties DATABASE = new Properties();
	static {
		// An IOException here becomes ExceptionInInitializerError, so every test of the class
		// fails instead of running without an account.
		try (InputStream is = EvaluationDatabaseTest.class.getResourceAsStream("/database.properties")) {
			DATABASE.load(is);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	/**
	 * A key missing from the file leaves its constant null.
	 */
	static final String URL = DATABASE.getProperty("url");
	static final String USER = DATABASE.getProperty("user");
	static final String PASSWORD = DATABASE.getProperty("password");

	/** The table's rows, each as its cells joined by "|", in the order stored. */
	public static List<String> rows(String sTable) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
				ResultSet rs = c.createStatement().executeQuery("SELECT * FROM `" + sTable + "`")) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder(rs.getString(1));
				// The column count comes from the metadata, so rows of either table join every
				// cell with |.
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append("|").append(rs.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	@Test
	public void bothEvaluatorsLeaveExactlyTheirRowsInTheirTables() throws Exception {
		EvaluationAssignment ea = new EvaluationAssignment();
		ea.addEntry("k1", "A", new ArrayList<EvaluationObjectEntry>(Arrays.asList(new EvaluationObjectEntry("A", "0.5", null))));
		ea.addClass("A");
		ea.saveToSQLDB(URL, USER, PASSWORD, "test_result");
		// saved twice, the table holds the rows once
		ea.saveToSQLDB(URL, USER, PASSWORD, "test_result");
		List<String> result = rows("test_result");
		assertEquals(2, result.size());
		// 17 characters cover the class and the four depth-1 indicators, each 1.0 since the single
		// entry is predicted right.
		assertEquals("A|1.0|1.0|1.0|1.0", result.get(0).substring(0, 17));
		assertEquals("Average", result.get(1).split("\\|")[0]);

		EvaluatorSurfExtended ese = new EvaluatorSurfExtended();
		ese.addEntry("t1", new ArrayList<EvaluationObjectSurf>(Arrays.asList(new EvaluationObjectSurf(0.75f, 0, 1, 9, "m", "t", "v"))), "A", "A");
		// An empty predicted class with a NO MATCH result is listed as -none-, false and zeros.
		ese.addEntry("t2", new ArrayList<EvaluationObjectSurf>(Arrays.asList(new EvaluationObjectSurf("NO MATCH"))), "", "B");
		ese.addTrainedClassName("A");
		ese.saveToSQLDB(URL, USER, PASSWORD, "test_eval");
		// Keys become links, bold for t1, predicted right, and italic for t2, not predicted.
		assertEquals(Arrays.asList("<a href=\"t1.html\"><b>t1</b></a>|A|A|true|1|0.75|9", "<a href=\"t2.html\"><i>t2</i></a>|B|-none-|false|0|0.0|0"),
				rows("test_eval"));
	}
}
