/*
 * Collects SURF evaluation results by test file name and turns them into an XML file, a database
 * table and HTML report pages. For each file it keeps a list of result objects and the predicted
 * and real class. addEntry fills the parent's hmEntries and the two class maps under the same key.
 * addTrainedClassName fills the set of trained classes, which decides bold or italic rows and the
 * count of possible matches. saveToXMLFile, generateDataTable and generateHTMLs all read the first
 * element of each list, so every stored list must be non-empty, and readFromXMLFile restores only
 * that first element.
 */
package dfki.km.medico.fe.evaluator;

import dfki.km.medico.common.db.DatabaseEvaluation;
import dfki.km.medico.common.exceptions.ExceptionUtil;
import dfki.km.medico.common.filesystem.FileWriteUtils;
import dfki.km.medico.common.html.HTMLUtils;
import dfki.km.medico.common.list.ListUtils;
import dfki.km.medico.common.resources.MedicoResource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Extended class for evaluation of surf results
 */
public class EvaluatorSurfExtended extends Evaluator
{
    // eine HashMap für die prognostizierte und die reale Klasse
    HashMap<String, String> hmClassesProg = new HashMap<>();
    /**
     * Real class for each test file key; the report methods compare it by equals with
     * hmClassesProg to fill the Success column and count matches.
     */
    HashMap<String, String> hmClassesReal = new HashMap<>();

    // HashSet mit allen trainierten Klassen
    HashSet<String> hsClassesTrained = new HashSet<>();

    

    /**
     * add a single entry to evaluator
     * @param key the filename of the test object
     * @param value the result
     * @param sClassProg the prognosed class
     * @param sClassReal the real class
     */
    public void addEntry(String key, ArrayList<EvaluationObjectSurf> value, String sClassProg, String sClassReal)
    {
        // All three maps share the file name as key, and a repeated key replaces the earlier
        // classes and list. The report methods look up both classes for every key of hmEntries, so
        // entries should come in through this method.
        hmClassesProg.put(key, sClassProg);
        hmClassesReal.put(key, sClassReal);
        super.addEntry(key, value);
    }

    /**
     * Duplicates collapse in the set. A real class found here makes its row bold and, in
     * generateHTMLs, counts toward the possible matches; otherwise the row is italic.
     */
    public void addTrainedClassName(String sValue)
    {
        this.hsClassesTrained.add(sValue);
    }

    @Override
    public EvaluationObjectSurf getEntry(String key)
    {
        // The first (best) result of the key's list, as addEntry stores it; null for an unknown key.
        ArrayList<EvaluationObjectSurf> alSurf = (ArrayList<EvaluationObjectSurf>) super.getEntry(key);
        return alSurf == null ? null : alSurf.get(0);
    }

    public String getEntryClass(String key)
    {
        return this.hmClassesProg.get(key);
    }
    
    /**
     * Passes straight to the parent comparison; the narrower parameter type only limits what
     * callers may pass in.
     */
    public Object compareEntries(String key, EvaluationObjectSurf value)
    {
        return super.compareEntries(key, value);
    }

    @Override
    public void readFromXMLFile(String file)
    {
        try(InputStream is = new FileInputStream(file))
        {

            Properties p = new Properties();
            p.loadFromXML(is);

            // No map is cleared before loading, so keys already present are overwritten and all
            // others are kept.
            for(Map.Entry<Object, Object> entry: p.entrySet())
            {
                // The value splits into predicted class, real class and result text. Fewer than
                // three parts throw ArrayIndexOutOfBoundsException, and text after any further " =
                // " is dropped, so none of the three may contain that separator. For "A = B = x"
                // the predicted class is A, the real class is B and the result is built from x.
                String[] sSplit = ((String) entry.getValue()).split(" = ");
                // Each key gets a list holding its one saved result, as addEntry stores lists.
                this.hmEntries.put((String) entry.getKey(), new ArrayList<>(List.of(new EvaluationObjectSurf(sSplit[2]))));
                this.hmClassesProg.put((String) entry.getKey(), sSplit[0]);
                this.hmClassesReal.put((String) entry.getKey(), sSplit[1]);
            }
        }
        catch(IOException e)
        {
            System.out.println(ExceptionUtil.getStackTrace(e));
            // A read failure prints the trace and ends the JVM with status 1, so callers never get
            // the exception.
            System.exit(1);
        }
    }

    @Override
    public void saveToXMLFile(String file)
    {
        // Supplies today's date, used only for the header comment of the XML file.
        Calendar cal = new GregorianCalendar();

        try
        {
            OutputStream os = new FileOutputStream(file);
            Properties p = new Properties();

            for(Map.Entry<String, Object> entry: this.hmEntries.entrySet())
            {
                // The predicted class comes first and the real class second, which is the order
                // readFromXMLFile expects; only the first (best) result of the list is written.
                String sEntry = this.hmClassesProg.get(entry.getKey()) + " = " + this.hmClassesReal.get(entry.getKey()) + " = " + ((ArrayList<EvaluationObjectSurf>) entry.getValue()).get(0).toString();
                p.put(entry.getKey(), sEntry);
            }

            // Calendar.MONTH is zero-based
            p.storeToXML(os, "created automatically by EvaluatorSurf.java on " + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
            os.flush();
            os.close();

        }
        catch(IOException e)
        {
            System.out.println(ExceptionUtil.getStackTrace(e));
            System.exit(1);
        }
    }

    public void saveToSQLDB(String sdb_url, String sdb_user, String sdb_pw, String sTable) throws SQLException, ClassNotFoundException
    {
        DatabaseEvaluation de = new DatabaseEvaluation(sdb_url, sdb_user, sdb_pw);
        // Opening happens before the try, so a failed open throws without any close. Once the
        // connection is open, the finally closes it even if the save throws.
        de.openConnection();
        
        try
        {
            de.saveVectorStringTableToDB(sTable, this.generateDataTable());
        }
        finally
        {
            de.closeConnection();
        }
    }


    /**
     * Builds the rows for saveToSQLDB: one header row of seven column names, then one row per
     * entry in the same column order. The counts and confidence come from the first result of each
     * list.
     */
    private Vector<Vector<String>> generateDataTable()
    {
        Vector<Vector<String>> vData = new Vector<>();
        Vector<String> vEntry = new Vector<>();

        

        vEntry.add("Test File");
        vEntry.add("Real Class");
        vEntry.add("Prognosed Class");
        vEntry.add("Success");
        vEntry.add("# Matched Train Files");
        vEntry.add("Maximal Confidence");
        vEntry.add("# Matched Features for Maximal Confidence");

        vData.add(vEntry);
        
        

        // erstmal hack; TODO: korrigieren: sortieren und dann auch bei der späteren Ausgabe kram beachten
        HashMap<String, Object> hmTmp = new HashMap<>();
        for(Map.Entry<String, Object> entry: this.hmEntries.entrySet())
        {
            hmTmp.put(entry.getKey(), ((ArrayList<EvaluationObjectSurf>) entry.getValue()).get(0));
        }

        // The sort sees only the first results. Putting a key that a LinkedHashMap already holds
        // keeps its position, so the next loop keeps the sorted order while putting back the full
        // lists that the row loop casts to ArrayList.
        LinkedHashMap<String, Object> lhm = ListUtils.sortHashMapByValues(hmTmp, false);
        for(Map.Entry<String, Object> entry: this.hmEntries.entrySet())
        {
            lhm.put(entry.getKey(), entry.getValue());
        }


        // create Data-Vector
        for(Map.Entry<String, Object> entry: lhm.entrySet())
        {
            ArrayList<EvaluationObjectSurf> alSurf = (ArrayList<EvaluationObjectSurf>) entry.getValue();
            EvaluationObjectSurf eos = alSurf.get(0);

            vEntry = new Vector<>();


            // The link points to the detail page that generateHTMLs writes for this key.
            if(this.hsClassesTrained.contains(this.hmClassesReal.get(entry.getKey())))
            {
                vEntry.add("<a href=\"" + entry.getKey() + ".html\"><b>" + entry.getKey() + "</b></a>");
            }
            else
            {
                vEntry.add("<a href=\"" + entry.getKey() + ".html\"><i>" + entry.getKey() + "</i></a>");
            }
            vEntry.add(this.hmClassesReal.get(entry.getKey()));

            // An empty predicted class means no prediction, so the row shows -none- and false. A
            // key with no predicted class at all makes this call throw NullPointerException.
            if(!this.hmClassesProg.get(entry.getKey()).isEmpty())
            {
                vEntry.add(this.hmClassesProg.get(entry.getKey()));
                if(this.hmClassesReal.get(entry.getKey()).equals(this.hmClassesProg.get(entry.getKey())))
                {
                    vEntry.add("true");
                }
                else
                    vEntry.add("false");
            }
            else
            {
                vEntry.add("-none-");
                vEntry.add("false");
            }

            vEntry.add(new Integer(eos.getIMathesAbs()).toString());
            vEntry.add(new Float(eos.getFConfidence()).toString());
            vEntry.add(new Integer(eos.getIMaxFeaturesMatches()).toString());
            
            vData.add(vEntry);

        }

        return vData;
    }


    /**
     * Writes one detail page per entry and one index page into sPath. sPath is joined to the file
     * names without a separator, so it must end with one: for sPath "out/" and key "a" the detail
     * page is out/a.html.
     */
    public void generateHTMLs(String sPath)
    {
        Vector<Vector<String>> vData = new Vector<>();
        Vector<String> vEntry = new Vector<>();



        vEntry.add("Test File");
        vEntry.add("Real Class");
        vEntry.add("Prognosed Class");
        vEntry.add("Success");
        vEntry.add("# Matched Train Files");
        vEntry.add("Maximal Confidence");
        vEntry.add("# Matched Features for Maximal Confidence");

        vData.add(vEntry);


        // get number of total matches and possible matches
        int iMatchesPossible = 0;
        int iMatch = 0;


        // erstmal hack; TODO: korrigieren: sortieren und dann auch bei der späteren Ausgabe kram beachten
        HashMap<String, Object> hmTmp = new HashMap<>();
        for(Map.Entry<String, Object> entry: this.hmEntries.entrySet())
        {
            hmTmp.put(entry.getKey(), ((ArrayList<EvaluationObjectSurf>) entry.getValue()).get(0));
        }

        LinkedHashMap<String, Object> lhm = ListUtils.sortHashMapByValues (hmTmp, false);
        for(Map.Entry<String, Object> entry: this.hmEntries.entrySet())
        {
            lhm.put(entry.getKey(), entry.getValue());
        }


        // create Data-Vector
        for(Map.Entry<String, Object> entry: lhm.entrySet())
        {
            ArrayList<EvaluationObjectSurf> alSurf = (ArrayList<EvaluationObjectSurf>) entry.getValue();
            EvaluationObjectSurf eos = alSurf.get(0);
            
            // generate HTML File for this
            String sHTML = generateHTMLsmallList(sPath + entry.getKey() + ".html", this.hmClassesProg.get(entry.getKey()), alSurf);
            FileWriteUtils.stringToFile(sHTML, sPath + entry.getKey() + ".html");
            

            vEntry = new Vector<>();


            if(this.hsClassesTrained.contains(this.hmClassesReal.get(entry.getKey())))
            {
                vEntry.add("<a href=\"./" + entry.getKey() + ".html\"><b>" + entry.getKey() + "</b></a>");
                // Counts every entry whose real class was trained, whether or not it was predicted
                // correctly.
                iMatchesPossible++;
            }
            else
            {
                vEntry.add("<a href=\"./" + entry.getKey() + ".html\"><i>" + entry.getKey() + "</i></a>");
            }
            vEntry.add(this.hmClassesReal.get(entry.getKey()));

            if(!this.hmClassesProg.get(entry.getKey()).isEmpty())
            {
                vEntry.add(this.hmClassesProg.get(entry.getKey()));
                if(this.hmClassesReal.get(entry.getKey()).equals(this.hmClassesProg.get(entry.getKey())))
                {
                    vEntry.add("true");
                    // Counts only rows whose non-empty prediction equals the real class.
                    iMatch++;
                }
                else
                    vEntry.add("false");
            }
            else
            {
                vEntry.add("-none-");
                vEntry.add("false");
            }

            vEntry.add(new Integer(eos.getIMathesAbs()).toString());
            vEntry.add(new Float(eos.getFConfidence()).toString());
            vEntry.add(new Integer(eos.getIMaxFeaturesMatches()).toString());
            
            vData.add(vEntry);

        }


        // The total is the number of keys in hmClassesProg. With 5 entries, 4 of them with a
        // trained real class and 3 predicted correctly, the summary reads "3 Matches (4 possible;
        // 5 in total)".
        String sHTML = generateHTML(sPath + "index.html", iMatch + " Matches (" + iMatchesPossible + " possible; " + this.hmClassesProg.size() + " in total)", vData);

        FileWriteUtils.stringToFile(sHTML, sPath + "index.html");
    }
    
    /**
     * Puts the summary text and the table into one page with a fixed style. HTMLUtils renders the
     * rows as given, header row included, and the page is only returned, not written.
     */
    public String generateHTML(String sFile, String sSummary, Vector<Vector<String>> vTable)
    {
       String sHTML = new String();
       
       sHTML += "<html><title>Results () </title><head>";
       sHTML += "<style> body { font:normal 68% verdana,arial,helvetica; color:#000000; } table tr td, table tr th { font-size: 68%; } table.details tr th{ font-weight: bold; text-align:left; background:#a6caf0; } table.details tr td{ background:#eeeee0; }</style>";
       sHTML += "</head><body>";
       
       sHTML += "<h1> Results () </h1>";
       sHTML += sSummary;
       
       sHTML += HTMLUtils.createHTMLTableFromStringArray(vTable);
       
       sHTML += "</body></html>";
        
        return sHTML;
    }
    
    public String generateHTMLsmall(String sFile, String sClass, String sImgSource, String sImgTarget, String sImgTargetV, int iMatches, float fConfidence)
    {
       String sHTML = new String();
       
       sHTML += "<html><title>Results () </title><head>";
       sHTML += "<style> body { font:normal 68% verdana,arial,helvetica; color:#000000; } table tr td, table tr th { font-size: 68%; } table.details tr th{ font-weight: bold; text-align:left; background:#a6caf0; } table.details tr td{ background:#eeeee0; }</style>";
       sHTML += "</head><body>";
       
       sHTML += "<h1> Results () </h1>";
       sHTML += "<h2> Class: " + sClass + "</h2>";
       sHTML += "<h2> Matches: " + iMatches + "</h2>";
       sHTML += "<h2> Confidence: " + fConfidence + "</h2>";
       sHTML += "<table><tr><td>TrainImg</td><td>TestImg</td><td>VisualizationImg</td></tr>" +
                "<tr><td><img src=\"file://" + sImgSource + "\"></td><td><img src=\"file://" + sImgTarget + "\"></td><td><img src=\"file://" + sImgTargetV + "\"></td></tr></table>";
       
       sHTML += "</body></html>";

        return sHTML;
    }

    public String generateHTMLsmallList(String sFile, String sClass, ArrayList<EvaluationObjectSurf> alEos)
    {
       String sHTML = new String();

       sHTML += "<html><title>Results () </title><head>";
       sHTML += "<style> body { font:normal 68% verdana,arial,helvetica; color:#000000; } table tr td, table tr th { font-size: 68%; } table.details tr th{ font-weight: bold; text-align:left; background:#a6caf0; } table.details tr td{ background:#eeeee0; }</style>";
       sHTML += "</head><body>";

       sHTML += "<h1> Results () </h1>";
       sHTML += "<h2> Class: " + sClass + "</h2>";

       // One block is written per result, in list order, each with its own match count, confidence
       // and three images, named by paths or file: URIs and linked as URIs.
       for(EvaluationObjectSurf eos: alEos)
       {


            // The Matches heading shows getIMaxFeaturesMatches of each result, the value that
            // fills the last column of the index table.
            sHTML += "<h2> Matches: " + eos.getIMaxFeaturesMatches() + "</h2>";
            sHTML += "<h2> Confidence: " + eos.getFConfidence() + "</h2>";
            sHTML += "<table><tr><td>TrainImg</td><td>TestImg</td><td>VisualizationImg</td></tr>" +
                     "<tr><td><img src=\"" + new MedicoResource(eos.getSImgSource()) + "\"></td><td><img src=\"" + new MedicoResource(eos.getSImgTarget()) + "\"></td><td><img src=\"" + new MedicoResource(eos.getSImgTargetVisualize()) + "\"></td></tr></table>";
       }
       
       sHTML += "</body></html>";

        return sHTML;
    }
}
