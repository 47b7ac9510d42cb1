/*
 * Holds one pushed notification as three strings (id, command and creation time), stored as given
 * without parsing; unlike the other models beside it, it does not implement Serializable.
 */
package velbeto.fandine.model;

public class MqttPush {
    private String  notification_id;
    private String command;
    private String create_time;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
