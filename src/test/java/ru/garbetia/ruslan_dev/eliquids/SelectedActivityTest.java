/*
 * Checks SelectedActivity: it shows a liquid from its extras and shows a price for each store link
 * stored under alleliquid/Store/<id>. A local HTTP server serves one HTML page per PAGES entry,
 * each laid out in a different markup style. The screen is opened, and the test waits until each
 * store block has either shown a price or hidden itself, then compares the price texts. A second
 * case covers stores with no link and a page with no price, taps on prices, and a stopped
 * listener.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garbetia.ruslan_dev.eliquids.TestData.idle;
import static ru.garbetia.ruslan_dev.eliquids.TestData.write;

@RunWith(RobolectricTestRunner.class)
public class SelectedActivityTest {
    /**
     * Entry i is served at path /i inside an html and body wrapper; the last entry has no price in
     * it.
     */
    private static final String[] PAGES = {
            "<span class=price>350</span>",
            "<span itemprop=price content=100.00></span><span itemprop=price content=420.50></span>"
                    + "<div class=bx_size>30 мл</div>",
            "<meta itemprop=price content=390><meta itemprop=description content=\" 60 мл жидкость\">",
            "<span itemprop=price>450</span><table class=product-options><tr><td>Объем</td><td>100</td>"
                    + "<td>Крепость</td><td>3</td></tr></table>",
            "<span class=product-price-value>500</span><select name=features[3]><option>3 мг</option></select>",
            "<p>Нет в наличии</p>"};
    /**
     * Started before each test and stopped after it, so no test sees another test's pages.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        // Port 0 lets the system pick a free port; page() reads the actual port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < PAGES.length; i++) {
            final byte[] page = ("<html><body>" + PAGES[i] + "</body></html>").getBytes(StandardCharsets.UTF_8);
            server.createContext("/" + i, exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(page);
                }
            });
        }
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String page(int index) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + index;
    }

    private static ActivityController<SelectedActivity> open(String id) {
        Intent intent = new Intent().putExtra("pID", id).putExtra("pName", "Arctic Mint")
                .putExtra("pPoster", "http://localhost/e1.jpg").putExtra("pRat", 9).putExtra("pRatCount", 2)
                .putExtra("brand", "Nordic").putExtra("desc", "Cool mint").putExtra("pg", "50/50");
        return Robolectric.buildActivity(SelectedActivity.class, intent).setup();
    }

    /** Lets the scrapers run until the block with this id has shown its outcome. */
    private static void waitForBlock(SelectedActivity activity, int block, int price) throws InterruptedException {
        // Gives the scrapers up to 20 seconds in all. Each pass sleeps briefly, then idles the
        // main looper so results posted from other threads reach the views.
        long deadline = System.currentTimeMillis() + 20000;
        // Waiting ends when the price text is filled in or when the block is no longer visible,
        // which is how a store without a price shows its outcome.
        while (activity.findViewById(block).getVisibility() == View.VISIBLE
                && ((TextView) activity.findViewById(price)).getText().length() == 0) {
            assertTrue("store pages not shown in time", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    private static String price(SelectedActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLiquidAndEachStorePriceFromItsOwnPage() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Stores st1 to st5 get pages 0 to 4, so each price block reads a different layout.
            write("alleliquid/Store/e1/st" + i, page(i - 1));
        }
        SelectedActivity activity = open("e1").get();
        assertEquals("Arctic Mint", activity.getTitle());
        assertEquals("Cool mint", ((TextView) activity.findViewById(R.id.textDescr)).getText().toString());
        assertEquals("Nordic", ((TextView) activity.findViewById(R.id.textBrand2)).getText().toString());
        assertEquals("50/50", ((TextView) activity.findViewById(R.id.textPg2)).getText().toString());
        // 9 over 2 from the pRat and pRatCount extras shows 4.5 stars.
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.ratingBar2)).getRating(), 0f);

        waitForBlock(activity, R.id.linerST5, R.id.textSTprice5);
        waitForBlock(activity, R.id.linerST1, R.id.textSTprice1);
        assertEquals("350 Руб.", price(activity, R.id.textSTprice1));
        // Page 1 has two itemprop prices, 100.00 and 420.50; the expected text takes the second
        // one without its fraction, and adds the size from bx_size.
        assertEquals("420 Руб. (30)", price(activity, R.id.textSTprice2));
        assertEquals("390 Руб. (60)", price(activity, R.id.textSTprice3));
        assertEquals("450 Руб. (100ml)", price(activity, R.id.textSTprice4));
        assertEquals("500 Руб. (3 мг)", price(activity, R.id.textSTprice5));

        // A price tap opens that store's page in a viewer, with the stored link as the intent's
        // data.
        activity.findViewById(R.id.textSTprice3).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(page(2), web.getDataString());

        activity.findViewById(R.id.btnComment).performClick();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("e1", comment.getStringExtra("pID"));
        // The rating total and count go on to CommentActivity under the keys rating1 and
        // ratingCount1.
        assertEquals(9, comment.getIntExtra("rating1", -1));
        assertEquals(2, comment.getIntExtra("ratingCount1", -1));
    }

    @Test
    public void hidesTheBlocksOfMissingLinksAndOfPagesWithoutPrice() throws Exception {
        // Only two stores exist for e2, and the second one's page has no price.
        write("alleliquid/Store/e2/st1", page(0));
        write("alleliquid/Store/e2/st2", page(5));
        ActivityController<SelectedActivity> controller = open("e2");
        SelectedActivity activity = controller.get();
        waitForBlock(activity, R.id.linerST2, R.id.textSTprice2);
        waitForBlock(activity, R.id.linerST1, R.id.textSTprice1);
        assertEquals("350 Руб.", price(activity, R.id.textSTprice1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linerST2).getVisibility());
        assertEquals("", price(activity, R.id.textSTprice2));
        for (int block : new int[]{R.id.linerST3, R.id.linerST4, R.id.linerST5}) {
            View view = activity.findViewById(block);
            assertEquals(View.INVISIBLE, view.getVisibility());
            // Blocks without a link are not only hidden but also shrunk to zero size, so they take
            // no room in the layout.
            assertEquals(0, view.getLayoutParams().width);
            assertEquals(0, view.getLayoutParams().height);
        }
        // A price whose link has not come does nothing when tapped.
        activity.findViewById(R.id.textSTprice3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After destroy, removing st1 must not hide its block, which shows the Store listener is
        // gone.
        controller.pause().stop().destroy();
        write("alleliquid/Store/e2/st1", null);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linerST1).getVisibility());
    }
}
