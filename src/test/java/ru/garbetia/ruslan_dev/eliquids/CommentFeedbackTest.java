/*
 * Checks the comment and feedback screens against the database. Helpers open each screen, fill in
 * its fields, press submit, let the main looper run and return the latest toast. The cases cover a
 * comment that is stored and added to the liquid's rating totals, feedback that is stored,
 * listeners that stop when a screen stops or is destroyed, and refused posts that show a toast,
 * keep the screen open and write nothing.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.garbetia.ruslan_dev.eliquids.TestData.idle;
import static ru.garbetia.ruslan_dev.eliquids.TestData.liquid;
import static ru.garbetia.ruslan_dev.eliquids.TestData.read;
import static ru.garbetia.ruslan_dev.eliquids.TestData.shown;
import static ru.garbetia.ruslan_dev.eliquids.TestData.write;

@RunWith(RobolectricTestRunner.class)
public class CommentFeedbackTest {

    @Before
    public void setUp() {
        TestData.reset();
        liquid("e1", "Arctic Mint", "Nordic", "50/50", 9, 2);
    }

    private static CommentActivity openComments() {
        // The extras match what SelectedActivity sends: a rating total of 9 over 2 ratings.
        Intent intent = new Intent().putExtra("pID", "e1").putExtra("rating1", 9).putExtra("ratingCount1", 2);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String post(CommentActivity activity, String text, int stars) {
        ((TextView) activity.findViewById(R.id.comment_text_add)).setText(text);
        ((RatingBar) activity.findViewById(R.id.comment_rating_add)).setRating(stars);
        activity.findViewById(R.id.c_submit).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static FeedbackActivity openFeedback() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String send(FeedbackActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.feedback_text_add)).setText(text);
        activity.findViewById(R.id.f_submit).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void commentLandsAndUpdatesTheRatingTotals() {
        write("alleliquid/comment/e1/-1", new Comment("Fresh and clean", 5));
        FirebaseAuth.getInstance().signIn("u1", "u1@example.com");
        CommentActivity activity = openComments();
        assertEquals(asList("Fresh and clean"), shown((ListView) activity.findViewById(R.id.list_container), R.id.comment_text));
        // Opening the screen while signed in writes "0" under Users for that user id.
        assertEquals("0", read("Users/u1"));

        // Another user's rating lands after the screen opened with 9 over 2.
        write("alleliquid/eliquid/e1/movieRating", 12);
        write("alleliquid/eliquid/e1/ratingCount", 3);
        // The spaces around the text are sent on purpose: the stored commText is expected to be
        // trimmed.
        post(activity, " Sweet and cold ", 4);
        assertTrue(activity.isFinishing());
        Map<?, ?> comments = (Map<?, ?>) read("alleliquid/comment/e1");
        // The comment that already existed plus the new one; the new entry's key is generated, so
        // it is found by removing the known "-1" key.
        assertEquals(2, comments.size());
        comments.remove("-1");
        Map<?, ?> comment = (Map<?, ?>) comments.values().iterator().next();
        assertEquals("Sweet and cold", comment.get("commText"));
        // Whole numbers come back from the database as Long, hence 4L rather than 4.
        assertEquals(4L, comment.get("commRating"));
        assertEquals("u1", comment.get("SHUID"));
        // The new star rating is added to the totals read from the database, not to the 9 over 2
        // in the extras: 12 + 4 = 16 and 3 + 1 = 4.
        assertEquals(16L, read("alleliquid/eliquid/e1/movieRating"));
        assertEquals(4L, read("alleliquid/eliquid/e1/ratingCount"));
        // Average 16/4 = 4, so ratingSort becomes "rating 0.25".
        assertEquals("rating " + 1 / (16f / 4f), read("alleliquid/eliquid/e1/ratingSort"));
    }

    @Test
    public void stoppedAndClosedScreensStopListening() {
        FirebaseAuth.getInstance().signIn("u4", "u4@example.com");
        Intent intent = new Intent().putExtra("pID", "e1");
        ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
        idle();
        ListView list = (ListView) comments.get().findViewById(R.id.list_container);
        // While the screen is stopped, a new comment must not reach the list; after start() it
        // appears, so the listener is removed on stop and added again on start.
        comments.pause().stop();
        write("alleliquid/comment/e1/-1", new Comment("Fresh and clean", 5));
        idle();
        assertEquals(0, list.getAdapter().getCount());
        comments.start();
        idle();
        assertEquals(1, list.getAdapter().getCount());

        comments.pause().stop().destroy();
        feedback.pause().stop().destroy();
        // Once both screens are destroyed, nothing may write the user's record again, so the
        // deleted value stays null.
        write("Users/u4", null);
        idle();
        assertNull(read("Users/u4"));
    }

    @Test
    public void feedbackLands() {
        FirebaseAuth.getInstance().signIn("u2", "u2@example.com");
        FeedbackActivity activity = openFeedback();
        send(activity, "Add more brands");
        assertTrue(activity.isFinishing());
        // Feedback goes under a generated key, so the single child is taken without knowing its
        // key.
        Map<?, ?> feedback = (Map<?, ?>) ((Map<?, ?>) read("UserFeedback")).values().iterator().next();
        assertEquals("Add more brands", feedback.get("feedback"));
        assertEquals("u2", feedback.get("SHUID"));
    }

    @Test
    public void refusedPostsShowWhyAndStoreNothing() {
        CommentActivity signedOut = openComments();
        // Signed out, both screens refuse with the same toast.
        assertEquals("Нужна авторизация", post(signedOut, "Sweet and cold", 4));
        assertEquals("Нужна авторизация", send(openFeedback(), "Add more brands"));

        FirebaseAuth.getInstance().signIn("u3", "u3@example.com");
        CommentActivity comments = openComments();
        // A two-character text like "ok" is refused, while "Sweet and cold" passes, so the refusal
        // checks the text's length.
        assertEquals("Напишите комментарий", post(comments, "ok", 4));
        // Zero stars is refused even when the text is long enough.
        assertEquals("Укажите Ваш рейтинг продукту", post(comments, "Sweet and cold", 0));
        FeedbackActivity feedback = openFeedback();
        assertEquals("Напишите отзыв", send(feedback, "ok"));

        // A user whose record is "1" gets the same refusal toast on both screens.
        write("Users/u3", "1");
        idle();
        assertEquals("Вы не можете добавлять комментаий", post(comments, "Sweet and cold", 4));
        assertEquals("Вы не можете добавлять комментаий", send(feedback, "Add more brands"));

        // No refused post closes its screen or stores anything, and the rating total stays at 9.
        assertFalse(comments.isFinishing() || feedback.isFinishing() || signedOut.isFinishing());
        assertNull(read("alleliquid/comment"));
        assertNull(read("UserFeedback"));
        assertEquals(9L, read("alleliquid/eliquid/e1/movieRating"));
    }
}
