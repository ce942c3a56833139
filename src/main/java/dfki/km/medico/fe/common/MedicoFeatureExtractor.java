/*
 * Contract for turning one MedicoResource into a String result.
 */
package dfki.km.medico.fe.common;

import dfki.km.medico.common.resources.MedicoResource;

public interface MedicoFeatureExtractor
{

	public String process(MedicoResource mmResource);
}
