/*
 * Tests the settings screen and the call-flash settings screen against the call_sos_setting
 * preferences. Each toggle row is clicked once from its default; its icon must become R.mipmap.k
 * and its preference, or its key in Settings, must become false, and the notification toggle must
 * also broadcast com.close.notifi. The other tests cover four things: the reminder row's routing
 * by listener access, the update dialog gated on isAppUpdate, promotion rows read from JSON in the
 * AndroidSdk.EXTRA_DATA_PROPERTY system property, and the call-flash pickers for time, type and
 * power. A system property lasts for the whole process, so it is cleared after every test.
 */
package com.galtazo.flashlight;

import static com.galtazo.flashlight.TestSupport.app;
import static com.galtazo.flashlight.TestSupport.className;
import static com.galtazo.flashlight.TestSupport.drainStarted;
import static com.galtazo.flashlight.TestSupport.listenerAccess;
import static com.galtazo.flashlight.TestSupport.imageOf;
import static com.galtazo.flashlight.TestSupport.install;
import static com.galtazo.flashlight.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.galtazo.brightest.flash.torch.flashlight.R;
import com.security.module.Util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        // Opened before every test so that each test reads and writes the same preference file the
        // screens use.
        prefs = app().getSharedPreferences("call_sos_setting", 0);
    }

    @After
    public void clearExtraData() {
        // Without this, the promotion JSON set in one test would still be in place when later
        // tests build the settings screen.
        System.clearProperty(AndroidSdk.EXTRA_DATA_PROPERTY);
    }

    /**
     * Clicks a toggle row once and checks that its separate icon view now shows R.mipmap.k.
     */
    private void toggle(SettingActivityGaltazo screen, int row, int icon) {
        screen.findViewById(row).performClick();
        assertEquals(R.mipmap.k, imageOf(screen.findViewById(icon)));
    }

    @Test
    public void togglesWriteTheirSettingsAndTheNotificationToggleTellsTheService() {
        SettingActivityGaltazo screen = Robolectric.buildActivity(SettingActivityGaltazo.class).setup().get();
        toggle(screen, R.id.dt, R.id.dv);
        toggle(screen, R.id.dk, R.id.dm);
        toggle(screen, R.id.dn, R.id.dp);
        toggle(screen, R.id.dq, R.id.ds);
        toggle(screen, R.id.dw, R.id.dx);
        toggle(screen, R.id.dy, R.id.dz);
        // Every preference is read with a default of true, so these assertions pass only if the
        // clicks actually stored false.
        assertFalse(prefs.getBoolean("isCallSwitch", true));
        assertFalse(prefs.getBoolean("lightIsOn", true));
        assertFalse(prefs.getBoolean("isPowerControl", true));
        assertFalse(prefs.getBoolean("isNotifiOpen", true));
        assertFalse((Boolean) Settings.get(app(), "_ChargeSaver_", true));
        assertFalse((Boolean) Settings.get(app(), "_ChargeSaver2_", true));
        // The notification toggle's broadcast is the only broadcast this test sends, so it sits at
        // index 0.
        assertEquals("com.close.notifi", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        screen.findViewById(R.id.dw).performClick();
        // A second click on dw sets _ChargeSaver_ back to true, which shows the rows toggle both
        // ways rather than only clearing.
        assertTrue((Boolean) Settings.get(app(), "_ChargeSaver_", false));
    }

    @Test
    public void reminderRowOpensAccessScreenWithoutAccessAndListWithIt() {
        SettingActivityGaltazo screen = Robolectric.buildActivity(SettingActivityGaltazo.class).setup().get();
        listenerAccess(false);
        drainStarted();
        // Without access the reminder row opens the access screen; once access is granted, the
        // same row opens the list directly.
        screen.findViewById(R.id.e0).performClick();
        assertEquals(NotifingAnimationActivityBruderApps.class.getName(), className(nextActivity()));
        listenerAccess(true);
        screen.findViewById(R.id.e0).performClick();
        assertEquals(GaltazoNotiReminderActivity.class.getName(), className(nextActivity()));
    }

    @Test
    public void upgradeShowsTheDialogOnlyWhenAnUpdateIsFlagged() {
        SettingActivityGaltazo screen = Robolectric.buildActivity(SettingActivityGaltazo.class).setup().get();
        screen.findViewById(R.id.e2).performClick();
        // With isAppUpdate unset, the click only shows a toast with this text and opens no dialog.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        prefs.edit().putBoolean("isAppUpdate", true).commit();
        screen.findViewById(R.id.e2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking gp dismisses the update dialog.
        dialog.findViewById(R.id.gp).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void crossPromotionsFromTheExtraDataAreListedAndLaunch() {
        install("com.example.clean");
        // A single promotion entry with an empty icon and action. Its package is installed above,
        // so that launching it can resolve to an activity.
        System.setProperty(AndroidSdk.EXTRA_DATA_PROPERTY, "{\"cross_setting\":[{\"title\":\"Cleaner\","
                + "\"icon\":\"\",\"package\":\"com.example.clean\",\"action\":\"\"}]}");
        SettingActivityGaltazo screen = Robolectric.buildActivity(SettingActivityGaltazo.class).setup().get();
        ViewGroup promotions = screen.findViewById(R.id.e4);
        // e4 gets one child per promotion entry, so one entry gives one row, and that row's em
        // text is the entry's title.
        assertEquals(1, promotions.getChildCount());
        View row = promotions.getChildAt(0);
        assertEquals("Cleaner", ((TextView) row.findViewById(R.id.em)).getText().toString());
        // Clears everything started during setup, so that the next started activity is the one the
        // row's click launches.
        drainStarted();
        row.performClick();
        assertEquals("com.example.clean", nextActivity().getComponent().getPackageName());
    }

    private View option(int option) {
        // Each picker opens a new dialog, so the latest dialog holds the options of the row
        // clicked last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(option);
    }

    @Test
    public void callFlashTimeAndTypeAreStoredOnTapAndShown() {
        CallFlashSettingActivityGaltazo screen =
                Robolectric.buildActivity(CallFlashSettingActivityGaltazo.class).setup().get();
        TextView time = screen.findViewById(R.id.cn);
        // With no time stored yet, the label reads Until hang-up.
        assertEquals("Until hang-up", time.getText().toString());
        screen.findViewById(R.id.cm).performClick();
        // In the time picker, f6 stores "10", shows 10s and closes the dialog. f9 stores "0",
        // which shows as Until hang-up again.
        option(R.id.f6).performClick();
        assertEquals("10", prefs.getString("time", null));
        assertEquals("10s", time.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.cm).performClick();
        option(R.id.f9).performClick();
        assertEquals("0", prefs.getString("time", null));
        assertEquals("Until hang-up", time.getText().toString());

        screen.findViewById(R.id.co).performClick();
        // The same f9 id in the type picker stores Fast, so an option id stands for a different
        // value in each dialog.
        option(R.id.f9).performClick();
        assertEquals("Fast", prefs.getString("type", null));
        assertEquals("Fast", ((TextView) screen.findViewById(R.id.cp)).getText().toString());
    }

    @Test
    public void callFlashPowerIsStoredOnlyOnConfirm() {
        CallFlashSettingActivityGaltazo screen =
                Robolectric.buildActivity(CallFlashSettingActivityGaltazo.class).setup().get();
        TextView power = screen.findViewById(R.id.cr);
        screen.findViewById(R.id.cq).performClick();
        option(R.id.f6).performClick();
        // Picking f6 and then ex leaves power unset, because a pick is stored only when ey
        // confirms it.
        option(R.id.ex).performClick();
        assertFalse(prefs.contains("power"));
        screen.findViewById(R.id.cq).performClick();
        option(R.id.f9).performClick();
        // f9 confirmed with ey stores "30" and shows 30%. f3 confirmed with ey stores "0" and
        // shows None.
        option(R.id.ey).performClick();
        assertEquals("30", prefs.getString("power", null));
        assertEquals("30%", power.getText().toString());
        screen.findViewById(R.id.cq).performClick();
        option(R.id.f3).performClick();
        option(R.id.ey).performClick();
        assertEquals("0", prefs.getString("power", null));
        assertEquals("None", power.getText().toString());
    }
}
