/*
 * Room screen that lets the user enter a question-answer test or a chat belonging to the room
 * identified by roomID, which the code also compares with the user's own name. Two persistent
 * Firebase listeners watch whether the chat and question-answer entries keyed by roomID exist,
 * recolour their status cards and set the isChatOnline and isQuestionsAnswersOnline flags. The
 * click handlers read those flags, so entry is allowed only when the matching flag is set or the
 * user's name equals roomID. The lifecycle methods write the user's online or offline status, and
 * goingToTest suppresses the offline write while a test or chat opened from here is in front. The
 * listeners registered in onCreate are removed in onDestroy.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.ChatSystem.OnlineUsers;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat.Chat_Activity;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.PyetjePergjigje.PyetjePergjigje;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class TestCategories extends AppCompatActivity {
    private MaterialCardView pyetjePergjigje, chat;
    private MaterialCardView chatOnline;
    private MaterialCardView questionsAnswersOnline;
    private TextView chatOnlineStatus;
    private TextView questionsOnlineStatus;
    private FirebaseDatabase database;
    private DatabaseReference roomReference;
    private DatabaseReference room_testname;
    private String roomID;
    private String room_name;
    private ReklamatPopupat reklamat;
    /**
     * Counts toasts about a full room, so that warning appears at most once per activity instance.
     */
    private int counter = 0;
    String testname = "";
    private boolean isChatOnline = false;
    private boolean isQuestionsAnswersOnline = false;
    /**
     * Set just before starting the test or chat screen and cleared in onResume, so leaving for
     * those screens doesn't mark the user offline.
     */
    private boolean goingToTest = false;
    String my_username;
    private SharedPreferences sharedPreferences;
    Method_called method_called;
    DatabaseReference user_created;
    DatabaseReference questionsAnswersCreated;
    private ValueEventListener chatOnlineEvent, questionsCreatedEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfida_test_categories);
        method_called = new Method_called(this);

        pyetjePergjigje = findViewById(R.id.pyetjePergjigje);
        chat = findViewById(R.id.chat);
        chatOnline = findViewById(R.id.chatOnline);
        questionsAnswersOnline = findViewById(R.id.questionsAnswersOnline);
        chatOnlineStatus = findViewById(R.id.chatOnlineStatus);
        questionsOnlineStatus = findViewById(R.id.questionsOnlineStatus);
        sharedPreferences = getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE);
        my_username = sharedPreferences.getString("username", "");
        // The launching intent is expected to carry room_id, since it is built into every database
        // path below and dereferenced at the title check.
        roomID = getIntent().getStringExtra("room_id");
        room_name = getIntent().getStringExtra("room_name");

        database = FirebaseDatabase.getInstance();
        // roomReference lists the question-answer participants, while the two refs below point to
        // a child named after roomID, whose mere existence marks the chat or question-answer room
        // as created.
        roomReference = database.getReference(roomID + "/room/pyetje_pergjigje/users");
        user_created = database.getReference(roomID + "/room/chat/users/" + roomID);  // krijo chat.
        questionsAnswersCreated = database.getReference(roomID + "/room/pyetje_pergjigje/users/" + roomID); // krijoj pyetje pergjigje.

        pyetjePergjigje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's tag becomes the test category handed to the question-answer screen,
                // so the tag must be set in the layout.
                goToRooms(v.getTag().toString());
            }
        });

        checkIfChatIsOnline();

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chat_click();
            }
        });

        ////////////////////////// ADDS
        setUpAds();
        /////////////////////////

        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.backclick_fromRoom(my_username, roomID);
            }
        });

        // SHARE BUTTON
        ImageButton shareButton = findViewById(R.id.shareButton);
        String activityTitle = getString(R.string.sfida_e) + ", " + room_name;
        // When the user owns the room, its own title replaces the room-name title.
        if (roomID.equalsIgnoreCase(my_username)) {
            activityTitle = getString(R.string.sfida_ime);
        }
        new AppActionBar(this, new ImageButton(this), findViewById(R.id.activityTitle), activityTitle, shareButton, reklamat, false);

        checkIfAdminCreatedQuestions();
    }

    /////////////////// ADDS
    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    public void goToRooms(String category) {
        // Reads the participant list once per click, so the capacity check uses the count at click
        // time.
        roomReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The owner may enter even before the question-answer entry exists.
                if (isQuestionsAnswersOnline || my_username.equalsIgnoreCase(roomID)) {
                    int compte = 0;
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        compte++;
                    }

                    // Capacity is five: with 5 children compte is 5 and the user enters, while
                    // with 6 the room-full toast is shown instead.
                    if (compte < 6) {
                        goingToTest = true;
                        Intent intent = new Intent(TestCategories.this, PyetjePergjigje.class);
                        intent.putExtra("test_category", category); // jap emrin e testit ku ka me shku.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("room_id", roomID); // jap mu kriju id e rooms
                        // The intent goes to the ad helper first; when an ad is ready and its
                        // popup is ready, only the popup is shown and this method does not start
                        // the intent itself, otherwise the test starts directly, after a counter
                        // reset when an ad was ready.
                        reklamat.cancel_add_x(intent);
                        if (reklamat.isReadyToShow()) {
                            if (reklamat.popupi_gatshem()) {
                                reklamat.show_popup();
                            } else {
                                reklamat.resetCounter();
                                startActivity(intent);
                            }
                        } else startActivity(intent);
                    } else {
                        // Later full-room clicks stay silent, because counter is never reset.
                        if (counter == 0) {
                            method_called.show_toast(getString(R.string.nuk_ka_vend_mjaftueshem));
                            counter++;
                        }
                    }
                } else {
                    // Fills the room name into the placeholder of the admin-left message.
                    method_called.show_toast(getString(R.string.admin_left).replace("(emriadminit)", room_name));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void chat_click() {
        method_called.playSound();
        // Same gate as the test: the owner always enters, others only while the chat listener
        // reports it online.
        if (my_username.equalsIgnoreCase(roomID) || isChatOnline) {
            goingToTest = true;
            Intent intent = new Intent(this, Chat_Activity.class);
            // Chat_Activity receives the room owner's name under this key, not a separate room id.
            intent.putExtra("emri_krijusit_te_dhomes", roomID);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            method_called.show_toast(roomID + " " + getString(R.string.nuk_e_ka_krijuar_chatin));
        }
    }

    @Override
    public void onBackPressed() { // kontrollo param kur shtyp butonin back.
        method_called.playSound();
        method_called.backclick_fromRoom(my_username, roomID);
    }

    private void checkIfChatIsOnline() { // kontrollo nese chati i adminit eshte online
        chatOnlineEvent = user_created.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The stored value is passed to more_than_day, and a true result is treated as
                    // offline, exactly like a missing node.
                    if (!method_called.more_than_day(snapshot.getValue().toString())) {
                        chatOnline.setCardBackgroundColor(getResources().getColor(R.color.correct_answer));
                        isChatOnline = true;
                        chatOnlineStatus.setText(getString(R.string.online_status));
                    } else {
                        chatOnline.setCardBackgroundColor(getResources().getColor(R.color.background_color));
                        isChatOnline = false;
                        chatOnlineStatus.setText(getString(R.string.offline_status));
                    }
                } else {
                    chatOnline.setCardBackgroundColor(getResources().getColor(R.color.background_color));
                    isChatOnline = false;
                    chatOnlineStatus.setText(getString(R.string.offline_status));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    private void checkIfAdminCreatedQuestions() {
        questionsCreatedEvent = questionsAnswersCreated.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Unlike the chat, only existence is checked here, with no age test on the stored
                // value.
                if (snapshot.exists()) {
                    questionsAnswersOnline.setCardBackgroundColor(getResources().getColor(R.color.correct_answer));
                    isQuestionsAnswersOnline = true;
                    questionsOnlineStatus.setText(getString(R.string.online_status));
                } else {
                    questionsAnswersOnline.setCardBackgroundColor(getResources().getColor(R.color.background_color));
                    isQuestionsAnswersOnline = false;
                    questionsOnlineStatus.setText(getString(R.string.offline_status));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        OnlineUsers.setContext(this);
        // Skips the write when coming back from a test, but onResume runs next and writes online
        // anyway.
        if (!goingToTest) database.getReference(my_username + "/status").setValue("online");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here makes the next pause treat leaving as going offline again.
        goingToTest = false;
        database.getReference(my_username + "/status").setValue("online");
        OnlineUsers.setContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause not caused by opening a test or chat marks the user offline and deletes any
        // pending room invitation.
        if (!goingToTest) {
            database.getReference(my_username + "/status").setValue("offline");
            database.getReference(my_username + "/room/invitation").removeValue();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both listeners stops callbacks from touching the views of a destroyed
        // activity.
        user_created.removeEventListener(chatOnlineEvent);
        questionsAnswersCreated.removeEventListener(questionsCreatedEvent);
        // Same rule as onPause; onResume clears goingToTest on the way back from a test or chat.
        if (!goingToTest) {
            database.getReference(my_username + "/status").setValue("offline");
            database.getReference(my_username + "/room/invitation").removeValue();
        }
    }
}
