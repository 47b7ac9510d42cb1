/*
 * Payload of an incoming push message. The description becomes the notification body and the
 * spoken text in the push strategies. The nested custom content steers handling: message_type
 * picks the screen tab and the refresh event, and code picks the notification title and whether
 * the message is spoken. deliver_type together with notification_id drives a delivery
 * confirmation.
 */
package velbeto.fandine.model;

public class Push {
    private String description;
    private String title;
    private CustomContent custom_content;

    public CustomContent getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(CustomContent custom_content) {
        this.custom_content = custom_content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * NotificationHelper accepts a Push with no custom content, while OrderPushStrategy requires
     * one to be present.
     */
    public static class CustomContent {

        private String code;
        private String message_type;
        private String order_id;
        /**
         * Only the exact value "RELIABLE" makes OrderPushStrategy send a delivery confirmation.
         */
        private String deliver_type;
        private String notification_id;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage_type() {
            return message_type;
        }

        public void setMessage_type(String message_type) {
            this.message_type = message_type;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getDeliver_type() {
            return deliver_type;
        }

        public void setDeliver_type(String deliver_type) {
            this.deliver_type = deliver_type;
        }

        public String getNotification_id() {
            return notification_id;
        }

        public void setNotification_id(String notification_id) {
            this.notification_id = notification_id;
        }
    }
}
