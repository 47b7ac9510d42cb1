/*
 * Hosts the table assignment fragment and closes when that fragment posts either its done or its
 * close action, handling both the same way. The handler matches the fragment's own action strings,
 * not this class's ACTION_DONE constant.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.TableAssignmentFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TableAssignmentActivity extends BaseActivity {
    public static final String ACTION_DONE = "TableAssignmentActivity.ACTION_DONE";

    public static void start(Context context) {
        Intent intent = new Intent(context, TableAssignmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Unlike the other containers, this runs on every creation. replace swaps out any fragment
        // restored into the container, so only a fresh fragment remains.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, TableAssignmentFragment.newInstance("", ""))
                .commit();
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {
        switch (event.getAction()) {
            case "TableAssignmentFragment.ACTION_DONE":
            case "TableAssignmentFragment.ACTION_CLOSE":
                if(!isFinishing())
                    finish();
                break;
        }
    }
}
