/*
 * Holds one boolean result; setValid writes the isUsed field and getIfValid reads it.
 */
package velbeto.fandine.basis.model;

import java.io.Serializable;

public class PromoCodeCheck implements Serializable {
    public boolean isUsed;

    public void setValid(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public boolean getIfValid(){return isUsed;}

}
