package dfki.km.medico.common.list;

import java.util.HashMap;
import java.util.List;

/**
 * Aggregates a list of values.
 */
public class Aggregation<T> {

	private List<T> list;

	public void load(List<T> list) {
		this.list = list;
	}

	/**
	 * @return how often each value occurs in the loaded list, e.g. 10, 10, 25 gives {10=2, 25=1}
	 */
	public HashMap<T, Integer> getFrequencyDistribution() {
		HashMap<T, Integer> hmFrequencies = new HashMap<T, Integer>();
		for (T t : list) {
			hmFrequencies.merge(t, 1, Integer::sum);
		}
		return hmFrequencies;
	}
}
