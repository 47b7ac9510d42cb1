/*
 * Delivery destination split into who receives it and where it goes, each a nested class; nothing
 * here sets any field, so a missing part reads as null.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
    private Receiver receiver;
    private StreetAddress address;

    public Receiver getReceiver() {
        return receiver;
    }

    public StreetAddress getAddress() {
        return address;
    }

    /**
     * Static so it holds no reference to an enclosing DeliveryAddress, and Serializable because
     * Java serialization of the outer object fails on any non-serializable field.
     */
    public static class Receiver implements Serializable {
        private String name;
        private String mobile;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }
    }

    public static class StreetAddress implements Serializable {
        private String street_address;
        private String instruction;

        public String getStreet_address() {
            return street_address;
        }

        public String getInstruction() {
            return instruction;
        }
    }
}
