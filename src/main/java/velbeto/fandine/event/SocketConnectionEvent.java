package velbeto.fandine.event;

/**
 * Change of the chat socket: -1 disconnected, -2 could not connect.
 */
public class SocketConnectionEvent extends BaseEvent {

    int event;

    public SocketConnectionEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return this.event;
    }
}
