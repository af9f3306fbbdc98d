/*
 * Feeds one of the two app lists; each row has an icon, a label and a lock checkbox. The locked
 * packages live as a string set in shared preferences and are read fresh on every bind and filter,
 * so both lists agree. select keeps apps whose label contains the search text, ignoring case, and
 * in any mode other than "all_apps" also drops locked apps. Ticking a box rewrites that set and
 * then refreshes the other list through the static flags. The Filter swaps in a new shown list and
 * remembers its text, so later refreshes reuse the current search.
 */
package com.lanlario.applocker.scurity.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    // Set once a list has been shown: a lock changed in one list refreshes the other
    public static boolean allAppsShown;
    public static boolean unlockedAppsShown;

    /**
     * The full app list; shown is always a filtered selection of it.
     */
    private final List<AppInfo> apps;
    private final Context context;
    /**
     * Only "all_apps" and "unlocked" are compared against: any other value filters like "unlocked"
     * but refreshes like the all-apps list.
     */
    private final String mode;
    private List<AppInfo> shown;
    private String search = "";

    public ApplicationListAdapter(List<AppInfo> apps, Context context, String mode) {
        this.apps = apps;
        this.context = context;
        this.mode = mode;
        // An empty search is contained in every label, so the first view shows every app the mode
        // allows.
        shown = select(search);
    }

    /** The locked packages, which AppCheckServices guards. */
    public static Set<String> getLockedApps(Context context) {
        // A new set is returned, so callers can add and remove without touching the set the
        // preferences hold; an empty set is used when nothing is stored.
        return new HashSet<>(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getStringSet("locked_apps", new HashSet<String>()));
    }

    private List<AppInfo> select(String text) {
        Set<String> locked = getLockedApps(context);
        List<AppInfo> list = new ArrayList<>();
        for (AppInfo app : apps) {
            // Example: the search "N" is lowered to "n", which keeps "Bank" and "Notes" and drops
            // "Chat" and "App Locker".
            if (app.name.toLowerCase().contains(text.toLowerCase())
                    && (mode.equals("all_apps") || !locked.contains(app.packageName))) {
                list.add(app);
            }
        }
        return list;
    }

    private void setLocked(AppInfo app, boolean lock) {
        Set<String> locked = getLockedApps(context);
        if (lock) {
            locked.add(app.packageName);
        } else {
            locked.remove(app.packageName);
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the refresh below already sees the new set.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putStringSet("locked_apps", locked).apply();

        if (mode.equals("unlocked")) {
            // In the unlocked list, a row that was just locked no longer belongs, so it is removed
            // directly instead of filtering again.
            shown.remove(app);
            notifyDataSetChanged();
            if (allAppsShown) {
                SampleFragment.beginSearch(search, apps);
            }
        } else if (unlockedAppsShown) {
            UnlockedApps.beginSearch(search, apps);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract; views
        // are looked up by id on each bind.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppInfo app = shown.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageDrawable(app.icon);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(app.name);
        CheckBox lock = holder.itemView.findViewById(R.id.lock);
        // Read on every bind, so a recycled row never keeps an earlier row's check.
        lock.setChecked(getLockedApps(context).contains(app.packageName));
        // A click listener rather than a checked-change listener, so the setChecked above never
        // stores a lock by itself.
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(app, ((CheckBox) v).isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on a worker thread and only reads the preferences and the app list; shown
                // and search change later in publishResults on the main thread.
                results.values = select(constraint.toString());
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                search = constraint.toString();
                shown = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
