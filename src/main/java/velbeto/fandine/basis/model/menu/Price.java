/*
 * A price held as integer list and sell amounts scaled by a decimal exponent, together with a
 * Currency object. getPrice turns the sell amount into a decimal value. PriceSerializer writes the
 * raw sell amount, the exponent and the currency code in the same JSON shape that MoneySchema
 * uses.
 */
package velbeto.fandine.basis.model.menu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Price implements Serializable {

    private static final long serialVersionUID = -3058216668146586411L;

    private Currency currency;
    private int exponent;
    private int listPrice;
    private int sellPrice;

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public int getListPrice() {
        return listPrice;
    }

    public void setListPrice(int listPrice) {
        this.listPrice = listPrice;
    }

    public int getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(int sellPrice) {
        this.sellPrice = sellPrice;
    }

    public double getPrice() {
        // Divides the integer sell price by ten to the power of the exponent; sellPrice 1299 with
        // exponent 2 gives 12.99. The 1f factor forces floating-point rather than integer
        // division.
        return (1f * sellPrice) / Math.pow(10, exponent);
    }

    public static class PriceSerializer implements JsonSerializer<Price> {

        @Override
        public JsonElement serialize(Price src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            // The unscaled integer is sent, so the receiver needs the exponent to read it;
            // listPrice is not written.
            jsonObject.addProperty("amount", src.getSellPrice());
            jsonObject.addProperty("exponent", src.getExponent());
            jsonObject.addProperty("currencyCode",
                    src.getCurrency().getCurrencyCode());
            return jsonObject;
        }
    }
}
