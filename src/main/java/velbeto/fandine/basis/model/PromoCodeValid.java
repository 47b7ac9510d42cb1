/*
 * Holds one boolean result in validResult, which setValid writes and getValid reads.
 */
package velbeto.fandine.basis.model;

import java.io.Serializable;

public class PromoCodeValid implements Serializable {
    public boolean validResult;

    public void setValid(boolean validResult) {
        this.validResult = validResult;
    }

    public boolean getValid(){return validResult;}

}
