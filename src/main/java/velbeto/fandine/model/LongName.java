package velbeto.fandine.model;

import java.io.Serializable;

/**
 * A name in one locale, e.g. {locale: "zh_CN", name: "..."}.
 */
public class LongName implements Serializable {
    private String locale;
    private String name;

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }
}
