/*
 * Tests the notification reminder in three parts: the installed-app list, picking an app so that
 * its notifications flash the torch, and the access screen that guards the list behind
 * notification-listener permission. The list is filled by a scan off the main thread, so openList
 * polls until an adapter appears. Rows are made by binding view holders directly rather than
 * through layout. The isReminder flag in the reminder preferences is written by the list screen's
 * switch, and it decides whether a picked app's notification still lights the torch.
 */
package com.galtazo.flashlight;

import static com.galtazo.flashlight.TestSupport.app;
import static com.galtazo.flashlight.TestSupport.assertStaysOff;
import static com.galtazo.flashlight.TestSupport.className;
import static com.galtazo.flashlight.TestSupport.drainStarted;
import static com.galtazo.flashlight.TestSupport.listenerAccess;
import static com.galtazo.flashlight.TestSupport.idle;
import static com.galtazo.flashlight.TestSupport.imageOf;
import static com.galtazo.flashlight.TestSupport.install;
import static com.galtazo.flashlight.TestSupport.light;
import static com.galtazo.flashlight.TestSupport.nextActivity;
import static com.galtazo.flashlight.TestSupport.run;
import static com.galtazo.flashlight.TestSupport.torchOn;
import static com.galtazo.flashlight.TestSupport.torchService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.myservice.MyNotifiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** Opens the list and waits for the scan, which runs off the main thread. */
    private RecyclerView openList() throws InterruptedException {
        GaltazoNotiReminderActivity list =
                Robolectric.buildActivity(GaltazoNotiReminderActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.dh);
        // Polls up to 500 times, sleeping 10 ms each time (about five seconds in all), and runs
        // the main looper after each sleep so that results posted back from the scan thread are
        // applied. If the adapter never arrives, the loop simply ends and later calls fail on the
        // null adapter.
        for (int i = 0; i < 500 && recycler.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        return recycler;
    }

    private View row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Creating a fresh holder for the position's view type and binding it gives the row as the
        // adapter would draw it, without the RecyclerView having to be measured or laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private String label(View row) {
        TextView header = row.findViewById(R.id.header_label);
        // Header rows carry header_label and app rows carry app_label. Whichever one is present
        // supplies the row's text, so every row maps to one string.
        return (header != null ? header : (TextView) row.findViewById(R.id.app_label)).getText().toString();
    }

    private StatusBarNotification from(String pkg) {
        // A minimal notification with pkg as both package and op package, id 1, posted for the
        // current user. The tests vary only the package.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void listsSocialThenOtherAppsRecentFirstWithoutTheAppItself() throws Exception {
        for (String pkg : new String[] {"com.whatsapp", "com.facebook.katana", "com.example.notes", "com.example.maps"}) {
            install(pkg);
        }
        // Only these two packages get usage records from the last second, and the assertions below
        // expect them first in their groups with a recent marker.
        for (String pkg : new String[] {"com.facebook.katana", "com.example.maps"}) {
            shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(System.currentTimeMillis() - 1000)
                            .setLastTimeStamp(System.currentTimeMillis()).setLastTimeUsed(System.currentTimeMillis()).build());
        }
        RecyclerView recycler = openList();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            rows.add(label(row(recycler, i)));
        }
        // The expected order is: the social header, social apps with the recently used one first,
        // the other-apps header, then other apps with maps (which has usage) before notes. The
        // app's own package appears in neither group.
        assertEquals(Arrays.asList("Social apps", "com.facebook.katana", "com.whatsapp",
                "Other apps", "com.example.maps", "com.example.notes"), rows);
        // Row 1 is facebook, which has usage, so its app_recent view is visible. Row 2 is
        // whatsapp, which has none, so the view is gone.
        assertEquals(View.VISIBLE, row(recycler, 1).findViewById(R.id.app_recent).getVisibility());
        assertEquals(View.GONE, row(recycler, 2).findViewById(R.id.app_recent).getVisibility());

        Activity list = (Activity) recycler.getContext();
        list.findViewById(R.id.df).performClick();
        // isReminder is read with a default of true, so this passes only if clicking df stored
        // false.
        assertFalse(app().getSharedPreferences("reminder", 0).getBoolean("isReminder", true));
        assertEquals(R.mipmap.k, imageOf(list.findViewById(R.id.df)));
    }

    @Test
    public void aPickedAppsNotificationFlashesTheTorchWhileTheReminderIsOn() throws Exception {
        install("com.whatsapp");
        run(torchService(), light(0));
        RecyclerView recycler = openList();
        // With only whatsapp installed, row 0 is the social header and row 1 is whatsapp. Clicking
        // it changes its app_check image to R.mipmap.al.
        View whatsapp = row(recycler, 1);
        whatsapp.performClick();
        assertEquals(R.mipmap.al, imageOf(whatsapp.findViewById(R.id.app_check)));

        MyNotifiService listener = Robolectric.buildService(MyNotifiService.class).create().get();
        // A notification from a package that was not picked must leave the torch off for a full
        // second.
        listener.onNotificationPosted(from("com.example.notes"));
        assertStaysOff(1000);
        listener.onNotificationPosted(from("com.whatsapp"));
        // Running work that is already due turns the torch on at once. After 2000 ms more, the
        // flash must be over and the torch must stay off for another 1.5 s.
        idle(0);
        assertTrue(torchOn());
        idle(2000);
        assertStaysOff(1500);

        // With isReminder written false, a notification from the same picked package no longer
        // lights the torch.
        app().getSharedPreferences("reminder", 0).edit().putBoolean("isReminder", false).commit();
        listener.onNotificationPosted(from("com.whatsapp"));
        assertStaysOff(1000);
    }

    @Test
    public void accessScreenOpensTheListOnReturnOnlyWithAccess() {
        NotifingAnimationActivityBruderApps access =
                Robolectric.buildActivity(NotifingAnimationActivityBruderApps.class).setup().get();
        // Access is revoked after setup, so the click must send the user to the system's
        // notification-listener settings.
        listenerAccess(false);
        drainStarted();
        access.findViewById(R.id.gf).performClick();
        Intent settings = nextActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // Coming back from settings without access must start nothing and must leave the screen
        // open.
        shadowOf(access).receiveResult(settings, Activity.RESULT_OK, null);
        assertNull(nextActivity());
        assertFalse(access.isFinishing());

        access.findViewById(R.id.gf).performClick();
        // Access is granted between the click and the result, so on return the screen opens the
        // list and finishes itself.
        listenerAccess(true);
        shadowOf(access).receiveResult(nextActivity(), Activity.RESULT_OK, null);
        assertEquals(GaltazoNotiReminderActivity.class.getName(), className(nextActivity()));
        assertTrue(access.isFinishing());
    }
}
