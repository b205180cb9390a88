/*
 * Shows installed apps as a list for notification reminders, with an on/off switch saved in the
 * "reminder" preferences. onCreate restores the switch image and starts loadInstalledApps. That
 * method scans packages on a worker thread, then posts back to the main-thread handler. There it
 * sorts each app into socialApps (exact match against socialPackages) or otherApps. populateList
 * then builds one flat list: each group gets a type-0 header row, its recently used apps, then the
 * rest of the group. The list goes to a new AppListAdapter, and this activity becomes its
 * listener.
 */
package com.galtazo.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.adapter.AppListAdapter;
import com.galtazo.flashlight.bean.AppInfo;
import com.galtazo.flashlight.util.AppUtils;
import com.galtazo.flashlight.util.InstalledAppScanner;
import com.galtazo.flashlight.util.RecentAppsLoader;

import java.util.ArrayList;
import java.util.List;

public class GaltazoNotiReminderActivity extends BaseActivity implements AppListAdapter.AppListListener {
    /**
     * Flat list handed to the adapter. Header rows (type 0) are interleaved with app rows (type
     * 1), and populateList appends to it rather than replacing it.
     */
    private List<AppInfo> appItems;
    private AppListAdapter adapter;
    private List<AppInfo> otherApps;
    private List<AppInfo> socialApps;
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity. Runnables posted from the scan thread therefore run where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Scratch flag reused for every app. It only means something right after the inner match loop
     * for the current app.
     */
    private boolean socialFound;
    private boolean reminderEnabled;
    private ImageView reminderSwitch;
    private RecyclerView recyclerView;
    private RecentAppsLoader appDataHelper;
    /**
     * Packages that go into the first section. A package must equal an entry exactly; prefixes or
     * variants do not count.
     */
    private String socialPackages[] = {"com.facebook.katana",
            "com.instagram.android", "com.facebook.orca", "co.vine.android",
            "com.whatsapp", "com.tencent.mm", "jp.naver.line.android",
            "com.linkedin.android", "com.tencent.mobileqq", "com.snapchat.android",
            "com.tumblr"};
    private SharedPreferences prefs;
    private LinearLayout closeReminder;
    private LinearLayout noticeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        appItems = new ArrayList<AppInfo>();
        socialApps = new ArrayList<AppInfo>();
        otherApps = new ArrayList<AppInfo>();
        noticeView=(LinearLayout) findViewById(R.id.dg);
        addNoticeView();
        reminderSwitch = (ImageView) findViewById(R.id.df);
        closeReminder = (LinearLayout) findViewById(R.id.de);

        prefs = getSharedPreferences("reminder", Context.MODE_PRIVATE);
        // A missing key reads as enabled, so a fresh install starts with reminders on.
        reminderEnabled = prefs.getBoolean("isReminder", true);
        if (reminderEnabled) {
            reminderSwitch.setImageResource(R.mipmap.l);
        } else {
            reminderSwitch.setImageResource(R.mipmap.k);
        }
        recyclerView = (RecyclerView) findViewById(R.id.dh);
        recyclerView.setLayoutManager(new LinearLayoutManager(GaltazoNotiReminderActivity.this));

        appDataHelper = new RecentAppsLoader(this);
        bindClickListeners();
        loadInstalledApps();
    }

    private void bindClickListeners() {
        closeReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reminderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent("通知提醒界面","选择是否提醒","",1);
                if (reminderEnabled) {
                    reminderSwitch.setImageResource(R.mipmap.k);
                    // commit writes synchronously, so the stored value matches the new image
                    // before the flag flips.
                    prefs.edit().putBoolean("isReminder", false).commit();
                    reminderEnabled = false;
                } else {
                    reminderSwitch.setImageResource(R.mipmap.l);
                    prefs.edit().putBoolean("isReminder", true).commit();
                    reminderEnabled = true;
                }
            }
        });
    }

    private void loadInstalledApps() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The package query runs off the main thread; only the sorting and list building
                // are posted back.
                final List<AppInfo> installedApps = InstalledAppScanner
                        .getInstalledApps(getPackageManager());
                // All three lists are mutated only inside this posted runnable, so they never
                // change on two threads at once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < installedApps.size(); i++) {
                            AppInfo appInfo = installedApps.get(i);
                            // The app's own package is left out of both sections.
                            if (!appInfo.getPackageName().equals("com.galtazo.brightest.flash.torch.flashlight")) {
                                // Stops at the first matching entry with socialFound true. A
                                // package matching no entry leaves it false after the last
                                // comparison. For example, a package equal to the third entry is
                                // added to socialApps and the loop ends there.
                                for (int j = 0; j < socialPackages.length; j++) {
                                    if (appInfo.getPackageName().equals(
                                            socialPackages[j])) {
                                        appInfo.setType(1);
                                        socialApps.add(appInfo);
                                        socialFound = true;
                                        break;
                                    } else
                                        socialFound = false;
                                }
                                if (!socialFound) {
                                    // Non-social apps also get type 1; only the header rows built
                                    // in populateList use type 0.
                                    appInfo.setType(1);
                                    otherApps.add(appInfo);
                                }
                            }
                        }
                        // Passes the field itself, so the adapter later works on the same list
                        // object that appItems refers to.
                        populateList(appItems);
                    }
                });
            }
        }.start();
    }

    private void populateList(List<AppInfo> list) {
        // Package names are collected into a string list so each group can be split with contains
        // lookups.
        List<AppInfo> recentApps = new RecentAppsLoader(this).getRecentApps();
        ArrayList<String> recentAppsPkgs = new ArrayList<String>();
        for (AppInfo e : recentApps)
            recentAppsPkgs.add(e.getPackageName());

        List<AppInfo> recentGroup = new ArrayList<AppInfo>();
        List<AppInfo> others = new ArrayList<AppInfo>();

        // 首先在列表项最上边显示使用频率最高的社交应用
        AppInfo useHeader = new AppInfo();
        useHeader.setType(0);
        useHeader.setLabel("use");
        recentGroup.add(useHeader);
        // Keeps scan order within each part. If socialApps is [A, B, C] and only C is recent, the
        // section becomes header, C, A, B.
        for (int i = 0; i < socialApps.size(); i++) {
            if (recentAppsPkgs.contains(socialApps.get(i).getPackageName()))
                recentGroup.add(socialApps.get(i));
            else
                others.add(socialApps.get(i));
        }
        // The source group is emptied once merged into the list, so a later run starts from an
        // empty group.
        socialApps.clear();
        list.addAll(recentGroup);
        list.addAll(others);

        // 在列表项中间显示使用频率最高的其他应用
        recentGroup.clear();
        others.clear();
        AppInfo otherHeader = new AppInfo();
        otherHeader.setType(0);
        otherHeader.setLabel("other");
        recentGroup.add(otherHeader);
        for (int i = 0; i < otherApps.size(); i++) {
            if (recentAppsPkgs.contains(otherApps.get(i).getPackageName()))
                recentGroup.add(otherApps.get(i));
            else
                others.add(otherApps.get(i));
        }
        otherApps.clear();
        list.addAll(recentGroup);
        list.addAll(others);
        // A new adapter is built on every call rather than refreshing an existing one.
        adapter = new AppListAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // The adapter also receives the recent package names collected above, alongside the merged
        // list.
        adapter.setRecentPackages(recentAppsPkgs);
        adapter.setAppListListener(this);
    }

    /**
     * Adds the native ad view for the "notice_flash" placement. If the container or the returned
     * view is null, nothing is added.
     */
    private void addNoticeView(){
        View noticeApp = AppUtils.getNativeAdView("notice_flash", R.layout.bc);
        if (noticeView != null && noticeApp != null) {
            ViewGroup.LayoutParams lp = noticeView.getLayoutParams();
            noticeView.setLayoutParams(lp);
            noticeView.addView(noticeApp);
        }
    }
}
