/*
 * Array adapter that shows each language name next to its flag image, both in the closed spinner
 * and in its dropdown. Both view methods delegate to getCustomView, which inflates a row and reads
 * names and images at the same position.
 */
package com.melnolin.mesogjuhet.Translator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private String[] names;
    private int[] images;

    public SpinnerAdapter(Context ctx, String[] txtLangs, int[] images) {
        super(ctx, R.layout.translate_dropdown_item, txtLangs);

        this.context = ctx;
        this.names = txtLangs;
        this.images = images;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // convertView is not reused: a new row is inflated on every call, and with no parent
        // given, the row root's layout params are not applied.
        View mySpinner = inflater.inflate(R.layout.translate_dropdown_item, null);

        //Reference to the layout elements
        TextView main_text = mySpinner.findViewById(R.id.languageText);
        ImageView left_icon = mySpinner.findViewById(R.id.flagImage);

        //Setting the values to the elements
        main_text.setText(names[position]);
        // images needs an entry for every position in names, since both arrays are read with the
        // same index.
        left_icon.setImageResource(images[position]);
        return mySpinner;
    }
}
