/*
 * Holds one quiz item: a word heard at a point in a song, the answer options and the points it is
 * worth, and carries it between Android components as a Parcel. The public constructor turns the
 * text timestamp into milliseconds once. The private constructor, used through CREATOR, rebuilds
 * the object by reading the fields in the order writeToParcel writes them.
 */
package quavotor.songstars.free.additionalclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A word hidden in a challenge song, with the wrong options offered beside it. The timestamp
 * arrives as "mm:ss.xx" and is kept in ms.
 */
public class ChallengeModeQuestion implements Parcelable {

	private int timestamp;
	private String word;
	private String[] options;
	private int points;

	public ChallengeModeQuestion(String timestamp, String word, String[] options, int points) {
		// "01:23.45" gives 60000 + 23000 + 450 = 83450 ms, as the lyrics lines are read.
		String[] parts = timestamp.replace('.', ':').split(":");
		this.timestamp = (Integer.parseInt(parts[0]) * 60 * 1000) + (Integer.parseInt(parts[1]) * 1000) + (Integer.parseInt(parts[2]) * 10);
		this.word = word;
		this.options = options;
		this.points = points;
	}

	private ChallengeModeQuestion(Parcel in) {
		timestamp = in.readInt();
		word = in.readString();
		options = in.createStringArray();
		points = in.readInt();
	}

	public int getTimestamp() {
		return timestamp;
	}

	public String getWord() {
		return word;
	}

	public String[] getOptions() {
		return options;
	}

	public int getPoints() {
		return points;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is timestamp, word, options, points. The Parcel constructor reads in exactly
		// this order, so the two must change together.
		dest.writeInt(timestamp);
		dest.writeString(word);
		dest.writeStringArray(options);
		dest.writeInt(points);
	}

	public static final Parcelable.Creator<ChallengeModeQuestion> CREATOR = new Parcelable.Creator<ChallengeModeQuestion>() {
		public ChallengeModeQuestion createFromParcel(Parcel in) {
			return new ChallengeModeQuestion(in);
		}

		public ChallengeModeQuestion[] newArray(int size) {
			return new ChallengeModeQuestion[size];
		}
	};

}
