import dfki.km.medico.fe.evaluator.EvaluatorResults;
import dfki.km.medico.fe.model.ModelListClassifier;
import dfki.km.medico.fe.model.ModelTrainer;

import java.io.File;

/**
 * Trains one SURF model per class folder of PNG examples (the folder's name is the class), tests
 * all models on a folder of PNGs named CLASS_anything.png, evaluates them and compares the
 * result with the classes in the names.
 * 
 * Usage: TrainTestEvaluate STATS_FOLDER TEST_FOLDER CLASS_FOLDER...
 */
public class TrainTestEvaluate {

	public static void main(String[] args) throws Exception {
		String sStats = new File(args[0]).getAbsolutePath() + "/";
		ModelListClassifier mlc = new ModelListClassifier(args[1], sStats);
		for (int i = 2; i < args.length; i++) {
			ModelTrainer mt = new ModelTrainer();
			mt.addTrainingExamplesDir(args[i]);
			mt.setModelOutputDir(sStats + "models/" + new File(args[i]).getName());
			mt.setModelName(new File(args[i]).getName());
			mt.setImageExtension("png");
			mt.setAlgorithm("SURF");
			mlc.addModel(mt);
		}
		mlc.startTrain();
		mlc.startTest();

		EvaluatorResults erReal = new EvaluatorResults();
		for (File f : new File(args[1]).listFiles((dir, name) -> name.endsWith(".png"))) {
			erReal.addEntry(f.getAbsoluteFile().toURI().toString(), f.getName().split("_")[0]);
		}
		erReal.saveToXMLFile(sStats + "real.eval");
		mlc.startEval();
		mlc.compareWithReal();
		System.exit(0);
	}
}
