/*
 * Signs a user in by name and then opens CreateRoom. The name comes either from the "user_name"
 * entry saved in the "user_data" preferences or from the text field after
 * Method_called.pastroEmrin. In both cases the code writes an empty string to users/<name> in
 * Firebase. The value listener on that node then saves the name and starts CreateRoom. onDestroy
 * detaches that listener.
 */
package com.melnolin.mesogjuhet.ChatSystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Login extends AppCompatActivity {
    private FirebaseDatabase database;
    private Button login;
    private EditText username;
    private String userName;
    private DatabaseReference reference;
    private ValueEventListener loginEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfida_login);

        setUpData();

        setUpButtonClick();

    }
    private void setUpData() {
        username = findViewById(R.id.userName);
        login = findViewById(R.id.login);
        database = FirebaseDatabase.getInstance();

        // here check if user has logged in before
        boolean no_login = getSharedPreferences("user_data", MODE_PRIVATE).getString("user_name", "").equals("");
        if (!no_login) {
            userName = getSharedPreferences("user_data", MODE_PRIVATE).getString("user_name", "");
            reference = database.getReference("users"+"/"+userName);
            // The listener is attached before the write, so the change that the write causes
            // reaches onDataChange and moves on to CreateRoom without a tap.
            addEventListener();
            reference.setValue("");
        }

    }

    private void setUpButtonClick() {
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = Method_called.pastroEmrin(username.getText().toString());
                // If pastroEmrin returns an empty string, the tap is ignored and the button stays
                // enabled.
                if (!userName.equals("")) {
                    login.setText("Logged in");
                    // The button stays disabled until onCancelled turns it back on.
                    login.setEnabled(false);

                    reference = database.getReference("users"+"/"+userName);

                    addEventListener();

                    reference.setValue("");
                }
            }
        });
    }

    private void addEventListener() {
        loginEvent = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // This runs on every change to the node. Saving the non-blank name here lets the
                // next launch take the stored-name path in setUpData.
                if (!userName.trim().isEmpty()) {
                    getSharedPreferences("user_data", MODE_PRIVATE).edit().putString("user_name", userName).apply();
                    Intent intent = new Intent(Login.this, CreateRoom.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                login.setText("Log in");
                login.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reference is always assigned right before addEventListener, so a non-null loginEvent
        // means reference is set as well.
        if (loginEvent != null) reference.removeEventListener(loginEvent);
    }

}
