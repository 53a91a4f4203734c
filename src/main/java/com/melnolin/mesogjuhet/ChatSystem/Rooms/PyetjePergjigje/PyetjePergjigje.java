/*
 * Runs one player's side of the room game: on open it sets the player's points to 0, and the owner
 * also loads and shuffles the questions, clears old answers and writes question 1. Every device
 * listens to the player list and the current question; only the owner also listens to answers, and
 * both of its listeners call kontrollo_pergjigjet to decide when to advance. Each device checks
 * its answer against the correct answer that arrived with the question, then writes its points and
 * the answered number back. Leaving removes the player's own entries and listeners.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.PyetjePergjigje;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.ChatSystem.OnlineUsers;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The room's question/answer game under <room>/room/pyetje_pergjigje: users/<player> holds the player's points
 * (the owner's entry shows the room online), pyetja holds the current question (nr, pyetja, pergjigja) that
 * only the owner's device writes, and pergjigjet/<player> the number of the last question the player answered.
 * The owner puts the next question once every player has answered the current one.
 */
public class PyetjePergjigje extends AppCompatActivity {

    FirebaseDatabase database;
    DatabaseReference usersRef, myRef, pyetjaRef, pergjigjetRef;
    ValueEventListener usersEvent, pyetjaEvent, pergjigjetEvent;
    String roomID, my_username;
    /**
     * adminSeen turns true once the owner's entry has appeared, so players who join before the
     * owner are not sent away.
     */
    boolean isAdmin, adminSeen = false;
    Method_called method_called;
    ReklamatPopupat reklamat;
    TextView pyetja_text, rezultati;
    EditText pergjigja_edit;
    MaterialButton dergo_pergjigjen;
    ListView lista_lojtareve;
    ArrayList<String[]> pyetjet = new ArrayList<>(); // pyetja, pergjigja: vetem te admini
    Map<String, Object> lojtaret = new HashMap<>();
    Map<String, Object> pergjigjet = new HashMap<>();
    /**
     * nr is the question number being answered; shfaqur is the last number put on screen, used to
     * skip repeated snapshots.
     */
    long nr = 0, shfaqur = 0;
    String pergjigja_sakte = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfida_pyetje_pergjigje);
        method_called = new Method_called(this);
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();

        SharedPreferences sharedPreferences = getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE);
        my_username = sharedPreferences.getString("username", "");
        roomID = getIntent().getStringExtra("room_id");
        // Ownership is by name: the room id is the owner's username.
        isAdmin = my_username.equalsIgnoreCase(roomID);

        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle),
                getString(R.string.pyetje_pergjigje_test), findViewById(R.id.shareButton), reklamat, false);

        pyetja_text = findViewById(R.id.pyetja_text);
        rezultati = findViewById(R.id.rezultati);
        pergjigja_edit = findViewById(R.id.pergjigja_edit);
        dergo_pergjigjen = findViewById(R.id.dergo_pergjigjen);
        lista_lojtareve = findViewById(R.id.lista_lojtareve);
        // Stays disabled until the first question arrives through the question listener.
        dergo_pergjigjen.setEnabled(false);

        database = FirebaseDatabase.getInstance();
        usersRef = database.getReference(roomID + "/room/pyetje_pergjigje/users");
        myRef = usersRef.child(my_username);
        pyetjaRef = database.getReference(roomID + "/room/pyetje_pergjigje/pyetja");
        pergjigjetRef = database.getReference(roomID + "/room/pyetje_pergjigje/pergjigjet");

        // HYRJA NE LOJE
        myRef.setValue(0L);
        // The owner clears leftover answer numbers before writing question 1, since a stale 1 from
        // an earlier game would count as an answer to the new question 1.
        if (isAdmin) {
            loadPyetjet();
            pergjigjetRef.removeValue();
            vendos_pyetjen(1);
        }

        dergo_pergjigjen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dergo_pergjigjen();
            }
        });

        lojtaret_listener();
        pyetja_listener();
        // Only the owner needs the answers, since only its device advances the game.
        if (isAdmin) pergjigjet_listener();
    }

    // ------------- PYETJET NGA answers.json (vetem admini i vendos) -------------
    private void loadPyetjet() {
        try {
            InputStream is = getAssets().open("answers.json");
            // available() is taken as the asset's full length, and the file is read in one call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            JSONObject obj = new JSONObject(new String(buffer, "UTF-8"));
            Iterator<String> levels = obj.keys();
            // Questions under every top-level key are merged into one list, then shuffled so each
            // game starts in a different order.
            while (levels.hasNext()) {
                JSONArray jsonArray = obj.getJSONArray(levels.next());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    pyetjet.add(new String[]{jo_inside.getString("question"), jo_inside.getString("answer")});
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        Collections.shuffle(pyetjet);
    }

    private void vendos_pyetjen(long numri) {
        // Without questions nothing is written, so the players' send button stays disabled.
        if (pyetjet.isEmpty()) {
            method_called.show_toast(getString(R.string.nuk_ka_pytje));
            return;
        }
        nr = numri;
        // Numbers wrap around the list: with 5 questions, question 7 uses index (7-1) % 5 = 1, so
        // questions repeat once the list is used up.
        String[] pyetja = pyetjet.get((int) ((numri - 1) % pyetjet.size()));
        Map<String, Object> vlera = new HashMap<>();
        vlera.put("nr", numri);
        vlera.put("pyetja", pyetja[0]);
        vlera.put("pergjigja", pyetja[1]);
        // The correct answer is written next to the question so each device can check answers
        // itself.
        pyetjaRef.setValue(vlera);
    }

    // Admini: kur te gjithe lojtaret i jane pergjigjur pyetjes, vendos pyetjen tjeter.
    private void kontrollo_pergjigjet() {
        // nr 0 means no question has been written yet.
        if (!isAdmin || nr == 0 || lojtaret.isEmpty()) return;
        for (String lojtari : lojtaret.keySet()) {
            Object numri = pergjigjet.get(lojtari);
            // The first player whose recorded number is missing or differs from nr stops the
            // check. Example: players A and B with nr 3: answers {A: 3} wait, {A: 3, B: 3} write
            // question 4. A player who leaves drops out of lojtaret, so the remaining answers can
            // complete the round.
            if (numri == null || ((Long) numri) != nr) return;
        }
        vendos_pyetjen(nr + 1);
    }

    private void dergo_pergjigjen() {
        method_called.playSound();
        String pergjigja = pergjigja_edit.getText().toString().trim();
        // Empty input is ignored and the button stays enabled.
        if (pergjigja.isEmpty()) return;
        Method_called.hideKeyboard(this);
        // One answer per question; the question listener enables the button again for the next
        // number.
        dergo_pergjigjen.setEnabled(false);
        // The comparison is trimmed on both sides and ignores case.
        if (pergjigja.equalsIgnoreCase(pergjigja_sakte.trim())) {
            Object piket = lojtaret.get(my_username);
            // New points are the cached value from the player list plus 1, or 1 if nothing is
            // cached.
            myRef.setValue((piket == null ? 0L : (Long) piket) + 1);
            rezultati.setTextColor(Color.parseColor("#2E7D32"));
            rezultati.setText(getString(R.string.tesakta));
        } else {
            rezultati.setTextColor(Color.parseColor("#C62828"));
            rezultati.setText(getString(R.string.pasakt) + ": " + pergjigja_sakte);
        }
        // The answered number is written after the points; on the owner's side it feeds
        // kontrollo_pergjigjet.
        pergjigjetRef.child(my_username).setValue(nr);
    }

    private void lojtaret_listener() {
        usersEvent = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Rebuilt from scratch on each snapshot, so players who left disappear from the
                // map and the list.
                lojtaret.clear();
                ArrayList<String> rreshtat = new ArrayList<>();
                for (DataSnapshot lojtari : snapshot.getChildren()) {
                    lojtaret.put(lojtari.getKey(), lojtari.getValue());
                    rreshtat.add(lojtari.getKey() + "   " + getString(R.string.piket) + ": " + lojtari.getValue());
                }
                lista_lojtareve.setAdapter(new ArrayAdapter<>(PyetjePergjigje.this, android.R.layout.simple_list_item_1, rreshtat));

                // Kur admini del, te tjeret dalin.
                if (lojtaret.containsKey(roomID)) {
                    adminSeen = true;
                } else if (adminSeen && !isAdmin) {
                    method_called.show_toast(getString(R.string.admin_left).replace("(emriadminit)", roomID));
                    finish();
                    // Returns before the round check because the activity is finishing.
                    return;
                }
                kontrollo_pergjigjet();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        usersRef.addValueEventListener(usersEvent);
    }

    private void pyetja_listener() {
        pyetjaEvent = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!snapshot.exists()) return;
                // Firebase delivers whole numbers as Long.
                long numri = (Long) snapshot.child("nr").getValue();
                // The same number arriving again does not clear the typed answer or re-enable the
                // button.
                if (numri == shfaqur) return;
                shfaqur = numri;
                // Non-owners learn the current number here, so the number they record with an
                // answer matches the owner's.
                nr = numri;
                pyetja_text.setText(snapshot.child("pyetja").getValue().toString());
                pergjigja_sakte = snapshot.child("pergjigja").getValue().toString();
                pergjigja_edit.setText("");
                dergo_pergjigjen.setEnabled(true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        pyetjaRef.addValueEventListener(pyetjaEvent);
    }

    private void pergjigjet_listener() {
        pergjigjetEvent = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                pergjigjet.clear();
                for (DataSnapshot pergjigja : snapshot.getChildren()) {
                    pergjigjet.put(pergjigja.getKey(), pergjigja.getValue());
                }
                kontrollo_pergjigjet();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        pergjigjetRef.addValueEventListener(pergjigjetEvent);
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);
        // With ads ready, either a popup is shown instead of closing, or the counter is reset and
        // the screen closes; otherwise it closes at once.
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

    @Override
    protected void onResume() {
        super.onResume();
        OnlineUsers.setContext(this);
        // Marks the user online while this screen is shown.
        database.getReference(my_username + "/status").setValue("online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        database.getReference(my_username + "/status").setValue("offline");
        // Leaving the screen also clears any pending room invitation.
        database.getReference(my_username + "/room/invitation").removeValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the own entries, so this device does not react to its own
        // removal.
        usersRef.removeEventListener(usersEvent);
        pyetjaRef.removeEventListener(pyetjaEvent);
        // Only the owner registered the answers listener.
        if (pergjigjetEvent != null) pergjigjetRef.removeEventListener(pergjigjetEvent);
        // Removing the own points entry takes the player out of every list; when the owner leaves,
        // this is what sends the other players out.
        myRef.removeValue();
        pergjigjetRef.child(my_username).removeValue();
    }
}
