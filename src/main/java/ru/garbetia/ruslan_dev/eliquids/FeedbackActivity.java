package ru.garbetia.ruslan_dev.eliquids;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FeedbackActivity extends AppCompatActivity {
    private static final String TAG = "FeedbackActivity";

    private TextInputEditText fbText;
    private Button fbBtn;

    // Default value, replaced by the user's node value in FB DB
    private int intValue = 1;

    // User email
    String fUserEmail, SHUID;

    // Create firebase Database and reference
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();
    DatabaseReference databaseStaff;
    DatabaseReference chclientDatabase;
    ValueEventListener userListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        fbText = (TextInputEditText) findViewById(R.id.feedback_text_add);
        fbBtn = (Button) findViewById(R.id.f_submit);

        // If user logined then Get user Email
        //  Else disable create feedback button
        try {
            fUserEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

            // set user uniq UID
            SHUID = FirebaseAuth.getInstance().getCurrentUser().getUid();

            chclientDatabase = mDatabaseReference.child("Users").child(SHUID);

            // This method is called once with the initial value and again
            // whenever data at this location is updated.
            userListener = chclientDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String value = dataSnapshot.getValue(String.class);
                    Log.d(TAG, "Value is: " + value);

                    // If the user node is empty then set it to 0
                    // else read the value from DB
                    if (value == null) {
                        mDatabaseReference.child("Users").child(SHUID).setValue("0");
                        Log.d(TAG, "Value - null ");
                    } else {

                        intValue = Integer.parseInt(value);
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.w(TAG, "Failed to read value.", error.toException());
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Нет авторизации");
            fbBtn.setEnabled(false);

        }

        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Fails with an exception if no user is logged in
                    SHUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // Only a user whose value is 0 may send feedback
                    if (intValue == 0) {
                        Log.d(TAG, "Value is zero " + intValue);
                        // If feedback text length < 3 show toast
                        if (fbText.getText().toString().trim().length() > 2) {
                            // Key of the new feedback item
                            String feedback = fbText.getText().toString().trim();
                            String newPush = mDatabaseReference.push().getKey();
                            mDatabaseReference.child("UserFeedback").child(newPush).child("feedback").setValue(feedback);
                            // Add current user UID to the feedback item
                            mDatabaseReference.child("UserFeedback").child(newPush).child("SHUID").setValue(SHUID);

                            // Finish after sending
                            finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this.getApplicationContext(), "Напишите отзыв", Toast.LENGTH_SHORT).show();
                        }
                    } else if (intValue == 1) {
                        Toast.makeText(FeedbackActivity.this.getApplicationContext(), "Вы не можете добавлять комментаий", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "Value iz sth ");
                    }
                } catch (Exception e) {
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), "Нужна авторизация", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userListener != null) {
            chclientDatabase.removeEventListener(userListener);
        }
    }
}
