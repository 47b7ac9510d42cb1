/*
 * A money amount stored as a double, together with a currency code and an exponent, and
 * serializable both by Java and by Gson. PriceSerializer writes the three values as the properties
 * amount, exponent and currencyCode. The exponent is only carried along: getAmount does not scale
 * by it.
 */
package velbeto.fandine.basis.model.menu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class MoneySchema implements Serializable {

    private static final long serialVersionUID = -3058216668146586411L;

    private String currencyCode;
    private int exponent;
    private double amount;

    public MoneySchema(double sellPrice, String currencyCode) {
        this.amount = sellPrice;
        this.currencyCode = currencyCode;
    }

    /**
     * Without a currency argument the code defaults to CAD. Both value constructors leave the
     * exponent at 0.
     */
    public MoneySchema(double sellPrice) {
        this.amount = sellPrice;
        currencyCode = "CAD";
    }

    /**
     * The no-argument form leaves the currency null and the amount 0, for callers that fill the
     * fields through setters.
     */
    public MoneySchema() {
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public static class PriceSerializer implements JsonSerializer<MoneySchema> {
        @Override
        public JsonElement serialize(MoneySchema src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            // A null currency code is written as a JSON null.
            jsonObject.addProperty("amount", src.getAmount());
            jsonObject.addProperty("exponent", src.getExponent());
            jsonObject.addProperty("currencyCode",
                    src.getCurrencyCode());
            return jsonObject;
        }
    }
}
