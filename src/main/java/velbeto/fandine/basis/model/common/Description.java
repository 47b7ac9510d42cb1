package velbeto.fandine.basis.model.common;

import java.io.Serializable;

/**
 * One entry of a BaseItem's descriptions; the text is under "name" like the Name entries.
 */
public class Description implements Serializable {

    private static final long serialVersionUID = -8816034772905519363L;

    private String name;

    public String getName() {
        return name;
    }
}
