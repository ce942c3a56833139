/*
 * Trains a list of per-class models, applies each to an evaluation folder, and merges the
 * per-model results into one predicted class per evaluated item. The calls build on each other's
 * files. startTrain runs each trainer, and startTest runs one ModelApplier per trainer into the
 * stats folder. startEval reads each model's "<name>.eval" from there into the shared list es,
 * then writes prognose files, HTML pages and two database tables. compareWithReal reads the
 * prognose.eval that startEval wrote, so it must run after it.
 */
package dfki.km.medico.fe.model;

import dfki.km.medico.common.filesystem.FilesystemManipulation;
import dfki.km.medico.common.list.ListUtils;
import dfki.km.medico.fe.evaluator.EvaluationAssignment;
import dfki.km.medico.fe.evaluator.EvaluationObjectEntry;
import dfki.km.medico.fe.evaluator.EvaluationObjectSurf;
import dfki.km.medico.fe.evaluator.EvaluatorComparison;
import dfki.km.medico.fe.evaluator.EvaluatorResults;
import dfki.km.medico.fe.evaluator.EvaluatorSurf;
import dfki.km.medico.fe.evaluator.EvaluatorSurfExtended;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ModelListClassifier {

	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Insertion order is the order of training, testing and evaluation, and of the class names
	 * handed to the HTML and database outputs.
	 */
	private ArrayList<ModelTrainer> models = new ArrayList<ModelTrainer>();
	/**
	 * Filled by startEval. The entry keys of its first element decide which items every comparison
	 * covers.
	 */
	private ArrayList<EvaluatorSurf> es;

	
	private String sEvalFolder;
	private String sStatsFolder;
	/**
	 * Set once at construction, so the times startTest prints are cumulative across all models.
	 */
	private long lTimeStart;



	public ModelListClassifier(String l_sEvalFolder, String l_sStatsFolder) {
		sEvalFolder=l_sEvalFolder;
		sStatsFolder=l_sStatsFolder;
		es = new ArrayList<EvaluatorSurf>();
		lTimeStart=System.currentTimeMillis();

	}


	public String getSEvalFolder() {
		return sEvalFolder;
	}


	public void setSEvalFolder(String evalFolder) {
		sEvalFolder = evalFolder;
	}


	public void addModel(ModelTrainer m)	{
		this.models.add(m);
	}


	/**
	 * real.eval in the stats folder holds the true class of each item; the extended comparisons
	 * attach it to every entry.
	 */
	public EvaluatorResults getRealClasses()	{
		EvaluatorResults erR = new EvaluatorResults();
		erR.readFromXMLFile(sStatsFolder+"/real.eval");
		return erR;

	}

	public void compareWithReal() throws IOException	{
		
		EvaluatorResults erP = new EvaluatorResults();
		erP.readFromXMLFile(sStatsFolder+"/prognose.eval");
		// When only the property-style real.eval.prop exists, it is converted with the "-_-"
		// separator into the XML file read next.
		if (!new File(sStatsFolder+"/real.eval").exists())	{
			ListUtils.convertFileHMToPropertiesFile(sStatsFolder+"/real.eval.prop", "-_-", sStatsFolder+"/real.eval");
		}
		EvaluatorResults erR = new EvaluatorResults();
		erR.readFromXMLFile(sStatsFolder+"/real.eval");

		// Real classes are the receiver and predictions the argument; the three printed counts
		// come from that comparison.
		EvaluatorComparison erCmp = erR.compareObjects(erP);
		System.out.println("[Result] Matches: "+erCmp.getNumberOfTruePositives()
				+" False: "+erCmp.getNumberOfFalsePositives()
				+" Not Tested: "+erCmp.getNumberOfNegatives()
				);

	}

	public void startTrain()	{

		int iCount = 0;
		for (ModelTrainer m: models)	{
			long lTimeS = System.currentTimeMillis();
			iCount++;
			m.train();
			long lTimeEnd = System.currentTimeMillis();
			// The elapsed time covers only the trainer just run, while iCount is its running
			// position in the list.
			System.out.println("Needed "+String.valueOf(lTimeEnd-lTimeS)+" for "+iCount+" models.");
		}

	}

	public void startTest()	{

		// The stats folder is joined to "visualizations" and "html" without a separator, so it
		// must end with one for these to land inside it.
		FilesystemManipulation.createDirIfNotExisting(sStatsFolder);
		FilesystemManipulation.createDirIfNotExisting(sStatsFolder+"visualizations");

		int iCount = 0;
		for (ModelTrainer m: models)	{
			iCount++;
			// Each trainer gets a fresh applier that reads the model from that trainer's output
			// directory.
			ModelApplier modelApplier = new ModelApplier();
			modelApplier.setModel(m.getModelOutputDir());
			modelApplier.setEvaluationDirectory(sEvalFolder);
			modelApplier.setImageExtension("png");
			modelApplier.setVisualizationDirectory(sStatsFolder+"visualizations/");
			modelApplier.setResultsDirectoryName(sStatsFolder);
			modelApplier.setContrastEnhancement(false);
			modelApplier.setVisualizeMatches(true);
			modelApplier.start();

			long lTimeEnd = System.currentTimeMillis();
			System.out.println("Needed "+String.valueOf(lTimeEnd-lTimeStart)+" for "+iCount+" Models. ");
			System.out.println("Last Processed Model: "+ m.getModelOutputDir());
		}
	}

	public void startEval() throws SQLException, ClassNotFoundException, IOException	{

		// The database and its account are set in database.properties on the class path.
		Properties pDatabase = new Properties();
		try (InputStream is = ModelListClassifier.class.getResourceAsStream("/database.properties")) {
			pDatabase.load(is);
		}

		// Entries go into the field es, emptied first, so a repeated call compares each model's
		// results once.
		es.clear();
		for (ModelTrainer m: models)	{
			EvaluatorSurf esNew = new EvaluatorSurf();
			esNew.readFromXMLFile(sStatsFolder+"/"+m.getModelName()+".eval");
			esNew.setModelName(m.getModelName());
			es.add(esNew);
		}

		// The same per-model data feeds four views. These are the winning model name per item, the
		// winning entry, the ranked candidates with the real class, and the assignment table.
		EvaluatorResults er = compareModels(es);
		er.saveToXMLFile(sStatsFolder+"/prognose.eval");
		er.saveToFile(sStatsFolder+"/prognose.txt");

		EvaluatorSurf esComb = compareModelsExt(es);
		esComb.saveToXMLFile(sStatsFolder+"/prognose_ext.eval");

		EvaluatorResults erRealClasses = getRealClasses();
		EvaluatorSurfExtended esComb2 = compareModelsExt2(es, erRealClasses);
		for (ModelTrainer m: models)	{
			esComb2.addTrainedClassName(m.getModelName());
		}
		FilesystemManipulation.createDirIfNotExisting(sStatsFolder+"html");
		esComb2.generateHTMLs(sStatsFolder+"html/");
		// Written to the table named "eval". The assignment view below goes to "result" with the
		// same connection settings.
		esComb2.saveToSQLDB(pDatabase.getProperty("url"), pDatabase.getProperty("user"), pDatabase.getProperty("password"), "eval");

		
		EvaluationAssignment ea = compareModelsExt3(es, erRealClasses);
		for (ModelTrainer m: models)	{
			ea.addClass(m.getModelName());
		}

		ea.generateHTMLs(sStatsFolder+"html/evaluation.html");
		ea.saveToSQLDB(pDatabase.getProperty("url"), pDatabase.getProperty("user"), pDatabase.getProperty("password"), "result");
	}

	/**
	 * For each key of the first evaluator, this scans every evaluator, the first included, and
	 * keeps the entry that compareTo ranks highest. The comparison is strict, so on a tie the
	 * earlier model wins. For example, if model B's entry outranks those of A and C, the key maps
	 * to "B" when that entry is a match and to "NO MATCH" otherwise. Keys found only in later
	 * evaluators are never visited. An empty list yields null.
	 */
	private EvaluatorResults compareModels(ArrayList<EvaluatorSurf> alEvals)	{
		EvaluatorResults er = new EvaluatorResults();

		if (alEvals.size()>0)	{
			for (Map.Entry<String, Object> meEntry: alEvals.get(0).getEntrySet())	{
				
				EvaluationObjectSurf eosBest = (EvaluationObjectSurf)meEntry.getValue();
				String sModelNameBest = alEvals.get(0).getModelName();
				
				
				for (EvaluatorSurf es: alEvals)	{
					
					if (eosBest.compareTo(es.getEntry(meEntry.getKey()))<0)	{
						eosBest = es.getEntry(meEntry.getKey());
						sModelNameBest = es.getModelName();
					}
				}
				if (eosBest.isMatch())	{
					er.addEntry(meEntry.getKey(), sModelNameBest);
				}
				else	{
					er.addEntry(meEntry.getKey(), "NO MATCH");

				}

			}
			return er;
		}
		return null;
		
	}

	/**
	 * Uses the same scan as compareModels but stores the winning entry itself. Both branches add
	 * it, so every key is kept whether or not it matched.
	 */
	private EvaluatorSurf compareModelsExt(ArrayList<EvaluatorSurf> alEvals)	{
		EvaluatorSurf er = new EvaluatorSurf();

		if (alEvals.size()>0)	{
			for (Map.Entry<String, Object> meEntry: alEvals.get(0).getEntrySet())	{
				
				EvaluationObjectSurf eosBest = (EvaluationObjectSurf)meEntry.getValue();
				
				
				for (EvaluatorSurf es: alEvals)	{
					
					if (eosBest.compareTo(es.getEntry(meEntry.getKey()))<0)	{
						eosBest = es.getEntry(meEntry.getKey());
					}
				}
				if (eosBest.isMatch())	{
					er.addEntry(meEntry.getKey(), eosBest);
				}
				else	{
					er.addEntry(meEntry.getKey(), eosBest);
				}

			}
			return er;
		}
		return null;
		
	}

	private EvaluatorSurfExtended compareModelsExt2(ArrayList<EvaluatorSurf> alEvals, EvaluatorResults erResults)	{
		EvaluatorSurfExtended er = new EvaluatorSurfExtended();

		if (alEvals.size()>0)	{
			for (Map.Entry<String, Object> meEntry: alEvals.get(0).getEntrySet())	{
				
				EvaluationObjectSurf eosBest = (EvaluationObjectSurf)meEntry.getValue();
				String sModelNameBest = alEvals.get(0).getModelName();
				ArrayList<EvaluationObjectSurf> alSurf = new ArrayList<EvaluationObjectSurf>();

				for (EvaluatorSurf es: alEvals)	{
					// Only entries with positive confidence become ranked candidates. The
					// best-entry search below still considers all entries.
					if (es.getEntry(meEntry.getKey()).getFConfidence()>0){
						alSurf.add(es.getEntry(meEntry.getKey()));
					}
					
					if (eosBest.compareTo(es.getEntry(meEntry.getKey()))<0)	{
						eosBest = es.getEntry(meEntry.getKey());
						sModelNameBest = es.getModelName();
					}
				}
				
				// Sorting ascending by the entries' natural order and then reversing puts the
				// highest-ranked candidate first.
				Collections.sort(alSurf);
				Collections.reverse(alSurf);
				if (eosBest.isMatch())	{
					er.addEntry(meEntry.getKey(), alSurf, sModelNameBest, erResults.getEntry(meEntry.getKey()));
				}
				else	{
					// Without a match, the candidate list gets a trailing "NO MATCH" entry and the
					// winner name is left empty.
					alSurf.add(new EvaluationObjectSurf("NO MATCH"));
					er.addEntry(meEntry.getKey(), alSurf, "", erResults.getEntry(meEntry.getKey()));

				}
			}
			return er;
		}
		return null;
		
	}

	private EvaluationAssignment compareModelsExt3(ArrayList<EvaluatorSurf> alEvals, EvaluatorResults erResults)	{
		EvaluationAssignment er = new EvaluationAssignment();

		if (alEvals.size()>0)	{
			for (Map.Entry<String, Object> meEntry: alEvals.get(0).getEntrySet())	{
				
				EvaluationObjectSurf eosBest = (EvaluationObjectSurf)meEntry.getValue();
				ArrayList<EvaluationObjectSurf> alSurf = new ArrayList<EvaluationObjectSurf>();
				
				// Keyed by model name, so two evaluators sharing a name keep only the later entry.
				HashMap<String, EvaluationObjectSurf> hmSurf = new HashMap<String, EvaluationObjectSurf>();

				for (EvaluatorSurf es: alEvals)	{
					if (es.getEntry(meEntry.getKey()).getFConfidence()>0){
						alSurf.add(es.getEntry(meEntry.getKey()));
						hmSurf.put(es.getModelName(), es.getEntry(meEntry.getKey()));
					}
					
					if (eosBest.compareTo(es.getEntry(meEntry.getKey()))<0)	{
						eosBest = es.getEntry(meEntry.getKey());
					}
				}
				// The map is ordered by entry values as ListUtils sorts them with the flag false.
				// That order becomes the order of the predicted classes built below.
				LinkedHashMap lhm = ListUtils.sortHashMapByValues(hmSurf, false);
				
				Collections.sort(alSurf);
				Collections.reverse(alSurf);
				ArrayList<EvaluationObjectEntry> alPredictedClasses = new ArrayList<EvaluationObjectEntry>();
				Iterator lhmIt = lhm.entrySet().iterator();
				while (lhmIt.hasNext())	{
					Map.Entry<String, EvaluationObjectSurf> eEntry = (Map.Entry<String, EvaluationObjectSurf>) lhmIt.next();
					// The confidence is stored as its Float string, so 0.75f becomes "0.75".
					EvaluationObjectEntry eosObj = new EvaluationObjectEntry(eEntry.getKey(), Float.valueOf(eEntry.getValue().getFConfidence()).toString(), eEntry.getValue());
					alPredictedClasses.add(eosObj);
				}
				if (eosBest.isMatch())	{
					er.addEntry(meEntry.getKey(), erResults.getEntry(meEntry.getKey()), alPredictedClasses);
				}
				else	{
					// On no match, the collected predictions are dropped and replaced by a single
					// "NO MATCH" entry with confidence "0". The real class is still recorded
					// beside it.
					alPredictedClasses.clear();

					EvaluationObjectEntry eosObj = new EvaluationObjectEntry("NO MATCH", "0", new EvaluationObjectSurf("NO MATCH"));
					alPredictedClasses.add(eosObj);
					er.addEntry(meEntry.getKey(), erResults.getEntry(meEntry.getKey()), alPredictedClasses);

				}
			}
			return er;
		}
		return null;
		
	}
}
