/*
 * Bundles a finished game's level, stars, score and player list. Only the score is read back,
 * through getScore.
 */
package quavotor.songstars.free.additionalclass;

import java.util.ArrayList;

/**
 * The server's answer to a finished challenge game.
 */
public class GameSummary {

	private int level;
	private int stars;
	private int score;
	private ArrayList<Player> players;

	public GameSummary(int level, int stars, int score, ArrayList<Player> players) {
		this.level = level;
		this.stars = stars;
		this.score = score;
		this.players = players;
	}

	public int getScore() {
		return score;
	}

}
