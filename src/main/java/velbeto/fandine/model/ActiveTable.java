package velbeto.fandine.model;

import java.util.List;

/**
 * Latest event of one active dine-in order: the table, the consumer and the event code with its
 * localized message.
 */
public class ActiveTable {
    private String table_id;
    private String table_no;
    private String order_id;
    private String code;
    private List<LongName> message;
    private String consumer_avatar_path;
    private String consumer_disp_name;
    private String update_time;

    public String getTable_id() {
        return table_id;
    }

    public String getTable_no() {
        return table_no;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getCode() {
        return code;
    }

    public List<LongName> getMessage() {
        return message;
    }

    public String getConsumer_avatar_path() {
        return consumer_avatar_path;
    }

    public String getConsumer_disp_name() {
        return consumer_disp_name;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
