/*
 * Holds one song's metadata and sends it between Android components as a Parcel. Three
 * constructors build the variants: a plain song, a song with a translation JSON and start offsets,
 * and a song with a question list. Fields a variant lacks keep their defaults: null for translate
 * and questions, zero for the offsets. writeToParcel and the private Parcel constructor must keep
 * the same field order. The question list goes through ChallengeModeQuestion.CREATOR.
 */
package quavotor.songstars.free.additionalclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A song as the server lists it. Explore songs also carry their translations (language code to
 * timed text) and the audio start in ms; challenge songs carry their questions.
 */
public class Song implements Parcelable {

	private int id;
	private String title;
	private String band;
	private String language;
	private String textFile;
	private String file;
	private String movie;
	private JSONObject translate = null;
	private int movieStartOn = 0;
	private int audioStartOn = 0;
	/**
	 * Null for songs without questions.
	 */
	private ArrayList<ChallengeModeQuestion> challengeModeQuestionsArrayList = null;

	public Song(int id, String title, String band, String language, String textFile, String file, String movie) {
		this.id = id;
		this.title = title;
		this.band = band;
		this.language = language;
		this.textFile = textFile;
		this.file = file;
		this.movie = movie;
	}

	/**
	 * The backupMovie argument is stored in the movie field, the same field the other constructors
	 * fill.
	 */
	public Song(int id, String title, String band, String language, String textFile, String file, String backupMovie, JSONObject translate, int movieStartOn, int audioStartOn) {
		this(id, title, band, language, textFile, file, backupMovie);
		this.translate = translate;
		this.movieStartOn = movieStartOn;
		this.audioStartOn = audioStartOn;
	}

	public Song(int id, String title, String band, String language, String textFile, String file, String movie, ArrayList<ChallengeModeQuestion> challengeModeQuestionsArrayList) {
		this(id, title, band, language, textFile, file, movie);
		this.challengeModeQuestionsArrayList = challengeModeQuestionsArrayList;
	}

	/**
	 * Java evaluates the arguments left to right, so the seven reads happen in the order
	 * writeToParcel wrote id through movie.
	 */
	private Song(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		// A missing translation was written as a null string and is skipped. Text that fails to
		// parse prints the stack trace and leaves translate null.
		String translateText = in.readString();
		if (translateText != null) {
			try {
				translate = new JSONObject(translateText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		movieStartOn = in.readInt();
		audioStartOn = in.readInt();
		// A 1 flag means a typed list follows. A 0 flag leaves the field null, so an empty list
		// and no list stay distinct after the round trip.
		if (in.readInt() == 1) {
			challengeModeQuestionsArrayList = in.createTypedArrayList(ChallengeModeQuestion.CREATOR);
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBand() {
		return band;
	}

	public String getTextFile() {
		return textFile;
	}

	public String getFile() {
		return file;
	}

	/**
	 * Null for songs listed without translations.
	 */
	public JSONObject getTranslate() {
		return translate;
	}

	public int getAudioStartOn() {
		return audioStartOn;
	}

	public ArrayList<ChallengeModeQuestion> getChallengeModeQuestionsArrayList() {
		return challengeModeQuestionsArrayList;
	}

	@Override
	public String toString() {
		return band + " - " + title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(band);
		dest.writeString(language);
		dest.writeString(textFile);
		dest.writeString(file);
		dest.writeString(movie);
		// The JSON is sent as its string form and parsed again on read.
		dest.writeString((translate == null) ? null : translate.toString());
		dest.writeInt(movieStartOn);
		dest.writeInt(audioStartOn);
		// This flag must come before the list, because the reader checks it before it calls
		// createTypedArrayList.
		dest.writeInt((challengeModeQuestionsArrayList == null) ? 0 : 1);
		if (challengeModeQuestionsArrayList != null) {
			dest.writeTypedList(challengeModeQuestionsArrayList);
		}
	}

	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		public Song[] newArray(int size) {
			return new Song[size];
		}
	};

}
