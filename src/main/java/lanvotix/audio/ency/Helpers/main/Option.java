/*
 * Holds a name, a data text and a path, and sorts by name without regard to case, so "b" and "A"
 * sort as A, then b.
 */
package lanvotix.audio.ency.Helpers.main;

public class Option implements Comparable<Option> {
	private String name;
	private String data;
	private String path;

	public Option(String name, String data, String path) {
		this.name = name;
		this.data = data;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(Option o) {
		return name.compareToIgnoreCase(o.getName());
	}
}
