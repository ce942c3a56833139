/*
 * Computes the usual confusion-matrix scores from the four counts. A zero denominator yields NaN,
 * for example precision when TP and FP are both 0.
 */
package dfki.km.medico.fe.evaluator;

public class EvaluationIndicators {

    private int iTP;
    private int iFP;
    private int iTN;
    private int iFN;

    public EvaluationIndicators(int itp, int ifp, int itn, int ifn) {
        this.iFN = ifn;
        this.iFP = ifp;
        this.iTN = itn;
        this.iTP = itp;
    }

    public EvaluationIndicators(EvaluationObjectIndicators eoi) {
        this.iFN = eoi.getIFN();
        this.iFP = eoi.getIFP();
        this.iTN = eoi.getITN();
        this.iTP = eoi.getITP();
    }

    /**
     * Example: TP 3 and TN 4 out of 10 samples give 0.7.
     */
    public float getAccuracy() {
        return new Float(this.iTP + this.iTN) / new Float(this.iTP + this.iTN + this.iFP + this.iFN);
    }

    public float getPrecision() {
        return new Float(this.iTP) / new Float(this.iTP + this.iFP);
    }

    public float getRecall() {
        return new Float(this.iTP) / new Float(this.iTP + this.iFN);
    }

    /**
     * Harmonic mean of precision and recall: TP 3, FP 1 and FN 2 give precision 0.75, recall 0.6
     * and F-measure 0.667.
     */
    public float getFMeasure() {
        return 2 * this.getPrecision() * this.getRecall() / (this.getPrecision() + this.getRecall());
    }
}
