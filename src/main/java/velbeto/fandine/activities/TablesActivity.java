/*
 * Hosts the seating table fragment for either a guest arrival from a service request or a
 * reservation, passing the intent extras straight to the fragment. The "type" extra is "arrival"
 * or "reservation", and each start method fills objectId and the requester fields from its own
 * source. Only the reservation path adds guestsNo. When the fragment posts its done action, the
 * activity sets RESULT_OK, copying any extra data from the event into the result intent, and
 * finishes.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.SeatingTableFragment;
import velbeto.fandine.model.Reservation;
import velbeto.fandine.model.ServiceRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class TablesActivity extends BaseActivity {

    public static void start(Context context, ServiceRequest serviceRequest) {
        Intent i = new Intent(context, TablesActivity.class);
        i.putExtra("type", "arrival");
        // Concatenating with "" turns the row id into a String before it is stored as objectId.
        i.putExtra("objectId", "" + serviceRequest.getRowId());
        i.putExtra("requesterId", serviceRequest.getRequesterID());
        i.putExtra("requesterName", serviceRequest.getRequesterName());
        i.putExtra("messageId", serviceRequest.getMessageId());
        context.startActivity(i);
    }

    /**
     * Reservation path. It also sends guestsNo, which the arrival path leaves unset.
     */
    public static void startForResult(Context context, Reservation reservation) {
        Intent i = new Intent(context, TablesActivity.class);
        i.putExtra("type", "reservation");
        i.putExtra("objectId", reservation.getId());
        i.putExtra("requesterId", reservation.getUserId());
        i.putExtra("requesterName", reservation.getName());
        i.putExtra("guestsNo", reservation.getGuestsNo());
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // The fragment is built on every creation but attached only on the first one; after
        // recreation the fragment manager restores the earlier fragment.
        SeatingTableFragment seatingTableFragment = SeatingTableFragment.newInstance(getIntent().getExtras());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, seatingTableFragment)
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {
        if ("SeatingTableFragment.ACTION_DONE".equals(event.getAction())) {
            if (!isFinishing()) {
                // With extra data present, the result intent carries it to the caller; otherwise
                // RESULT_OK is set with no data.
                if (event.getExtraData() != null) {
                    Intent intent = new Intent();
                    intent.putExtras(event.getExtraData());
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        }
    }
}
