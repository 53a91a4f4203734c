/*
 * Lists online users from Firebase and runs the invitation handshake that puts this user and one
 * or more others into a shared room. Root children whose "status" is "online" fill the list. The
 * user picks one of them, or up to five in multiple-selection mode, and then a category; this
 * writes "category" and "by_user" under each invitee's <name>/room/invitation. On the invitee's
 * side, the checkIfInvited listener shows a confirm dialog, and the answer is written back as
 * "accepted". On the inviting side, listeners on those "accepted" flags run behind a 30-second
 * waiting dialog. Both sides then open PyetjePergjigje or Chat_Activity keyed by the inviting
 * user's name, while the static activityStarted flag and hostUser record whether a room was
 * started and whether this side is inviting.
 */
package com.melnolin.mesogjuhet.ChatSystem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat.Chat_Activity;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.PyetjePergjigje.PyetjePergjigje;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OnlineUsers {

    private final FirebaseDatabase database;
    private final Dialog waitingDialog;
    private final SharedPreferences moneyShared;
    private final MaterialCardView usersListContainer;
    private final Method_called method_called;
    private final SharedPreferences sharedPreferences;
    /**
     * Static, so it is shared by every instance. It is set when a room activity is started or
     * about to start, and cleared on refusal, cancel or timeout. checkIfInvited will not start a
     * room while it is true.
     */
    public static boolean activityStarted;
    private ValueEventListener usersEvent;
    private String username;
    private Query usersQuery;
    /**
     * A dialog is built here so that the isShowing() checks in checkIfInvited have something to
     * test before any invitation has arrived. showConfirmDialog replaces both objects each time it
     * runs.
     */
    private AlertDialog.Builder confirmBuilder;
    private AlertDialog confirmDialog;
    private MaterialCardView multipleButton;
    private ListView usersList;
    /**
     * True while this side has sent invitations. showWaitingDialog only does anything when it is
     * true, and checkIfInvited and showConfirmDialog return early when it is true.
     */
    private boolean hostUser;
    /**
     * Static and replaced by setContext. It inflates views and shows toasts and dialogs. The coin
     * paths cast it to CreateRoom, so it must be a CreateRoom there.
     */
    private static Context context;
    private boolean hasInfiniteMoney;
    private BaseAdapter usersAdapter;
    /**
     * Names ticked in multiple-selection mode, at most five because of the size check in the row
     * click handlers. An empty list means a one-on-one invitation.
     */
    private final ArrayList<String> selectedUsers;
    private MaterialCardView startButton;
    private boolean canSelectMultiple;
    private CountDownTimer countDownTimer;
    /**
     * Maps each "accepted" listener to the reference it is attached to, so the waiting dialog's
     * dismiss handler can detach every one of them together.
     */
    private final HashMap<ValueEventListener, DatabaseReference> acceptedEvents = new HashMap<>();

    public OnlineUsers(Context context, FirebaseDatabase database, MaterialCardView usersListContainer, Method_called method_called,
                        boolean hasInfiniteMoney, SharedPreferences moneyShared) {
        hostUser = false;
        canSelectMultiple = false;
        this.hasInfiniteMoney = false;
        this.database = database;
        OnlineUsers.context = context;
        this.usersListContainer = usersListContainer;
        this.method_called = method_called;
        this.hasInfiniteMoney = hasInfiniteMoney;
        this.moneyShared = moneyShared;
        selectedUsers = new ArrayList<>();
        confirmBuilder = new AlertDialog.Builder(context);
        confirmDialog = confirmBuilder.create();
        waitingDialog = new Dialog(context);
        sharedPreferences = context.getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE);
        setMultipleOnClick();
    }

    private void setMultipleOnClick() {
            multipleButton = usersListContainer.findViewById(R.id.selectMultiple);
            startButton = usersListContainer.findViewById(R.id.startChallengeOnline);
            multipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle only works once a non-empty list has been shown, because
                    // usersAdapter is first created in setUpUsersList.
                    if (usersAdapter != null) {
                        if (!usersAdapter.isEmpty()) {
                            canSelectMultiple = !canSelectMultiple;
                            if (canSelectMultiple) {
                                multipleButton.setCardBackgroundColor(Color.parseColor("#afafaf"));
                                startButton.setVisibility(View.VISIBLE);
                            } else {
                                multipleButton.setCardBackgroundColor(Color.parseColor("#ffffff"));
                                // Turning the mode off drops any ticked names.
                                // notifyDataSetChanged then redraws the rows with their checkboxes
                                // hidden.
                                selectedUsers.clear();
                                startButton.setVisibility(View.GONE);
                            }
                            usersAdapter.notifyDataSetChanged();

                        }
                    }
                }
            });

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank username means no chat user has been set through checkIfInvited or
                    // setUsername yet.
                    if (username != null && !username.trim().isEmpty()) {
                        if (selectedUsers.size() > 0) {
                            // Passing null tells showCategoriesDialog to invite everyone in
                            // selectedUsers instead of one tapped row.
                            showCategoriesDialog(null);
                        } else {
                            Toast.makeText(context, context.getString(R.string.select_2), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.create_user), Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Replaces the static context used for every dialog, toast and inflation in all instances.
     */
    public static void setContext(Context activity) {
        context = activity;
    }
    /**
     * Returns the listener that getOnlineUsers attached, so a caller can pass it back to
     * setUsersQueryEvent.
     */
    public ValueEventListener getUsersEvent() {
        return usersEvent;
    }

    /**
     * Detaches the given listener from usersQuery. usersQuery is only assigned in getOnlineUsers,
     * so that method has to run first.
     */
    public void setUsersQueryEvent(ValueEventListener eventListener) {
        usersQuery.removeEventListener(eventListener);
    }

    public void getOnlineUsers(final String username) {
        ((ListView) usersListContainer.findViewById(R.id.onlineUsersList)).setAdapter(null);
        (usersListContainer.findViewById(R.id.loadingOnlineUsers)).setVisibility(View.VISIBLE);
        // Queries the database root, so each child key is a username and its "status" child holds
        // the presence value.
        usersQuery = database.getReference().orderByChild("status").equalTo("online");
        usersEvent = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<String> usersArray = new ArrayList<>();
                for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                    // The caller's own key is left out, so the list only shows other users. Each
                    // change rebuilds the whole list from the snapshot.
                    if (!username.equals(userSnapshot.getKey())) {
                        usersArray.add(userSnapshot.getKey());
                    }
                }
                setUpUsersList(usersArray);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        usersQuery.addValueEventListener(usersEvent);
    }

    private void setUpUsersList(ArrayList<String> usersArray) {
        usersList = usersListContainer.findViewById(R.id.onlineUsersList);
        (usersListContainer.findViewById(R.id.loadingOnlineUsers)).setVisibility(View.GONE);
        // When no one else is online, the adapter is cleared and the "no online users" view is
        // shown instead of the list.
        if (usersArray.size() <= 0) {
            usersList.setAdapter(null);
            (usersListContainer.findViewById(R.id.noOnlineUsers)).setVisibility(View.VISIBLE);
        } else {
            (usersListContainer.findViewById(R.id.noOnlineUsers)).setVisibility(View.GONE);
            usersAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return usersArray.size();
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
                public View getView(int position, View view, ViewGroup viewGroup) {
                    // A fresh row is inflated on every call. Because of that, the checkbox state
                    // is restored from selectedUsers below each time the list is redrawn.
                    LayoutInflater inflater = (LayoutInflater) OnlineUsers.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View vi = inflater.inflate(R.layout.list_online_users, null);
                    RelativeLayout selectDropDown = vi.findViewById(R.id.usersCheckbox);
                    TextView username = vi.findViewById(R.id.online_username);


                    if (canSelectMultiple) {
                        selectDropDown.setVisibility(View.VISIBLE);
                        LinearLayout userDataContainer = vi.findViewById(R.id.userDataContainer);
                        CheckBox checkBox = vi.findViewById(R.id.selectUser);
                        RelativeLayout checkBoxContainer = vi.findViewById(R.id.usersCheckbox);
                        checkBox.setChecked(selectedUsers.contains(usersArray.get(position)));

                        // The row body and the checkbox area share one toggle: untick removes the
                        // name, and tick adds it only while fewer than five are selected. For
                        // example, with five names already chosen, a sixth tap shows the limit
                        // toast and leaves the box unticked.
                        userDataContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The name is read back from the row's TextView, which is set to
                                // usersArray.get(position) before the row is returned.
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    selectedUsers.remove(username.getText().toString());
                                } else {
                                    if (selectedUsers.size() < 5) {
                                        checkBox.setChecked(true);
                                        selectedUsers.add(username.getText().toString());
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.limimt_5),Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });

                        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    selectedUsers.remove(username.getText().toString());
                                } else {
                                    if (selectedUsers.size() < 5) {
                                        checkBox.setChecked(true);
                                        selectedUsers.add(username.getText().toString());
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.limimt_5),Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else {
                        selectDropDown.setVisibility(View.GONE);
                    }

                    username.setText(usersArray.get(position));

                    return vi;
                }
            };
            usersList.setAdapter(usersAdapter);
            // Re-attached every time the list is rebuilt, because the adapter is replaced too.
            setListOnSelected();
        }

    }

    private void setListOnSelected() {
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                method_called.playSound();
                if (username != null && !username.trim().isEmpty()) {
                    // Any earlier selection is cleared first, so in multiple-selection mode an
                    // item click only empties the ticked list and stops there.
                    selectedUsers.clear();

                    if (canSelectMultiple) {
                        return;
                    }

                    TextView textView = view.findViewById(R.id.online_username);

                    // The tapped row's TextView carries the invitee's name into
                    // showCategoriesDialog for a one-on-one invitation.
                    showCategoriesDialog(textView);
                } else {
                    Toast.makeText(context, context.getString(R.string.create_user), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens Chat_Activity for the room owned by otherUsername. Both sides pass the inviting user's
     * name here. On the inviting side, otherUsername is this user's own name, so the first line
     * clears its own invitation node and the activity starts at once.
     */
    private void goToChat(String otherUsername) {
        database.getReference(otherUsername+"/room/invitation").removeValue();
        if (hostUser) {
            hostUser = false;
            activityStarted = true;
            Intent intent = new Intent(OnlineUsers.context, Chat_Activity.class);
            intent.putExtra("emri_krijusit_te_dhomes", otherUsername);
            OnlineUsers.context.startActivity(intent);
            return;
        }
        // The invited side waits until the inviting user's entry exists under
        // <host>/room/chat/users before opening the chat. Meanwhile the confirm dialog's loading
        // view stays visible.
        final Query dbQuery = database.getReference(otherUsername + "/room/chat/users/" + otherUsername);
        dbQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getKey().equalsIgnoreCase(otherUsername)) {
                    activityStarted = true;
                    Intent intent = new Intent(OnlineUsers.context, Chat_Activity.class);
                    intent.putExtra("emri_krijusit_te_dhomes", otherUsername);
                    OnlineUsers.context.startActivity(intent);
                    if (confirmDialog.findViewById(R.id.loadingChat) != null) {
                        confirmDialog.findViewById(R.id.loadingChat).setVisibility(View.GONE);
                    }
                    // After joining, the invited side removes its own invitation and detaches this
                    // listener, so a later change to that entry does not start the chat again.
                    database.getReference(username + "/room/invitation").removeValue();
                    confirmDialog.dismiss();
                    dbQuery.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Question rooms start immediately, with room_id set to the inviting user's name. The inviting
     * side passes its own username and the invited side passes by_user, so both end up in the same
     * room.
     */
    private void goToPyetjePergjigje(String category, String otherUsername) {
        database.getReference(username+"/room/invitation").removeValue();
        hostUser = false;
        activityStarted = true;
        Intent intent = new Intent(OnlineUsers.context, PyetjePergjigje.class);
        intent.putExtra("test_category", category);
        intent.putExtra("room_id", otherUsername);
        OnlineUsers.context.startActivity(intent);
    }

    /**
     * Watches this user's invitation node. A missing node closes any open confirm dialog.
     * "accepted" equal to "true" starts the room once. Otherwise, a non-empty by_user without a
     * refusal shows the confirm dialog. For example, {by_user: "userA", category: "chat"} shows
     * the dialog, and after the user taps accept, the next callback sees accepted "true" and calls
     * goToCategory("userA", "chat").
     */
    public void checkIfInvited(String username) {
        // The name is stored even when this side is inviting, because the start button and the
        // room paths read it.
        this.username = username;
        if (hostUser) {
            return;
        }
        DatabaseReference invitationRef = database.getReference(username+"/room/invitation");
        invitationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot == null || !snapshot.exists()) {
                    if (!snapshot.exists()) {
                        hostUser = false;
                        if (confirmDialog != null) {
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    }
                    return;
                }
                String accepted = "", fromUser = "", category = "";
                for (DataSnapshot datas : snapshot.getChildren()) {
                    if (datas.getKey().equalsIgnoreCase("by_user")) {
                        fromUser = datas.getValue().toString();
                    }
                    if (datas.getKey().equalsIgnoreCase("category")) {
                        category = datas.getValue().toString();
                    }
                    if (datas.getKey().equalsIgnoreCase("accepted")) {
                        // Only the first child whose key matches "accepted" ignoring case is kept.
                        if (accepted.equalsIgnoreCase("")) {
                            accepted = datas.getValue().toString();
                        }
                    }
                }
                if (accepted.equalsIgnoreCase("true") && !activityStarted) {
                    hostUser = false;
                    activityStarted = true;
                    // "is_challenging" in CHAT_USER_DATA is set true on acceptance here and in the
                    // accept button, and false in the refuse button.
                    sharedPreferences.edit().putBoolean("is_challenging", true).apply();
                    goToCategory(fromUser, category);
                    // Detaching after acceptance stops later writes to this node, such as its
                    // removal once the room starts, from triggering anything further.
                    invitationRef.removeEventListener(this);
                } else {
                    // A refusal ("false") stays in the node until the inviting side deletes it,
                    // and this check keeps the dialog from reopening in the meantime.
                    if (!confirmDialog.isShowing() && !fromUser.isEmpty() && !accepted.equalsIgnoreCase("false")) {
                        showConfirmDialog(fromUser, category);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void showConfirmDialog(final String username, final String category) {
        if (hostUser) {
            return;
        }
        confirmBuilder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sfida_konfirm_person, null);
        confirmBuilder.setView(view);
        confirmDialog = confirmBuilder.create();

        final String questionsCategory = context.getString(R.string.pyetje_pergjigje_test);
        final String chatCategory = context.getString(R.string.chat_test);

        // Any category other than "pyetje_pergjigje" is shown with the chat label.
        String finalTestCategory = (category.equalsIgnoreCase("pyetje_pergjigje") ? questionsCategory : chatCategory);

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((TextView) confirmDialog.findViewById(R.id.text)).setText(context.getString(R.string.invite_user_string).
                        replace("(emrisfiduesit)", username).replace("(emrikategorise)", finalTestCategory));
                final Button jo = confirmDialog.findViewById(R.id.jo_button);
                final Button po = confirmDialog.findViewById(R.id.po_button);
                po.setText(context.getString(R.string.pranoj));
                jo.setText(context.getString(R.string.anulo));

                po.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sharedPreferences.edit().putBoolean("is_challenging", true).apply();
                        method_called.playSound();
                        // Writes to this user's own invitation node. The inviting side's
                        // checkIfInvitationAccepted listener reads this "accepted" value, and so
                        // does this side's checkIfInvited.
                        database.getReference(OnlineUsers.this.username+"/room/invitation/accepted").setValue("true");
                        if (category.equalsIgnoreCase("chat")) {
                            // For chat, the dialog stays open with a loading view until goToChat
                            // sees the room and dismisses it. Other categories close it
                            // immediately.
                            confirmDialog.findViewById(R.id.loadingChat).setVisibility(View.VISIBLE);
                        } else {
                            confirmDialog.dismiss();
                        }
                    }
                });

                jo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sharedPreferences.edit().putBoolean("is_challenging", false).apply();
                        hostUser = false;
                        activityStarted = false;
                        method_called.playSound();
                        // Writing "false" makes the inviting side drop this user and delete the
                        // invitation.
                        database.getReference(OnlineUsers.this.username+"/room/invitation/accepted").setValue("false");
                        confirmDialog.dismiss();
                    }
                });
            }
        });
        confirmDialog.show();
    }

    /**
     * Runs only for the inviting side. It first attaches an "accepted" watcher for the single
     * invitee, or for each selected user when otherUsername is null. It then shows a
     * non-cancelable dialog whose positive button cancels and whose negative button shows the
     * countdown.
     */
    private void showWaitingDialog(final String otherUsername, final String category) {
        if (hostUser) {
            if (otherUsername != null) { // 1 on 1
                checkIfInvitationAccepted(otherUsername, category);
            } else {
                for (String user : selectedUsers) {
                    checkIfInvitationAccepted(user, category);
                }
            }
            waitingDialog.setCancelable(false);
            waitingDialog.setContentView(R.layout.sfida_konfirm_person);
            TextView textView = waitingDialog.findViewById(R.id.text);
            if (otherUsername != null) { // 1 on 1
                textView.setText(context.getString(R.string.waiting_confirmation).replace("(emrisfiduesit)", otherUsername));
            }
            final Button watingbutton = waitingDialog.findViewById(R.id.po_button);
            final Button jobutton = waitingDialog.findViewById(R.id.jo_button);

            watingbutton.setText(context.getString(R.string.anulo));

            watingbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    method_called.playSound();
                    // Cancelling clears the flags, stops the timer and removes every pending
                    // invitation. countDownTimer is nulled before dismiss, so the dismiss handler
                    // skips the timer branch but still detaches the watchers.
                    activityStarted = false;
                    hostUser = false;
                    countDownTimer.cancel();
                    countDownTimer = null;
                    waitingDialog.dismiss();
                    if (otherUsername != null) { // 1 on 1
                        database.getReference(otherUsername+"/room/invitation").removeValue();
                    } else {
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            database.getReference(selectedUsers.get(i)+"/room/invitation").removeValue();
                        }
                    }
                }
            });

            createCountDown(otherUsername, jobutton);

            waitingDialog.show();

            // Every way the dialog closes passes through here: acceptance, full refusal, cancel
            // and timeout. All "accepted" watchers are removed together, so remaining invitees can
            // no longer affect this side.
            waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (countDownTimer != null) {
                        activityStarted = false;
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    for (Map.Entry<ValueEventListener, DatabaseReference> event : acceptedEvents.entrySet()) {
                        event.getValue().removeEventListener(event.getKey());
                    }
                    acceptedEvents.clear();
                }
            });

        }
    }

    /**
     * Watches one invitee's "accepted" flag. On "true", the first acceptance closes the waiting
     * dialog, takes one coin and opens the room named after this user. On "false", that invitee is
     * dropped; for example, if three were invited and two refuse, one remains and the dialog keeps
     * waiting.
     */
    private void checkIfInvitationAccepted(String username, String category) {
        DatabaseReference invitationRef = database.getReference(username+"/room/invitation/accepted");
        acceptedEvents.put(invitationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getValue().equals("true")) {
                    invitationRef.removeEventListener(this);
                    if (!waitingDialog.isShowing()) { // another invited user accepted first
                        return;
                    }
                    waitingDialog.dismiss();
                    // The coin count falls by one on each acceptance, starting from 0 if none is
                    // stored. The new value is then pushed to the CreateRoom screen.
                    moneyShared.edit().putInt("money", moneyShared.getInt("money", 0) - 1).apply();
                    ((CreateRoom) context).setMy_money_num(moneyShared.getInt("money", 0));
                    if (category.equalsIgnoreCase("pyetje_pergjigje")) {
                        goToPyetjePergjigje(category, OnlineUsers.this.username);
                    } else if (category.equalsIgnoreCase("chat")) {
                        goToChat(OnlineUsers.this.username);
                    }
                } else if (snapshot.exists() && snapshot.getValue().equals("false")) {
                    if (waitingDialog.isShowing()) {
                        // In a one-on-one invitation selectedUsers is already empty, so the
                        // removal changes nothing and the first refusal closes the dialog.
                        selectedUsers.remove(username);
                        database.getReference(username+"/room/invitation").removeValue();
                        invitationRef.removeEventListener(this);
                        if (selectedUsers.isEmpty()) { // 1 on 1, or every invited user refused
                            waitingDialog.dismiss();
                            activityStarted = false;
                            hostUser = false;
                        }
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }

        }), invitationRef);
    }

    /**
     * Only "pyetje_pergjigje" and "chat" lead anywhere. Any other category starts nothing,
     * although checkIfInvited has already set activityStarted.
     */
    private void goToCategory(String fromUser, String category) {
        if (category.equalsIgnoreCase("pyetje_pergjigje")) {
            goToPyetjePergjigje(category, fromUser);
        } else if (category.equalsIgnoreCase("chat")) {
            goToChat(fromUser);
        }
    }

    private void createCountDown(String username, Button textView) {
        // Runs for 30 seconds, ticking every second. The null check on username below separates
        // one-on-one invitations from group ones, as in showWaitingDialog.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                int minutes = 0;

                while (seconds >= 60) {
                    minutes++;
                    seconds -= 60;
                }

                // Seconds are zero-padded to two digits; for example, 5000 ms gives 5 seconds and
                // shows "0 : 05". Within this 30-second span the minute loop never runs, so
                // minutes stays 0.
                textView.setText(minutes+" : "+(String.valueOf(seconds).length() > 1 ? seconds : "0"+seconds));
            }

            @Override
            public void onFinish() {
                // On timeout the dialog closes and every invitation still pending is deleted, so
                // invitees' checkIfInvited listeners see the node vanish and close their confirm
                // dialogs.
                waitingDialog.dismiss();
                activityStarted = false;
                hostUser = false;
                if (username != null) { // 1 on 1
                    database.getReference(username+"/room/invitation").removeValue();
                } else {
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        database.getReference(selectedUsers.get(i)+"/room/invitation").removeValue();
                    }
                }
            }
        }.start();
    }

    /**
     * user may be null only when selectedUsers is non-empty, because the single-invitee branches
     * below read its text. Opening this dialog first leaves multiple-selection mode but keeps the
     * ticked names.
     */
    private void showCategoriesDialog(final TextView user) {
        canSelectMultiple = false;
        startButton.setVisibility(View.GONE);
        usersAdapter.notifyDataSetChanged();
        multipleButton.setCardBackgroundColor(Color.parseColor("#ffffff"));
        Dialog categoryDialog = new Dialog(context);
        categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        categoryDialog.setContentView(R.layout.sfida_test_categories);
        categoryDialog.findViewById(R.id.app_bar).setVisibility(View.GONE);
        categoryDialog.findViewById(R.id.baner_layout).setVisibility(View.GONE);
        categoryDialog.findViewById(R.id.questionsOnlineStatus).setVisibility(View.GONE);
        categoryDialog.findViewById(R.id.chatOnlineStatus).setVisibility(View.GONE);
        categoryDialog.findViewById(R.id.questionsAnswersOnline).setVisibility(View.GONE);
        categoryDialog.findViewById(R.id.chatOnline).setVisibility(View.GONE);
        RelativeLayout mainCategories = categoryDialog.findViewById(R.id.mainCategoriesContainer);
        MaterialCardView chatCategory = categoryDialog.findViewById(R.id.chat);
        MaterialCardView chooseCategory = categoryDialog.findViewById(R.id.pyetjePergjigje);
        mainCategories.setBackground(null);
        mainCategories.setBackgroundColor(Color.TRANSPARENT);
        mainCategories.setGravity(RelativeLayout.CENTER_IN_PARENT);

        chooseCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryDialog.dismiss();
                method_called.playSound();

                // Inviting needs unlimited coins or a stored count other than zero. Otherwise the
                // user sees a toast and CreateRoom's coin dialog.
                if (hasInfiniteMoney || moneyShared.getInt("money", 0) != 0) {
                    // hostUser is set before the writes, so showWaitingDialog, which returns
                    // unless hostUser is true, runs.
                    hostUser = true;
                    if (selectedUsers.size() <= 0) {
                        // Only "category" and "by_user" are written. "accepted" is left for the
                        // invitee's answer.
                        database.getReference(user.getText().toString()+"/room/invitation/category").setValue("pyetje_pergjigje");
                        database.getReference(user.getText().toString()+"/room/invitation/by_user").setValue(username);
                    } else {
                        inviteAllUsers("pyetje_pergjigje");
                    }
                    showWaitingDialog(user == null ? null : user.getText().toString(), "pyetje_pergjigje");
                } else {
                    method_called. show_toast(context.getApplicationContext().getString(R.string.nuk_keni_monedha_mjaftueshem));
                    ((CreateRoom) context).monedhat_dialog();
                }
            }
        });

        chatCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryDialog.dismiss();
                method_called.playSound();

                if (hasInfiniteMoney || moneyShared.getInt("money", 0) != 0) {
                    hostUser = true;
                    if (selectedUsers.size() <= 0) {
                        database.getReference(user.getText().toString()+"/room/invitation/category").setValue("chat");
                        database.getReference(user.getText().toString()+"/room/invitation/by_user").setValue(username);
                    } else {
                        inviteAllUsers("chat");
                    }
                    showWaitingDialog(user == null ? null : user.getText().toString(), "chat");
                } else {
                    method_called. show_toast(context.getApplicationContext().getString(R.string.nuk_keni_monedha_mjaftueshem));
                    ((CreateRoom) context).monedhat_dialog();
                }
            }
        });

        categoryDialog.show();
    }

    /**
     * Writes the same invitation to every selected user, with this user as by_user, so each
     * invitee's checkIfInvited listener shows its own confirm dialog.
     */
    private void inviteAllUsers(String category) {
        for (int i = 0; i < selectedUsers.size(); i++) {
            database.getReference(selectedUsers.get(i)+"/room/invitation/category").setValue(category);
            database.getReference(selectedUsers.get(i)+"/room/invitation/by_user").setValue(username);
        }
    }

    /**
     * Sets the name used for the inviting-user checks, by_user and room ids without attaching the
     * invitation listener that checkIfInvited adds.
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
