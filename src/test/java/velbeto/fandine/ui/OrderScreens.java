package velbeto.fandine.ui;

import velbeto.fandine.Backend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The order screens' tests: log in, pick a tab of MainActivity, act on list rows and dialogs. */
abstract class OrderScreens extends Backend {

    /** Logs in and taps the bottom bar's tab. */
    protected void openTab(int tab) {
        logIn();
        ((AHBottomNavigation) host.view("bottom_navigation")).setCurrentItem(tab);
        host.settle(1000);
    }

    /** The root view of the shown fragment of the class, in the current activity. */
    protected View page(Class<? extends Fragment> cls) {
        Fragment f = find(((FragmentActivity) host.current()).getSupportFragmentManager().getFragments(), cls);
        if (f == null) throw new IllegalStateException("no " + cls.getSimpleName());
        return f.getView();
    }

    private static Fragment find(List<Fragment> list, Class<? extends Fragment> cls) {
        for (Fragment f : list) {
            if (cls.isInstance(f)) return f;
            Fragment c = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls) : null;
            if (c != null) return c;
        }
        return null;
    }

    protected static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(id("recyclerView"));
    }

    /** The row at the adapter position, laid out. */
    protected View row(View root, int position) {
        RecyclerView rv = list(root);
        rv.scrollToPosition(position);
        host.settle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, String idName) {
        return ((TextView) row.findViewById(id(idName))).getText().toString();
    }

    protected void tap(View row, String idName) {
        row.findViewById(id(idName)).performClick();
        host.settle(300);
    }

    /** Pulls the list down, as SwipeRefreshLayout reports to its listener. */
    protected void pull(View root) {
        SwipeRefreshLayout s = (SwipeRefreshLayout) root.findViewById(id("swipeRefreshLayout"));
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            s.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        host.settle(1000);
    }

    /** Lets the app's clock run on by ms milliseconds (the looper's clock moves only when told). */
    protected void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.settle(300);
    }

    /** Presses the positive button of the latest dialog. */
    protected void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        b.performClick();
        host.settle(1500);
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
