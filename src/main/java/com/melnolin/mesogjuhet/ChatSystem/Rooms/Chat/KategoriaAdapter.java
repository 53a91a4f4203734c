/*
 * Each bound item carries two category texts, each opening its own asset file through hap_fjalet.
 * That method builds a fresh horizontal layout manager and adapter for fjalet_View on every tap,
 * so the strip shows only the last category opened. The word strip is a Suggestet_adapter whose
 * text rule is overridden here. The context must be a Chat_Activity, which supplies the asset
 * text.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.mesogjuhet.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's horizontal category strip. Tapping a category loads its words into fjalet_View and shows it;
 * tapping a word there appends it to the chat's text.
 */
public class KategoriaAdapter extends RecyclerView.Adapter<KategoriaAdapter.MyViewHolder> {

    Context context;
    private List<Kategorit_model> kategoritList;
    RecyclerView fjalet_View;
    EditText edit_text;
    ImageView open_fjalet;
    Animation animation;

    public KategoriaAdapter(Context context, List<Kategorit_model> kategoritList, RecyclerView fjalet_View, EditText edit_text,
                            ImageView open_fjalet, Animation animation) {
        this.context = context;
        this.kategoritList = kategoritList;
        this.fjalet_View = fjalet_View;
        this.edit_text = edit_text;
        this.open_fjalet = open_fjalet;
        this.animation = animation;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sfida_chat_list_kategorit, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // model is final so both listeners open the files of the item bound at this position.
        final Kategorit_model model = kategoritList.get(position);
        holder.kategoria1.setText(model.getName1());
        holder.kategoria2.setText(model.getName2());
        holder.kategoria1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                hap_fjalet(model.getFile1());
            }
        });
        holder.kategoria2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                hap_fjalet(model.getFile2());
            }
        });
    }

    // LOAD THE WORDS OF THE CATEGORY FILE AND SHOW THEM
    private void hap_fjalet(String file) {
        List<String> fjalet = new ArrayList<>();
        try {
            // The cast throws if the context is another activity. The root object must hold an
            // array under a key equal to the file name, and each entry's gjermanisht field becomes
            // one word.
            JSONObject obj = new JSONObject(((Chat_Activity) context).loadJSONFromAsset2(file));
            JSONArray jsonArray = obj.getJSONArray(file);
            for (int i = 0; i < jsonArray.length(); i++) {
                fjalet.add(jsonArray.getJSONObject(i).getString("gjermanisht"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fjalet_View.setLayoutManager(layoutManager);
        // the category's words use the suggestion strip, but a tapped word is added to the text
        fjalet_View.setAdapter(new Suggestet_adapter(context, fjalet, edit_text, animation) {
            @Override
            String teksti_me_fjalen(String text, CharSequence fjala) {
                // Examples: "" gives "Hallo", "Ich " gives "Ich bin" and "Ich" gives "Ich bin";
                // the existing text is never cut.
                return text.isEmpty() || text.endsWith(" ") ? text + fjala : text + " " + fjala;
            }
        });
        fjalet_View.setVisibility(View.VISIBLE);
        // The tag and the 180-degree turn mark the toggle icon as open.
        open_fjalet.setTag("clicked");
        open_fjalet.animate().rotation(180).setDuration(300);
    }

    @Override
    public int getItemCount() {
        return kategoritList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView kategoria1, kategoria2;

        MyViewHolder(View view) {
            super(view);
            kategoria1 = view.findViewById(R.id.kategoria1);
            kategoria2 = view.findViewById(R.id.kategoria2);
        }
    }
}
