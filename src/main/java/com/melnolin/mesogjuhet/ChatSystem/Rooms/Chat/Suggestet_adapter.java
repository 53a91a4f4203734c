/*
 * Shows a list of words, one per row, and on a tap rewrites the shared EditText through
 * teksti_me_fjalen, then moves the cursor to the end. The rewrite rule is a package-visible
 * method, so a subclass such as the category strip's can change it while keeping the binding.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.mesogjuhet.R;

import java.util.List;

/**
 * The suggestion strip: a tapped word replaces the word being typed (the text after the last space).
 */
public class Suggestet_adapter extends RecyclerView.Adapter<Suggestet_adapter.MyViewHolder> {

    Context context;
    private List<String> fjalet;
    EditText edit_text;
    Animation animation;

    public Suggestet_adapter(Context context, List<String> fjalet, EditText edit_text, Animation animation) {
        this.context = context;
        this.fjalet = fjalet;
        this.edit_text = edit_text;
        this.animation = animation;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sfida_chat_list_fjala, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.fjala.setText(fjalet.get(position));
        holder.fjala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                // The word is read from the holder's view at click time rather than through
                // position, which is not final here.
                edit_text.setText(teksti_me_fjalen(edit_text.getText().toString(), holder.fjala.getText()));
                // Puts the cursor after the inserted word.
                edit_text.setSelection(edit_text.getText().length());
            }
        });
    }

    // THE TEXT AFTER A WORD IS TAPPED
    String teksti_me_fjalen(String text, CharSequence fjala) {
        // Example: "Ich ha" with "habe": the last space is at index 3, so "Ich " is kept and the
        // result is "Ich habe". With no space lastIndexOf gives -1, the kept part is empty, and
        // the word replaces the whole text.
        return text.substring(0, text.lastIndexOf(" ") + 1) + fjala;
    }

    @Override
    public int getItemCount() {
        return fjalet.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView fjala;

        MyViewHolder(View view) {
            super(view);
            fjala = view.findViewById(R.id.fjala);
        }
    }
}
