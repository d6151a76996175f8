/*
 * Checks the browse screens against data written through the database API: the brand and PG lists,
 * the grids filtered by one brand or PG value, and the name search. setUp resets the database and
 * writes three liquids. Each case starts a screen, lets the main looper deliver the database
 * callbacks, reads the rows shown and taps one to check the intent it starts. The last case
 * destroys four screens, then writes data that each would have shown, and expects their row counts
 * to stay the same.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.garbetia.ruslan_dev.eliquids.TestData.assertOpensLiquid;
import static ru.garbetia.ruslan_dev.eliquids.TestData.idle;
import static ru.garbetia.ruslan_dev.eliquids.TestData.liquid;
import static ru.garbetia.ruslan_dev.eliquids.TestData.names;
import static ru.garbetia.ruslan_dev.eliquids.TestData.ratings;
import static ru.garbetia.ruslan_dev.eliquids.TestData.shown;
import static ru.garbetia.ruslan_dev.eliquids.TestData.write;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestData.reset();
        // Averages are 9/2 = 4.5 for Mango, 5/1 = 5 for Melon and 6/2 = 3 for Zest; Mango and Zest
        // share brand Sunset and PG 50/50.
        liquid("e1", "Mango", "Sunset", "50/50", 9, 2);
        liquid("e2", "Melon", "Aurora", "30/70", 5, 1);
        liquid("e3", "Zest", "Sunset", "50/50", 6, 2);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. Database callbacks are posted to the main looper,
        // so idle() is needed before the screen shows any rows.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        // Robolectric's shadow clicks the row at that position in the adapter, and the screen's
        // next started intent is returned so the caller can check where the tap leads.
        shadowOf(list).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void brandListIsSortedAndOpensTheTappedBrand() {
        // Brands are written in unsorted order (Sunset first), so the expected Aurora-then-Sunset
        // order shows that the list sorts them itself.
        write("alleliquid/Brand/b1", new Brand("Sunset"));
        write("alleliquid/Brand/b2", new Brand("Aurora"));
        BrandlistActivity activity = start(BrandlistActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.list_brands);
        assertEquals(asList("Aurora", "Sunset"), shown(list, R.id.brand_text));
        // Position 1 is Sunset once the list is sorted.
        Intent intent = tap(activity, list, 1);
        assertEquals(BrandselectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sunset", intent.getStringExtra("selectBrand"));
    }

    @Test
    public void brandGridShowsThatBrandOnlyAndOpensTheLiquid() {
        BrandselectActivity activity = start(BrandselectActivity.class, new Intent().putExtra("selectBrand", "Sunset"));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_brselect);
        // Only the two Sunset liquids appear; Melon from Aurora is left out.
        assertEquals(asList("Mango", "Zest"), names(grid));
        grid.getChildAt(0).performClick();
        assertOpensLiquid(shadowOf(activity).getNextStartedActivity(), "e1", "Mango", "Sunset", "50/50", 9, 2);
    }

    @Test
    public void pgListIsSortedAndOpensTheTappedValue() {
        write("alleliquid/PG/p1", new Pgvg("50/50"));
        write("alleliquid/PG/p2", new Pgvg("30/70"));
        PglistActivity activity = start(PglistActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.list_pg);
        assertEquals(asList("30/70", "50/50"), shown(list, R.id.brand_text));
        Intent intent = tap(activity, list, 1);
        assertEquals(PgselectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("50/50", intent.getStringExtra("selectPg"));
    }

    @Test
    public void pgGridShowsThatValueOnlyAndOpensTheLiquid() {
        // Nova has no ratings, so liquid() stores ratingSort "rating NaN", which sorts after the
        // digit strings of rated liquids and puts Nova last.
        liquid("e4", "Nova", "Sunset", "50/50", 0, 0);
        PgselectActivity activity = start(PgselectActivity.class, new Intent().putExtra("selectPg", "50/50"));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_pgselect);
        assertEquals(asList("Mango", "Zest", "Nova"), names(grid));
        // These are the averages 9/2, 6/2 and the 0 that averageRating returns when ratingCount is
        // 0.
        assertEquals(asList(4.5f, 3f, 0f), ratings(grid));
        grid.getChildAt(1).performClick();
        assertOpensLiquid(shadowOf(activity).getNextStartedActivity(), "e3", "Zest", "Sunset", "50/50", 6, 2);
    }

    @Test
    public void searchShowsNamesFromTheTextOnAndOpensTheLiquid() {
        SearchActivity activity = start(SearchActivity.class, new Intent().putExtra("SearchText", "Me"));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The search shows names from the text onward: Mango is before "Me" because 'a' comes
        // before 'e', while Melon and Zest come at or after it.
        assertEquals(asList("Melon", "Zest"), names(grid));
        assertEquals(asList(5f, 3f), ratings(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_movies).getVisibility());
        grid.getChildAt(0).performClick();
        assertOpensLiquid(shadowOf(activity).getNextStartedActivity(), "e2", "Melon", "Aurora", "30/70", 5, 1);

        // Lowercase letters come after uppercase, so "Zest" is before "zz" and nothing matches;
        // the empty-list text then stays visible.
        SearchActivity none = start(SearchActivity.class, new Intent().putExtra("SearchText", "zz"));
        assertEquals(Collections.emptyList(), names((RecyclerView) none.findViewById(R.id.my_recycler_view)));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_movies).getVisibility());
    }

    @Test
    public void closedScreensStopListening() {
        List<ActivityController<? extends Activity>> screens = asList(
                Robolectric.buildActivity(MainActivity.class).setup(),
                Robolectric.buildActivity(PglistActivity.class).setup(),
                Robolectric.buildActivity(PgselectActivity.class, new Intent().putExtra("selectPg", "50/50")).setup(),
                Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SearchText", "Me")).setup());
        // Each id is the list view of the screen at the same index in screens.
        int[] lists = {R.id.my_recycler_view, R.id.list_pg, R.id.recycler_pgselect, R.id.my_recycler_view};
        idle();
        List<Integer> shownBefore = new ArrayList<>();
        for (int i = 0; i < lists.length; i++) {
            shownBefore.add(rows(screens.get(i).get(), lists[i]));
            screens.get(i).pause().stop().destroy();
        }
        // A new PG value and a 50/50 liquid named Mint would each add a row to every one of the
        // four screens if they still listened.
        write("alleliquid/PG/p1", new Pgvg("50/50"));
        liquid("e4", "Mint", "Sunset", "50/50", 4, 1);
        idle();
        for (int i = 0; i < lists.length; i++) {
            assertEquals(shownBefore.get(i).intValue(), rows(screens.get(i).get(), lists[i]));
        }
    }

    private static int rows(Activity activity, int list) {
        View view = activity.findViewById(list);
        // List screens use a ListView and grids use a RecyclerView; the count comes from the
        // adapter, not from the rows laid out on screen.
        return view instanceof ListView ? ((ListView) view).getAdapter().getCount()
                : ((RecyclerView) view).getAdapter().getItemCount();
    }
}
