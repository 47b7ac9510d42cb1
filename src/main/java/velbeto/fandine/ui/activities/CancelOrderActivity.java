/*
 * Lets the user pick a reason for cancelling one order and sends the cancel request. The order id
 * comes in as an intent extra from launch and is kept across recreation through the saved-state
 * bundle. Checking the "other" radio button fades in a free-text field limited to MAX_LENGTH
 * characters. The menu action checks that text before cancelOrder sends the reason and shows a
 * progress dialog. On success the caller gets RESULT_OK after a short delay.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.fragments.ProgressDialogFragment;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.utils.Validators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CancelOrderActivity extends BaseActivity {
    /**
     * One key serves both the intent extra written by launch and the saved-state entry, so launch,
     * onCreate and onSaveInstanceState must all use this same key.
     */
    private static final String ORDER_ID = "ORDER_ID";

    /**
     * Upper bound for a custom reason, checked while typing and again on submit: 20 characters
     * pass, 21 show the error.
     */
    private static final int MAX_LENGTH = 20;

    private TextInputLayout layout_reason;
    private RadioGroup rg_reason;
    private TextInputEditText et_reason;

    private RadioButton rb_reason_other;

    /**
     * Identifies the order to cancel; it stays null if the activity was started without the extra.
     */
    private String order_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A saved bundle takes priority over the intent, so a recreated activity uses the id
        // stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            order_id = savedInstanceState.getString(ORDER_ID);
        } else {
            order_id = getIntent().getStringExtra(ORDER_ID);
        }

        setContentView(R.layout.activity_cancel_order);

        layout_reason = (TextInputLayout) findViewById(R.id.layout_reason);
        rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
        // Pre-selects the first reason so the group already has a checked button when cancelOrder
        // reads getCheckedRadioButtonId for a non-"other" reason.
        RadioButton   rbChild = (RadioButton) rg_reason.getChildAt(0);
        rbChild.setChecked(true);

        et_reason = (TextInputEditText) findViewById(R.id.et_reason);

        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the error as soon as the text goes over the limit and clears it once the
                // text is back within it; this only flags the field and does not stop typing.
                if (s.length() <= MAX_LENGTH) {
                    layout_reason.setError(null);
                } else {
                    layout_reason.setError(getString(R.string.greater_than, MAX_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rb_reason_other = (RadioButton) findViewById(R.id.rb_reason_other);
        rb_reason_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The field is made visible before the fade starts, so the 300 ms animation
                    // from alpha 0 to 1 is actually seen.
                    layout_reason.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofFloat(layout_reason, "alpha", 0.0f, 1f);
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateInterpolator ());
                    animator.start();
                } else {
                    ValueAnimator animator= ObjectAnimator.ofFloat(layout_reason, "alpha", 1f, 0f);
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateInterpolator ());
                    // Visibility switches to GONE only when the fade-out ends, so the field fades
                    // away first instead of vanishing at once.
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layout_reason.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel_order) {
            // The custom text is checked only when "other" is selected. Empty text or text over
            // the limit consumes the click without sending anything, and the length case shows the
            // error again.
            if (rb_reason_other.isChecked()) {
                if (!Validators.hasText(et_reason)) {
                    return true;
                }
                if (et_reason.getText().length() > MAX_LENGTH) {
                    layout_reason.setError(getString(R.string.greater_than, MAX_LENGTH));
                    return true;
                }
            }
            cancelOrder();
        }
        return super.onOptionsItemSelected(item);
    }

    private void cancelOrder() {
        final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(R.string.canceling_order);
        progressDialogFragment.show(getSupportFragmentManager(), "progress");

        // The signed-in user's id is passed to the service as its restaurant_id argument.
        String restaurant_id = AuthService.getInstance().getUser().getId();

        Map<String, Object> map = new HashMap<>();
        // The reason is the typed text when "other" is selected, otherwise the label of the
        // checked radio button.
        map.put("reason", rb_reason_other.isChecked() ? et_reason.getText().toString(): ((RadioButton)findViewById(rg_reason.getCheckedRadioButtonId())).getText());

        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // Toast, dialog and finish calls happen on the UI thread.
        HttpClient.getInstance().orderApiService.cancel_order(restaurant_id, order_id, true, map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, Object>>() {
            @Override
            public void onCompleted() {
                Toast.makeText(getApplicationContext(), R.string.cancel_order_success, Toast.LENGTH_SHORT).show();
                progressDialogFragment.dismiss();
                // Finishing waits 1000 ms so the success toast appears before the screen closes.
                // RESULT_OK tells the activity that called launch that the order was cancelled.
                FanDineApplication.getAppContext().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK);
                        CancelOrderActivity.this.finish();
                    }
                }, 1000);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the dialog is dismissed; the screen stays open so the user can
                // try again.
                Utils.showErrorHint(e);
                progressDialogFragment.dismiss();
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the order id so onCreate can read it back under the same key after recreation.
        outState.putString(ORDER_ID, order_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putString(ORDER_ID, order_id);
    }

    /**
     * Starts the screen for a result with request code 1, so the calling activity receives
     * RESULT_OK in onActivityResult after a successful cancellation.
     */
    public static void launch(Activity context, String orderid) {
        Intent intent = new Intent(context, CancelOrderActivity.class);
        intent.putExtra(ORDER_ID, orderid);
        context.startActivityForResult(intent, 1);
    }
}
