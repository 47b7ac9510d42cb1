package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.datastore.FDDataContracts;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldTablesTest extends OldBackend {

    /** The host takes a table as its server, then seats an arriving guest there: an order at the table, told over chat. */
    @Test
    public void takeATableThenSeatAnArrivingGuestThere() {
        Application app = RuntimeEnvironment.getApplication();
        logInOld();
        checkIn();
        host.open(new Intent(app, TableAssignmentActivity.class));
        assertTrue(host.waitFor(() -> host.screen().contains("B1"), 5000));
        String table = ((TextView) host.view("tableName")).getText().toString();
        host.click("server");
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_done));
        assertTrue(host.waitFor(() -> !(host.current() instanceof TableAssignmentActivity), 5000));
        String tables = old.tableAssignments("r1").toString();
        assertTrue(tables, tables.contains("\"servers\":[{\"userId\":\"u1\"}]"));

        old.guestSays("r1", "g7", "Zhang Wei", "NOTIFY_C_IMHERE", null, null);
        String[] request = new String[2];
        assertTrue(host.waitFor(() -> {
            Cursor c = app.getContentResolver().query(FDDataContracts.getContentUri("serviceRequest"), null, "type='NOTIFY_C_IMHERE'", null, null);
            boolean found = c.moveToFirst();
            if (found) {
                request[0] = c.getString(c.getColumnIndex("_id"));
                request[1] = c.getString(c.getColumnIndex("id"));
            }
            c.close();
            return found;
        }, 5000));
        host.open(new Intent(app, TablesActivity.class).putExtra("type", "arrival").putExtra("objectId", request[0])
                .putExtra("requesterId", "g7").putExtra("requesterName", "Zhang Wei").putExtra("messageId", request[1]));
        assertTrue(host.waitFor(() -> host.screen().contains(table), 5000));
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> !(host.current() instanceof TablesActivity), 5000));
        host.settle(500);
        String said = old.said("r1").toString();
        assertTrue(said, said.contains("NOTIFY_E_TABLEASSIGN_TABLENO:" + table) && said.contains("NOTIFY_E_HANDLED:" + request[1]));
        String orderId = said.replaceAll("(?s).*NOTIFY_JOINORDER_ORDERID:(\\w+).*", "$1");
        assertEquals(table, server.order(orderId).get("table_no").getAsString());
    }
}
