package velbeto.fandine.event;

/**
 * Carries the number to show on the dine-in tab badge.
 */
public class BadgeRefreshEvent {
    private int number;

    public BadgeRefreshEvent(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
