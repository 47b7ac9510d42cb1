package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.model.ServiceRequest;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldTablesTest extends OldBackend {

    /** The host takes a table as its server, then seats an arriving guest there: an order at the table, told over chat. */
    @Test
    public void takeATableThenSeatAnArrivingGuestThere() {
        Application app = RuntimeEnvironment.getApplication();
        logInOld();
        checkIn();
        String table = takeTheFirstTable();
        String tables = old.tableAssignments("r1").toString();
        assertTrue(tables, tables.contains("\"servers\":[{\"userId\":\"u1\"}]"));

        old.guestSays("r1", "g7", "Zhang Wei", "NOTIFY_C_IMHERE", null, null);
        // A lambda can only capture effectively final locals, so the poll hands out the stored
        // row's local _id and chat message id through this array.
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
        // Opens the table picker as an arrival notice would: the extras name the request's row,
        // the guest and the chat message being answered.
        host.open(new Intent(app, TablesActivity.class).putExtra("type", "arrival").putExtra("objectId", request[0])
                .putExtra("requesterId", "g7").putExtra("requesterName", "Zhang Wei").putExtra("messageId", request[1]));
        // Waits until the table taken above is listed.
        assertTrue(host.waitFor(() -> host.screen().contains(table), 5000));
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        // The check on what was said below confirms that the first row is the table just taken.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> !(host.current() instanceof TablesActivity), 5000));
        host.settle(500);
        String said = old.said("r1").toString();
        // Seating sends two messages: the table assignment, and that the guest's message was
        // handled.
        assertTrue(said, said.contains("NOTIFY_E_TABLEASSIGN_TABLENO:" + table) && said.contains("NOTIFY_E_HANDLED:" + request[1]));
        // (?s) lets .* run across line breaks. For example, a said list holding
        // NOTIFY_JOINORDER_ORDERID:o5 reduces to o5. Without that message the whole string is
        // left, and the order lookup below fails.
        String orderId = said.replaceAll("(?s).*NOTIFY_JOINORDER_ORDERID:(\\w+).*", "$1");
        // The backend's order for the seated guest carries the table's name as table_no.
        assertEquals(table, server.order(orderId).get("table_no").getAsString());
    }

    /** A guest who joined the chat room writes about a table the host serves: the text is kept as a request at that table. */
    @Test
    public void guestInTheRoomWritesAboutATableTheHostServes() {
        logInOld();
        checkIn();
        String table = takeTheFirstTable();
        // Turns the table's name into its row id in the app's rtable, because the guest's text
        // names the table by id.
        String tableId = DatastoreHelper.getInstance().simpleQueryForString("rtable", "id", "name=?", new String[]{table});
        old.guestJoins("r1", "g7", "Zhang Wei");
        assertTrue(host.waitFor(() -> DatastoreHelper.getInstance().getChatUser("g7") != null, 5000)); // the room told the app its users
        old.guestSays("r1", "g7", "Zhang Wei", "Two more chairs, please", tableId, null);
        // The stored request carries the table's name, so the app resolved the id the guest sent.
        assertTrue(host.waitFor(() -> table.equals(DatastoreHelper.getInstance().simpleQueryForString("serviceRequest", "tableName",
                "type='text' and metaData=?", new String[]{"Two more chairs, please"})), 5000));
    }

    /** On the assignment screen the host takes the first table as its server; the table's name. */
    private String takeTheFirstTable() {
        // Waits for B1, a seed table, as the sign that the assignment list has loaded.
        host.open(new Intent(RuntimeEnvironment.getApplication(), TableAssignmentActivity.class));
        assertTrue(host.waitFor(() -> host.screen().contains("B1"), 5000));
        String table = ((TextView) host.view("tableName")).getText().toString();
        // Ticks the host as server of the table whose name was read just above; Done then saves
        // the assignment and closes the screen.
        host.click("server");
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_done));
        assertTrue(host.waitFor(() -> !(host.current() instanceof TableAssignmentActivity), 5000));
        return table;
    }

    /** A table's order: its items shown, one taken off (long press, delete), then the order closed (paid offline). */
    @Test
    @Config(qualifiers = "h1000dp")
    public void tableOrderShowsItsItemsTakesOneOffAndCloses() {
        logInOld();
        checkIn();
        host.open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", "o1001").putExtra("requestType", "tableOrder").putExtra("tableName", "A1"));
        assertTrue(host.waitFor(() -> host.screen().contains("Zhang Wei") && host.screen().contains("麻婆豆腐"), 5000));
        // Only the rows laid out are children of the list, which is why this test asks for a
        // 1000dp-high screen.
        ViewGroup list = (ViewGroup) host.view("itemlist");
        // Long-presses every row whose text view reads 麻婆豆腐; rows without that view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text);
            if (name != null && name.getText().toString().equals("麻婆豆腐")) {
                list.getChildAt(i).performLongClick();
            }
        }
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The first entry of the long-press dialog is delete.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> !host.screen().contains("麻婆豆腐"), 5000));
        // After the removal, the backend's order keeps two items.
        assertEquals(2, server.order("o1001").getAsJsonArray("order_items").size());

        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_close));
        // Settling lets the confirmation dialog appear before its positive button is pressed.
        host.settle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> !(host.current() instanceof OrderDetailActivity), 5000));
        assertEquals("CLOSED", server.order("o1001").get("status").getAsString());
        host.settle(300);
        // Closing the order is also announced in the restaurant's chat room.
        assertTrue(old.said("r1").toString().contains("NOTIFY_ORDERCLOSED_ORDERID:o1001"));
    }

    /** A guest asks for the bill; from the request, close and pay: the bill paid at the table, then the order closed. */
    @Test
    public void billRequestClosedWithPaymentAtTheTable() {
        Application app = RuntimeEnvironment.getApplication();
        logInOld();
        checkIn();
        // Creates an order at t1 for guest g7 with one d1 on the backend and returns its id; the
        // lenient JSON has unquoted keys and values.
        String orderId = server.newOrder("{restaurant_id: r1, order_type: DINEIN, table_id: t1, user: {user_id: g7, user_name: 'Zhang Wei'},"
                + " items: [{dish: d1, quantity: 1}]}");
        // This bill request carries the new order's id as its last argument.
        old.guestSays("r1", "g7", "Zhang Wei", "NOTIFY_C_BILL_TABLENO:A1", null, orderId);
        ServiceRequest[] request = new ServiceRequest[1];
        assertTrue(host.waitFor(() -> {
            Cursor c = app.getContentResolver().query(FDDataContracts.getContentUri("serviceRequest"), null, "type='NOTIFY_C_BILL_TABLENO'", null, null);
            // Builds the request model from the cursor's first row; null while no row exists yet.
            request[0] = c.moveToFirst() ? ServiceRequest.serviceRequestFromCursor(c) : null;
            c.close();
            return request[0] != null;
        }, 5000));
        // Opens the order detail from the request itself, as the request list would.
        OrderDetailActivity.start(host.current(), request[0]);
        assertTrue(host.waitFor(() -> host.screen().contains("Zhang Wei"), 5000));
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_close_pay));
        assertTrue(host.waitFor(() -> !(host.current() instanceof OrderDetailActivity), 5000));
        JsonObject order = server.order(orderId);
        assertEquals("CLOSED", order.get("status").getAsString());
        // bill_status is compared as its exact JSON text, so key order and field set both matter.
        assertEquals("{\"is_online_payment\":false,\"status\":\"PAID\"}", order.get("bill_status").toString());
        host.settle(300);
        String said = old.said("r1").toString();
        // The closing message is addressed to g7, the guest who asked for the bill.
        assertTrue(said, said.contains("\"targetuserid\":\"g7\",\"message\":\"NOTIFY_ORDERCLOSED_ORDERID:" + orderId));
    }

    /** From a table's order, its menus: a dish into the cart (the cart's count), then the cart placed onto the order. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void dishFromTheMenusIntoTheCartThenOntoTheOrder() {
        logInOld();
        checkIn();
        host.open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", "o1001").putExtra("requestType", "tableOrder").putExtra("tableName", "A1"));
        assertTrue(host.waitFor(() -> host.screen().contains("Zhang Wei"), 5000));
        // The add button leads from the order to the menus screen.
        host.click("addButton");
        assertTrue(host.waitFor(() -> host.current() instanceof MenusActivity && host.screen().contains("小笼包"), 5000));
        host.click("cell_dine_gallery_bottom_plus");
        // The cart's title counts the dishes in it.
        assertTrue(host.waitFor(() -> host.screen().contains("Cart (1)"), 5000));
        host.menu("viewCart");
        assertTrue(host.waitFor(() -> host.current() instanceof CartActivity && host.screen().contains("小笼包"), 5000));
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionSubmit));
        // Submitting empties the cart and returns to the menus.
        assertTrue(host.waitFor(() -> host.current() instanceof MenusActivity && host.screen().contains("Cart (0)"), 5000));
        // The dish now sits on the backend's order.
        String items = server.order("o1001").get("order_items").toString();
        assertTrue(items, items.contains("小笼包"));
    }

    /** A dish's extra ticked, then unticked again before confirming, stays out of the cart. */
    @Test
    public void extraTickedThenUntickedStaysOutOfTheCart() {
        Application app = RuntimeEnvironment.getApplication();
        // No login is needed: the component and its choice go straight into the app's store for
        // dish d9. The choice belongs to the component through its miId and compName, which match
        // the component's menuItemId and componentName; the Sauce component is optional with a
        // maximum of 2, and Chili costs 2.0 extra.
        ContentValues component = new ContentValues();
        component.put("menuItemId", "d9");
        component.put("componentName", "Sauce");
        component.put("maximum", 2);
        component.put("mandatory", 0);
        app.getContentResolver().insert(FDDataContracts.getContentUri("component"), component);
        ContentValues choice = new ContentValues();
        choice.put("miId", "d9");
        choice.put("compName", "Sauce");
        choice.put("choiceName", "Chili");
        choice.put("extraCost", 2.0);
        app.getContentResolver().insert(FDDataContracts.getContentUri("choice"), choice);
        // Showing "Chili" means the detail screen read the component and choice inserted above.
        host.open(new Intent(app, MenuDetailActivity.class).putExtra(MenuDetailFragment.KEY_ITEM_ID, "d9"));
        assertTrue(host.waitFor(() -> host.screen().contains("Chili"), 5000));
        // Ticks the extra and then unticks it again.
        host.click("checkbox");
        host.click("checkbox");
        // Confirming adds the dish to the cart as an orderItem row.
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionConfirm));
        String item = DatastoreHelper.getInstance().simpleQueryForString("orderItem", "id", "itemId=?", new String[]{"d9"});
        assertNotNull(item);
        // No childOrderItem row is linked to the dish's order item, so the unticked extra was not
        // kept.
        assertNull(DatastoreHelper.getInstance().simpleQueryForString("childOrderItem", "childItemName", "orderItemId=?", new String[]{item}));
    }

    /** A dish whose name ends in a line break, with no second line, shows on the menus like the others. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void dishNameEndingInALineBreakShowsOnTheMenus() {
        logInOld();
        checkIn();
        ContentValues name = new ContentValues();
        // Renames the dish so that its long name ends in a line break with nothing after it.
        name.put("longName", "小笼包\n");
        RuntimeEnvironment.getApplication().getContentResolver().update(FDDataContracts.getContentUri("menuItem"), name, "longName=?", new String[]{"小笼包"});
        host.open(new Intent(RuntimeEnvironment.getApplication(), MenusActivity.class).putExtra(MenusActivity.KEY_ORDER_ID, "o1001"));
        // The menus still show the dish's name despite the trailing line break.
        assertTrue(host.waitFor(() -> host.current() instanceof MenusActivity && host.screen().contains("小笼包"), 5000));
    }
}
