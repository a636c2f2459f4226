/*
 * Spinner adapter that shows each list entry as a display name, looked up from a map keyed by that
 * entry, using one inflated row layout for both the closed spinner and its dropdown.
 */
package quavotor.songstars.free.spinneradapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavotor.songstars.free.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguagesSpinnerAdapter extends ArrayAdapter<String> {

    private Activity context = null;
    private ArrayList<String> data = null;

    /**
     * Keys are the list entries and values are the text shown; entries without a key get no text
     * set.
     */
    public HashMap<String, String> languagesHashMap;

    public LanguagesSpinnerAdapter(Activity context, int resource, ArrayList<String> data, HashMap<String, String> languagesHashMap) {
        super(context, resource, data);
        this.context = context;
        this.data = data;
        this.languagesHashMap = languagesHashMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Delegating makes the selected item look identical to its dropdown row.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A recycled row is reused as is, so only a new row is inflated.
        if(row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.spinner_languages, parent, false);
        }

        // For example, entry "en" with map pair "en" to "English" shows "English".
        String languageName = languagesHashMap.get(data.get(position));

        if (languageName != null) {
            TextView languageNameTextView = (TextView)row.findViewById(R.id.languageNameTextView);
            if (languageNameTextView != null) {
                languageNameTextView.setText(languageName);
            }
        }

        return row;
    }

}
