package com.example.faissu.navigationdrawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import youtubeapi.YouTubeApiStandIn;

/** The app's jobs through MainActivity as Robolectric starts it, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static YouTubeApiStandIn api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new YouTubeApiStandIn();
        System.setProperty("youtube.api", api.address());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
        System.clearProperty("youtube.api");
    }

    /** Runs the main looper, with time passing, until the condition has held for a while. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0, held = 0; i < 1000 && held < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            held = condition.getAsBoolean() ? held + 1 : 0;
        }
    }

    /** Waits until the playlist fetch is done and the rows have stopped changing. */
    static void settle(MainActivity activity) throws InterruptedException {
        int[] rows = {-1};
        settle(() -> rows[0] == (rows[0] = activity.listview.getCount()) && activity.layout.getVisibility() == View.GONE);
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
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

    static void pick(MainActivity activity, int id) throws InterruptedException {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        settle(activity);
    }

    static void scrollToBottom(MainActivity activity) throws InterruptedException {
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
        assertEquals("Paragliding above the valley", title(activity, 14));
        assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
        assertEquals(View.GONE, activity.no_fav.getVisibility());
    }

    @Test
    public void drawerPickShowsThatPlaylistUnderItsTitle() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));

        pick(activity, R.id.nav_catone);
        assertEquals("Action Cams", activity.toolbar.getTitle().toString());
        assertEquals(3, activity.listview.getCount());
        assertEquals("Helmet mount test ride", title(activity, 0));

        pick(activity, R.id.nav_main);
        assertEquals("Home", activity.toolbar.getTitle().toString());
        assertEquals("Surf session at dawn", title(activity, 0));
        assertEquals("Paragliding above the valley", title(activity, 14));
    }

    @Test
    public void reachingTheBottomAppendsPagesUntilTheLast() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        int shown = activity.listview.getCount();

        scrollToBottom(activity);
        assertEquals(shown + 10, activity.listview.getCount());
        assertEquals("Surf trip highlights", title(activity, shown + 9));
        assertNull(activity.nextPageToken);

        int requests = api.requests;
        scrollToBottom(activity);
        assertEquals(shown + 10, activity.listview.getCount());

        pick(activity, R.id.nav_favorit);
        scrollToBottom(activity);
        assertEquals(requests, api.requests);
    }

    @Test
    public void unknownPlaylistAndSilentServerLeaveTheListEmpty() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().url_home = controller.get().url_home.replace("playlistId=PL", "playlistId=XX");
        MainActivity activity = start(controller);
        assertEquals(0, activity.listview.getCount());
        assertFalse(activity.isFinishing());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("youtube.api", "http://127.0.0.1:" + closedPort);
        try {
            activity = start(Robolectric.buildActivity(MainActivity.class));
            assertEquals(0, activity.listview.getCount());
            assertFalse(activity.isFinishing());
        } finally {
            System.setProperty("youtube.api", api.address());
        }
    }

    @Test
    public void searchNarrowsTheListAndATapOpensTheTappedRow() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        int all = activity.listview.getCount();
        android.view.MenuItem item = activity.toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();

        ((android.support.v7.widget.SearchView) item.getActionView()).setQuery("SURF", false);
        settle(() -> activity.listview.getCount() < all);
        assertEquals(3, activity.listview.getCount());
        assertEquals("Big wave surf wipeout", title(activity, 1));

        activity.listview.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayingVideo.class.getName(), started.getComponent().getClassName());
        assertEquals("Big wave surf wipeout", started.getStringExtra("title"));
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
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
        String[] links = {"https://www.facebook.com/sharer/sharer.php", "market://details", "market://details"};
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            pick(activity, items[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().startsWith(links[i]));
            assertTrue(closed(drawer));
        }
    }
}
