/*
 * Lets the user switch notification sound, spoken reminders and promotion reminders on or off and
 * set the promotion reminder interval, all stored through ConfigureSharedPreference. onCreate
 * reads each stored setting to set its switch and colour its label, then attaches the listeners.
 * onCheckedChanged saves each toggle and recolours the matching label. Changing the promotion
 * switch or confirming a new interval also calls promotionAutoRemind on SpeechService, which is
 * found by reflection at run time. The interval row opens its dialog only while the promotion
 * switch is on.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

public class SoundSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
    private SwitchCompat switch_sound, switch_speech, switch_promotion_remind;
    private View ll_promotion_remind, ll_speech_remind;
    private TextView tv_promotion_remind, tv_promotion_radio;
    /**
     * Created in onCreate and used by every handler to read and write the settings.
     */
    private ConfigureSharedPreference configureSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ll_promotion_remind = findViewById(R.id.ll_promotion_remind);
        ll_speech_remind = findViewById(R.id.ll_speech_remind);
        switch_sound = (SwitchCompat) findViewById(R.id.switch_sound);
        switch_speech = (SwitchCompat) findViewById(R.id.switch_speech);
        switch_promotion_remind = (SwitchCompat) findViewById(R.id.switch_promotion_remind);
        tv_promotion_remind = (TextView) findViewById(R.id.tv_promotion_remind);
        tv_promotion_radio = (TextView) findViewById(R.id.tv_promotion_radio);
        configureSharedPreference = new ConfigureSharedPreference();
        switch_sound.setChecked(configureSharedPreference.isNotificationHasSound());
        // The label colour mirrors the stored state: textColorPrimary when enabled and
        // textColorSecondary when disabled. onCheckedChanged applies the same rule on each toggle.
        switch_sound.setTextColor(ContextCompat.getColor(this, configureSharedPreference.isNotificationHasSound() ? R.color.textColorPrimary : R.color.textColorSecondary));
        switch_speech.setChecked(configureSharedPreference.isNotificationVoiceRemind());
        switch_speech.setTextColor(ContextCompat.getColor(this, configureSharedPreference.isNotificationVoiceRemind() ? R.color.textColorPrimary : R.color.textColorSecondary));
        switch_promotion_remind.setChecked(configureSharedPreference.isPromotionRemind());
        tv_promotion_remind.setTextColor(ContextCompat.getColor(this, configureSharedPreference.isPromotionRemind() ? R.color.textColorPrimary : R.color.textColorSecondary));
        // The subtitle shows the stored interval through the promotion_radio_subtitle format
        // string.
        tv_promotion_radio.setText(getString(R.string.promotion_radio_subtitle, configureSharedPreference.getPromotionRemindInterval()));
        // The listeners are attached only after the initial setChecked calls, so loading the
        // stored values does not fire onCheckedChanged and write them back.
        switch_sound.setOnCheckedChangeListener(this);
        switch_speech.setOnCheckedChangeListener(this);
        switch_promotion_remind.setOnCheckedChangeListener(this);
        ll_promotion_remind.setOnClickListener(this);
        ll_speech_remind.setOnClickListener(this);
        ll_promotion_remind.setVisibility(View.GONE);
        if (!"china".equals("china")) {
            ll_speech_remind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id; each case saves the new value first and then recolours the
        // matching label.
        switch (buttonView.getId()) {
            case R.id.switch_promotion_remind:
                configureSharedPreference.setPromotionRemind(isChecked);
                // For promotions the separate tv_promotion_remind label is recoloured rather than
                // the switch itself, matching what onCreate does.
                tv_promotion_remind.setTextColor(ContextCompat.getColor(this, isChecked ? R.color.textColorPrimary : R.color.textColorSecondary));
                try {
                    // SpeechService is looked up by name and reached through its static
                    // getInstance, then promotionAutoRemind is invoked on that instance. Any
                    // failure, including a missing class or method, is caught and only printed, so
                    // the preference saved above stays saved.
                    Class<?> clazz = Class.forName("velbeto.fandine.managers.SpeechService");
                    Method method = clazz.getDeclaredMethod("getInstance");
                    Object instance = method.invoke(null);
                    method = clazz.getDeclaredMethod("promotionAutoRemind");
                    method.invoke(instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
            case R.id.switch_sound:
                configureSharedPreference.setNotificationSound(isChecked);
                switch_sound.setTextColor(ContextCompat.getColor(this, isChecked ? R.color.textColorPrimary : R.color.textColorSecondary));
                break;
            case R.id.switch_speech:
                configureSharedPreference.setNotificationVoiceRemind(isChecked);
                switch_speech.setTextColor(ContextCompat.getColor(this, isChecked ? R.color.textColorPrimary : R.color.textColorSecondary));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_promotion_remind:
                // The dialog is offered only while promotion reminders are on; a click while they
                // are off does nothing.
                if (switch_promotion_remind.isChecked()) {
                    showSetPromotionDialog();
                }
                break;
        }
    }

    /**
     * Opens an edit dialog prefilled with the current interval. The positive button saves the
     * value and refreshes the subtitle, and the negative button closes the dialog without saving.
     */
    private void showSetPromotionDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_promotion_remind, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.et_interval);
        editText.setText(String.valueOf(configureSharedPreference.getPromotionRemindInterval()));
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.promotion_remind_dialog_message);
        dialog.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field is written back as "0", so the parse below gets a number and the
                // stored interval becomes 0.
                if (TextUtils.isEmpty(editText.getText())) {
                    editText.setText("0");
                }
                configureSharedPreference.setPromotionRemindInterval(Integer.valueOf(editText.getText().toString()));
                // The subtitle is rebuilt from the value read back from preferences, not from the
                // field text.
                tv_promotion_radio.setText(getString(R.string.promotion_radio_subtitle, configureSharedPreference.getPromotionRemindInterval()));
                try {
                    // This is the same reflective promotionAutoRemind call as in onCheckedChanged,
                    // made here after the new interval has been stored.
                    Class<?> clazz = Class.forName("velbeto.fandine.managers.SpeechService");
                    Method method = clazz.getDeclaredMethod("getInstance");
                    Object instance = method.invoke(null);
                    method = clazz.getDeclaredMethod("promotionAutoRemind");
                    method.invoke(instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton(R.string.dialog_negative_button, null);
        AlertDialog alertDialog = dialog.create();
        // The content view is set on the built dialog rather than on the builder, before the
        // dialog is shown.
        alertDialog.setView(contentView);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs once the dialog is visible and puts the cursor after the prefilled digits,
                // for example after "15", so typing appends instead of inserting at the start.
                editText.setSelection(editText.getText().length());
            }
        });
        alertDialog.show();
    }
}
