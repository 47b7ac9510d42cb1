/*
 * Login screen that goes straight to MainActivity when a refresh token is already stored, and
 * otherwise prefills the last mobile number and sends the typed credentials to the OAuth login
 * endpoint. A successful response is written to ConfigureSharedPreference,
 * UserInfoSharedPreferences and AuthService on the IO thread before the main-thread observer opens
 * MainActivity and finishes. A failure blanks the stored tokens. Other listeners measure the login
 * button position and the keyboard height, so adjustLayout can shift the layout upward with
 * negative top padding when the keyboard would cover the button. MQTT work is stopped shortly
 * after each resume.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.LoginResponse;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.service.mqtt.MqttManager;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.sharedpreferences.UserInfoSharedPreferences;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.ViewUtils;
import velbeto.fandine.views.ChangeEnvDialog;
import velbeto.fandine.views.KeyboardRelativeLayout;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_login;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_forgetpwd;
    private KeyboardRelativeLayout rl_keyboard;

    /**
     * Window y of the login button's top plus 25dp, captured once on the first pre-draw and used
     * as the button's bottom edge.
     */
    private int btn_login_bottom;
    /**
     * Root view height minus the visible display frame height, refreshed on every global layout;
     * adjustLayout treats values under 300 px as keyboard hidden.
     */
    private int keyboardheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigureSharedPreference preference = new ConfigureSharedPreference();
        // A non-empty stored refresh token counts as an existing session: MainActivity is launched
        // with true and this activity finishes before setContentView, so none of the view fields
        // are set on that path.
        if (!TextUtils.isEmpty(preference.read("prefs_refresh", ""))) {
            MainActivity.launch(this, true);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        tv_login = (TextView) findViewById(R.id.tv_login);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        rl_keyboard = (KeyboardRelativeLayout) findViewById(R.id.rl_keyboard);
        tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);

        tv_login.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);

        // Raised to the top of its parent's drawing order so overlapping siblings do not cover it.
        findViewById(R.id.view_change_env)
                .bringToFront();

        // The saved account is stored without the prefix, so it fills the field as typed, and
        // focus moves to the password.
        String numberAccount = preference.read("prefs_mobile", "");
        if (!TextUtils.isEmpty(numberAccount)) {
            et_account.setText(numberAccount);
            et_password.requestFocus();
        }

        keyBoardSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 停止MQTT
        FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                MqttManager.getInstance().stopWork();
            }
        }, 1500);
    }

    /**
     * Three listeners cooperate here: the size-change callback triggers adjustLayout, which reads
     * btn_login_bottom and keyboardheight set by the other two.
     */
    private void keyBoardSetting() {
        rl_keyboard.setOnSizeChangedListener(new KeyboardRelativeLayout.onSizeChangedListener() {
            @Override
            public void onChanged(boolean isShrink, int w, int oldw) {
                // Deferred by 50 ms, so adjustLayout runs after the current resize pass rather
                // than inside onChanged.
                FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        adjustLayout();
                    }
                }, 50);

            }
        });
        //记录登录按钮底部位置
        tv_login.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int[] location = new int[2];
                        tv_login.getLocationInWindow(location);
                        btn_login_bottom = location[1];
                        // Adding 25dp turns the top into an approximate bottom edge; a top at 1200
                        // px on a 3x screen gives 1275.
                        btn_login_bottom = btn_login_bottom + FanDineApplication.getPxFromDp(25);
                        // Removing the listener keeps the first measurement, so later padding
                        // shifts that move the button do not change the stored value.
                        tv_login.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        rl_keyboard.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rl_keyboard.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rl_keyboard.getRootView().getHeight();
                        // Example: root height 2000 and a visible frame from 60 to 1100 give 2000
                        // - 1040 = 960.
                        int heightDifference = screenHeight - (r.bottom - r.top);
                        keyboardheight = heightDifference;
                    }
                });

    }

    private void adjustLayout() {
        // Below 300 px the keyboard counts as hidden, and any earlier upward shift is undone by
        // clearing the padding.
        if (keyboardheight < 300) {
            FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    rl_keyboard.setPadding(0, 0, 0, 0);
                }
            }, 10);
        } else {
            //计算出键盘顶部到Button的距离
            FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    // Gap between the keyboard's top and the button's bottom, negative when the
                    // button is covered; root 2000, button bottom 1275 and keyboard 960 give -235.
                    int diffHeight = rl_keyboard.getRootView().getHeight() - btn_login_bottom - keyboardheight;
                    if (diffHeight >= 0) return;
                    // Negative top padding pulls the content up by the overlap plus a 16dp margin;
                    // -235 on a 3x screen becomes -283.
                    rl_keyboard.setPadding(0, diffHeight - FanDineApplication.getPxFromDp(16), 0, 0);
                }
            }, 10);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login(et_account.getText().toString(), et_password.getText().toString());
                break;
            case R.id.tv_forgetpwd:
                // The keyboard is hidden before leaving so it does not stay open over the next
                // screen.
                ViewUtils.hiddenKeyBoard(this);
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void login(final String account, final String password) {
        // Either field empty shows a hint and sends nothing; whitespace-only input is not empty
        // and is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(getApplication(), R.string.input_account_or_password, Toast.LENGTH_SHORT).show();
        } else {
            ViewUtils.hiddenKeyBoard(LoginActivity.this);
            uiHelper.showDarkProgress();
            Map<String, String> map = new HashMap<>();
            // The same "86" prefix as the reset flow is added here, while prefs_mobile below
            // stores the account unprefixed.
            map.put("mobile", "86" + account);
            map.put("password", password);
            map.put("is_mqtt_push", "true");
            String language = FanDineApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
            // Any language code containing "en" maps to en_US; every other language falls back to
            // zh_CN.
            map.put("locale", language.contains("en")?"en_US":"zh_CN");
            // doOnNext runs on the IO scheduler with the request, so all persistence is done
            // before onNext on the main thread launches MainActivity.
            HttpClient.getInstance().oauthApiService.login(map).doOnNext(new Action1<LoginResponse>() {
                @Override
                public void call(LoginResponse response) {
                    ConfigureSharedPreference preference = new ConfigureSharedPreference();
                    preference.write("prefs_token", response.getToken().getAccess_token());
                    preference.write("prefs_refresh", response.getToken().getRefresh_token());
                    // Expiry is the current epoch time in milliseconds plus the server's
                    // expires_in value.
                    preference.write("prefs_expire", Long.valueOf(new Date().getTime() + response.getToken().getExpires_in()));
                    //保存登陆账密
                    preference.write("prefs_mobile", account);
                    // Stored Base64-encoded from the platform default charset bytes; the DEFAULT
                    // flag appends a line break to the result.
                    preference.write("prefs_password", new String(Base64.encode(password.getBytes(), Base64.DEFAULT)));
                    // Without print_polling data, auto print polling is disabled with a 0
                    // interval, replacing values from an earlier login.
                    if (response.getPrint_polling() != null) {
                        preference.setAutoPrintPollingEnable(response.getPrint_polling().isEnabled());
                        preference.setAutoPrintPollingInterval(response.getPrint_polling().getInterval());
                    } else {
                        preference.setAutoPrintPollingEnable(false);
                        preference.setAutoPrintPollingInterval(0L);
                    }
                    new UserInfoSharedPreferences().save(response.getRestaurants());
                    // The current restaurant's id is copied onto the user before the user is
                    // stored, so AuthService gets the user already linked; without a current
                    // restaurant the user keeps the id it came with.
                    if (response.getCurrent_restaurant() != null) {
                        response.getCurrent_user().setCurrent_restaurant_id(response.getCurrent_restaurant().get_id());
                        AuthService.getInstance().setCurrentRestaurant(response.getCurrent_restaurant());
                    }
                    AuthService.getInstance().setCurrentUser(response.getCurrent_user());
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Blanking the tokens leaves no refresh token, so the next launch
                            // shows this screen instead of skipping to MainActivity.
                            loginFailure();
                            uiHelper.hideDarkProgress();
                            Utils.showErrorHint(e);
                        }

                        @Override
                        public void onNext(LoginResponse user) {
                            uiHelper.hideDarkProgress();
                            // Passes false here, whereas the stored-session path in onCreate
                            // passes true; finish removes the login screen from the back stack.
                            MainActivity.launch(LoginActivity.this, false);
                            finish();
                        }
                    });
        }
    }

    /**
     * prefs_mobile and prefs_password are left as they are, so the account is still prefilled on
     * the next visit.
     */
    private void loginFailure() {
        ConfigureSharedPreference preference = new ConfigureSharedPreference();
        preference.write("prefs_token", "");
        preference.write("prefs_refresh", "");
        preference.write("prefs_expire", Long.valueOf(0L));
    }

    /**
     * Dev环境 切换监听器
     */
    private static class ChangeEnvListener implements View.OnClickListener {

        /**
         * Timestamps of the last five taps, oldest first; each click shifts the array left and
         * appends the newest.
         */
        long[] mHints = new long[5];

        @Override
        public void onClick(final View view) {
            System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
            mHints[mHints.length - 1] = SystemClock.uptimeMillis();
            // Opens the environment dialog when five taps fall within 3000 ms; taps at 0, 500,
            // 1000, 1500 and 2000 ms give 2000 - 0 <= 3000. Slots start at 0, so fewer than five
            // taps do not qualify once uptime exceeds 3000 ms.
            if (SystemClock.uptimeMillis() - mHints[0] <= 3000) {
                ChangeEnvDialog dialog = new ChangeEnvDialog(view.getContext());
                dialog.show();
            }
        }
    }
}
