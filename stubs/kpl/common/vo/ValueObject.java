/*
 * Stand-in for the outside framework class kpl.common.vo.ValueObject, which no registry serves.
 * It holds only the members that the zipit sources call: a list of rows of named string fields.
 * set and get(String) work on the first row; add appends the rows of another object.
 */
package kpl.common.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueObject {

	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public void set(String name, String value) {
		if (rows.isEmpty()) rows.add(new HashMap<String, String>());
		rows.get(0).put(name, value);
	}

	public String get(String name) {
		return rows.isEmpty() ? null : rows.get(0).get(name);
	}

	public void add(ValueObject vo) {
		rows.addAll(vo.rows);
	}

	public ValueObject get(int index) {
		ValueObject row = new ValueObject();
		row.rows.add(rows.get(index));
		return row;
	}

	public int size() {
		return rows.size();
	}
}
