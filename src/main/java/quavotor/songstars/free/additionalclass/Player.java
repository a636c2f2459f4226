/*
 * Record of one player's id, name and score. The values are set once in the constructor and read
 * through getters.
 */
package quavotor.songstars.free.additionalclass;

public class Player {

	private int id;
	private String name;
	private int score;

	public Player(int id, String name, int score) {
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

}
