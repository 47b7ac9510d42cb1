package velbeto.fandine.basis.model.common;

import java.io.Serializable;

/**
 * One entry of a BaseItem's short or long names.
 */
public class Name implements Serializable {

    private static final long serialVersionUID = 3490156718034620147L;

    private String name;

    public String getName() {
        return name;
    }
}
