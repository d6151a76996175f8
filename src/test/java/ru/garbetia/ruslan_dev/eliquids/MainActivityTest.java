/*
 * Checks MainActivity: the grid starts empty with its empty-list text shown, fills in
 * best-rated-first order as liquids are written, reorders when a rating changes, and opens
 * SelectedActivity for the tapped tile. A second case checks that the search button and each menu
 * item start the right screen, with the typed text passed along to search.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.garbetia.ruslan_dev.eliquids.TestData.assertOpensLiquid;
import static ru.garbetia.ruslan_dev.eliquids.TestData.idle;
import static ru.garbetia.ruslan_dev.eliquids.TestData.liquid;
import static ru.garbetia.ruslan_dev.eliquids.TestData.names;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void showsLiquidsBestRatedFirstAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With the database just reset no row is bound, so the empty-list text is still visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_movies).getVisibility());

        // Averages are 3, 4.5 and 4, giving ratingSort strings "rating 0.33333334", "rating
        // 0.22222222" and "rating 0.25"; sorted as strings, that gives Berry Mix, Cola Ice, Arctic
        // Mint.
        liquid("e1", "Arctic Mint", "Nordic", "50/50", 6, 2);
        liquid("e2", "Berry Mix", "Aurora", "30/70", 9, 2);
        liquid("e3", "Cola Ice", "Nordic", "50/50", 4, 1);
        idle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        assertEquals(asList("Berry Mix", "Cola Ice", "Arctic Mint"), names(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_movies).getVisibility());

        // A new rating moves the liquid to its place.
        liquid("e1", "Arctic Mint", "Nordic", "50/50", 10, 2);
        idle();
        assertEquals(asList("Arctic Mint", "Berry Mix", "Cola Ice"), names(grid));

        // After the reorder, index 1 is Berry Mix.
        grid.getChildAt(1).performClick();
        assertOpensLiquid(shadowOf(activity).getNextStartedActivity(), "e2", "Berry Mix", "Aurora", "30/70", 9, 2);
    }

    @Test
    public void searchButtonAndMenuOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ((EditText) activity.findViewById(R.id.search_text)).setText("Berry");
        activity.findViewById(R.id.btn_search).performClick();
        Intent search = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Berry", search.getStringExtra("SearchText"));

        // clickMenuItem goes through onOptionsItemSelected, so each item is checked against the
        // screen its case starts.
        shadow.clickMenuItem(R.id.menu_brands);
        assertEquals(BrandlistActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_pg);
        assertEquals(PglistActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
