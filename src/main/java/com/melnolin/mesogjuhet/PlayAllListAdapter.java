package com.melnolin.mesogjuhet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows two parallel string lists, one row per index. The row count comes from shqip, so
 * gjermanisht must be at least as long.
 */
public class PlayAllListAdapter extends RecyclerView.Adapter<PlayAllListAdapter.ViewHolder> {

    private ArrayList<String> shqip, gjermanisht;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public PlayAllListAdapter(Context context, ArrayList<String> data, ArrayList<String> ger) {
        this.mInflater = LayoutInflater.from(context);
        this.shqip = data;
        this.gjermanisht= ger;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_playall_single, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String back = shqip.get(position);
        String front = gjermanisht.get(position);
        holder.shqip.setText(back);
        holder.gjermanisht.setText(front);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return shqip.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView shqip,gjermanisht;

        ViewHolder(View itemView) {
            super(itemView);
            shqip = itemView.findViewById(R.id.answer);
            gjermanisht = itemView.findViewById(R.id.ger_w);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the layout is
            // changing, and the listener receives it unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns only the shqip text for the row, never the gjermanisht one.
        return shqip.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for clicks on a row
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
