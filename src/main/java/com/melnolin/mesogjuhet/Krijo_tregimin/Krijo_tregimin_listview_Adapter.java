/*
 * Backs the search list. getView fills each recycled row with the Albanian and German text of the
 * row at that position in arr_search. myFilder rebuilds arr_search from all on every query and
 * then refreshes the list.
 */
package com.melnolin.mesogjuhet.Krijo_tregimin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The search list: shows the rows of arr_search and narrows it down with myFilder. all keeps
 * every row so a shorter query can bring rows back.
 */
public class Krijo_tregimin_listview_Adapter extends BaseAdapter {
    private Activity context;
    private ArrayList<Krijo_tregimin_name> all;
    /**
     * arr_search is the caller's own list and is filled in place, so the caller sees each filter
     * result. It holds Krijo_tregimin_name rows, which getItem casts back.
     */
    private ArrayList arr_search;
    private ArrayList<Krijo_tregimin_name> replace;

    public Krijo_tregimin_listview_Adapter(Activity context, ArrayList<Krijo_tregimin_name> all, ArrayList arr_search,
                                           ArrayList<Krijo_tregimin_name> replace) {
        this.context = context;
        this.all = all;
        this.arr_search = arr_search;
        this.replace = replace;
    }

    @Override
    public int getCount() {
        return arr_search.size();
    }

    @Override
    public Krijo_tregimin_name getItem(int position) {
        return (Krijo_tregimin_name) arr_search.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text views are set on every call, so old text
        // never stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_search_single, parent, false);
        }
        Krijo_tregimin_name row = getItem(position);
        ((TextView) convertView.findViewById(R.id.answer)).setText(row.getFjalet_shqip());
        ((TextView) convertView.findViewById(R.id.ger_w)).setText(row.getFjalet_gjermanisht());
        return convertView;
    }

    /**
     * Keeps the rows whose Albanian or German text contains the lowercased query; an empty query
     * shows every row again.
     */
    @SuppressWarnings("unchecked")
    public void myFilder(String text) {
        arr_search.clear();
        for (Krijo_tregimin_name row : all) {
            // Only the row text is lowercased, so the query must already be lowercase to match:
            // "hu" finds "Hund", but "Hu" does not.
            if (text.length() == 0
                    || row.getFjalet_shqip().toLowerCase(Locale.getDefault()).contains(text)
                    || row.getFjalet_gjermanisht().toLowerCase(Locale.getDefault()).contains(text)) {
                arr_search.add(row);
            }
        }
        // notifyDataSetChanged makes the list read getCount and getView again after the refill.
        notifyDataSetChanged();
    }
}
