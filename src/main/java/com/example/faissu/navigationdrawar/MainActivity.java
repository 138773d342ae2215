/*
 * Shows a list of videos from one of several YouTube Data API playlists, or from a local
 * favourites table, on a screen with a navigation drawer, search and ads. Choosing a drawer item
 * sets url, clears the shared videos list and starts getVideosPlaylist. That task fetches the
 * first page off the UI thread, merges its rows into videos and rebuilds the adapter through
 * updateList. Scrolling to the bottom starts OnScrollList, which uses the nextPageToken left by
 * the previous response to append the next page; favourites come from SQLite through fetch_db and
 * are not paged. Tapping a row opens PlayingVideo with the row's id and title when the network is
 * up, and onCreate also schedules a daily broadcast alarm to Notification_reciever.
 */
package com.example.faissu.navigationdrawar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AbsListView.OnScrollListener {

    /**
     * Built while the activity is being constructed, with the activity as its argument; each row
     * click asks it whether the network is available before starting playback.
     */
    Check_internet_connection checkingconnection_obj = new Check_internet_connection(this);

    /**
     * The one list every adapter here reads. Drawer choices clear it, and the two tasks'
     * onPostExecute methods append to it, so it only changes on the UI thread.
     */
    ArrayList<Videos> videos = new ArrayList<Videos>();
    NavigationView navigationView = null;
    Toolbar toolbar = null;

    /**
     * adapter is replaced by each updateList call and is the one OnScrollList notifies after
     * appending a page; search is rebuilt by setSearch on every non-empty query change.
     */
    Main_activity_adapter adapter, search;
    /**
     * Scratch slot for the row being built; both background tasks and fetch_db overwrite it, and
     * nothing reads it afterwards.
     */
    Videos video;
    /**
     * Small bar shown while OnScrollList fetches a further page, as opposed to layout, which
     * covers the first page.
     */
    public ProgressBar nextBar;
    private HttpHandler parserVideo;
    /**
     * layout holds the first-page progress indicator; no_fav is the empty-favourites message,
     * hidden by every playlist choice and shown by fetch_db when the table has no rows.
     */
    LinearLayout layout, no_fav;

    ListView listview;
    /**
     * Written on the worker thread by getVideosPlaylist and holding the last first-page response
     * and its items array.
     */
    JSONArray jar_array;
    JSONObject jp_obj;
    /**
     * Checked by onBackPressed, but nothing in this class sets it to true, so the exit dialog is
     * shown on each back press.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Playlist endpoint for the current drawer choice. It is set on the UI thread before a task
     * starts and read by both tasks' doInBackground, and OnScrollList appends a page token to it.
     */
    String url;
    /**
     * Token from the last playlist response, set to null when a response has none. While it is
     * null no more pages are requested.
     */
    String nextPageToken;

    /**
     * Concatenated into every url field below when the activity object is built, so changing this
     * field later leaves those strings unchanged.
     */
    String apiKey = "YOUR_API_KEY";

    /**
     * Each url asks for one page of playlist item snippets; maxResults sets the page size, which
     * is 15 here, and further pages are fetched with the same string plus a pageToken.
     */
    String url_home = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=15&playlistId=PLk8O9oEUvT36sCFyotXMssO5k4uCg3sDh&key=" + apiKey;

    /**
     * Page size 10, so this playlist needs more scroll-triggered fetches than the 15 and 20 row
     * ones to show the same number of videos.
     */
    String url_one = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=10&playlistId=PLBeHYvz79ZP1U2L4PF0S-kXeXqM-nn2xG&key=" + apiKey;

    String url_two = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=15&playlistId=PLk8O9oEUvT36sCFyotXMssO5k4uCg3sDh&key=" + apiKey;

    String url_three = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=15&playlistId=PL1A84117C4CF1CF2A&key=" + apiKey;

    String url_four = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=10&playlistId=PLU-MdhZSPm4bMfDZGjBxf1PZ3YbOTDNj8&key=" + apiKey;

    /**
     * The url fields from here to url_twelve all request pages of 20 items.
     */
    String url_five = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLgGBnlFthPANiwTNMONDEjQzsqCYol7y6&key=" + apiKey;

    String url_six = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLzAm8fdjvx0adUsMjSGbzFKNLOkTM_SX0&key=" + apiKey;

    String url_seven = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLzAm8fdjvx0YzrMFddC7DJP7QRu83k0Kw&key=" + apiKey;

    String url_eight = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLuPkQZAQ-5W-xXBLgXOF75ZgeFgoyg7EJ&key=" + apiKey;

    String url_nine = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PL9Zq0hjh2XwZelK6qw1QiWevYawJEYd2w&key=" + apiKey;

    String url_ten = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLSSPBo7OVSZs5Jg-hLerbAETSFT58AswJ&key=" + apiKey;

    String url_eleven = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLSSPBo7OVSZsljlGMHtOnWm8HXdUGl2Xt&key=" + apiKey;

    String url_twelve = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=20&playlistId=PLFu0BoE4fNZN-EpNS6fBJ5FI04J6cOrqf&key=" + apiKey;



    /**
     * Replaced on every playlist or favourites choice. Each drawer listener reads this field when
     * its ad finishes loading.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The launch interstitial is created and requested before super.onCreate; it uses the
        // application context, so it does not need the activity's views.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.admob_idinterst));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        // Shows the interstitial as soon as it finishes loading instead of waiting for a user
        // action. The listener keeps this ad, since onCreate sets the field to a new one later.
        final InterstitialAd launchAd = mInterstitialAd;
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (launchAd.isLoaded()) {
                    launchAd.show();
                }
            }
        });


        // The view setup and every findViewById call below must come after this and
        // setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nextBar = (ProgressBar) findViewById(R.id.nextProgress);

        layout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        // The home playlist is the first one shown, so url must be set before the first task is
        // started below.
        url = url_home;

        // Must be bound before the task starts, because execute() runs onPreExecute, and with it
        // updateList and layout, at once on this thread.
        listview = (ListView) findViewById(R.id.listview);
        no_fav = (LinearLayout) findViewById(R.id.no_favourit);
        no_fav.setVisibility(View.GONE);
        // Created before execute, because doInBackground reads it on the worker thread.
        parserVideo = new HttpHandler();
        // Runs off the UI thread. Its rows join videos and appear when onPostExecute runs
        // updateList.
        new getVideosPlaylist().execute();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // if it's 1pm or later, schedule for the next day
        if(calendar.get(Calendar.HOUR_OF_DAY) >= 13){
            calendar.add(Calendar.DAY_OF_MONTH, 1); // add 1 day
        }

        // The first alarm is set to 12:59:40. At 14:05 the day was advanced, so it fires at
        // 12:59:40 tomorrow; at 09:00 it fires at 12:59:40 today. At 12:59:50 the hour is 12, so
        // no day is added and the trigger time is already past, and AlarmManager then delivers the
        // first alarm right away.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 40);

        Intent intent = new Intent(getApplicationContext(), Notification_reciever.class);
        // The same request code and intent are used on every launch, so the same PendingIntent is
        // returned. AlarmManager then replaces the earlier alarm for it instead of adding a second
        // repeating one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Scheduled only on a fresh start, not when the activity is recreated with saved state
        // such as after rotation.
        if (savedInstanceState == null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
            // INTERVAL_DAY from the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        AppRater.app_launched(this);

        mInterstitialAd = new InterstitialAd(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // onScroll reads the toolbar title, so the toolbar is set before the scroll listener is
        // registered further down.
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // From here on, every scroll callback of the list can start a page fetch through onScroll.
        listview.setOnScrollListener(this);

        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        AdRequest adRequestbanner = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        // Banner ad for the bottom of the screen, requested once per activity creation.
        mAdView.loadAd(adRequestbanner);


    }

    /**
     * Appends one Videos row per row of tableName to videos, so callers clear videos first when
     * they want only these rows.
     */
    public void fetch_db(String tableName) {
        SQLiteDatabase db = openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        // Runs PlayingVideo.CREATE_FAVORIT first, so the table exists before the select.
        db.execSQL(PlayingVideo.CREATE_FAVORIT);
        // The table name is put into the SQL text as given; the only call here passes "favorit".
        Cursor cursor = db.rawQuery("select * from " + tableName, null);

        // Walks from the last row back to the first, so rows appear in the reverse of cursor
        // order; with rows A, B, C the list shows C, B, A.
        if (cursor.moveToLast()) {
            do {
                String vid = cursor.getString(cursor.getColumnIndex("link"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                video = new Videos(title, vid);
                videos.add(video);
            } while (cursor.moveToPrevious());
        } else if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                no_fav.setVisibility(View.VISIBLE);
            }
        }


        // The cursor and database are closed on every path; the rows are already copied into
        // Videos objects.
        cursor.close();
        db.close();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first and only closes; the exit dialog is not shown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (this.doubleBackToExitPressedOnce) {
                super.onBackPressed();

                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so touching outside the dialog or pressing back does not dismiss it;
            // one of the three buttons must be used.
            builder.setCancelable(false);
            builder.setMessage("Want to exit?");
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends this activity; the dialog is closed with it.
                    finish();

                }
            });
            builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the app's store listing through a market: URI, which needs an app that
                    // handles that scheme.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.gopro.hero.videos.camera"));
                    startActivity(intent1);

                }
            });
            builder.create().show();
            this.doubleBackToExitPressedOnce = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The search item's action view is a support SearchView, whose listeners are set below.
        SearchView searchView = (SearchView) item.getActionView();

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {


                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {


                // Collapsing the search puts back a plain adapter over the full videos list,
                // ending the filtered view set by setSearch.
                updateList();
                return true; // Return true to collapse action view
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query is skipped, so clearing the text keeps the last filtered adapter
                // until the search view is collapsed.
                if (!newText.isEmpty()) {
                    // Builds a new filtering adapter over videos on every keystroke and puts it on
                    // the list before the filter runs.
                    setSearch();

                    search.getFilter().filter(newText);

                }


                return false;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; the search item works through its action view and listeners set
        // up in onCreateOptionsMenu.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a new adapter over the shared videos list and sets the click handler. It is called from
     * both tasks and when search collapses, so the list shows videos as it is at that moment.
     */
    public void updateList() {
        adapter = new Main_activity_adapter(this, videos, false);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Playback streams the video, so a tap without a network only shows a toast and
                // opens nothing.
                if (checkingconnection_obj.isNetworkAvailable()) {
                    Videos CN = (Videos) adapter.getItemAtPosition(position);
                    Intent intent = new Intent(MainActivity.this, PlayingVideo.class);
                    // PlayingVideo receives the video id under "vid" and the title under "title".
                    intent.putExtra("vid", CN.getVid());
                    intent.putExtra("title", CN.getTitle());
                    startActivity(intent);

                } else {
                    Toast.makeText(MainActivity.this, "Check your internet connection & try again", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        getVideosPlaylist getVideosPlaylist = new getVideosPlaylist();

        int id = item.getItemId();
        // This is a separate if, so the else-if chain below is still tested for nav_main, though
        // none of its ids match.
        if (id == R.id.nav_main) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The home item uses the admob_idinterst unit id, and every other item below uses
            // admob_idintersts.
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idinterst));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            // The steps run in this order: set url, retitle, clear rows, hide the empty message,
            // then execute. The task's onPreExecute then shows the emptied list before the new
            // playlist arrives.
            url = url_home;
            toolbar.setTitle(item.getTitle().toString());
            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();

        }
        // Each playlist branch below repeats the home steps with its own url field: a new
        // interstitial, title, cleared rows, hidden empty message and a new fetch.
        if (id == R.id.nav_catone) {

            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_one;
            toolbar.setTitle(item.getTitle().toString());
            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();

        } else if (id == R.id.nav_cattwo) {

            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_two;
            toolbar.setTitle(item.getTitle().toString());
            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_catthree) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_three;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_catfour) {

            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_four;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_catfive) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_five;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();

        } else if (id == R.id.nav_catsix) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_six;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();

        } else if (id == R.id.nav_catseven) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_seven;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_favorit) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            // The title set here is what onScroll compares with "Favourites" to stop paging, so
            // that menu title must match it exactly.
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            // Cancelled before it was ever executed, so it never runs and never calls updateList;
            // favouritList sets the adapter instead.
            getVideosPlaylist.cancel(true);
            // videos was just cleared, so the list holds only favourites rows; when the table is
            // empty, fetch_db shows no_fav.
            fetch_db("favorit");

            favouritList();
        } else if (id == R.id.nav_cateight) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            // The same steps as the earlier playlist items, here with url_eight.
            url = url_eight;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_catfour) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

        } else if (id == R.id.nav_catnine) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            // The same steps as the other playlist items, here with url_nine.
            url = url_nine;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_catten) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_ten;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_cateleven) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_eleven;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_cattwelve) {
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getString(R.string.admob_idintersts));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.isLoaded();

                    mInterstitialAd.show();
                }
            });

            url = url_twelve;
            toolbar.setTitle(item.getTitle().toString());

            videos.clear();
            no_fav.setVisibility(View.GONE);
            getVideosPlaylist.execute();


        } else if (id == R.id.nav_share) {

            // Opens a share page in a browser or a matching app; this choice leaves the list and
            // url unchanged.
            Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=app.gopro.hero.videos.camera"));
            startActivity(share);
        } else if (id == R.id.nav_rateus) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.gopro.hero.videos.camera"));
            startActivity(intent1);
        } else if (id == R.id.nav_more) {
            // Opens the store through a market: URI for this item; the list stays as it is.
            Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=bigfootx!!!\uFEFF"));
            startActivity(more);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Reached for every item, so the drawer closes after any choice, including share and rate.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads the first page of url into a task-local buffer. It records the response's page token
     * for OnScrollList and hands the rows to the UI thread in onPostExecute.
     */
    class getVideosPlaylist extends AsyncTask<String, String, String> {
        /** This task's rows, merged into videos on the UI thread. */
        ArrayList<Videos> fetched = new ArrayList<Videos>();

        @Override
        protected void onPreExecute() {

            // The list now shows the cleared videos, so the adapter on screen is never behind it.
            updateList();
            // Stays visible until onPostExecute hides it, including when parsing fails and no rows
            // are added.
            layout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread. With the default serial executor, this task and any
            // queued OnScrollList tasks run one at a time.
            jp_obj = parserVideo.getJsonFromYoutube(url);
            try {

                // A playlist with one page has no token, and then no more pages are requested.
                if (jp_obj.has("nextPageToken")) {
                    // Stored before the items are parsed, so even if the items fail to parse, the
                    // next scroll continues from this response's token.
                    nextPageToken = jp_obj.getString("nextPageToken");
                } else {
                    nextPageToken = null;
                }

                jar_array = new JSONArray(jp_obj.getString("items"));
                if (jp_obj != null) {
                    // For an empty items array, getJSONObject(0) throws JSONException, which is
                    // caught below, so fetched stays empty and the list shows no rows.
                    if (jar_array.getJSONObject(0).getJSONObject("snippet").getString("title") != null) {
                        for (int i = 0; i < jar_array.length(); i++) {
                            JSONObject jobj = jar_array.getJSONObject(i);
                            String tit = jobj.getJSONObject("snippet").getString("title");
                            // The pattern is the literal three-character text [' ] without the
                            // space, and each occurrence of it is removed from the title.
                            String titl = tit.replaceAll("\\['\\]", "");

                            // The playable id comes from snippet.resourceId.videoId, not from the
                            // playlist item's own id.
                            String vidi = jobj.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
                            video = new Videos(titl, vidi);
                            // Kept apart from the list the adapter reads until onPostExecute.
                            fetched.add(video);


                        }
                    }
                }

            } catch (JSONException e) {
                // On a parse error, rows already added to fetched are kept and still merged in
                // onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so videos only grows here, where updateList then rebuilds the
            // adapter.
            videos.addAll(fetched);
            updateList();

            // Hides the first-page progress indicator shown in onPreExecute.
            layout.setVisibility(View.GONE);
            this.cancel(true);
            super.onPostExecute(s);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        String barTitle = toolbar.getTitle().toString();
        // load the next page when the end of the list is reached, except in favourites
        if (view.getId() == R.id.listview) {
            // With 15 rows, first visible row 10 and 5 rows visible, 10 + 5 == 15, so the next
            // page is requested. An empty list also meets the test (0 + 0 == 0); the task then
            // fetches only when nextPageToken is non-null.
            if (firstVisibleItem + visibleItemCount == totalItemCount && !"Favourites".equals(barTitle)) {
                // A new task every time, because an AsyncTask instance can be executed only once.
                new OnScrollList().execute();
            }
        }

    }

    /**
     * Fetches the page after the last one loaded, using nextPageToken, and appends it to videos on
     * the UI thread.
     */
    class OnScrollList extends AsyncTask<String, String, String> {
        /**
         * Buffer filled by this paging task and merged into videos on the UI thread, so the list
         * an adapter is showing never grows mid-fetch. Each task has its own, so a task still
         * fetching adds nothing to the one being merged.
         */
        ArrayList<Videos> toclear = new ArrayList<Videos>();

        @Override
        protected void onPreExecute() {

            // Shown for every run, even when there is no token and nothing is fetched;
            // onPostExecute hides it again.
            nextBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // With no token, whether the playlist has one page or its last page is already loaded,
            // nothing is requested and an empty buffer is merged.
            if (nextPageToken != null) {
                // For token T the request is url + "&pageToken=T", the same playlist and page size
                // as the first page.
                String nextToken = "&pageToken=" + nextPageToken;

                JSONObject next_obj = parserVideo.getJsonFromYoutube(url + nextToken);
                try {

                    JSONArray next_array = new JSONArray(next_obj.getString("items"));
                    if (next_obj != null) {
                        if (next_array.getJSONObject(0).getJSONObject("snippet").getString("title") != null) {
                            for (int i = 0; i < next_array.length(); i++) {
                                JSONObject jobj = next_array.getJSONObject(i);
                                String tit = jobj.getJSONObject("snippet").getString("title");
                                // Removes every apostrophe, so a title such as "It's here" becomes
                                // "Its here".
                                String titl = tit.replaceAll("'", "");

                                String nexvd = jobj.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
                                video = new Videos(titl, nexvd);
                                toclear.add(video);


                            }
                        }

                    }
                    // Updated only after the items parse. If parsing throws first, the old token
                    // stays and the next scroll asks for the same page again.
                    if (next_obj.has("nextPageToken")) {
                        nextPageToken = next_obj.getString("nextPageToken");
                    } else {
                        nextPageToken = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {


            videos.addAll(toclear);
            // Notifies the adapter that updateList last created; the rows are already in videos,
            // the list that adapter was built on.
            adapter.notifyDataSetChanged();

            // Hides the paging bar that onPreExecute showed.
            nextBar.setVisibility(View.GONE);
            // Cleared after the merge, which holds these rows in videos now.
            toclear.clear();
            this.cancel(true);

            super.onPostExecute(s);
        }
    }

    /**
     * The third argument true builds the filtering variant of the adapter over the full videos
     * list; onQueryTextChange filters it right after this.
     */
    public void setSearch() {
        search = new Main_activity_adapter(this, videos, true);
        listview.setAdapter(search);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (checkingconnection_obj.isNetworkAvailable()) {
                    // The position is looked up through the search adapter, the one the list
                    // currently shows, so a tap in filtered results maps to the filtered row.
                    Videos CN = (Videos) search.getItemAtPosition(position);
                    Intent intent = new Intent(MainActivity.this, PlayingVideo.class);
                    intent.putExtra("vid", CN.getVid());
                    intent.putExtra("title", CN.getTitle());
                    startActivity(intent);

                } else {
                    Toast.makeText(MainActivity.this, "Check your internet connection & try again", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Shows the favourites rows that fetch_db just put into videos, with the same tap-to-play
     * handler as the playlist lists.
     */
    public void favouritList() {
        Main_activity_adapter favadapter;


        // Built with the filter flag false, like updateList, but not stored in the adapter field.
        favadapter = new Main_activity_adapter(this, videos, false);
        listview.setAdapter(favadapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // As for playlist rows, a favourite plays only with a network connection;
                // otherwise only the toast is shown.
                if (checkingconnection_obj.isNetworkAvailable()) {
                    Videos CN = (Videos) adapter.getItemAtPosition(position);
                    Intent intent = new Intent(MainActivity.this, PlayingVideo.class);
                    intent.putExtra("vid", CN.getVid());
                    intent.putExtra("title", CN.getTitle());
                    startActivity(intent);

                } else {
                    Toast.makeText(MainActivity.this, "Check your internet connection & try again", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
