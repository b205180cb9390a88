/*
 * Settings screen for the call flash feature, kept as three string preferences, "time", "type" and
 * "power", in the "call_sos_setting" file. onStart loads them into the saved* fields and shows
 * them as labels; each row click opens an OptionDialog with three choices and marks the current
 * one. Time and type choices are stored and the dialog is closed at once, while a power choice
 * waits for the confirm button. The radio fields are rebound by whichever dialog opened last, and
 * onStart must have filled the saved* fields before any dialog reads them.
 */
package com.galtazo.flashlight;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.util.AppUtils;
import com.galtazo.flashlight.noussecurityview.OptionDialog;

public class CallFlashSettingActivityGaltazo extends BaseActivity implements View.OnClickListener{

    private LinearLayout backLayout, flashContainer;
    private TextView timeText, typeText, powerText;
    private SharedPreferences prefs;
    /**
     * The saved* fields mirror the stored preferences so a dialog can mark the current choice
     * without rereading prefs; selected holds the choice made in the open dialog.
     */
    private String savedTime, savedType, savedPower, selected;
    private ImageView radioFirst, radioSecond, radioThird;
    /**
     * Set by a power choice so confirm writes only after the user picked a row; cleared when the
     * power dialog opens and after confirm.
     */
    private boolean changed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs after setContentView so findViewById can find the inflated rows.
        setContentView(R.layout.z);
        initViews();
        // Assigned before onStart, which reads from it.
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        setupFlashView();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ck);
        LinearLayout timeLayout = (LinearLayout) findViewById(R.id.cm);
        LinearLayout typeLayout = (LinearLayout) findViewById(R.id.co);
        LinearLayout powerLayout = (LinearLayout) findViewById(R.id.cq);

        timeText = (TextView) findViewById(R.id.cn);
        typeText = (TextView) findViewById(R.id.cp);
        powerText = (TextView) findViewById(R.id.cr);
        flashContainer = (LinearLayout) findViewById(R.id.cs);

        backLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);

    }

    private void setupFlashView() {
        View view = AppUtils.createView("call_flash", R.layout.bc);
        // The returned view is added only when both it and the container are non-null.
        if (flashContainer != null && view != null)
            flashContainer.addView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults when nothing is stored are time "0", type "Normal" and power "0". Time "0" is
        // shown as string ah rather than "0s"; for example, "10" shows as "10s" and power "20" as
        // "20%".
        savedTime = prefs.getString("time", "0");
        savedType = prefs.getString("type", "Normal");
        savedPower = prefs.getString("power", "0");
        if (savedTime.equals("0")) {
            timeText.setText(getString(R.string.ah));
        } else {
            timeText.setText(savedTime + "s");
        }
        // Any type other than Normal or Slow, such as "Fast", falls through to string bk.
        if (savedType.equals("Normal")) {
            typeText.setText(getString(R.string.ap));
        } else if (savedType.equals("Slow")) {
            typeText.setText(R.string.be);
        } else {
            typeText.setText(getString(R.string.bk));
        }
        if (savedPower.equals("0")) {
            powerText.setText(getString(R.string.bm));
        } else {
            powerText.setText(savedPower + "%");
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // ck closes the screen; cm, co and cq log an event and open the time, type and power
            // dialogs.
            case R.id.ck:
                finish();
                break;

            case R.id.cm:
                AppUtils.trackEvent("来电闪光界面", "选择闪烁时间", "", 1);
                showTimeDialog();
                break;

            case R.id.co:
                AppUtils.trackEvent("来电闪光界面", "选择闪烁模式", "", 1);
                showTypeDialog();
                break;

            case R.id.cq:
                AppUtils.trackEvent("来电闪光界面", "选择电量", "", 1);
                showPowerDialog();
                break;
        }
    }

    private void showPowerDialog() {
        // Clears any leftover flag so that confirming without a new choice leaves the stored power
        // unchanged.
        changed = false;
        View view = getLayoutInflater().inflate(R.layout.bn, null);
        // All three dialog layouts use f5, f8 and fa for the row icons and f3, f6 and f9 for the
        // clickable rows, so the same binding pattern serves each dialog.
        final OptionDialog dialog = new OptionDialog(this, 0, 0, view, R.style.dx);
        radioFirst = (ImageView) view.findViewById(R.id.f5);
        radioSecond = (ImageView) view.findViewById(R.id.f8);
        radioThird = (ImageView) view.findViewById(R.id.fa);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Icon al marks the stored value: "0" marks the first row, "20" the second, and any other
        // value the third.
        if (savedPower.equals("0")) {
            radioFirst.setImageResource(R.mipmap.al);
        } else if (savedPower.equals("20")) {
            radioSecond.setImageResource(R.mipmap.al);
        } else {
            radioThird.setImageResource(R.mipmap.al);
        }

        view.findViewById(R.id.f3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("电量", "选择null", "", 1);
                radioFirst.setImageResource(R.mipmap.al);
                radioSecond.setImageResource(R.mipmap.am);
                radioThird.setImageResource(R.mipmap.am);
                changed = true;
                // "Null" exists only inside the dialog; on confirm it is stored as "0".
                selected = "Null";
            }
        });
        view.findViewById(R.id.f6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("电量", "选择20%", "", 1);
                radioFirst.setImageResource(R.mipmap.am);
                radioSecond.setImageResource(R.mipmap.al);
                radioThird.setImageResource(R.mipmap.am);
                changed = true;
                selected = "20";
            }
        });
        view.findViewById(R.id.f9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("电量", "选择30%", "", 1);
                radioFirst.setImageResource(R.mipmap.am);
                radioSecond.setImageResource(R.mipmap.am);
                radioThird.setImageResource(R.mipmap.al);
                changed = true;
                selected = "30";
            }
        });

        view.findViewById(R.id.ey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("电量", "选择确定按钮", "", 1);
                // For example, picking the third row and confirming stores "30" and shows "30%",
                // while the first row stores "0" and shows string bm. commit() writes
                // synchronously before the label and savedPower are updated.
                if (changed) {
                    changed = false;
                    if (selected.equals("Null")) {
                        prefs.edit().putString("power", "0").commit();
                        powerText.setText(getString(R.string.bm));
                        savedPower = "0";
                    } else {
                        prefs.edit().putString("power", selected).commit();
                        powerText.setText(selected + "%");
                        savedPower = selected;
                    }
                }
                dialog.dismiss();
            }
        });
        // ex closes the dialog without saving, so any pick made is discarded.
        view.findViewById(R.id.ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.al, null);
        final OptionDialog dialog = new OptionDialog(this, 0, 0, view, R.style.dx);
        radioFirst = (ImageView) view.findViewById(R.id.f5);
        radioSecond = (ImageView) view.findViewById(R.id.f8);
        radioThird = (ImageView) view.findViewById(R.id.fa);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // A stored "5" marks row one and "10" row two; anything else, including the default "0",
        // marks row three.
        if (savedTime.equals("5")) {
            radioFirst.setImageResource(R.mipmap.al);
        } else if (savedTime.equals("10")) {
            radioSecond.setImageResource(R.mipmap.al);
        } else {
            radioThird.setImageResource(R.mipmap.al);
        }
        view.findViewById(R.id.f3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("闪烁时间", "选择5s", "", 1);
                radioFirst.setImageResource(R.mipmap.al);
                radioSecond.setImageResource(R.mipmap.am);
                radioThird.setImageResource(R.mipmap.am);

                // There is no confirm step: savedTime, the "time" preference and the label change
                // together, then the dialog closes.
                selected = "5";
                savedTime = selected;
                prefs.edit().putString("time", selected).commit();
                timeText.setText(selected + "s");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.f6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("闪烁时间", "选择10s", "", 1);
                radioFirst.setImageResource(R.mipmap.am);
                radioSecond.setImageResource(R.mipmap.al);
                radioThird.setImageResource(R.mipmap.am);
                selected = "10";
                savedTime = selected;
                prefs.edit().putString("time", selected).commit();
                timeText.setText(selected + "s");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.f9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("闪烁时间", "选择直到挂断", "", 1);
                radioFirst.setImageResource(R.mipmap.am);
                radioSecond.setImageResource(R.mipmap.am);
                radioThird.setImageResource(R.mipmap.al);
                // "0" is the value for the third row, and both this handler and onStart display it
                // as string ah instead of a number of seconds.
                selected = "0";
                savedTime = selected;
                prefs.edit().putString("time", selected).commit();
                timeText.setText(getString(R.string.ah));
                dialog.dismiss();
            }
        });
    }

    private void showTypeDialog() {
        View view = getLayoutInflater().inflate(R.layout.bs, null);
        final OptionDialog dialog = new OptionDialog(this, 0, 0, view, R.style.dx);
        radioFirst = (ImageView) view.findViewById(R.id.f5);
        radioSecond = (ImageView) view.findViewById(R.id.f8);
        radioThird = (ImageView) view.findViewById(R.id.fa);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The order differs from the labels in onStart: Slow is row one and Normal row two, while
        // any other value, including "Fast", marks row three.
        if (savedType.equals("Slow")) {
            radioFirst.setImageResource(R.mipmap.al);
        } else if (savedType.equals("Normal")) {
            radioSecond.setImageResource(R.mipmap.al);
        } else {
            radioThird.setImageResource(R.mipmap.al);
        }
        view.findViewById(R.id.f3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("闪烁模式", "选择慢", "", 1);
                radioFirst.setImageResource(R.mipmap.al);
                radioSecond.setImageResource(R.mipmap.am);
                radioThird.setImageResource(R.mipmap.am);
                changed = true;
                selected = "Slow";
                prefs.edit().putString("type", selected).commit();
                savedType = selected;
                typeText.setText(getString(R.string.be));
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.f6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("闪烁模式", "选择正常", "", 1);
                radioFirst.setImageResource(R.mipmap.am);
                radioSecond.setImageResource(R.mipmap.al);
                radioThird.setImageResource(R.mipmap.am);
                changed = true;
                selected = "Normal";
                prefs.edit().putString("type", selected).commit();
                savedType = selected;
                typeText.setText(getString(R.string.ap));
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.f9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackEvent("闪烁模式", "选择快", "", 1);
                radioFirst.setImageResource(R.mipmap.am);
                radioSecond.setImageResource(R.mipmap.am);
                radioThird.setImageResource(R.mipmap.al);
                // "Fast" is the value stored for row three, which onStart displays as string bk.
                selected = "Fast";
                prefs.edit().putString("type", selected).commit();
                savedType = selected;
                typeText.setText(getString(R.string.bk));
                dialog.dismiss();
            }
        });
    }


}
