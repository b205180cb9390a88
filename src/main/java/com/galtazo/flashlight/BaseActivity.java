/*
 * Base class for the app's activities. onCreate registers the activity with EventBus, AndroidSdk
 * and MyApp, and makes the status bar translucent. Where a navigation bar exists, onCreate also
 * hides it in immersive mode. setContentView gives the view cj the platform status bar height, so
 * content drawn under the translucent bar starts below it. onResume re-applies the immersive flags
 * whenever system UI visibility changes, and onDestroy undoes the EventBus and MyApp registration.
 */
package com.galtazo.flashlight;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;

public class  BaseActivity extends FragmentActivity {
    View statusBarView;
    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window attributes; the change
     * applies only once they are written back with setAttributes.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Balanced by unregister in onDestroy; EventBus refuses to register a class that has no
        // @Subscribe method, which onMessageEvent provides.
        EventBus.getDefault().register(this);
        AndroidSdk.onCreate(this);
        MyApp.getInstance().addActivity(this);

        // A translucent status bar needs KitKat; older versions instead let the window extend
        // beyond the screen limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if(hasNavigationBar(this)){
            setImmersiveMode(getWindow());
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        statusBarView = findViewById(R.id.cj);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = getStatusBarHeight(this);
        statusBarView.setLayoutParams(layoutParams);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-hides the bars each time the system shows them again; the listener is installed on
        // every resume whether or not hasNavigationBar was true.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setImmersiveMode(getWindow());
            }
        });
    }

    public int getStatusBarHeight(Activity activity){
        int result = 0;
        // When the platform dimen is not found the id is 0, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    public void setImmersiveMode(Window window){
        int opt = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // IMMERSIVE_STICKY exists from KitKat on; earlier versions only dim the bars with
        // LOW_PROFILE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            opt |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        else
            opt |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.getDecorView().setSystemUiVisibility(opt);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {

    }

    /**
     * Starts from the framework config_showNavigationBar, or false if that resource is absent; a
     * property value of "1" forces false and "0" forces true. Any other value, or any reflection
     * failure, keeps the config result.
     */
    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavBar;
        if (id > 0) {
            hasNavBar = context.getResources().getBoolean(id);
        } else {
            hasNavBar = false;
        }
        try {
            // qemu.hw.mainkeys overrides the framework config value
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApp.getInstance().removeActivity(this);
    }
}
