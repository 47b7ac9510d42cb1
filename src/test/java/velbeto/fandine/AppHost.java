/*
 * Drives an app under Robolectric the way a device would. Activity controllers sit on a stack with
 * a parallel list of request codes, and each public action ends in settle. settle runs the main
 * looper, fires due alarms and lets follow turn recorded startActivity and finish calls into stack
 * changes, with finishTop delivering results and resuming the activity below. The user actions and
 * screen work on current(), so startLauncher or open must run first. stack and requestCodes are
 * pushed and popped together, so one index names the same activity in both.
 */
package velbeto.fandine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host for runs and tests under Robolectric: starts the launcher activity from the manifest,
 * then follows the activities that the app starts and finishes, as a device would, and lets a user act on
 * the screen by view id name.
 */
public class AppHost {

    /**
     * Started activities, oldest first; the last entry is the one in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code of the stack entry at the same index; -1 means no result goes back when it
     * finishes.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Controllers that were resumed but not yet made visible, waiting for finishTop to bring them
     * back in front.
     */
    private final List<ActivityController<? extends Activity>> hidden = new ArrayList<>();
    /**
     * Number of toasts screen() has already reported, so each toast is printed once.
     */
    private int toasts;

    public Activity startLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the launcher activity the way a home screen does: ACTION_MAIN with
        // CATEGORY_LAUNCHER, limited to this package, taking the first match.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        // Makes the intent explicit, since start builds the activity from the component's class
        // name.
        main.setClassName(app, found.get(0).activityInfo.name);
        try {
            // the user allows what the app asks for
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // -1 because nothing waits for a result from the launcher; settle then lets an activity
        // that forwards at once hand over to the next screen.
        start(main, -1);
        settle(300);
        return current();
    }

    /** Starts an activity as Android does when something outside the app asks for it. */
    public Activity open(Intent intent) {
        start(intent, -1);
        settle(300);
        return current();
    }

    /**
     * Null when the stack is empty; the user actions need a non-null current activity.
     */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // The activity in front is paused and stopped first, as it goes to the background under
        // the new one.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            // The intent must name a component; the class is loaded from that name by reflection.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // Pushed before create, so an activity that calls finish in onCreate is still on the
            // stack and follow removes it.
            stack.add(c);
            requestCodes.add(requestCode);
            c.create();
            // Such an activity never starts or resumes, as on a device.
            if (c.get().isFinishing()) {
                return;
            }
            c.start().postCreate(null).resume();
            // as Android does, an activity that starts another while it is created is shown only when it comes back
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                c.visible();
            } else {
                hidden.add(c);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for about ms milliseconds, following started and finished activities. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long now = System.currentTimeMillis();
        do {
            // The looper's clock moves with the time waited, so that delayed posts run.
            long before = now;
            now = System.currentTimeMillis();
            // Example: if the last pass ended 12 ms ago, the looper clock moves 12 ms and runs
            // each post due in that span; the first pass moves it about 0 ms.
            shadowOf(Looper.getMainLooper()).idleFor(now - before, TimeUnit.MILLISECONDS);
            fireAlarms();
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once, skipping the final idle and follow.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // After the deadline, runs what is due now and follows once more, so work posted in the
        // last pass is not left behind.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Settles until the check holds, for at most ms milliseconds; returns whether it holds. */
    public boolean waitFor(Check check, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Short settles keep the check close to the moment the app reached that state.
            settle(20);
            if (check.holds()) {
                return true;
            }
        }
        // One last check after the deadline, so an ms of 0 or less still checks once.
        return check.holds();
    }

    public interface Check {
        boolean holds();
    }

    /** As Android does, fires the (elapsed-realtime) alarms that came due and hands each one's intent to the receiver that it names. */
    private void fireAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only broadcast PendingIntents whose trigger time is at or before Robolectric's
        // elapsedRealtime count as due.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.triggerAtTime <= SystemClock.elapsedRealtime() && alarm.operation != null && shadowOf(alarm.operation).isBroadcastIntent()) {
                // Cancelled before its receiver runs, so each alarm fires at most once here,
                // repeating ones included.
                am.cancel(alarm.operation);
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // The receiver is the class the intent names, built with its no-argument
                // constructor and called with the application as context; the intent must be
                // explicit.
                try {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Applies what the app did since the last pass. Each loop handles at most one started activity
     * and at most one finishing one, and repeats until a pass changes nothing.
     */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = current();
            // each start is recorded twice, with and without its request code
            ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            // Both records are consumed in the same pass so one start is not handled twice; only
            // next carries a request code.
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || plain != null) {
                Intent intent = next != null ? next.intent : plain;
                // CLEAR_TASK empties the stack first; the new activity then starts alone, since
                // clearTop finds nothing to keep.
                if (intent.getComponent() != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        finishTop();
                    }
                }
                if (intent.getComponent() != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(intent)) {
                    changed = true;
                } else if (intent.getComponent() != null) {
                    start(intent, next != null ? next.requestCode : -1);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    if (i == stack.size() - 1) {
                        // The top goes through finishTop so its result reaches the one below and
                        // that one resumes.
                        finishTop();
                    } else {
                        // A lower entry is removed directly: nothing resumes and no result is
                        // delivered, since the top stays in front.
                        stack.remove(i).pause().stop().destroy();
                        requestCodes.remove(i);
                    }
                    changed = true;
                    // Indexes shift after a removal, so the scan restarts on the next pass.
                    break;
                }
            }
        }
    }

    /**
     * CLEAR_TOP with the activity in the stack: finishes those above it; SINGLE_TOP hands it the intent
     * (onNewIntent), else it is finished too and false says to start it anew.
     */
    private boolean clearTop(Intent intent) {
        int i = stack.size() - 1;
        // Finds the highest stack entry whose class name matches the intent's component.
        while (i >= 0 && !stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
            i--;
        }
        if (i < 0) {
            return false;
        }
        // Example: with stack A, B, C and CLEAR_TOP to A, C and then B are finished, each
        // finishTop briefly resuming the one below; without SINGLE_TOP, A is finished too and
        // follow starts a new A.
        while (stack.size() > i + 1) {
            finishTop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            finishTop();
            return false;
        }
        stack.get(i).newIntent(intent);
        return true;
    }

    private void finishTop() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        ShadowActivity finished = shadowOf(c.get());
        c.pause().stop().destroy();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
            // Only entries started for a result (code 0 or more) hand the result code and data set
            // by the finished activity to the one below.
            if (requestCode >= 0) {
                shadowOf(prev.get()).receiveResult(c.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            // onRestart, onStart and onResume run on the activity now in front.
            prev.restart().resume();
            if (hidden.remove(prev)) {
                prev.visible();
            }
        }
    }

    public View view(String idName) {
        Activity a = current();
        // The id is looked up by name among this app's id resources; the activity's views are
        // searched before the popup, dialog or window in front.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.findViewById(id);
        if (v == null) {
            v = dialogOrWindow().findViewById(id);
        }
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        view(idName).performClick();
        settle(100);
    }

    /**
     * Sets the text directly with no key events; text watchers still run. The view must be an
     * EditText.
     */
    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle(20);
    }

    /** Taps the shown text, as a finger on the list row or button that holds it. */
    public void tap(String text) {
        // Searches only the front layer, depth first, for the first shown TextView whose text
        // contains the given text.
        View v = find(dialogOrWindow(), text);
        if (v == null) {
            throw new IllegalStateException("no text \"" + text + "\" on " + current().getClass().getSimpleName());
        }
        // Walks up to the nearest view with a click listener; a view whose parent is an
        // AdapterView gets an item click instead.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                // a row of a list, such as a popup's
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // Example: a ListPopupWindow row is a TextView directly inside the ListView, so it
                // is item-clicked at its own position and id.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle(100);
                return;
            }
            v = (View) v.getParent();
        }
        // With no listener on the way up, the click goes to the topmost view reached.
        v.performClick();
        settle(100);
    }

    /** What is in front: a showing popup window, else a showing dialog, else the activity's window. */
    private View dialogOrWindow() {
        // Only the latest popup and the latest dialog are looked at; an older one still showing is
        // not found.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            return p.getContentView();
        }
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private View find(View v, String text) {
        // A view that is invisible or gone hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contains, so "Save" also matches "Save changes".
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void menu(String idName) {
        Activity a = current();
        // The item is built from the id alone and passed straight to onOptionsItemSelected; no
        // menu is inflated, so the item need not be showing.
        a.onOptionsItemSelected(new RoboMenuItem(a.getResources().getIdentifier(idName, "id", a.getPackageName())));
        settle(100);
    }

    public void back() {
        // When the activity finishes, settle lets follow pop it.
        current().onBackPressed();
        settle(100);
    }

    /** What the current screen shows: the activity, then each shown view with an id or a text. */
    public String screen() {
        Activity a = current();
        StringBuilder sb = new StringBuilder();
        if (a == null) {
            return "(no activity)\n";
        }
        sb.append("== ").append(a.getClass().getSimpleName());
        if (a.getTitle() != null) {
            sb.append(" \"").append(a.getTitle()).append('"');
        }
        sb.append(" ==\n");
        // The activity's window is dumped at depth 0, and a showing dialog and popup are indented
        // one level below it.
        dump(a.getWindow().getDecorView(), sb, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("-- dialog --\n");
            dump(d.getWindow().getDecorView(), sb, 1);
        }
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            sb.append("-- popup --\n");
            dump(p.getContentView(), sb, 1);
        }
        // Only toasts shown since the last call are reported, and of several only the text of the
        // latest.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            sb.append("toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids whose top byte is 0x7f belong to the app's own package and get their entry name;
        // framework ids stay unnamed.
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty text falls back to the hint in parentheses, else to an empty string.
            text = t.length() > 0 ? t.toString() : (((TextView) v).getHint() != null ? "(" + ((TextView) v).getHint() + ")" : "");
            if (v instanceof CompoundButton) {
                text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            }
        }
        // A view is printed only if it has a name or some text; depth grows only under printed
        // views, so unprinted containers add no indentation.
        if (name != null || (text != null && text.length() > 0)) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (name != null) {
                sb.append(" #").append(name);
            }
            if (text != null) {
                // Line breaks are escaped so each view stays on one line. Example: an empty
                // EditText with id email and hint Email prints as EditText #email "(Email)".
                sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, depth);
            }
        }
    }
}
