/*
 * Scores a classifier per class. Each sample records its real class and a ranked list of predicted
 * entries, and for each class and each cut-off depth 1, 2, 5 and 10 the samples are split into the
 * four confusion counts. generateHTMLs and saveToSQLDB build the same table of accuracy,
 * precision, recall and F-measure per class and depth, ending with a row of averages over classes,
 * and send it to an HTML file or a database table. Only classes registered with addClass get rows,
 * so register them before either call.
 */
package dfki.km.medico.fe.evaluator;

import dfki.km.medico.common.db.DatabaseEvaluation;
import dfki.km.medico.common.filesystem.FileWriteUtils;
import dfki.km.medico.common.html.HTMLUtils;
import dfki.km.medico.fe.common.BasicStats;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class EvaluationAssignment {

    /**
     * Keyed by sample; adding an existing key replaces the earlier entry.
     */
    HashMap<String, EvaluationObject> hmEntries;
    ArrayList<String> alClasses;
    /**
     * These cut-off depths are passed to isPredictedClass, and each one adds four columns to the
     * table.
     */
    ArrayList<Integer> alDepth;

    public EvaluationAssignment() {
        this.hmEntries = new HashMap();
        this.alClasses = new ArrayList();
        this.alDepth = new ArrayList();

        alDepth.add(1);
        alDepth.add(2);
        alDepth.add(5);
        alDepth.add(10);
    }

    public void addEntry(String sKey, String sClass, ArrayList<EvaluationObjectEntry> sPredictedClass) {
        this.hmEntries.put(sKey, new EvaluationObject(sClass, sPredictedClass));
    }

    public void addClass(String s){
        this.alClasses.add(s);
    }

    /**
     * Counts each sample exactly once, because the four conditions cover every combination of
     * bSameClass and the prediction test at this depth. The result is built in the order
     * true-positive, false-positive, true-negative, false-negative, which matches the
     * EvaluationIndicators constructor.
     */
    public EvaluationIndicators evaluateResults(String sClassName, int idepth) {
        int iFP = 0;
        int iFF = 0;
        int iPP = 0;
        int iPF = 0;
        // HashMap iteration order does not matter here, since only counts are kept.
        for (Map.Entry<String, EvaluationObject> meEntry : hmEntries.entrySet()) {
            String sRealClass = meEntry.getValue().getSRealClass();
            boolean bSameClass = sRealClass.equals(sClassName);

            // positive positive
            if (bSameClass & meEntry.getValue().isPredictedClass(sClassName, idepth)) {
                iPP++;
            }
            // positive false
            if (bSameClass & !meEntry.getValue().isPredictedClass(sClassName,idepth)) {
                iPF++;
            }
            // false positive
            if (!bSameClass & meEntry.getValue().isPredictedClass(sClassName,idepth)) {
                iFP++;
            }
            // false false
            if ((!bSameClass) & (!meEntry.getValue().isPredictedClass(sClassName,idepth))) {
                iFF++;
            }
        }

        return new EvaluationIndicators(iPP, iFP, iFF, iPF);
    }

    public void generateHTMLs(String sFile) {
        Vector<Vector<String>> vData = new Vector();
        Vector<String> vEntry = new Vector();
        vEntry.add("Class Name");
        for (Integer i : alDepth) {
            vEntry.add("[" + i + "] Accuracy");
            vEntry.add("[" + i + "] Precision");
            vEntry.add("[" + i + "] Recall");
            vEntry.add("[" + i + "] FMeasure");
        }
        vData.add(vEntry);

        // One accumulator per depth and metric; index i lines up with alDepth.get(i).
        BasicStats bsAVG[] = new BasicStats[alDepth.size()];
        BasicStats bsPRE[] = new BasicStats[alDepth.size()];
        BasicStats bsREC[] = new BasicStats[alDepth.size()];
        BasicStats bsFME[] = new BasicStats[alDepth.size()];
        for (int i = 0; i < alDepth.size(); i++) {
            bsAVG[i] = new BasicStats();
            bsPRE[i] = new BasicStats();
            bsREC[i] = new BasicStats();
            bsFME[i] = new BasicStats();
        }

        // Each row holds the class name and then, per depth, accuracy, precision, recall and
        // F-measure as strings, which makes 17 cells for four depths.
        for (String sClassName : alClasses) {
            vEntry = new Vector();
            vEntry.add(sClassName);
            for (int i = 0; i < alDepth.size(); i++) {
                EvaluationIndicators ei = evaluateResults(sClassName, alDepth.get(i));
                vEntry.add(new Float(ei.getAccuracy()).toString());
                vEntry.add(new Float(ei.getPrecision()).toString());
                vEntry.add(new Float(ei.getRecall()).toString());
                vEntry.add(new Float(ei.getFMeasure()).toString());
                bsAVG[i].addEntry(ei.getAccuracy());
                bsPRE[i].addEntry(ei.getPrecision());
                bsREC[i].addEntry(ei.getRecall());
                bsFME[i].addEntry(ei.getFMeasure());
            }
            vData.add(vEntry);
        }
        // Unweighted mean over classes. A class with a zero denominator contributes NaN, which
        // makes that column's average NaN, and with no classes every average is NaN.
        vEntry = new Vector();
        vEntry.add("Average");
        for (int i = 0; i < alDepth.size(); i++) {
            vEntry.add(new Float(bsAVG[i].getAVG()).toString());
            vEntry.add(new Float(bsPRE[i].getAVG()).toString());
            vEntry.add(new Float(bsREC[i].getAVG()).toString());
            vEntry.add(new Float(bsFME[i].getAVG()).toString());
        }
        vData.add(vEntry);

        String sHTML = generateHTML(sFile, "", vData);
    FileWriteUtils.stringToFile(sHTML, sFile);

    }

    /**
     * Builds a complete page with inline table styling; the summary is inserted as raw markup
     * between the heading and the table.
     */
    public String generateHTML(String sFile, String sSummary, Vector<Vector<String>> vTable) {
        String sHTML = new String();

        sHTML += "<html><title>Results ()" + " </title><head>";
        sHTML += "<style> body { font:normal 68% verdana,arial,helvetica; color:#000000; } "
                + "table tr td, table tr th { font-size: 68%; } "
                + "table.details tr th{ "
                + "font-weight: bold; "
                + "text-align:left; "
                + "background:#a6caf0; "
                + "} "
                + "table.details tr td"
                + "{ background:#eeeee0; "
                + "}"
                + "</style>";

        sHTML += "</head><body>";
        sHTML += "<h1> Results () </h1>";
        sHTML += sSummary;
        sHTML += HTMLUtils.createHTMLTableFromStringArray(vTable);
        sHTML += "</body></html>";

        return sHTML;
    }

    /**
     * Builds the same table as generateHTMLs, header row included, and hands it to the database
     * helper under the given table name.
     */
    public void saveToSQLDB(String sdb_url, String sdb_user, String sdb_pw, String sTable) throws SQLException, ClassNotFoundException {
        DatabaseEvaluation de = new DatabaseEvaluation(sdb_url, sdb_user, sdb_pw);
        de.openConnection();


        Vector<Vector<String>> vData = new Vector();
        Vector<String> vEntry = new Vector();
        vEntry.add("Class Name");
        for (Integer i : alDepth) {
            vEntry.add("[" + i + "] Accuracy");
            vEntry.add("[" + i + "] Precision");
            vEntry.add("[" + i + "] Recall");
            vEntry.add("[" + i + "] FMeasure");
        }
        vData.add(vEntry);

        BasicStats bsAVG[] = new BasicStats[alDepth.size()];
        BasicStats bsPRE[] = new BasicStats[alDepth.size()];
        BasicStats bsREC[] = new BasicStats[alDepth.size()];
        BasicStats bsFME[] = new BasicStats[alDepth.size()];
        for (int i = 0; i < alDepth.size(); i++) {
            bsAVG[i] = new BasicStats();
            bsPRE[i] = new BasicStats();
            bsREC[i] = new BasicStats();
            bsFME[i] = new BasicStats();
        }

        for (String sClassName : alClasses) {
            vEntry = new Vector();
            vEntry.add(sClassName);
            for (int i = 0; i < alDepth.size(); i++) {
                EvaluationIndicators ei = evaluateResults(sClassName, alDepth.get(i));
                vEntry.add(new Float(ei.getAccuracy()).toString());
                vEntry.add(new Float(ei.getPrecision()).toString());
                vEntry.add(new Float(ei.getRecall()).toString());
                vEntry.add(new Float(ei.getFMeasure()).toString());
                bsAVG[i].addEntry(ei.getAccuracy());
                bsPRE[i].addEntry(ei.getPrecision());
                bsREC[i].addEntry(ei.getRecall());
                bsFME[i].addEntry(ei.getFMeasure());
            }
            vData.add(vEntry);
        }
        vEntry = new Vector();
        vEntry.add("Average");
        for (int i = 0; i < alDepth.size(); i++) {
            vEntry.add(new Float(bsAVG[i].getAVG()).toString());
            vEntry.add(new Float(bsPRE[i].getAVG()).toString());
            vEntry.add(new Float(bsREC[i].getAVG()).toString());
            vEntry.add(new Float(bsFME[i].getAVG()).toString());
        }
        vData.add(vEntry);

        // The finally block closes the connection whether or not the save throws.
        try {
            de.saveVectorStringTableToDB(sTable, vData);
        } finally {
            de.closeConnection();
        }
    }
}
