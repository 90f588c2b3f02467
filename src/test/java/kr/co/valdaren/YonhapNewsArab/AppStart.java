/*
 * Runs the app headless under Robolectric and prints what the first screen shows. It takes the
 * alarm category and QA flag from JVM system properties and launches MainActivity. It then waits
 * until the list's adapter is set or a dialog appears. Finally it prints either the dialog, or one
 * line per row with title, category, date and thumbnail state.
 */
package kr.co.valdaren.YonhapNewsArab;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import kr.co.valdaren.YonhapNewsArab.common.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start (README), not a test: launches the app as a phone would and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Runs the main looper until done, at most steps times. */
    static boolean idleUntil(BooleanSupplier done, int steps) throws InterruptedException {
        // Each step runs pending main-looper work, then sleeps 20 ms so network and image threads
        // can post their results; 500 steps means at least ten seconds of sleep, and the final
        // check tells the caller whether done came true or the steps ran out.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the ALARM_CATEGORY system property and falls back to 0;
        // Boolean.getBoolean is true only when IS_QA equals true, ignoring case.
        SharedData.setSharedData(RuntimeEnvironment.getApplication(), SharedData.Type.ALARM_CATEGORY.name(), Integer.getInteger("ALARM_CATEGORY", 0));
        SharedData.setSharedData(RuntimeEnvironment.getApplication(), "IS_QA", Boolean.getBoolean("IS_QA"));
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null, 500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            return;
        }
        // Row views are built once and kept, so thumbnails that load later land in the same views
        // that get printed.
        View[] rows = new View[list.getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getAdapter().getView(i, null, list);
        idleUntil(() -> false, 200); // the thumbnails load in the background
        for (View row : rows) {
            ImageView thumb = row.findViewById(R.id.iv_thumb);
            System.out.println(((TextView) row.findViewById(R.id.tv_title)).getText()
                    + " | category: " + (row.findViewById(R.id.ll_category).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.tv_category)).getText() : "none")
                    + " | " + ((TextView) row.findViewById(R.id.tv_date)).getText()
                    + " | thumbnail: " + (thumb.getVisibility() != View.VISIBLE ? "none" : thumb.getDrawable() != null ? "shown" : "not loaded"));
        }
    }
}
