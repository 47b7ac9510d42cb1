package velbeto.fandine.basis.model.menu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of choices on a menu item; at most maximum picks, and a mandatory one needs at
 * least one.
 */
public class Component implements Serializable {

    private static final long serialVersionUID = -1951245095170853345L;

    private String name;
    private int maximum;
    private boolean mandatory;
    private ArrayList<Choice> choices;

    public String getName() {
        return name;
    }

    public int getMaximum() {
        return maximum;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }
}
