package ru.garbetia.ruslan_dev.eliquids;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. Robolectric is the app's host here: this builds MainActivity, lets the main looper
 * run and prints the screen's title and the names the grid shows. Not a test: surefire runs it
 * only by name, see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText());
        }
    }
}
