/*
 * Robolectric tests of the missal and temples screens, opened from the home tiles and answered by
 * a BackendServer or by a bare HttpServer. The bare server is reached by pointing the
 * http.proxyHost and http.proxyPort system properties at it. The @After method stops whichever
 * server a test started and clears those properties, so later tests connect directly. Dates come
 * from the real calendar, so inward() picks a step direction that keeps the test dates inside the
 * current year.
 */
package com.dalvitix.catholic;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitix.catholic.activities.MissalActivity;
import com.dalvitix.catholic.activities.TemplesActivity;
import com.sun.net.httpserver.HttpServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;

import stub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissalTest {
    private BackendServer backend;
    private HttpServer failing;

    @After
    public void stop() {
        // Each field stays null unless its test set it, hence the checks. Clearing the proxy
        // properties keeps later tests from routing through a server that has stopped.
        if (backend != null) backend.stop();
        if (failing != null) failing.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** One day towards the inside of the year, so the tests hold on its last days too. */
    private static int inward() {
        // Example: from day 361 onward the step is -1, so a date two steps away stays in this
        // year. Crossing into the next year would fail, because MyApp's day steps return null past
        // December 31 (see MyAppTest).
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 360 ? -1 : 1;
    }

    private static String shown(MissalActivity missal) {
        // Returns null while the screen hides its web view, which is how the tests tell a no-data
        // day from shown content.
        return missal.findViewById(R.id.webView).getVisibility() == View.VISIBLE ? AppHarness.html(missal) : null;
    }

    @Test
    public void missalOfTheDayStepsAndPicksADate() throws Exception {
        Calendar today = Calendar.getInstance();
        int step = inward();
        // The test relies on the third argument of post being a day offset from today. Missals sit
        // at offsets 0 and one step, and a book sits two steps away, so that date has no missal
        // and takes the no-data path.
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("1", "missal", 0, "Today's missal"))
                .put(AppHarness.post("2", "missal", step, "Next missal"))
                .put(AppHarness.post("3", "book", 2 * step, "A book, not a missal")), new JSONArray());

        MissalActivity missal = AppHarness.tap(AppHarness.home(), R.id.lay_missal);
        // The label uses four-digit year and two-digit month and day, separated by spaced dashes,
        // e.g. 2024 - 03 - 07.
        assertEquals(String.format("%tY - %<tm - %<td", today), ((TextView) missal.findViewById(R.id.text_date)).getText().toString());
        assertEquals("<p>Today's missal text, 100% #1</p>", shown(missal));

        // Clicks the arrow that matches the step direction, so the screen moves to the day of the
        // second missal.
        missal.findViewById(step > 0 ? R.id.lay_right : R.id.lay_left).performClick();
        AppHarness.settle(missal);
        assertEquals("<p>Next missal text, 100% #1</p>", shown(missal));

        missal.findViewById(R.id.text_date).performClick();
        // The picker appears only after the main looper runs, so the looper is drained before the
        // fragment is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) missal.getFragmentManager().findFragmentByTag("DatePickerDialog");
        today.add(Calendar.DAY_OF_MONTH, 2 * step);
        // Picks the date two steps from today. Confirming with the picker's OK button is what
        // makes the screen load that date.
        picker.onDayOfMonthSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppHarness.settle(missal);
        assertEquals(String.format("%tY - %<tm - %<td", today), ((TextView) missal.findViewById(R.id.text_date)).getText().toString());
        // Only a book is on that day, so the web view is hidden and the no_data toast appears.
        assertEquals(null, shown(missal));
        assertEquals(missal.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        // Marking every network DISCONNECTED makes the app find no connection, so it shows its
        // dialog with the request_network message.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        MissalActivity missal = AppHarness.tap(AppHarness.home(), R.id.lay_missal);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(missal.getString(R.string.request_network), message.getText().toString());
    }

    @Test
    public void serverFailureShowsItsMessageAndABadBodyRequestFailed() throws Exception {
        // A one-element array lets the handler lambda read a body the test swaps later, because a
        // plain local would have to be effectively final.
        final String[] body = {"{\"result\":\"FAIL\",\"message\":\"Server is down\"}"};
        // Port 0 lets the system choose a free loopback port.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            // The status is 200 both times, so the app must judge failure from the body. A FAIL
            // result shows its own message, and an HTML page that is not JSON falls back to the
            // generic request_failed text.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failing.start();
        // Sends the JVM's plain HTTP through this server as a proxy, so the app's request reaches
        // it with its URL unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));

        MissalActivity missal = AppHarness.tap(AppHarness.home(), R.id.lay_missal);
        assertEquals("Server is down", ShadowToast.getTextOfLatestToast());

        body[0] = "<html>Bad gateway</html>";
        // Moving one day inward makes a second request, which gets the HTML body.
        missal.findViewById(inward() > 0 ? R.id.lay_right : R.id.lay_left).performClick();
        AppHarness.settle(missal);
        assertEquals(missal.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templesTileListsTheTemples() throws Exception {
        // There are two temples and one event. Only the temples may be listed, and the assertions
        // below expect them in the order given.
        backend = AppHarness.backend(new JSONArray()
                .put(AppHarness.post("7", "temple", 0, "Cathedral of Saint Mary"))
                .put(AppHarness.post("8", "temple", 0, "Chapel of Saint Joseph"))
                .put(AppHarness.post("9", "event", 0, "Not a temple")), new JSONArray());
        TemplesActivity temples = AppHarness.tap(AppHarness.home(), R.id.lay_temples);
        ListView list = temples.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.text_event_title);
        assertEquals("Chapel of Saint Joseph", title.getText().toString());
        assertTrue(list.isShown());
    }
}
