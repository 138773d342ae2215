/*
 * Each test starts MainActivity through start, which runs Robolectric's setup from create to
 * resume and then settle, so the rows are in place before any assertion. A single api object
 * serves every test in the class. Its address goes into the youtube.api property that HttpHandler
 * reads, and api.requests counts the requests it has served, so tests compare that count before
 * and after a step. settle is the shared wait: it advances the main looper's clock and also sleeps
 * for real, so the background fetch can finish.
 */
package com.example.faissu.navigationdrawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import youtubeapi.YouTubeApiStandIn;

/** The app's jobs through MainActivity as Robolectric starts it, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Static because the server has to outlive each test instance, and JUnit creates a new
     * instance for every test.
     */
    static YouTubeApiStandIn api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new YouTubeApiStandIn();
        System.setProperty("youtube.api", api.address());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
        // Once the property is cleared, HttpHandler leaves urls unchanged for any code that runs
        // after this class.
        System.clearProperty("youtube.api");
    }

    /** Runs the main looper, with time passing, until the condition has held for a while. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // held counts consecutive passes in which the condition was true, and ten in a row end the
        // wait. Otherwise the loop gives up after 1000 passes, about 20 s of looper time, without
        // failing, and the asserts that follow then report the unsettled state.
        for (int i = 0, held = 0; i < 1000 && held < 10; i++) {
            // idleFor moves the paused main looper's clock by 20 ms and runs the tasks that fall
            // due. The real 5 ms sleep lets the fetch thread make progress between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            held = condition.getAsBoolean() ? held + 1 : 0;
        }
    }

    /** Waits until the playlist fetch is done and the rows have stopped changing. */
    static void settle(MainActivity activity) throws InterruptedException {
        int[] rows = {-1};
        // Java reads the left operand before the assignment runs, so this compares the previous
        // count with the new one and then stores the new one. Starting at -1, the first pass never
        // holds. Example: counts 0, 15, 15 hold on the third pass only if layout is also gone.
        settle(() -> rows[0] == (rows[0] = activity.listview.getCount()) && activity.layout.getVisibility() == View.GONE);
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Running the looper delivers the dialog's dismissal, and any start its listener made,
        // before the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start(ActivityController<MainActivity> controller) throws InterruptedException {
        MainActivity activity = controller.setup().get();
        settle(activity);
        return activity;
    }

    static String title(MainActivity activity, int position) {
        return ((Videos) activity.listview.getItemAtPosition(position)).getTitle();
    }

    /** Taps a row and returns the intent that the tap started, which opens the player. */
    static Intent tap(MainActivity activity, int position) {
        activity.listview.performItemClick(null, position, position);
        // getNextStartedActivity consumes the intent, so a later call sees only later starts. When
        // nothing started it returns null, and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayingVideo.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static void pick(MainActivity activity, int id) throws InterruptedException {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        settle(activity);
    }

    static void scrollToBottom(MainActivity activity) throws InterruptedException {
        // Selecting the last row scrolls the list to its end. settle then waits until any page
        // this brings in has been appended.
        activity.listview.setSelection(activity.listview.getCount() - 1);
        settle(activity);
    }

    /** Whether the drawer has closed; computeScroll runs the slide as a drawn frame would. */
    static boolean closed(DrawerLayout drawer) throws InterruptedException {
        settle(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startShowsTheHomePlaylistsFirstPage() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        assertEquals("FunTube", activity.toolbar.getTitle().toString());
        assertEquals("Surf session at dawn", title(activity, 0));
        // Row 14 being filled shows that the first page holds at least fifteen videos.
        assertEquals("Paragliding above the valley", title(activity, 14));
        assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
        assertEquals(View.GONE, activity.no_fav.getVisibility());
    }

    @Test
    public void drawerPickShowsThatPlaylistUnderItsTitle() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        int requests = api.requests;
        // Picked while the home rows show: until the fetch's end reaches the UI thread, the list
        // and its adapter agree on the rows.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_catone, 0);
        // A FutureTask queued on AsyncTask's serial executor runs only after every task queued
        // there before it. So get waits out any background work the pick queued without running
        // the main looper, and the ten-second limit fails the test instead of hanging.
        FutureTask<Void> fetched = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched);
        fetched.get(10, TimeUnit.SECONDS);
        assertEquals(activity.listview.getAdapter().getCount(), activity.listview.getCount());
        settle(activity);
        // One page and no token: its rows fit on the screen, and no page of the last playlist is asked for.
        assertEquals(requests + 1, api.requests);
        assertEquals("Action Cams", activity.toolbar.getTitle().toString());
        assertEquals(3, activity.listview.getCount());
        assertEquals("Helmet mount test ride", title(activity, 0));

        pick(activity, R.id.nav_catthree);
        assertEquals("Surfing", activity.toolbar.getTitle().toString());
        assertEquals("Reef break barrel", title(activity, 0));

        // Back on Home, rows 0 and 14 are again those that start showed.
        pick(activity, R.id.nav_main);
        assertEquals("Home", activity.toolbar.getTitle().toString());
        assertEquals("Surf session at dawn", title(activity, 0));
        assertEquals("Paragliding above the valley", title(activity, 14));
    }

    @Test
    public void reachingTheBottomAppendsPagesUntilTheLast() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // shown is the first page's row count, and each scroll is measured against it.
        int shown = activity.listview.getCount();

        scrollToBottom(activity);
        // The second page adds ten rows and carries no next token, so nextPageToken stays null.
        // For example, with shown = 15 its last title is at row 24.
        assertEquals(shown + 10, activity.listview.getCount());
        assertEquals("Surf trip highlights", title(activity, shown + 9));
        assertNull(activity.nextPageToken);

        int requests = api.requests;
        scrollToBottom(activity);
        assertEquals(shown + 10, activity.listview.getCount());
        assertEquals(requests, api.requests);

        // A fresh activity has a token again, but favourites come from the database, so reaching
        // their end must not ask the API for anything.
        activity = start(Robolectric.buildActivity(MainActivity.class));
        requests = api.requests;
        pick(activity, R.id.nav_favorit);
        scrollToBottom(activity);
        assertEquals(requests, api.requests);
    }

    @Test
    public void unknownPlaylistAndSilentServerLeaveTheListEmpty() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // controller.get() gives the activity before onCreate runs, so url_home can be changed
        // before the first fetch uses it.
        controller.get().url_home = controller.get().url_home.replace("playlistId=PL", "playlistId=XX");
        MainActivity activity = start(controller);
        assertEquals(0, activity.listview.getCount());
        assertFalse(activity.isFinishing());

        int closedPort;
        // Binding port 0 takes a free port and closing the socket releases it, so nothing listens
        // there and the connection is refused; HttpHandler then returns an empty JSON object.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("youtube.api", "http://127.0.0.1:" + closedPort);
        try {
            activity = start(Robolectric.buildActivity(MainActivity.class));
            assertEquals(0, activity.listview.getCount());
            assertFalse(activity.isFinishing());
        } finally {
            // Restored in finally, so a failed assert does not leave later tests pointed at the
            // closed port.
            System.setProperty("youtube.api", api.address());
        }
    }

    @Test
    public void searchNarrowsTheListAndATapOpensTheTappedRow() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        int all = activity.listview.getCount();
        MenuItem item = activity.toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();

        ((SearchView) item.getActionView()).setQuery("SURF", false);
        // Filtering publishes its results through the main looper, so the wait runs until the
        // count drops below the full list.
        settle(() -> activity.listview.getCount() < all);
        assertEquals(3, activity.listview.getCount());
        assertEquals("Big wave surf wipeout", title(activity, 1));

        Intent started = tap(activity, 1);
        assertEquals("Big wave surf wipeout", started.getStringExtra("title"));
        // The vid comes from the search adapter, because row 1 of the narrowed rows is not row 1
        // of the shared videos list.
        assertEquals(((Videos) activity.search.getItemAtPosition(1)).getVid(), started.getStringExtra("vid"));

        // The narrowed rows fit on the screen, so the list's end was reached and a page may have
        // been added meanwhile.
        item.collapseActionView();
        settle(activity);
        assertEquals(activity.videos.size(), activity.listview.getCount());
        assertTrue(activity.listview.getCount() >= all);
    }

    @Test
    public void backClosesTheDrawerElseAsksToExit() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        assertTrue(closed(drawer));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        // With the drawer already closed, back shows the exit dialog. The negative button
        // dismisses it and keeps the activity open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The neutral button opens a market link through ACTION_VIEW.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market", rate.getData().getScheme());

        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRateAndMoreOpenTheirLinksAndCloseTheDrawer() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        int[] items = {R.id.nav_share, R.id.nav_rateus, R.id.nav_more};
        // Only the start of each link is compared, so the rest of the url is not pinned by the
        // test.
        String[] links = {"https://www.facebook.com/sharer/sharer.php", "market://details", "market://details"};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation puts the drawer fully open at once, so every pick's close
            // is watched from the same state.
            drawer.openDrawer(GravityCompat.START, false);
            pick(activity, items[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().startsWith(links[i]));
            assertTrue(closed(drawer));
        }
    }

    @Test
    public void aTapOpensTheRowInThePlayerOnlyWithANetwork() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        Intent started = tap(activity, 2);
        assertEquals("Ski jump in slow motion", started.getStringExtra("title"));
        assertEquals(activity.videos.get(2).getVid(), started.getStringExtra("vid"));

        // With no active network, Check_internet_connection reports false, so the tap must start
        // nothing and show the toast instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.listview.performItemClick(null, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Check your internet connection & try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerShowsTheTitleAndLoadsTheEmbedPage() {
        // The extras are set directly, so the player runs without MainActivity or the API.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayingVideo.class)
                .putExtra("vid", "aBc-123_xYz").putExtra("title", "Reef break barrel");
        PlayingVideo player = Robolectric.buildActivity(PlayingVideo.class, intent).setup().get();

        assertEquals("Reef break barrel", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals("https://www.youtube.com/embed/aBc-123_xYz", shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl());
    }

    /** Opens the row in the player, as a tap does, and adds it to favourites there. */
    static void addToFavourites(MainActivity activity, int position) {
        // The intent from tap carries the row's title and vid, so the stored favourite is that
        // row.
        PlayingVideo player = Robolectric.buildActivity(PlayingVideo.class, tap(activity, position)).setup().get();
        player.findViewById(R.id.add_favourite).performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesListTheVideosAddedInThePlayerNewestFirst() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        pick(activity, R.id.nav_favorit);
        // Before any favourite is added, the favourites view shows no_fav and no rows.
        assertEquals(View.VISIBLE, activity.no_fav.getVisibility());
        assertEquals(0, activity.listview.getCount());

        pick(activity, R.id.nav_main);
        // Row 3 is added before row 1, so newest-first puts row 1's title at position 0.
        addToFavourites(activity, 3);
        addToFavourites(activity, 1);
        pick(activity, R.id.nav_favorit);
        assertEquals(View.GONE, activity.no_fav.getVisibility());
        assertEquals(2, activity.listview.getCount());
        assertEquals("Mountain bike downhill run", title(activity, 0));
        assertEquals("Night timelapse over the city", title(activity, 1));

        assertEquals("Mountain bike downhill run", tap(activity, 0).getStringExtra("title"));
    }

    @Test
    public void dailyReminderFiresAtTwelveFiftyNineFortyAndOpensTheApp() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // peekNextScheduledAlarm returns the earliest alarm set, without removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar expected = Calendar.getInstance();
        // Before 13:00 the expected trigger falls on today; from 13:00 on it falls on tomorrow,
        // compared by day of year.
        if (expected.get(Calendar.HOUR_OF_DAY) >= 13) {
            expected.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        // 12:59:40 as seconds since midnight: 12 × 3600 + 59 × 60 + 40 = 46,780.
        assertEquals(12 * 3600 + 59 * 60 + 40, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));

        // Sending the alarm's PendingIntent reaches Notification_reciever once the main looper
        // runs.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void ratePromptComesAfterEnoughLaunchesAndDaysUntilNoThanks() throws Exception {
        // The first launch counts 1 and stamps the current time, so no dialog appears.
        start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // The next start counts 21, well past seven, but the first launch is still today, short of
        // three days.
        prefs.edit().putLong("launch_count", 20).apply();
        start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Moving the first launch four days back meets both thresholds, so the next start shows
        // the dialog.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
        start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Later leaves dontshowagain unset, so the following start asks again and the shown count
        // reaches 2.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);

        start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // No thanks sets dontshowagain, so the next start shows nothing new and the count stays 2.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

        start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
