/*
 * Lets users register a username, publish word lists, browse approved lists and keep up to six
 * lists saved on the device, using Firebase Realtime Database and SharedPreferences. The host
 * Activity is shared by every method, and so are the cached `username` and the `database`
 * instance. Lists are published under "111_Projekti/<category>/<user>___<title>" and read back
 * from "111_Projekti_aproved/<category>/". The "___" separator is how `get_kategorit_online`
 * recovers the user and title from a key. Saved lists go in a preferences file named
 * "<category>_online", in slots "_1" to "_6" with a matching "_N_titulli" key. `set_online_string`
 * fills these slots, `get_online_string_share` checks them and `set_online_view` shows and clears
 * them. Every network call is a single asynchronous read, and its callbacks hide the loading views
 * and re-enable the buttons that callers pass in.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Online_method {

    /**
     * `projekt_fjalit` is reassigned on each publish. `lista_insert_array` is pointed in turn at
     * the "Array", "titulli" and "like" children of the new node, so it only ever holds the last
     * of them.
     */
    private DatabaseReference projekt_fjalit, lista_insert_array;
    private ReklamatPopupat reklamat;
    private FirebaseDatabase database;
    /**
     * This is the "CHAT_USER_DATA" file, read at construction and again in `saveRoom`.
     */
    SharedPreferences sharedPreferences;
    private DatabaseReference roomReference, roomNameReference;
    Method_called method_called;
    Activity hostActivity;
    RelativeLayout newUserLoading;
    /**
     * Lowercased at load, so it is the empty string, never null, when no user is stored.
     * `userLogin` replaces it with the cleaned path of a newly registered user.
     */
    String username;


    /**
     * Reads the stored user and the database instance first, then builds the helpers that the
     * dialogs, sounds and ad popups below call into.
     */
    public Online_method(Activity activity){
        this.hostActivity = activity;
        getViews();
        method_called = new Method_called(activity);
        reklamat = new ReklamatPopupat(activity);

    }

    /**
     * `getString` falls back to "", so calling `toLowerCase` on the result cannot throw on a fresh
     * install.
     */
    private void getViews() {

        sharedPreferences = hostActivity.getSharedPreferences("CHAT_USER_DATA",MODE_PRIVATE);
        username = sharedPreferences.getString("username", "").toLowerCase();
        database = FirebaseDatabase.getInstance();
    }

    /**
     * Returns the value cached in this instance, which includes a registration made through
     * `userLogin` after construction.
     */
    public String get_username(){
        return username;
    }

    /**
     * Shows the registration dialog. The `activity` class is started after a successful
     * registration, and `kategoria` is handed to it as the "emri_kategoris" extra.
     */
    public void createNewUser(Class<Shto_Fjali_Fjal> activity, String kategoria) {

        final Dialog dialog = new Dialog(hostActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sfida_popup_create_username);
        dialog.show();
        final EditText name = dialog.findViewById(R.id.nameText);
        final EditText username = dialog.findViewById(R.id.usernameText);
        // The username field gets the input filter supplied by `Method_called`; the name field has
        // none.
        username.setFilters(new InputFilter[]{method_called.filter_space});
        MaterialCardView hyrButton = dialog.findViewById(R.id.hyrButton);
        // Kept in a field so that `userLogin` and its asynchronous callback can hide the same
        // loading view.
        newUserLoading = dialog.findViewById(R.id.newUserLoading);
        hyrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before the check starts. Each outcome of `userLogin`
                // hides it again: empty fields, a taken name, success and a cancelled read.
                newUserLoading.setVisibility(View.VISIBLE);
                userLogin(dialog,name,username, activity, kategoria);
            }
        });


    }
    /**
     * Checks that the chosen username is free at its own top-level database path, then stores the
     * user locally, writes the room entries and opens the next screen.
     */
    private void userLogin(final Dialog dialog, EditText nameField, EditText usernameField, Class<Shto_Fjali_Fjal> activity, String kategoria){

        final String emri = nameField.getText().toString();
        // Lowercasing happens before cleaning, so "Ana" and "ana" map to the same path and count
        // as the same user.
        final String user = usernameField.getText().toString().toLowerCase();

        // `trim` is used only for this emptiness test. A name of spaces is rejected, but a valid
        // name is stored untrimmed.
        if(emri.trim().isEmpty() || user.trim().isEmpty()){
            newUserLoading.setVisibility(View.GONE);
            method_called.show_toast(hostActivity.getApplicationContext().getString(R.string.filll_all_fields));
        }else{
            // The cleaned value is both the database path that is checked and the username that is
            // stored, so the two always agree.
            final String userPath = Method_called.pastroEmrin(user);
            FirebaseDatabase.getInstance().getReference(userPath).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Any data at that path counts as taken, whatever it contains.
                    if(dataSnapshot.exists()){
                        method_called.show_toast(hostActivity.getApplicationContext().getString(R.string.username_exists));

                    }else{
                        // Slashes and backslashes are stripped from the display name. For example,
                        // "a/b\c" is stored as "abc".
                        final String new_name = emri.replace("/","").replace("\\", "");
                        // Must be set before `saveRoom`, which builds its database paths from this
                        // field.
                        username = userPath;

                        // Both `apply` calls go through one editor. `apply` updates the in-memory
                        // preferences at once, so the reads in `saveRoom` through the
                        // `sharedPreferences` field already see the new values.
                        SharedPreferences.Editor editor = hostActivity.getSharedPreferences("CHAT_USER_DATA",MODE_PRIVATE).edit();
                        editor.putString("username",username).apply();
                        editor.putString("name",new_name).apply();
                        dialog.dismiss();
                        saveRoom();

                        // The class given to `createNewUser` is started with the category as the
                        // "emri_kategoris" extra.
                        Intent intent = new Intent(hostActivity, activity);
                        intent.putExtra("emri_kategoris", kategoria);
                        hostActivity.startActivity(intent);

                    }
                    // Runs in both branches, so the loading view is hidden whether the name was
                    // taken or accepted.
                    newUserLoading.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    newUserLoading.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Writes "<username>/room/roomID" and "<username>/room/roomName" from the stored preferences,
     * both lowercased. For user "ana" named "Ana", both paths end up holding "ana".
     */
    private void saveRoom(){

        roomReference = database.getReference(username +"/room/roomID");
        roomNameReference = database.getReference(username +"/room/roomName");
        roomReference.setValue(sharedPreferences.getString("username", "").toLowerCase());
        roomNameReference.setValue(sharedPreferences.getString("name", "").toLowerCase());

    }


    /**
     * Publishes a list under "111_Projekti/<category>/<user>___<title>" unless that key already
     * exists. For category "bisedat", user "ana" and title "Hello", the key is
     * "111_Projekti/bisedat/ana___Hello". Every branch makes `shto_onclick` clickable and hides
     * `view`, so a caller can disable the button and show the view before calling.
     */
    public void set_projekt_fjalit(String emri_kategoris,String username_perdorusit  , String titulli, RelativeLayout view, ArrayList<Fjalet_Fjalit_objekt> fjalet_array, MaterialButton shto_onclick) {

        projekt_fjalit = database.getReference("111_Projekti/" + emri_kategoris + "/" + username_perdorusit  + "___" + titulli);
        projekt_fjalit.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A title is unique per user and category only. The same title under another user
                // gives a different key.
                if (dataSnapshot.exists()) {
                    method_called.show_toast(hostActivity.getApplicationContext().getString(R.string.ky_titull_egziston));
                    shto_onclick.setClickable(true);
                    view.setVisibility(View.GONE);
                }else{
                    // Placeholder write for the node. The children below are separate, independent
                    // writes, not one atomic update.
                    projekt_fjalit.setValue("");
                    // A local copy also goes into the first free of the six slots. If all six are
                    // full, it is not saved locally, but it is still published.
                    set_online_string(emri_kategoris + "_online", fjalet_array, titulli);
                    // The whole list is stored as one JSON string. `get_array_with_id` parses it
                    // back expecting the keys gj_a, gj_h, gj_a2 and gj_h2, so the serialized field
                    // names must stay those.
                    String  json = new Gson().toJson(fjalet_array);
                    lista_insert_array = database.getReference ("111_Projekti/" + emri_kategoris + "/" + username_perdorusit  +  "___" + titulli + "/Array");
                    lista_insert_array.setValue(json);
                    lista_insert_array = database.getReference ("111_Projekti/" + emri_kategoris + "/" + username_perdorusit  +  "___" + titulli + "/titulli");
                    lista_insert_array.setValue(titulli);
                    lista_insert_array = database.getReference ("111_Projekti/" + emri_kategoris + "/" + username_perdorusit  +  "___" + titulli + "/like");
                    // Stored as a number so that `orderByChild("like")` sorts these nodes
                    // numerically.
                    lista_insert_array.setValue(0);

                    // After publishing, the activity either shows the ad popup, or resets the
                    // counter and finishes, or simply finishes, depending on the two readiness
                    // checks.
                    reklamat.back_click(hostActivity);
                    if (reklamat.isReadyToShow()) {
                        if (reklamat.popupi_gatshem()) {
                            reklamat.show_popup();
                        } else {
                            reklamat.resetCounter();
                            hostActivity.finish();
                        }
                    } else {
                        hostActivity.finish();
                    }

                    shto_onclick.setClickable(true);
                    view.setVisibility(View.GONE);





                }
            }

            @Override public void onCancelled(@NonNull DatabaseError databaseError) {

                shto_onclick.setClickable(true);
                view.setVisibility(View.GONE);

            } });


    }


    /**
     * Scans slots 1 to 6 and writes the list JSON and its title into the first slot whose key is
     * missing, then stops. With slots 1 and 2 filled and slot 3 deleted, the list goes into slot
     * 3. When all six are filled, nothing is written.
     */
    public void set_online_string(String share_string ,ArrayList<Fjalet_Fjalit_objekt> fjalet_array, String titulli) {

        SharedPreferences online_share = hostActivity.getSharedPreferences( share_string, MODE_PRIVATE);
        String  json = new Gson().toJson(fjalet_array);
        for(int i = 1; i <= 6; i++) {
            String onlineString = online_share.getString(share_string + "_" + i, null);
            if (onlineString == null) {
                online_share.edit().putString(share_string + "_" + i, json).apply();
                // The title is kept under "<prefs>_<N>_titulli" beside the list so that
                // `set_online_view` can label the row.
                online_share.edit().putString(share_string + "_" + i + "_titulli", titulli).apply();
                return;
            }
        }

    }

    /**
     * Returns true when at least one of the six slots is empty, which means `set_online_string`
     * would be able to store another list.
     */
    public boolean get_online_string_share(String share_string) {

        SharedPreferences online_share = hostActivity.getSharedPreferences( share_string, MODE_PRIVATE);
        for(int i = 1; i <= 6; i++) {
            String onlineString = online_share.getString( share_string + "_" + i, null);
            if (onlineString == null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Binds the six saved-list rows to the slot keys. It only switches rows to VISIBLE, so rows
     * for empty slots keep whatever visibility the layout gave them.
     */
    public void set_online_view(String share_string,  RelativeLayout r1, RelativeLayout r2, RelativeLayout r3, RelativeLayout r4, RelativeLayout r5, RelativeLayout r6, CardView delete_1_add, CardView delete_2_add, CardView delete_3_add, CardView delete_4_add, CardView delete_5_add, CardView delete_6_add, TextView t1, TextView t2, TextView t3, TextView t4, TextView t5, TextView t6, Animation hideView) {

        final SharedPreferences online_share = hostActivity.getSharedPreferences( share_string, MODE_PRIVATE);
        for(int i=1; i <= 6; i++) {
            if (online_share.getString(share_string + "_1", null) != null)
                r1.setVisibility(View.VISIBLE);
            if (online_share.getString(share_string + "_2", null) != null)
                r2.setVisibility(View.VISIBLE);
            if (online_share.getString(share_string + "_3", null) != null)
                r3.setVisibility(View.VISIBLE);
            if (online_share.getString(share_string + "_4", null) != null)
                r4.setVisibility(View.VISIBLE);
            if (online_share.getString(share_string + "_5", null) != null)
                r5.setVisibility(View.VISIBLE);
            if (online_share.getString(share_string + "_6", null) != null)
                r6.setVisibility(View.VISIBLE);
        }


        delete_1_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                // The row is hidden straight after the hide animation starts.
                r1.startAnimation(hideView);
                r1.setVisibility(View.GONE);
                try{
                    // Removing the slot key frees the slot, and `set_online_string` refills the
                    // lowest-numbered free slot. The title key is removed too so that no stale
                    // label is left behind.
                    online_share.edit().remove(share_string + "_1").commit();
                    online_share.edit().remove(share_string + "_1_titulli").commit();
                }catch (Exception ignored){

                }
            }
        });

        delete_2_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                r2.startAnimation(hideView);
                r2.setVisibility(View.GONE);
                try{
                    online_share.edit().remove(share_string + "_2").commit();
                    online_share.edit().remove(share_string + "_2_titulli").commit();
                }catch (Exception ignored){

                }
            }
        });

        delete_3_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                r3.startAnimation(hideView);
                r3.setVisibility(View.GONE);
                try{
                    online_share.edit().remove(share_string + "_3").commit();
                    online_share.edit().remove(share_string + "_3_titulli").commit();
                }catch (Exception ignored){

                }
            }
        });
        delete_4_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                r4.startAnimation(hideView);
                r4.setVisibility(View.GONE);
                try{
                    online_share.edit().remove(share_string + "_4").commit();
                    online_share.edit().remove(share_string + "_4_titulli").commit();
                }catch (Exception ignored){

                }
            }
        });
        delete_5_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                r5.startAnimation(hideView);
                r5.setVisibility(View.GONE);
                try{
                    online_share.edit().remove(share_string + "_5").commit();
                    online_share.edit().remove(share_string + "_5_titulli").commit();
                }catch (Exception ignored){

                }
            }
        });
        delete_6_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                r6.startAnimation(hideView);
                r6.setVisibility(View.GONE);
                try{
                    online_share.edit().remove(share_string + "_6").commit();
                    online_share.edit().remove(share_string + "_6_titulli").commit();
                }catch (Exception ignored){

                }
            }
        });

        // Titles are read once, here. An empty slot yields "" because of the default value.
        t1.setText(online_share.getString(share_string + "_1_titulli", "").trim());
        t2.setText(online_share.getString(share_string + "_2_titulli", "").trim());
        t3.setText(online_share.getString(share_string + "_3_titulli", "").trim());
        t4.setText(online_share.getString(share_string + "_4_titulli", "").trim());
        t5.setText(online_share.getString(share_string + "_5_titulli", "").trim());
        t6.setText(online_share.getString(share_string + "_6_titulli", "").trim());


    }







    /**
     * Fills `lista` with approved lists for one category and shows them in `listView`, most-liked
     * first. With an empty search box, the server returns only the `nr_shfaqjeve` entries with the
     * highest "like". With a search text, all entries are fetched and filtered on the device by
     * title.
     */
    public void get_kategorit_online(String kategoria_string,  ArrayList<Kategorit_online_objekt> lista,  ListView listView, Integer nr_shfaqjeve, MaterialButton more_button, RelativeLayout loading_icon, TextInputLayout kategoria_edittext, MaterialButton kerko_onclick, Class kategori_class) {

        // Empties the caller's list in place, and the new adapter is built over that same object.
        lista.removeAll(lista);
        Query dbQuery;

        if(kategoria_edittext.getEditText().getText().length() == 0) {
             // `limitToLast` on a like-ordered query keeps the largest values in ascending order.
             // With likes 3, 7 and 12 and a limit of 2, it returns 7 and 12, which the later
             // reverse turns into 12, 7.
             dbQuery = database.getReference("111_Projekti_aproved/" + kategoria_string + "/").orderByChild("like").limitToLast(nr_shfaqjeve);
             // The more button is offered only for the unfiltered, limited listing. A search
             // fetches everything, so it hides the button.
             more_button.setVisibility(View.VISIBLE);

        }else{
             dbQuery = database.getReference("111_Projekti_aproved/" + kategoria_string + "/").orderByChild("like");
             more_button.setVisibility(View.GONE);
        }

        dbQuery.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        try {

                            // A key is "<user>___<title>", so split[0] is the user and split[1]
                            // the title. A key without "___" or an entry without a "like" child
                            // throws, and the catch below skips just that entry.
                            String[] split = snapshot.getKey().split("___");
                            if(kategoria_edittext.getEditText().getText().length() == 0) {
                                lista.add(new Kategorit_online_objekt(split[1], split[0], snapshot.child("like").getValue().toString()));

                            }else{
                                // The match is a case-insensitive substring test on the title
                                // only. For example, "hel" matches "Hello" but not a user named
                                // "hel".
                                if(split[1].toLowerCase().contains(kategoria_edittext.getEditText().getText().toString().toLowerCase())){
                                    lista.add(new Kategorit_online_objekt(split[1], split[0], snapshot.child("like").getValue().toString()));
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }

                    // The search box is cleared after results arrive, so the next call lists the
                    // top entries again unless new text is typed.
                    kategoria_edittext.getEditText().setText("");
                    kategoria_edittext.clearFocus();
                    kerko_onclick.setClickable(true);
                    loading_icon.setVisibility(View.GONE);

                    // Reverses the ascending like order into descending order before display.
                    Collections.reverse(lista);
                    set_adapter(listView, lista, kategori_class, kategoria_string);
                    more_button.setClickable(true);

                }else{
                    // No children at the category path. The list was already emptied, but no new
                    // adapter is set on this path.
                    method_called.show_toast(hostActivity.getApplicationContext().getString(R.string.nuk_ka_asnje_list));
                    kerko_onclick.setClickable(true);
                    more_button.setClickable(true);
                    loading_icon.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                more_button.setClickable(true);
                loading_icon.setVisibility(View.GONE);
                kerko_onclick.setClickable(true);
            }
        });


    }



    /**
     * Shows approved lists with their title, creator and like count. Each row can open the list,
     * and rows created by the current user can also be deleted.
     */
    public void set_adapter(ListView listView, final ArrayList<Kategorit_online_objekt> kategorit_array, Class kategori_class, final String kategoria_string) {

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return kategorit_array.size();
            }

            @Override
            public Object getItem(int position) {
                // Nothing in this file calls `getItem` or `getItemId`, so these placeholder
                // returns are not used.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call instead of reusing `convertView`.
                convertView = inflater.inflate(R.layout.online_lista_kategorive_online, null);
                TextView titulli = convertView.findViewById(R.id.titulli_kategoris);
                TextView krijuesi = convertView.findViewById(R.id.krijuesi_kategoris);
                TextView nr_likev = convertView.findViewById(R.id.nr_likev);
                CardView kategori_klik =  convertView.findViewById(R.id.kategori_klik);
                CardView lista_ime =  convertView.findViewById(R.id.lista_ime);

                titulli.setText(kategorit_array.get(i).get_titulli());
                krijuesi.setText(kategorit_array.get(i).get_emri_personit());
                nr_likev.setText(kategorit_array.get(i).get_liked());

                // The delete control appears only on rows whose user part equals the cached
                // username, ignoring case.
                if(kategorit_array.get(i).get_emri_personit().equalsIgnoreCase(username)){
                    lista_ime.setVisibility(View.VISIBLE);
                }

                lista_ime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        method_called.playSound();

                        AlertDialog.Builder mbuilder = new AlertDialog.Builder(hostActivity);
                        View view = hostActivity.getLayoutInflater().inflate(R.layout.popup_close_activity,null);
                        mbuilder.setView(view);
                        AlertDialog dialog = mbuilder.create();
                        dialog.show();

                        TextView text = view.findViewById(R.id.text);
                        text.setText(hostActivity.getString(R.string.a_jeni_te_sigurt_ta_fshini_listen));
                        MaterialButton po_button =  view.findViewById(R.id.po_button);
                        po_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                method_called.playSound();

                                dialog.dismiss();
                                // Rebuilds the "<user>___<title>" key from the row to remove the
                                // approved node.
                                database.getReference("111_Projekti_aproved/" + kategoria_string + "/").child(kategorit_array.get(i).get_emri_personit() + "___" + kategorit_array.get(i).get_titulli()).getRef().removeValue();
                                // Only the row's card is hidden. The entry stays in
                                // `kategorit_array`, so `getCount` is unchanged until the list is
                                // reloaded.
                                kategori_klik.setVisibility(View.GONE);
                            }
                        });
                        MaterialButton jo_button =  view.findViewById(R.id.jo_button);
                        jo_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                method_called.playSound();

                                dialog.dismiss();
                            }
                        });

                    }
                });

                kategori_klik.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        method_called.playSound();
                        Intent intent = new Intent(hostActivity, kategori_class);
                        // The "id" extra is the same "<user>___<title>" key that
                        // `get_array_with_id` uses to build its paths.
                        intent.putExtra("id", kategorit_array.get(i).get_emri_personit() + "___" +  kategorit_array.get(i).get_titulli());
                        intent.putExtra("emri_faqes" , kategorit_array.get(i).get_titulli());
                        intent.putExtra("emri_kategoris" , kategoria_string);

                        // The intent is handed to the ad helper before the checks. Then the popup
                        // is shown, or the counter is reset and the list opened, or the list is
                        // opened directly.
                        reklamat.cancel_add_x(intent);
                        if (reklamat.isReadyToShow()) {
                            if (reklamat.popupi_gatshem()) {
                                reklamat.show_popup();
                            } else {
                                reklamat.resetCounter();
                                hostActivity.startActivity(intent);
                            }
                        } else {
                            hostActivity.startActivity(intent);
                        }



                    }
                });

                return convertView;
            }
        });
    }



    /**
     * Reads the source once and writes its whole value to the destination in one `setValue`.
     */
    private void copyRecord(Query fromPath, final DatabaseReference toPath) {
        // Important Note: This only works with JSON data types that
        // are allowed by Firebase. This does _not_ handle Firebase
        // object priority values.

        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Once we have the data, it can simply be written using `setValue`
                toPath.setValue(dataSnapshot.getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isComplete()) {
                            System.out.println("Complete");
                        } else {
                            System.out.println("Failed");
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads one approved list and fills `fjalet_array`, the title, the like count and the save
     * button's handler. The three reads are independent and can arrive in any order, and each one
     * updates only its own view.
     */
    public void get_array_with_id(String kategoria, String id, RelativeLayout loading_icon, ArrayList<Fjalet_Fjalit_objekt> fjalet_array, ListView listView, Animation scale_animation, CardView ruaj_button, TextView titulli, TextView nr_likev) {

        Query arrayQuery = database.getReference("111_Projekti_aproved/" + kategoria + "/" +  id + "/Array");
        Query titulliQuery = database.getReference("111_Projekti_aproved/" + kategoria + "/" +  id + "/titulli");
        Query likeQuery = database.getReference("111_Projekti_aproved/" + kategoria + "/" +  id + "/like");

        // Parsed objects are appended to `fjalet_array` without clearing it first, so the caller
        // decides whether it starts empty.
        arrayQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The loading icon is hidden only in this branch and in `onCancelled`.
                if (dataSnapshot.exists()) {


                    JSONArray jsonarray = null;
                    try {
                        // The whole JSONArray is stored in Firebase as a string
                        jsonarray = new JSONArray(dataSnapshot.getValue().toString());
                    } catch (Exception ignored) {

                    }

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = jsonarray.getJSONObject(i);
                            fjalet_array.add(new Fjalet_Fjalit_objekt(jsonobject.getString("gj_a"),jsonobject.getString("gj_h"),jsonobject.getString("gj_a2"),jsonobject.getString("gj_h2")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    set_adapter_fjalit(listView, fjalet_array, scale_animation, kategoria);
                    loading_icon.setVisibility(View.GONE);

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                loading_icon.setVisibility(View.GONE);
            }
        });

        // Fills the title view. The save handler below reads its text as the title for the local
        // copy.
        titulliQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        titulli.setText(dataSnapshot.getValue().toString());

                    } catch (Exception ignored) {

                            }
                        }
                     }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        likeQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {

                        nr_likev.setText(dataSnapshot.getValue().toString());

                    } catch (Exception ignored) {

                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Saving is local only. It copies the loaded list into a free slot of the
        // "<category>_online" file, labelled with whatever text `titulli` shows at click time.
        ruaj_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();



                // Saving is allowed only while one of the six slots is free.
                if (get_online_string_share(kategoria + "_online")) {
                    // Disabled before saving so that a second tap cannot store the same list
                    // twice.
                    ruaj_button.setClickable(false);
                    set_online_string(kategoria + "_online", fjalet_array, titulli.getText().toString());
                    method_called.show_toast(hostActivity.getApplicationContext().getString(R.string.ju_ruat_listen));

                    reklamat.back_click(hostActivity);
                    if (reklamat.isReadyToShow()) {
                        if (reklamat.popupi_gatshem()) {
                            reklamat.show_popup();
                        } else {
                            reklamat.resetCounter();
                            hostActivity.finish();
                        }
                    } else {
                        hostActivity.finish();
                    }



                } else {
                    // Shown when all six slots are already taken.
                    method_called.show_toast(hostActivity.getApplicationContext().getString(R.string.nuk_mund_te_shtoni_fshini));
                }

            }
        });



    }

    /**
     * Records `id` as liked on the device, then raises the server like count by one and shows the
     * new value. `id` is appended to the caller's list, and that whole list is saved as JSON under
     * key "like" in the "like_list" preferences. This happens before the read and regardless of
     * its result.
     */
    public void set_nr_likev_listen(String kategoria, String id, TextView nr_likev, ArrayList<String> like_e_ruajtura) {

        Query likeQuery = database.getReference("111_Projekti_aproved/" + kategoria + "/" +  id + "/like");

        SharedPreferences like_list = hostActivity.getSharedPreferences("like_list",MODE_PRIVATE);
        Gson gson = new Gson();
        like_e_ruajtura.add(id);
        String json = gson.toJson(like_e_ruajtura);
        like_list.edit().putString("like", json).apply();

        likeQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        nr_likev.setText(dataSnapshot.getValue().toString());
                        // The count is parsed from the text just displayed. If the server holds 4,
                        // it writes 5 and displays 5. A non-numeric value throws, and the catch
                        // leaves the server untouched.
                        database.getReference("111_Projekti_aproved/" + kategoria + "/" +  id + "/like").setValue(Integer.parseInt(nr_likev.getText().toString()) + 1);
                        int i = Integer.parseInt(nr_likev.getText().toString()) + 1;
                        nr_likev.setText(i + "");

                    } catch (Exception ignored) {

                    }

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Shows the entries of a loaded list, picking the row layout by category. "alfabeti" and
     * "bisedat" get their own layouts, and any other category uses the default layout.
     */
    public void set_adapter_fjalit(ListView listView, final ArrayList<Fjalet_Fjalit_objekt> fjalit_array, Animation scale_animation, String kategoria) {
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return fjalit_array.size();
            }
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The default layout is inflated first and replaced when the category matches one
                // of the two special names.
                convertView = inflater.inflate(R.layout.online_lista_fjalive, null);

                if(kategoria.equalsIgnoreCase("alfabeti")){
                    convertView = inflater.inflate(R.layout.online_lista_fjaleve, null);
                }

                // Only "bisedat" rows bind the second pair of texts (gj_a2 and gj_h2), and only
                // they get a second speak button.
                if(kategoria.equalsIgnoreCase("bisedat")) {

                    convertView = inflater.inflate(R.layout.online_lista_bisedave, null);
                    TextView albanian_word2 = convertView.findViewById(R.id.answer2);
                    TextView gjermanishtjen_word2 = convertView.findViewById(R.id.ger_w2);
                    MaterialCardView sound_onclick2 = convertView.findViewById(R.id.sound_onclick2);
                    ImageView soundButton2 = convertView.findViewById(R.id.soundButton2);

                    albanian_word2.setText(fjalit_array.get(i).g_gj_a2());
                    gjermanishtjen_word2.setText(fjalit_array.get(i).g_gj_h2());
                    soundButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sound_onclick2.startAnimation(scale_animation);
                            method_called.rrite_volumin();
                            // Speaks the gj_h2 text of this row, after the helper's volume call.
                            method_called.text_to_speach(fjalit_array.get(i).g_gj_h2().toString());
                        }
                    });
                }

                // These IDs are looked up in every layout, so each of the three row layouts must
                // contain answer, ger_w, sound_onclick and soundButton.
                TextView albanian_word = convertView.findViewById(R.id.answer);
                TextView gjermanishtjen_word = convertView.findViewById(R.id.ger_w);
                MaterialCardView sound_onclick = convertView.findViewById(R.id.sound_onclick);
                ImageView soundButton = convertView.findViewById(R.id.soundButton);

                albanian_word.setText(fjalit_array.get(i).g_gj_a());
                gjermanishtjen_word.setText(fjalit_array.get(i).g_gj_h());

                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sound_onclick.startAnimation(scale_animation);
                        method_called.rrite_volumin();
                        // Plays the scale animation on the card, then speaks the row's gj_h text
                        // through `Method_called`.
                        method_called.text_to_speach(fjalit_array.get(i).g_gj_h().toString());
                    }
                });

                return convertView;
            }
        });

    }
}
