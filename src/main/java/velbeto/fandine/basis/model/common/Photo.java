package velbeto.fandine.basis.model.common;

import java.io.Serializable;

/**
 * One stored picture; size names the variant, such as "medium".
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = -4127530218842659402L;

    private String size;
    private String path;

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
