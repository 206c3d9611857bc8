/*
 * Splits an '&'-separated query string into a map from each key to all its values in order, kept
 * in params. parseQuery must run first, because getFirstValue reads that map.
 */
package app.book;

import java.util.HashMap;
import java.util.Map;

public class QueryParams {
	public Map<String, String[]> params;
	public String rawQuery;

	public QueryParams() {
	}

	public String getFirstValue(String name) {
		String[] values = params.get(name);
		if (values != null && values.length > 0) {
			return values[0];
		}
		return null;
	}

	public int parseQuery(String value) {
		if (value == null || value.length() == 0) {
			return -1;
		}
		if (value.length() == 0) {
			return -3;
		}
		params = new HashMap<String, String[]>();
		int	i = 0;
		int	j;
		do {
			// j is one past the next '&', or 0 once none is left, which makes this segment the
			// last one.
			j = value.indexOf('&', i) + 1;
			String value1;
			if (j > 0) {
				value1 = value.substring(i, j - 1);
				i = j;
			} else {
				value1 = value.substring(i);
			}

			String[] kv =value1.split("=", -1);
			String key=kv[0];
			// A segment without '=' gets ""; for "a=b=c" only "b" is kept.
			String val=kv.length==1?"":kv[1];

			if (params.containsKey(key)) {
				String[] values = params.get(key);
				String[] newValues = new String[values.length + 1];
				System.arraycopy(values, 0, newValues, 0, values.length);
				newValues[values.length] = val;
				params.put(key, newValues);
			} else {
				params.put(key, new String[]{val});
			}
		} while (j > 0);
		
		return 0;
	}
}
