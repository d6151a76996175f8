/*
 * Screen for reading and adding comments on one e-liquid, identified by the pID extra. onStart
 * attaches a listener on alleliquid/comment/<pID> that rebuilds the shown list, and onStop removes
 * it. For a signed-in user a second listener tracks a string flag under Users/<uid>; only when it
 * reads 0 does the submit button store a new comment and, in a transaction, add the rating to the
 * item's totals. Without a signed-in user the button is disabled.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity {
    private static final String TAG = "CommentActivity";
    // Eliquid item ID
    String pID = "null";

    // rating value
    private int rating1;

    // ratingCount value
    private int ratingCount1;

    // Create firebase Database and reference
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();
    /**
     * Comments of this item, alleliquid/comment/<pID>; set in onCreate and listened to from
     * onStart to onStop.
     */
    DatabaseReference databaseStaff;
    /**
     * The signed-in user's flag node Users/<uid>; stays unassigned when nobody is signed in, which
     * the null check in onDestroy covers.
     */
    DatabaseReference chclientDatabase;
    ValueEventListener commentsListener, userListener;

    // Comments and adapter
    List<Comment> comments;
    CommentAll commAdapter;

    // ListView for adapter data show
    ListView listViewComment;

    // TextInputEditText, Button, RatingBar  Layout block
    private TextInputEditText commentText;
    private Button commentBtn;
    private RatingBar commentRating;

    // User email
    public String fUserEmail = "null";

    // Default value, replaced by the user's node value in FB DB
    private int intValue = 1;
    /**
     * Star count rounded from the RatingBar at submit time; read inside the transaction handler,
     * which runs later.
     */
    int commRating;
    String SHUID;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // set to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Title for Toolbar
        setTitle("Комментарий");

        // Get data from intent
        pID = getIntent().getStringExtra("pID");
        // Both default to 1 when absent; here they are only logged, and the transaction later
        // overwrites them with the stored totals.
        rating1 = getIntent().getIntExtra("rating1", 1);
        ratingCount1 = getIntent().getIntExtra("ratingCount1", 1);
        Log.d(TAG, "ID: " + pID);

        // Firebase ADS loading
        mAdView = (AdView) findViewById(R.id.adView);
        // Loads a banner ad into the layout's adView with a default request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Log.d(TAG, "rating1: " + rating1);
        Log.d(TAG, "ratingCount1: " + ratingCount1);

        // Add event to this eliquid comment item
        databaseStaff = database.getReference().child("alleliquid").child("comment").child(pID);

        // ListView and EditText and rating bar Layout ID
        listViewComment = (ListView) findViewById(R.id.list_container);
        commentText = (TextInputEditText) findViewById(R.id.comment_text_add);
        commentRating = (RatingBar) findViewById(R.id.comment_rating_add);
        commentBtn = (Button) findViewById(R.id.c_submit);

        // Get user Email
        try {
            // getCurrentUser() returns null when nobody is signed in, so this call throws and the
            // catch below disables the submit button; the user listener is then never attached.
            fUserEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

            // Set user uniq UID
            SHUID = FirebaseAuth.getInstance().getCurrentUser().getUid();

            chclientDatabase = mDatabaseReference.child("Users").child(SHUID);

            userListener = chclientDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    String value = dataSnapshot.getValue(String.class);

                    Log.d(TAG, "Value is: " + value);

                    // A missing flag is written as the string "0"; that write changes this node,
                    // so the listener fires again and sets intValue to 0. Until then intValue
                    // keeps its default 1, which blocks commenting.
                    if (value == null) {
                        mDatabaseReference.child("Users").child(SHUID).setValue("0");
                        Log.d(TAG, "Value - null ");
                    } else {

                        // The flag is stored as a string, so it is parsed: 0 allows comments, 1
                        // shows a refusal toast, other numbers are only logged.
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
            commentBtn.setEnabled(false);

        }


        // Create comments ArrayList
        comments = new ArrayList<>();


        // Set on comment button Listener
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Read again at click time, so signing out after the screen opened lands in
                    // the catch and shows the sign-in toast.
                    fUserEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

// set user uniq UID
                    SHUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    if (intValue == 0) {
                        Log.d(TAG, "Value is zero " + intValue);
                        // The RatingBar gives a float; Math.round maps 3.5 to 4 and 0.4 to 0, and
                        // 0 counts as no rating.
                        commRating = Math.round(commentRating.getRating());
                        Log.d(TAG, "commRating: " + commRating);
                        // If comment text length < 3 show toast
                        if (commentText.getText().toString().trim().length() > 2 && commRating > 0) {
                            // newComment calls finish(), which only schedules the screen's close,
                            // so the transaction below still starts.
                            newComment(commentText.getText().toString().trim(), commRating);

                            // The totals are read and written in one transaction, so ratings stored
                            // since this screen opened, by this user or another, are kept.
                            mDatabaseReference.child("alleliquid").child("eliquid").child(pID).runTransaction(new Transaction.Handler() {
                                // Firebase may call this more than once, for instance when the
                                // stored node changed before commit; each call recomputes from
                                // currentData, so the rating is not added twice.
                                @Override
                                public Transaction.Result doTransaction(MutableData currentData) {
                                    Movie movie = currentData.getValue(Movie.class);
                                    // With no stored item the data is committed as it is, leaving
                                    // no totals to update.
                                    if (movie == null) {
                                        return Transaction.success(currentData);
                                    }
                                    rating1 = movie.getMovieRating();
                                    ratingCount1 = movie.getRatingCount();
                                    Log.d(TAG, "rating1: " + rating1);
                                    rating1 = rating1 + commRating;
                                    Log.d(TAG, "rating1: " + rating1);
                                    ratingCount1 = ratingCount1 + 1;

                                    // Average after this rating: stored movieRating 12 over
                                    // ratingCount 3 plus a 4-star comment gives 16 / 4 = 4.0.
                                    float ratFloat = (float) rating1 / (float) ratingCount1;
                                    //reverse rating so the best rating sorts on top
                                    ratFloat = 1 / ratFloat;
                                    Log.d(TAG, "ratFloat: " + ratFloat);
                                    // The reciprocal of 4.0 is 0.25, stored as "rating 0.25"; a
                                    // higher average gives a smaller number.
                                    String ratSort = "rating " + ratFloat;
                                    Log.d(TAG, "ratSort: " + ratSort);
                                    // All three children go out in the same transaction result, so
                                    // readers do not see a new count with an old sum.
                                    currentData.child("movieRating").setValue(rating1);
                                    currentData.child("ratingCount").setValue(ratingCount1);
                                    currentData.child("ratingSort").setValue(ratSort);
                                    return Transaction.success(currentData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                }
                            });
                        } else if (commentText.getText().toString().trim().length() < 3) {
                            // Reached when the text is too short, whatever the rating.
                            Toast.makeText(CommentActivity.this.getApplicationContext(), "Напишите комментарий", Toast.LENGTH_SHORT).show();
                        } else if (commRating == 0) {
                            // Reached only with enough text and a zero rating.
                            Toast.makeText(CommentActivity.this.getApplicationContext(), "Укажите Ваш рейтинг продукту", Toast.LENGTH_SHORT).show();
                        }

                    } else if (intValue == 1) {
                        Toast.makeText(CommentActivity.this.getApplicationContext(), "Вы не можете добавлять комментаий", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "Value iz sth ");
                    }
                } catch (Exception e) {
                    Toast.makeText(CommentActivity.this.getApplicationContext(), "Нужна авторизация", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    // Function for creating comment object
    private void newComment(String commText, int commRating) {

        // Written under alleliquid/comment/<pID> with a key from push() on the root, which here
        // only generates a unique time-ordered key and writes nothing.
        Comment comment = new Comment(commText, commRating);

        // Get new push comment node key
        String id = mDatabaseReference.push().getKey();

        // Create comment node and add comment item
        mDatabaseReference.child("alleliquid").child("comment").child(pID).child(id).setValue(comment);

        // Get current user UID
        FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The author's UID is added as a separate child of the same node after the Comment fields,
        // using the SHUID set in onCreate or by the click.
        mDatabaseReference.child("alleliquid").child("comment").child(pID).child(id).child("SHUID").setValue(SHUID);

        // Finish after comment
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get all eliquid comments until onStop
        commentsListener = databaseStaff.addValueEventListener(new ValueEventListener() {
            // Each change rebuilds comments from scratch and sets a new CommentAll adapter;
            // children come in key order, so push-keyed comments appear oldest first.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Clearing the previous comment list
                comments.clear();

                // Iterating through all the nodes
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Built through Comment's no-argument constructor; only commText and
                    // commRating are read into it.
                    Comment comment = postSnapshot.getValue(Comment.class);

                    comments.add(comment);
                }

                // creates the adapter
                commAdapter = new CommentAll(CommentActivity.this, comments);

                // attaching adapter to the listview
                listViewComment.setAdapter(commAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, so the list only updates while the screen is visible.
        databaseStaff.removeEventListener(commentsListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userListener is null when no user was signed in at onCreate, and then chclientDatabase
        // was never assigned.
        if (userListener != null) {
            chclientDatabase.removeEventListener(userListener);
        }
    }
}
