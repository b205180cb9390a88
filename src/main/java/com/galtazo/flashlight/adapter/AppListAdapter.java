/*
 * Backs a RecyclerView of header and app rows and keeps two copies of the reminder list in step.
 * One is the in-memory chosen set, seeded once from RecentAppsLoader in the constructor; the other
 * is the stored preference set. A tap on an app row flips its membership in both and swaps the
 * check image at once, without a rebind. setRecentPackages replaces the recent marks and redraws
 * every row.
 */
package com.galtazo.flashlight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.bean.AppInfo;
import com.galtazo.flashlight.util.RecentAppsLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the reminder list: group headers (type 0, labelled "use" or "other") and apps (type 1)
 * whose check image shows and changes whether the app is on the stored reminder list.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<AppInfo> apps;
    private final RecentAppsLoader store;
    /**
     * Package names on the reminder list, read from storage only here, so the stored list is not
     * read again while this adapter lives.
     */
    private final Set<String> chosen = new HashSet<String>();
    private ArrayList<String> recentPackages = new ArrayList<String>();
    private AppListListener listener;

    public interface AppListListener {
    }

    public AppListAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.store = new RecentAppsLoader(context);
        for (AppInfo app : store.loadApps()) {
            chosen.add(app.getPackageName());
        }
    }

    public void setRecentPackages(ArrayList<String> recentPackages) {
        this.recentPackages = recentPackages;
        notifyDataSetChanged();
    }

    public void setAppListListener(AppListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return apps.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row's own type picks the layout: 0 gives the header layout, and any other value
        // gives the app layout.
        int layout = viewType == 0 ? R.layout.item_header : R.layout.item_app;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        View row = holder.itemView;
        // Header rows are only relabelled and get no click handler; any label other than "use"
        // shows the other string.
        if (app.getType() == 0) {
            ((TextView) row.findViewById(R.id.header_label)).setText(
                    "use".equals(app.getLabel()) ? R.string.use : R.string.other);
            return;
        }
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.app_label)).setText(app.getLabel());
        // Rows are recycled, so visibility is set both ways on every bind, not only shown.
        row.findViewById(R.id.app_recent).setVisibility(
                recentPackages.contains(app.getPackageName()) ? View.VISIBLE : View.GONE);
        final ImageView check = (ImageView) row.findViewById(R.id.app_check);
        check.setImageResource(chosen.contains(app.getPackageName()) ? R.mipmap.al : R.mipmap.am);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pkg = app.getPackageName();
                // remove returns true only when the package was chosen, so one call both tests and
                // clears it; otherwise the package is added, so each tap toggles.
                if (chosen.remove(pkg)) {
                    store.removeApp(pkg);
                    check.setImageResource(R.mipmap.am);
                } else {
                    chosen.add(pkg);
                    store.addApp(pkg);
                    check.setImageResource(R.mipmap.al);
                }
            }
        });
    }
}
