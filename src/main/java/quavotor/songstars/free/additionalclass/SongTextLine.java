package quavotor.songstars.free.additionalclass;

/**
 * One timed lyric line. Times are in ms; nextLineTime stays -1 until the next line is known.
 */
public class SongTextLine {

	private int lineTime;
	private int nextLineTime = -1;
	private String lineText;

	public SongTextLine(int lineTime, String lineText) {
		this.lineTime = lineTime;
		this.lineText = lineText;
	}

	public int getLineTime() {
		return lineTime;
	}

	public int getNextLineTime() {
		return nextLineTime;
	}

	public void setNextLineTime(int nextLineTime) {
		this.nextLineTime = nextLineTime;
	}

	public String getLineText() {
		return lineText;
	}

}
