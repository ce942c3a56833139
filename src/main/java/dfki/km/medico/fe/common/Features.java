/*
 * Contract for a feature set that is built from an image file, saved to and loaded from files, and
 * measured by feature count and length.
 */
package dfki.km.medico.fe.common;

public interface Features
{

	public abstract void saveFeatures(String sOutputFileName);

	public abstract void loadFeaturesFromFile(String sInputFileName);

	public abstract void createFeaturesFromImage(String sInputImageFileName);

	public abstract int getFeatureLength();

	public abstract int getFeatureCount();

	public abstract String getImageFileName();

}
