/*
 * Latest event of one pre-order: which order and table it belongs to, the event code with its
 * message as a LongName list, the consumer's name and avatar path, and the pickup and update times
 * kept as strings.
 */
package velbeto.fandine.model;

import java.util.List;

/**
 * Latest event of one pre-order (a table booked ahead, paid online).
 */
public class PreOrder {
    private String order_id;
    private String code;
    private String table_no;
    private List<LongName> message;
    private String user_name;
    /**
     * This is a single path, while Table keeps a list of avatar paths.
     */
    private String consumer_avatar_path;
    private String pickup_time;
    private String update_time;

    public String getOrder_id() {
        return order_id;
    }

    public String getCode() {
        return code;
    }

    public String getTable_no() {
        return table_no;
    }

    public List<LongName> getMessage() {
        return message;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getConsumer_avatar_path() {
        return consumer_avatar_path;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
