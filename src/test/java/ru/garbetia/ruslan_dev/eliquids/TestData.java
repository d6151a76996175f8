/*
 * Helpers shared by the tests: they reset, write and read data through the same FirebaseDatabase
 * and FirebaseAuth calls the app makes, run the main looper so queued callbacks arrive, and build
 * liquid nodes the way the app stores them. They also read what a list or grid shows and check
 * that an intent opens SelectedActivity with one liquid's extras. Writes do not idle, so callers
 * call idle() before they look at a screen.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Writes and reads the tests' data through the stand-in database, as the app does. */
final class TestData {
    private TestData() {
    }

    /** An empty database and nobody signed in. */
    static void reset() {
        // Setting the root to null deletes every node; the idle after signOut lets listeners see
        // the empty database before the test writes its own data.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The path may hold several segments separated by slashes; writing null deletes the node at
     * that path.
     */
    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    static Object read(String path) {
        // An anonymous listener can only change a captured array, not a local variable, so the
        // value is passed out through a one-element array.
        final Object[] value = new Object[1];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(path);
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener's first call carries the current value and arrives through the main looper,
        // so idle() must run before the listener is removed. The result is null when nothing is
        // stored at the path, a Map for a node with children, and a Long for a whole number.
        idle();
        ref.removeEventListener(listener);
        return value[0];
    }

    /** A liquid under alleliquid/eliquid, with ratingSort as CommentActivity writes it. */
    static void liquid(String id, String name, String brand, String pg, int rating, int count) {
        Map<String, Object> movie = new HashMap<>();
        movie.put("movieID", id);
        movie.put("movieName", name);
        movie.put("moviePoster", "http://localhost/" + id + ".jpg");
        movie.put("movieRating", rating);
        movie.put("ratingCount", count);
        movie.put("brand", brand);
        movie.put("desc", name + " desc");
        movie.put("pg", pg);
        // Same formula as CommentActivity: 9 over 2 gives 1 / 4.5 and "rating 0.22222222", while 0
        // over 0 gives NaN and "rating NaN", which sorts after every rated liquid.
        movie.put("ratingSort", "rating " + 1 / ((float) rating / (float) count));
        write("alleliquid/eliquid/" + id, movie);
    }

    /** The text of each row's view named textId, in the order shown. */
    static List<String> shown(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only the rows that are laid out count, in layout order; with a RecyclerView that is the
        // rows on screen, not the whole data set.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static List<String> names(RecyclerView grid) {
        return shown(grid, R.id.tv_name);
    }

    /**
     * Reads each laid-out tile's star rating in the same order that names() uses.
     */
    static List<Float> ratings(RecyclerView grid) {
        List<Float> ratings = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ratings.add(((RatingBar) grid.getChildAt(i).findViewById(R.id.rating_bar)).getRating());
        }
        return ratings;
    }

    /** Checks that intent opens SelectedActivity with the extras of the liquid written by liquid(). */
    static void assertOpensLiquid(Intent intent, String id, String name, String brand, String pg, int rating, int count) {
        assertEquals(SelectedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("pID"));
        assertEquals(name, intent.getStringExtra("pName"));
        // The poster and description are checked against what liquid() builds from the id and the
        // name.
        assertEquals("http://localhost/" + id + ".jpg", intent.getStringExtra("pPoster"));
        assertEquals(rating, intent.getIntExtra("pRat", -1));
        assertEquals(count, intent.getIntExtra("pRatCount", -1));
        assertEquals(brand, intent.getStringExtra("brand"));
        assertEquals(name + " desc", intent.getStringExtra("desc"));
        assertEquals(pg, intent.getStringExtra("pg"));
    }
}
