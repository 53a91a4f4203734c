/*
 * Shows a chat conversation as a RecyclerView list in which each string entry holds a message and
 * its sender. onBindViewHolder splits the entry and compares the sender with the name given to the
 * constructor. It then styles the row as the user's own message (right-aligned, name hidden) or as
 * someone else's (left-aligned, name shown). MyViewHolder looks up the three views by id once per
 * inflated row.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.mesogjuhet.R;

import java.util.List;

public class Chat_adapter extends RecyclerView.Adapter<Chat_adapter.MyViewHolder>{

    Context context;
    private List<String> chatList;
    String my_name;
    /**
     * Shared by every bind, so it only ever holds the split of the row bound most recently.
     */
    String[] name_split;

    public Chat_adapter(Context context, List<String> chatList,String my_name){
        this.context=context;
        this.chatList=chatList;
        this.my_name=my_name;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sfida_chat_list_biseda_personat, parent, false);
        view.setBackgroundColor(Color.TRANSPARENT);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder,final int position) {

        // Each entry has the form "message__sender"
        name_split = chatList.get(position).split("__", 2);

        // Limit 2 splits at the first separator only, so "hi__Ana__x" gives message "hi" and
        // sender "Ana__x". Each entry must contain the separator, because index 1 is read next.
        holder.chat_string.setText(name_split[0]);
        holder.emri_personit.setText(name_split[1]);
        // The sender match ignores case. Both branches set visibility, gravity and background,
        // because a recycled holder still carries the previous row's settings.
        if(name_split[1].equalsIgnoreCase(my_name)){
            holder.emri_personit.setVisibility(View.GONE);
            holder.relativi.setGravity(Gravity.RIGHT);
            holder.chat_string.setBackgroundResource(R.drawable.chat_background_me);
        } else {
            holder.emri_personit.setVisibility(View.VISIBLE);
            holder.relativi.setGravity(Gravity.LEFT);
            holder.chat_string.setBackgroundResource(R.drawable.chat_background_other);
        }

    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView chat_string;
        TextView emri_personit;
        RelativeLayout relativi;

        MyViewHolder(View view) {
            super(view);
            chat_string = view.findViewById(R.id.chat_string);
            emri_personit=view.findViewById(R.id.emri_personit);
            relativi=view.findViewById(R.id.relativi);
        }
    }
}
