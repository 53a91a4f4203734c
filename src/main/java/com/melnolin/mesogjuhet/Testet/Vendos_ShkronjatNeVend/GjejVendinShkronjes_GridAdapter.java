/*
 * Shows a fixed array of characters as grid cells, one gray TextView per character, each wrapped
 * in its own RelativeLayout. The constructor computes the padding from the screen density once,
 * and getView applies it to every cell it builds.
 */
package com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GjejVendinShkronjes_GridAdapter extends BaseAdapter {

    char[] shkronjat;
    Context con;

    DisplayMetrics metrics;
    int metricsDensityDpi;
    int metricsDensityDefault;
    int cellSize;
    int padding;

    public GjejVendinShkronjes_GridAdapter(Context c, char[] shkronjat) {
        con = c;
        this.shkronjat = shkronjat;

        metrics = c.getResources().getDisplayMetrics();
        metricsDensityDpi = metrics.densityDpi;
        metricsDensityDefault = DisplayMetrics.DENSITY_DEFAULT;

        // Integer division truncates the density ratio: 480 dpi over the default 160 gives 3, so
        // cellSize is 150 and padding is 15. At 240 dpi the ratio drops to 1, and any density
        // below 160 gives 0.
        cellSize = (metricsDensityDpi/metricsDensityDefault)*50;
        padding = (metricsDensityDpi/metricsDensityDefault)*5;
    }

    @Override
    public int getCount() {
        return shkronjat.length;
    }

    @Override
    public Object getItem(int position) {
        return shkronjat[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new layout is built on every call because convertView is ignored, so views are not
        // recycled.
        RelativeLayout rl = new RelativeLayout(con);

        TextView textView = new TextView(con);
        textView.setBackgroundColor(Color.GRAY);

        // The horizontal padding is twice the vertical padding, for example 30 by 15 at a ratio of
        // 3.
        textView.setPadding( padding+padding, padding, padding+padding, padding);


        // Appending an empty string turns the char into a one-character String for setText.
        textView.setText(shkronjat[position]+"");


        rl.addView(textView);



        return rl;
    }
}
