/*
 * Reads both extras once in onCreate and keeps them in fields that the favourite button's listener
 * uses later. Each press of the button opens the funtube database, writes one row, closes it and
 * shows a toast.
 */
package com.example.faissu.navigationdrawar;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plays the video of the extra "vid" in YouTube's embed page, shows the extra "title", and adds
 * the video to the favourites table that MainActivity.fetch_db reads.
 */
public class PlayingVideo extends AppCompatActivity {

    static final String CREATE_FAVORIT = "CREATE TABLE IF NOT EXISTS favorit (title TEXT, link TEXT)";

    String vid, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_video);

        vid = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.video_title)).setText(title);

        WebView player = (WebView) findViewById(R.id.player);
        player.getSettings().setJavaScriptEnabled(true);
        player.loadUrl("https://www.youtube.com/embed/" + vid);

        findViewById(R.id.add_favourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = openOrCreateDatabase("funtube", MODE_PRIVATE, null);
                // The table is also created here because this press may be the first code to touch
                // the database; IF NOT EXISTS makes it a no-op after that.
                db.execSQL(CREATE_FAVORIT);
                // Bound arguments keep quotes in a title from breaking the statement. The table
                // has no key, so pressing the button twice stores the video twice.
                db.execSQL("INSERT INTO favorit (title, link) VALUES (?, ?)", new Object[]{title, vid});
                db.close();
                Toast.makeText(PlayingVideo.this, "Added to favourites", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
