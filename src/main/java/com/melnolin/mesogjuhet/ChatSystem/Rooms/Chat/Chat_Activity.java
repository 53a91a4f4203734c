/*
 * Runs a chat room screen on top of Firebase Realtime Database, where every path is rooted at the
 * room creator's name taken from the launching intent. The device whose stored username matches
 * that name acts as creator: it clears the room, is prompted to accept or reject each joiner, and
 * its departure sends joiners back out. Joiners register under the users node and wait until the
 * creator writes "pranuar" to their entry. Messages arrive through a child listener that rebuilds
 * the list adapter, and a debounced text watcher filters word suggestions loaded from asset JSON
 * files. The SharedPreferences flag "is_challenging" decides whether a removal closes the screen.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creator and joiner roles are decided only by a case-insensitive comparison of the stored
 * username with the room creator's name, and that same comparison is repeated in declare_xml and
 * in the users listener.
 */
public class Chat_Activity extends AppCompatActivity {

    FirebaseDatabase database;
    /**
     * person_inroom points at the users node, whose keys are usernames and whose values are a
     * timestamp for the creator, "" for a waiting joiner and "pranuar" for an accepted one.
     */
    DatabaseReference  person_inroom, chat_room,  mesage_insert , person_inroom_insert;
    DatabaseReference messageRef ;
    /**
     * Both listeners are kept so onDestroy can detach them from the same references they were
     * added to.
     */
    ChildEventListener persons_event, messages_event;
    RelativeLayout konfig_relativ;
    TextView konfig_textview;
    /**
     * Each entry is a raw message value in the form "text__name", as written by
     * sendMesage_Onclick.
     */
    List<String>  chat_list;
    EditText edit_text;
    RecyclerView lista;
    LinearLayoutManager mLayoutManager,mLayoutManager_support, mLayoutManager_vertical;
    private Chat_adapter chat_adapter;
    RecyclerView suggest_View,kategorit_View,fjalet_View;
    ImageView suggest_word,open_kategorit, open_fjalet, chatperson_online, send_message ;
    private Suggestet_adapter suggestet_adapter ;
    /**
     * Filled once by getJsonWords and read by input_finish_checker on every debounced search.
     */
    List<String> sugeestetWord_list ;
    /**
     * Holds usernames taken from the users node keys, in the order the listener reports them.
     */
    ArrayList<String> personat_online_list ;
    Method_called method_called;
    /**
     * emri_krijusit_te_dhomes is the first segment of every room path, and my_name and my_username
     * fall back to "" when nothing is stored.
     */
    String emri_krijusit_te_dhomes, my_name,my_username;
    private KategoriaAdapter kategorit_adapter;
    private List<Kategorit_model> kategoritList = new ArrayList<>();


    /**
     * Debounce window: after an edit at t=10000 ms the checker runs at 11500 ms and searches only
     * if the clock is past 11000 ms.
     */
    long delay = 1500; // 1.5 seconds after user stops typing
    long last_text_edit = 0;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Stays null until declare_xml loads it, so anything that receives it must be set up after
     * that call.
     */
    Animation scale_animation = null;


    private ReklamatPopupat reklamat;
    /**
     * Backs the "CHAT_USER_DATA" file that stores name, username and the is_challenging flag.
     */
    private SharedPreferences sharedPreferences;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfida_chat_activity);
        // Must run first: it creates the database references, lista, the category adapter and the
        // suggestion list that the following calls use.
        declare_xml();
        // Depends on kategorit_adapter and kategorit_View, which fjalet_view sets up inside
        // declare_xml.
        getkategorit();
        enter_messages_to_firebase();
        Persons_in_room();
        getJsonWords();
        edit_text_changed();
        reklamat = new ReklamatPopupat(this);
        // The ad object is also used by onBackPressed, which the users listener can trigger.
        reklamat.loadBanner();

    }




    // ================= DECLARE ALL XML ------------------------------------
    public void declare_xml(){

        // Loaded before fjalet_view because KategoriaAdapter receives it when it is constructed
        // there.
        scale_animation = AnimationUtils.loadAnimation(this, R.anim.play_animation);
        personat_online_list = new ArrayList<>();
        method_called = new Method_called(this);
        // If the extra is missing this is null, and string concatenation then roots every path at
        // "null".
        emri_krijusit_te_dhomes = getIntent().getStringExtra("emri_krijusit_te_dhomes");
        sharedPreferences = getSharedPreferences("CHAT_USER_DATA", MODE_PRIVATE);
        my_name = sharedPreferences.getString("name", "");
        my_username = sharedPreferences.getString("username", "");
        database = FirebaseDatabase.getInstance();
        // Messages, users and the chat node all share the prefix "<creator>/room/chat/".
        messageRef = database.getReference(emri_krijusit_te_dhomes + "/room/chat/mesages/");

        person_inroom = database.getReference(emri_krijusit_te_dhomes + "/room/chat/users/");

        chat_room = database.getReference(emri_krijusit_te_dhomes+"/room/chat/");

        open_kategorit = findViewById(R.id.open_kategorit);
        open_fjalet = findViewById(R.id.open_fjalet);
        suggest_View = findViewById(R.id.suggest_View);
        suggest_word = findViewById(R.id.suggest_word);
        konfig_relativ = findViewById(R.id.konfig_relativ);
        konfig_textview = findViewById(R.id.konfig_textview);

        // Later bringToFront calls end on top, so konfig_relativ ends up above the other overlays
        // raised here.
        open_kategorit.bringToFront();
        open_fjalet.bringToFront();
        suggest_View.bringToFront();
        konfig_textview.bringToFront();
        konfig_relativ.bringToFront();

        // --------------- SETUP CHAT LIST ADAPTER ---------------------------
        chat_list = new ArrayList<>();
        chat_adapter = new Chat_adapter(Chat_Activity.this, chat_list,my_name);

        // -------------- Get the editText from chat --------------------------
        edit_text = findViewById(R.id.edit_text);
        // Appends the quoted room name to whatever label text the layout already holds.
        konfig_textview.setText(konfig_textview.getText().toString() + " \""+emri_krijusit_te_dhomes+"\"");

        // The creator wipes the users and messages nodes so that each session starts with an empty
        // room and no history.
        if (my_username.equalsIgnoreCase(emri_krijusit_te_dhomes)){
            person_inroom.setValue("");
            messageRef.setValue("");
            konfig_relativ.setVisibility(View.GONE);
        }

        person_inroom_insert = database.getReference(emri_krijusit_te_dhomes + "/room/chat/users/" + my_username);

        // The creator stores a timestamp, while a joiner first removes its entry and then writes
        // "", so that other devices get a fresh add event; the creator answers that event with the
        // acceptance dialog.
        if (my_username.equalsIgnoreCase(emri_krijusit_te_dhomes)){
            person_inroom_insert.setValue(method_called.get_Date_and_Time());
        }else {
            person_inroom_insert.removeValue();
            person_inroom_insert.setValue("");
        }


        // Needed here because it assigns lista, kategorit_adapter and sugeestetWord_list, which
        // later onCreate steps and listeners rely on.
        fjalet_view();

    }




    // ================= DECLARE ENTER MESAGE VARIABLE OF CHAT ------------------------------------
    public void fjalet_view(){

        lista = findViewById(R.id.lista);
        mLayoutManager_vertical = new LinearLayoutManager(getApplicationContext());
        mLayoutManager_vertical.setOrientation(LinearLayoutManager.VERTICAL);

        // DISPLAY WORDS FROM BOTTOM TO TOP
        mLayoutManager_vertical.setStackFromEnd(true);
        lista.setLayoutManager(mLayoutManager_vertical);
        lista.setItemAnimator(new DefaultItemAnimator());

        chatperson_online = findViewById(R.id.chatperson_online);
        send_message = findViewById(R.id.send_message);

        kategorit_View = findViewById(R.id.kategorit_View);
        fjalet_View = findViewById(R.id.fjalet_View);

        kategorit_View.bringToFront();
        fjalet_View.bringToFront();
        suggest_word.bringToFront();
        suggest_View.bringToFront();
        send_message.bringToFront();


        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter gets the still-empty kategoritList, which getkategorit fills and then
        // notifies.
        kategorit_adapter = new KategoriaAdapter(Chat_Activity.this, kategoritList,fjalet_View,edit_text,open_fjalet,scale_animation);
        kategorit_View.setLayoutManager(mLayoutManager);
        kategorit_View.setItemAnimator(new DefaultItemAnimator());


        // Must exist before getJsonWords runs, because that method only appends to it.
        sugeestetWord_list = new ArrayList<>();
        mLayoutManager_support = new LinearLayoutManager(getApplicationContext());
        mLayoutManager_support.setOrientation(LinearLayoutManager.HORIZONTAL);
        // No adapter is set here; input_finish_checker attaches one after the first search that
        // finds matches.
        suggest_View.setLayoutManager(mLayoutManager_support);
        suggest_View.setItemAnimator(new DefaultItemAnimator());



    }


    // SPEECH RECOGNITION
    public void record_sound_OnClick(View view){

        method_called.playSound();
        Method_called.hideKeyboard(this);
        // Request code 100 is the value onActivityResult checks for to pick up the recognized
        // text.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE, this.getString(R.string.emri_gjuhes_text_speach));
        intent.putExtra( RecognizerIntent.EXTRA_PROMPT, this.getString(R.string.thuaj_diqka));
        try {
            startActivityForResult( intent, 100 );
        } catch (ActivityNotFoundException a) {
            method_called.show_toast(this.getString(R.string.nuksupporton_speechrecognition));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ){
        super.onActivityResult( requestCode, resultCode, data );
        if( requestCode == 100 && resultCode == RESULT_OK){
            if (data != null) {
                ArrayList<String> result = data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );
                // Appends the first recognition result in lower case after a space, then moves the
                // caret to the end so typing continues after it.
                edit_text.setText(edit_text.getText().toString() + " " + result.get(0).toLowerCase());
                edit_text.setSelection(edit_text.getText().length());
                edit_text.startAnimation(scale_animation);
            }
        }
    }

    public void suggest_onclick(View view){
        method_called.playSound();
        view.startAnimation(scale_animation);

        // The tag acts as the on/off state of the suggestion panel, and the layout must give
        // suggest_word a non-null tag for this equals call.
        if (suggest_word.getTag().equals("clicked")) {
            suggest_View.setVisibility(View.INVISIBLE);
            suggest_word.setTag("");
            suggest_word.setImageResource(R.drawable.suggest_word);
        } else {
            suggest_word.setTag("clicked");
            suggest_View.setVisibility(View.VISIBLE);
            suggest_word.setImageResource(R.drawable.suggest_word_clicked);
        }
    }


    /**
     * While suggestions are on, each keystroke cancels the pending checker and the next one posts
     * it again, so a search runs only after typing pauses for the delay.
     */
    public void edit_text_changed(){
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start,int before, int count) {
                if (suggest_word.getTag().equals("clicked")) {
                    handler.removeCallbacks(input_finish_checker);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            @Override
            public void afterTextChanged(final Editable s) {
                //avoid triggering event when text is empty
                if (s.length() > 0) {
                    if (suggest_word.getTag().equals("clicked")) {
                        last_text_edit = System.currentTimeMillis();
                        handler.postDelayed(input_finish_checker, delay);
                    }
                }
            }
        });
    }



    // SHOW PERSON THAT IS ONLINE IN CHAT
    public void chat_person_Onclick(View view){
        method_called.playSound();
        Method_called.hideKeyboard(this);
        view.startAnimation(scale_animation);

        // open popup for online persons
        // --------- DISPLAY POPUP --------------------------
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sfida_popup_onlineperson);
        LinearLayout person_on_room_linear =  dialog.findViewById(R.id.person_on_room_linear);
        ImageView close_popup = dialog.findViewById(R.id.close_popup);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The same params object, with a top margin of 10 pixels, is reused by every name row.
        lp.setMargins(0, 10, 0, 0);

        if (!personat_online_list.isEmpty()){
            for (int i = 0; i < personat_online_list.size(); i++) {
                TextView text_person_online = new TextView(this);
                text_person_online.setText(personat_online_list.get(i).toUpperCase());
                text_person_online.setGravity(Gravity.CENTER_HORIZONTAL);
                text_person_online.setTextSize(12);
                text_person_online.setLayoutParams(lp);
                text_person_online.setTextColor(Color.parseColor("#000000"));
                person_on_room_linear.addView(text_person_online);
            }
        }


            close_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

    }


    // --------------- TRACK WHICH PERSONS ARE IN THE CHAT ROOM AND REACT WHEN THEY JOIN, ARE ACCEPTED OR LEAVE ------------------
    private void Persons_in_room(){

        // BE NOTIFIED ONLINE PERSON's WHO CHATS AND WHO JOIN
        persons_event = person_inroom.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                // Every key is added, including the user's own and the creator's, and only the
                // else branch below ever removes a key, so the creator's name stays in the list
                // once added.
                personat_online_list.add(dataSnapshot.getKey());
                // Only the creator's device prompts, and pranimi_personit itself skips the
                // creator's own key.
                if (my_username.equalsIgnoreCase(emri_krijusit_te_dhomes)){
                    pranimi_personit(dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // Only changes to the user's own entry matter: any change clears is_challenging,
                // and the value "pranuar" written by the creator hides the konfig panel.
                if (my_username.equalsIgnoreCase(dataSnapshot.getKey())){
                    sharedPreferences.edit().putBoolean("is_challenging", false).apply();
                    if (dataSnapshot.getValue().toString().equalsIgnoreCase("pranuar")){
                        konfig_relativ.setVisibility(View.GONE);
                    }
                }

            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                // When the creator's entry disappears, for example from the creator's onDestroy,
                // every joiner leaves unless is_challenging is set, and the creator's own device
                // ignores this branch.
                if (dataSnapshot.getKey().equalsIgnoreCase(emri_krijusit_te_dhomes)){
                    if (!my_username.equalsIgnoreCase(dataSnapshot.getKey()) && !sharedPreferences.getBoolean("is_challenging",false)){
                        onBackPressed();
                    }
                }else {
                    if (personat_online_list.contains(dataSnapshot.getKey())){
                        personat_online_list.remove(dataSnapshot.getKey());
                    }

                    // A joiner whose own entry was removed, as when the creator taps jo, leaves
                    // the room unless is_challenging is set.
                    if (my_username.equalsIgnoreCase(dataSnapshot.getKey())  && !sharedPreferences.getBoolean("is_challenging",false)){
                        onBackPressed();
                    }

                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });


    }


    // ======================  PERMISSIONM TO ENTER CHAT =======================
    public void pranimi_personit(final  String emri_personit){

        // The creator's own key triggers an add event too and needs no approval.
        if (emri_personit.equalsIgnoreCase(my_username)) return;
        final Dialog dialog_pranimi = new Dialog(Chat_Activity.this);
        // Not cancelable, so the creator has to answer with one of the two buttons.
        dialog_pranimi.setCancelable(false);
        dialog_pranimi.setContentView(R.layout.sfida_konfirm_person);
        TextView text = dialog_pranimi.findViewById(R.id.text);
        text.setText(getString(R.string.a_deshironi_ta_pranoni)  + "\n \"" + emri_personit + "\" " + getString(R.string.ne_chat) );
        Button po_button = dialog_pranimi.findViewById(R.id.po_button);

        po_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                sharedPreferences.edit().putBoolean("is_challenging", false).apply();
                // Writing "pranuar" fires onChildChanged on the joiner's device, which then hides
                // its konfig panel.
                database.getReference(emri_krijusit_te_dhomes +"/room/chat/users/"+ emri_personit).setValue("pranuar");
                dialog_pranimi.dismiss();
            }
        });

        Button jo_button = dialog_pranimi.findViewById(R.id.jo_button);

        jo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                sharedPreferences.edit().putBoolean("is_challenging", false).apply();
                // Removing the entry fires onChildRemoved everywhere: the joiner's device leaves,
                // and the creator drops the name from the online list.
                database.getReference(emri_krijusit_te_dhomes +"/room/chat/users/"+ emri_personit).removeValue();
                dialog_pranimi.dismiss();
            }
        });

        // Skips showing the dialog when the activity is already finishing.
        if (!isFinishing()) {
            dialog_pranimi.show();
        }

    }


    // Listening for when user input is finished and search words after that
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // Only pending runs are cancelled on each keystroke, and this time check is a second
            // guard, for example last edit at 20000 ms means a search only after 21000 ms.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                List<String> new_filtred_array = new ArrayList<String>();
                for (String string : sugeestetWord_list) {
                    // Matches each word against the text after the last space, for example "ich
                    // bin" gives "bin"; with no space lastIndexOf is -1, so the whole text is
                    // used, and the comparison is case-insensitive.
                    if (string.toLowerCase().contains(edit_text.getText().toString().substring(edit_text.getText().toString().lastIndexOf(" ")+1).toLowerCase())) {
                        new_filtred_array.add(string);
                    }
                }

                if (!new_filtred_array.isEmpty()) {
                    suggestet_adapter = new Suggestet_adapter(Chat_Activity.this, new_filtred_array, edit_text,scale_animation);
                    suggest_View.setAdapter(suggestet_adapter);
                } else {
                    // Clears the bar when nothing matches, instead of leaving older suggestions
                    // visible.
                    suggest_View.setAdapter(null);
                }
            }
        }
    };


    // BACK ARROOW PRESSED
    @Override
    public void onBackPressed() {

        // The ad helper sees every back press before the decision below.
        reklamat.back_click(this);
        sharedPreferences.edit().putBoolean("is_challenging", false).apply();

        // When the popup is ready it is shown and the activity is not finished here; otherwise the
        // counter is reset or the activity just finishes.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }
    }

    // while destroy activity
    @Override
    protected void onDestroy() {
        // Listeners are detached before the user's own entry is deleted, so this device does not
        // react to its own removal.
        person_inroom.removeEventListener(persons_event);
        messageRef.removeEventListener(messages_event);
        // For a joiner this removes its name on the creator's device, and for the creator it makes
        // every joiner leave through onChildRemoved.
        person_inroom_insert.removeValue();
        sharedPreferences.edit().putBoolean("is_challenging", false).apply();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Presence is stored at a top-level "<username>/status" path, outside the room tree, and
        // is switched on resume and pause.
        database.getReference(my_username + "/status").setValue("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        database.getReference(my_username + "/status").setValue("online");
    }



    // ------------------------ TOGGLE THE CATEGORIES PANEL ----------------------------------------
    public void openKategorit_onclick(View view){
        method_called.playSound();
        // The tag holds the panel state, and the arrow rotates to 180 degrees while the panel is
        // open.
        if (open_kategorit.getTag().equals("clicked")) {
            kategorit_View.setVisibility(View.GONE);
            open_kategorit.setTag("");
            open_kategorit.animate().rotation(0).setDuration(300);
        } else {
            open_kategorit.animate().rotation(180).setDuration(300);
            open_kategorit.setTag("clicked");
            kategorit_View.setVisibility(View.VISIBLE);
        }
    }

    public void openFjalet_onclick(View view){
        method_called.playSound();
        // Compares with the four-character string "null", not a null reference, so the panel
        // toggles for any other tag value.
        if (open_kategorit.getTag().equals("null")) {
            return;
        }

        if (open_fjalet.getTag().equals("clicked")) {
            fjalet_View.setVisibility(View.GONE);
            open_fjalet.setTag("");
            open_fjalet.animate().rotation(0).setDuration(300);
        } else {
            open_fjalet.animate().rotation(180).setDuration(300);
            open_fjalet.setTag("clicked");
            fjalet_View.setVisibility(View.VISIBLE);
        }
    }








    public void sendMesage_Onclick(final View view){

        method_called.playSound();

        // The button stays disabled for 700 ms, which keeps fast repeated taps from pushing the
        // same text twice.
        view.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 700);

        // The check uses untrimmed text, so a field of only spaces passes and stores an empty text
        // before the separator.
        if (!edit_text.getText().toString().equalsIgnoreCase("")) {
            // push() creates a unique, time-ordered child key, so messages are listed in send
            // order.
            mesage_insert = messageRef.push();
            // Stored as text, two underscores, then the sender's display name, for example
            // "hallo__Ana".
            mesage_insert.setValue(edit_text.getText().toString().trim() + "__" + my_name);
            edit_text.setText("");
        }

    }

    // ENTER MESSAGE TO FIREBASE AND  ---- BOTH USERS WILL SEE THE SAME CHAT AND SAME STRING

    // --------------------------------------------------------------------------------------------------

    private void enter_messages_to_firebase(){
        messages_event = messageRef.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Firebase first reports every existing child and then each new one, so this
                // builds the history and then appends live messages.
                chat_list.add(dataSnapshot.getValue().toString());
                // A new adapter is created and attached for every message, then the list scrolls
                // to the last item.
                chat_adapter = new Chat_adapter(Chat_Activity.this, chat_list, my_name);
                lista.setAdapter(chat_adapter) ;
                lista.scrollToPosition(lista.getAdapter().getItemCount() - 1);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }


    // -------------------------------------------------------------------------------------------
    // ---------- LOAD THE CATEGORIES JSON FROM ASSETS
    public String loadJSONFromAsset_kategorit() {
        String json = null;
        try {
            InputStream is = getAssets().open("z_kategorit.json");
            // The buffer is sized from available() and filled with one read call, then decoded as
            // UTF-8, and an IOException returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void getkategorit() {
        try {
            // Each array element holds two resource names, k1 and k2, that are resolved to string
            // resources by name, plus the raw texts k1_string and k2_string.
            JSONObject obj = new JSONObject(loadJSONFromAsset_kategorit());
            JSONArray m_jArry = obj.getJSONArray("z_kategorit");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                Kategorit_model model = new  Kategorit_model(
                        getString(getResources().getIdentifier(jo_inside.getString("k1"), "string", getPackageName())),
                        jo_inside.getString("k1_string"),
                        getString(getResources().getIdentifier(jo_inside.getString("k2"), "string", getPackageName())),
                        jo_inside.getString("k2_string"));

                kategoritList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is attached only here, after the list has been filled.
        kategorit_adapter.notifyDataSetChanged();
        kategorit_View.setAdapter(kategorit_adapter);
    }


    /**
     * Same read as the category loader, but the asset name is given without the ".json" suffix.
     */
    public String loadJSONFromAsset2(String emri_json) {
        String json = null;
        try {
            InputStream is = getAssets().open(emri_json +".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }



    // GET WORDS FROM JSON FILE OF WORDS CATEGORIES WITHOUT INTERNET CONNECTION
    public void getJsonWords() {
        // Each asset named here must hold a top-level array under the same key as its file name,
        // and each item gives one word from its "gjermanisht" field.
        String[] kar = new String[]  {"ditet_e_javes", "emocionet", "fjalet_koha", "fjalet_ne_market", "fjalet_ne_pune", "fjalet_ne_restaurant","fjalet_ne_rruge",
                "fjalet_ne_shkolle", "fjalet_ne_shtepi", "fjalet_ne_spital", "fjalet_sporti", "fjalet_te_perditshme", "fjalet_te_tjera","kafshet","mobiljet","moti",
                "muajt","ngjyrat","njerezit","numrat","objektet","pemet","pijet","pjesetetrupit","profesionet","sportet","stinet","ushqimi","veglat","veshjet",

                "gramatika_eshkuara","gramatika_lidheza","gramatika_mbiemrat","gramatika_ndajfolje","gramatika_peremrat","gramatika_shprehje","gramatika_tekundertat",
                "gramatika_urdherore","insektet", "komunikacioni", "natyra", "fjalet_komunikimi","fjalet_ndjenjat"};

        // Conversation files give two entries per item, read from "gjermanisht1" and
        // "gjermanisht2".
        String[] bisede = new String[]{"biseda_argumentime","biseda_ne_hotel","biseda_ne_restaurant","biseda_ne_udhetim","biseda_pytjeteshkurta","biseda_te_perditshme",
                "bisedat_ne_pune"};

        try {

            for (int i = 0; i < kar.length; i++) {

                JSONObject obj = new JSONObject( loadJSONFromAsset2(kar[i])) ;
                JSONArray jsonArray = obj.getJSONArray( kar[i]);

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(j);

                    String label_word = jo_inside.getString("gjermanisht");
                    sugeestetWord_list.add(label_word);
                }
            }



            // ------------ CONVERSATION PHRASES
            for (int i = 0; i < bisede.length; i++) {

                JSONObject obj = new JSONObject( loadJSONFromAsset2(bisede[i])) ;
                JSONArray jsonArray = obj.getJSONArray( bisede[i]);

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(j);
                    String label_word = jo_inside.getString("gjermanisht1");

                    sugeestetWord_list.add(label_word);

                    String label_word2 = jo_inside.getString("gjermanisht2");

                    sugeestetWord_list.add(label_word2);
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }




}
