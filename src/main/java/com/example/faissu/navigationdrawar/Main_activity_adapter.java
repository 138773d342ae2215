/*
 * Backs a list view with rows read from one field, shown, which starts out as the caller's list.
 * getFilter builds a filter whose matching runs on a worker thread and whose results only a
 * searching adapter applies. getItemAtPosition just forwards to getItem.
 */
package com.example.faissu.navigationdrawar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one title per video of the list it is given. The list is shared, not copied, so rows that
 * the caller adds show after notifyDataSetChanged. The searching adapter's filter narrows the rows
 * it shows to the titles holding the typed text, leaving the shared list as it is.
 */
public class Main_activity_adapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Videos> videos;
    private List<Videos> shown;
    private boolean searching;

    public Main_activity_adapter(Context context, List<Videos> videos, boolean searching) {
        this.context = context;
        this.videos = videos;
        this.shown = videos;
        this.searching = searching;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    public Object getItemAtPosition(int position) {
        return getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in shown, so the same video gets a different id once the filter
        // narrows the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.video_title)).setText(shown.get(position).getTitle());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the typed text and each title are lowercased in the default locale, so the
                // match ignores case: "SURF" becomes "surf" and matches "Big wave surf wipeout".
                String text = constraint.toString().toLowerCase(Locale.getDefault());
                List<Videos> found = new ArrayList<Videos>();
                // Filter runs performFiltering on a worker thread, so the loop walks a copy of the
                // shared list made at the start rather than the list the caller keeps adding to.
                for (Videos video : new ArrayList<Videos>(videos)) {
                    if (video.getTitle().toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(video);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-searching adapter drops the results and keeps showing the whole shared
                // list. A searching one swaps in the result list, and rows later added to the
                // shared list stay hidden until the next filtering.
                if (searching) {
                    shown = (List<Videos>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
