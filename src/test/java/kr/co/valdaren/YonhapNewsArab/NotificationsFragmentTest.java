/*
 * Drives MainActivity under Robolectric against a MockWebServer to check NotificationsFragment end
 * to end. It covers the push-list request, rows built from the reply, read marking and badge
 * reset, relative-time text, failure dialogs with retry, and opening an article. Every request
 * gets the reply held in the shared field, so a test sets that field before launching or retrying.
 * Replies reach the UI through the main looper, so waits go through AppStart.idleUntil.
 */
package kr.co.valdaren.YonhapNewsArab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.valdaren.YonhapNewsArab.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsArab.common.SharedData;
import kr.co.valdaren.YonhapNewsArab.fragment.DetailWebViewFragment;
import kr.co.valdaren.YonhapNewsArab.fragment.NotificationsFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    /**
     * Single quotes become double quotes to form JSON. The first item has section A;B and an
     * image; the second has an empty section and no IMG or BODY.
     */
    static final String PUSHES = ("{'DATA':[{'TITLE':'T1','SECTION_NAME':'A;B','DATETIME':'20200102030405','IMG':'img/1.png','CID':'C1'},"
            + "{'TITLE':'T2','SECTION_NAME':'','DATETIME':'20200102030405','CID':'C2'}]}").replace('\'', '"');
    static final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the server's thread reads it while the test thread sets it.
     */
    static volatile MockResponse reply; // the server's reply to every request
    static volatile String pushListPath;

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only push-list paths are recorded, so thumbnail image requests do not overwrite
                // the path.
                if (request.getPath().contains("/push/list")) pushListPath = request.getPath();
                return reply;
            }
        });
        // These must be set before ApiClientService is first loaded, since its Retrofit fields
        // read them only once; this static block runs before any test launches the app.
        System.setProperty("api.url", server.url("/").toString());
        System.setProperty("api.url.qa", server.url("/qa/").toString());
    }

    final YonhapApplication app = (YonhapApplication) RuntimeEnvironment.getApplication();

    /**
     * The reply is set before setup because the fragment's request can start during launch.
     */
    MainActivity launch(MockResponse reply) {
        NotificationsFragmentTest.reply = reply;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView listShown(MainActivity activity) throws InterruptedException {
        // Fails if the adapter is still unset after 200 steps, which is at least four seconds of
        // sleep.
        assertTrue(AppStart.idleUntil(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter() != null, 200));
        return activity.findViewById(R.id.listview);
    }

    /** Presses retry and gives the next dialog's message. */
    static String retry() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A different latest dialog means the retried request has failed again and shown a new
        // dialog.
        assertTrue(AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 200));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void resetSingletons() {
        // Both classes keep instances in static fields across tests. Picasso.setSingletonInstance
        // throws once a singleton exists, and the old SQLiteUtil would still hold the previous
        // test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(SQLiteUtil.class, "sInstance", null);
    }

    @Test
    public void requestCarriesAppCodeAndCategoryActionAndReachesQaServer() throws Exception {
        String[] actions = {"", "C", "R"};
        for (int category = 0; category < 3; category++) {
            // Category 0 is left unset so the default applies; the expected actions for categories
            // 0, 1 and 2 are empty, C and R.
            if (category > 0) SharedData.setSharedData(app, SharedData.Type.ALARM_CATEGORY.name(), category);
            listShown(launch(new MockResponse().setBody(PUSHES)));
            assertEquals("/push/list?appcode=" + app.getString(R.string.str_app_code) + "&action=" + actions[category], pushListPath);
        }
        // The QA flag is expected to move the request under the /qa/ base URL.
        SharedData.setSharedData(app, "IS_QA", true);
        listShown(launch(new MockResponse().setBody(PUSHES)));
        assertTrue(pushListPath.startsWith("/qa/push/list?"));
    }

    @Test
    public void replyShowsRowsMarksNotificationsReadAndResetsBadge() throws Exception {
        // Inserts one unread row; opening the writable database first creates the table through
        // onCreate.
        SQLiteUtil.getInstance(app).getWritableDatabase().execSQL("INSERT INTO notification (is_read) VALUES (?)", new Object[] {0});
        ListView list = listShown(launch(new MockResponse().setBody(PUSHES)));

        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("T1", text(first, R.id.tv_title));
        // Only the part of A;B before the semicolon is expected as the category.
        assertEquals("A", text(first, R.id.tv_category));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_category).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_thumb).getVisibility());
        assertEquals("T2", text(second, R.id.tv_title));
        // An empty section hides the category block, and a missing IMG hides the thumbnail.
        assertEquals(View.GONE, second.findViewById(R.id.ll_category).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_thumb).getVisibility());

        assertEquals(0, DatabaseUtils.longForQuery(SQLiteUtil.getInstance(app).getReadableDatabase(), "SELECT COUNT(*) FROM notification WHERE is_read = 0", null));
        // The -1 default tells an unset badge apart from one reset to 0.
        assertEquals(0, SharedData.getSharedData(app, "BADGE", -1));
    }

    @Test
    public void timeDiffStringBands() throws Exception {
        MainActivity activity = launch(new MockResponse().setBody(PUSHES));
        NotificationsFragment fragment = (NotificationsFragment) activity.getFragmentManager().findFragmentById(R.id.fl_content);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("ar", "DZ"));
        long now = System.currentTimeMillis();
        java.util.function.LongFunction<String> ago = seconds -> fragment.getTimeDiffString(stamp.format(new Date(now - seconds * 1000)));

        assertEquals(app.getString(R.string.time_now), ago.apply(10));
        assertEquals(app.getString(R.string.time_min_ago), ago.apply(90));
        // 3000 s is 50 minutes, shown as the count followed by time_mins_ago.
        assertEquals("50" + app.getString(R.string.time_mins_ago), ago.apply(3000));
        assertEquals(app.getString(R.string.time_hour_ago), ago.apply(5000));
        // 20000 s is about 5.6 hours; the count is cut to 5, not rounded.
        assertEquals("5" + app.getString(R.string.time_hours_ago), ago.apply(20000));
        assertEquals("2020/01/02", fragment.getTimeDiffString("20200102030405"));
        assertEquals("", fragment.getTimeDiffString("not a date"));
        // Waits for the launch's request so that it finishes within this test.
        listShown(activity);
    }

    @Test
    public void failuresShowDialogsAndRetryShowsList() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes Util.isConnectNetwork report offline, which is
        // expected to show fail_connect_network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // This 500 reply is first served on the retry, once the network is restored.
        MainActivity activity = launch(new MockResponse().setResponseCode(500));
        assertEquals(app.getString(R.string.fail_connect_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // MockWebServer gives code 500 the status message Server Error; the dialog is expected to
        // show the code and message on two lines.
        assertEquals("500\nServer Error", retry());
        reply = new MockResponse().setResponseCode(204);
        // A 204 reply carries no body and is expected to give the generic server failure rather
        // than its code.
        assertEquals(app.getString(R.string.fail_server_network), retry());
        reply = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        assertEquals(app.getString(R.string.fail_server_network), retry());
        // The one-second header delay makes this reply arrive after the second activity is
        // destroyed.
        reply = new MockResponse().setResponseCode(500).setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS);
        Robolectric.buildActivity(MainActivity.class).setup().destroy(); // left before the reply
        // The idle lets the late reply come in; the next click reaches the first activity's dialog
        // only if the destroyed activity shows none.
        AppStart.idleUntil(() -> false, 100);

        reply = new MockResponse().setBody(PUSHES);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the network back and PUSHES served, the retry fills the list with both items.
        assertEquals(2, listShown(activity).getCount());
    }

    @Test
    public void tappingRowOpensArticleAndBackShowsList() throws Exception {
        MainActivity activity = launch(new MockResponse().setBody(PUSHES));
        ListView list = listShown(activity);
        list.getAdapter().getView(1, null, list).performClick();
        // Fragment transactions commit on the main looper, so it must run before the detail
        // fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();

        DetailWebViewFragment detail = (DetailWebViewFragment) activity.getFragmentManager().findFragmentByTag("detailFragment");
        // The second row's CID, C2, ends the article address.
        assertEquals("http://localhost:8080/article/C2", shadowOf((WebView) detail.getView()).getLastLoadedUrl());

        // Robolectric's onBackPressed only finishes; a phone's pops the back stack first.
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_content) instanceof NotificationsFragment);
        assertEquals(2, listShown(activity).getCount());
    }
}
