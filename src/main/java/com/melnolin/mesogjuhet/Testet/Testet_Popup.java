/*
 * Builds the result rows and the score of a finished test from two inputs matched by index: given,
 * the answers recorded per question, and correct, the expected ones. eSakte is the one comparison
 * used both to count in getProgress and to mark each row, so the score and the marks always agree.
 */
package com.melnolin.mesogjuhet.Testet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;

/**
 * Rows of the result popup: for each question the correct answer and the given one, marked right
 * or wrong. getProgress() gives the bar width in px and the percent of right answers.
 */
public class Testet_Popup extends BaseAdapter {
    private Activity activity;
    private String[] given;
    private ArrayList<String> correct;
    private ArrayList<String> pyetjet;

    public Testet_Popup(Activity activity, String[] given, ArrayList<String> correct, ArrayList<String> pyetjet) {
        this.activity = activity;
        this.given = given;
        this.correct = correct;
        this.pyetjet = pyetjet;
    }

    // A missing answer (null or past the end of given) counts as wrong; case is ignored.
    private boolean eSakte(int i) {
        return i < given.length && given[i] != null && given[i].equalsIgnoreCase(correct.get(i));
    }

    /**
     * Counts the right answers, rounds them to a percent and scales the track dimension by it; for
     * example, 7 of 9 right gives round(77.8) = 78, and a 300 px track gives 234.0. Returns {width
     * in px, percent}.
     */
    public float[] getProgress() {
        int teSakta = 0;
        for (int i = 0; i < correct.size(); i++) {
            if (eSakte(i)) teSakta++;
        }
        // An empty correct list gives 0 instead of dividing by zero.
        int perqindja = correct.isEmpty() ? 0 : Math.round(teSakta * 100f / correct.size());
        // getDimensionPixelSize returns whole pixels; dividing by 100f keeps the fraction of the
        // scaled width.
        float gjatesia = activity.getResources().getDimensionPixelSize(R.dimen.test_progress_track) * perqindja / 100f;
        return new float[]{gjatesia, perqindja};
    }

    @Override
    public int getCount() {
        // Row count follows correct only, so any extra entries in given are never shown.
        return correct.size();
    }

    @Override
    public Object getItem(int position) {
        return correct.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.test_popup_row, parent, false);
        }
        TextView pergjigjaDuhur = convertView.findViewById(R.id.pergjigja_e_duhur);
        TextView pergjigjaDhene = convertView.findViewById(R.id.pergjigja_e_dhene);
        TextView shenja = convertView.findViewById(R.id.te_sakt_pasakt);
        // A missing or null answer is shown as empty text and, through eSakte, marked wrong.
        String dhene = position < given.length && given[position] != null ? given[position] : "";
        // Questions are numbered from 1 for display, while position stays 0-based.
        pergjigjaDuhur.setText((position + 1) + ". " + correct.get(position));
        pergjigjaDhene.setText(dhene);
        boolean sakte = eSakte(position);
        shenja.setText(sakte ? "\u2714" : "\u2718");
        // Both the mark and the background come from the same eSakte result.
        convertView.setBackgroundResource(sakte ? R.drawable.pergjigja_e_sakte_bg : R.drawable.pergjigja_e_pasakte_bg);
        return convertView;
    }
}
