package quavotor.songstars.free.additionalclass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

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

	public void setNextLineTime(int nextLineTime) {
		this.nextLineTime = nextLineTime;
	}

	public String getLineText() {
		return lineText;
	}

	/**
	 * True when the time (ms) falls in this line: lineTime <= time < nextLineTime, or from lineTime
	 * on for the last line (nextLineTime negative).
	 */
	public boolean holds(int time) {
		return (lineTime <= time) && ((nextLineTime < 0) || (nextLineTime > time));
	}

	/**
	 * Reads "[mm:ss.xx]text" lines, as the lyrics and the translations come, with each bad word
	 * starred.
	 */
	public static ArrayList<SongTextLine> parseLines(String lyrics, HashSet<String> vulgarismsHashSet) {
		ArrayList<SongTextLine> songTextLineArrayList = new ArrayList<SongTextLine>();
		String[] taggedChunks = lyrics.split("\\[");
		for (String string : taggedChunks) {
			// Only chunks carrying a full "[mm:ss.xx]" tag are kept. Text before the first "[" and
			// untimed chunks are dropped.
			if ((string.contains(":")) && (string.contains(".")) && (string.contains("]"))) {
				String[] timeAndText = string.split("\\]");
				String lineText = timeAndText[1];
				String[] timeFields = timeAndText[0].replace('.', ':').split(":");
				// Timestamps look like "mm:ss.xx" with hundredths. The dot is turned into a colon
				// so one split gives three fields. For "01:23.45" this is 60000 + 23000 + 450 =
				// 83450 ms.
				int lineTime = (Integer.parseInt(timeFields[0]) * 60 * 1000) + (Integer.parseInt(timeFields[1]) * 1000) + (Integer.parseInt(timeFields[2]) * 10);

				if (songTextLineArrayList.size() > 0) {
					// A line ends where the next one starts, so each new line closes the previous
					// one. The last line's end stays -1.
					songTextLineArrayList.get(songTextLineArrayList.size() - 1).setNextLineTime(lineTime);
				}

				for (String vulgarism : vulgarismsHashSet) {
					if (lineText.contains(vulgarism)) {
						// Stars of equal length keep the line length unchanged.
						char[] stars = new char[vulgarism.length()];
						Arrays.fill(stars, '*');
						String replacement = new String(stars);
						lineText = lineText.replace(vulgarism, replacement);
					}
				}
				// Line breaks are removed so each entry shows as a single line.
				songTextLineArrayList.add(new SongTextLine(lineTime, lineText.replaceAll("\\r\\n|\\r|\\n", "")));
			}
		}
		return songTextLineArrayList;
	}

}
