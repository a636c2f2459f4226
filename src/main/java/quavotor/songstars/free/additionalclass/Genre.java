/*
 * Pairs a genre id with its name. toString returns the name, so a list adapter that calls toString
 * displays it.
 */
package quavotor.songstars.free.additionalclass;

public class Genre {

	private int id;
	private String name;

	public Genre(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The list rows show the name.
	 */
	@Override
	public String toString() {
		return name;
	}

}
