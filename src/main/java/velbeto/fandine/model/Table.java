/*
 * The server-given identity (id, number, bar code) has only getters, while every order-derived
 * field has a setter so a screen can fill it in. clone copies all fields shallowly, so a copy
 * shares its source's message and avatar lists until one of them is replaced.
 */
package velbeto.fandine.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant table (tableId, tableNo, tableBarCode from the server). The other fields are
 * filled on the device from the table's active orders (AllTableFragment).
 */
public class Table implements Serializable, Cloneable {
    private String tableId;
    private String tableNo;
    private String tableBarCode;
    private String code;
    private List<LongName> message;
    /**
     * This is a list, so one table can show several consumers' avatars, unlike PreOrder's single
     * path.
     */
    private List<String> consumer_avatar_path;
    private String consumer_disp_name;
    private String order_id;
    private String update_time;
    /**
     * Starts at 0 and stays there until a screen sets it from the table's orders.
     */
    private int unpaidOrderCount;
    /**
     * Starts as false and is only changed through its setter.
     */
    private boolean tableSharing;

    public String getTableId() {
        return tableId;
    }

    public String getTableNo() {
        return tableNo;
    }

    public String getTableBarCode() {
        return tableBarCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<LongName> getMessage() {
        return message;
    }

    public void setMessage(List<LongName> message) {
        this.message = message;
    }

    public List<String> getConsumer_avatar_path() {
        return consumer_avatar_path;
    }

    public void setConsumer_avatar_path(List<String> consumer_avatar_path) {
        this.consumer_avatar_path = consumer_avatar_path;
    }

    public String getConsumer_disp_name() {
        return consumer_disp_name;
    }

    public void setConsumer_disp_name(String consumer_disp_name) {
        this.consumer_disp_name = consumer_disp_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getUnpaidOrderCount() {
        return unpaidOrderCount;
    }

    public void setUnpaidOrderCount(int unpaidOrderCount) {
        this.unpaidOrderCount = unpaidOrderCount;
    }

    public boolean isTableSharing() {
        return tableSharing;
    }

    public void setTableSharing(boolean tableSharing) {
        this.tableSharing = tableSharing;
    }

    /**
     * A shallow copy. AllTableFragment's merge gives a copy a new avatar list before adding to it.
     */
    @Override
    public Table clone() {
        // Because Table implements Cloneable, super.clone never throws here. The catch exists only
        // because the exception is checked, which lets clone drop the throws clause and return
        // Table.
        try {
            // Object.clone copies each field value, so strings and lists are shared with the
            // source, not duplicated.
            return (Table) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
