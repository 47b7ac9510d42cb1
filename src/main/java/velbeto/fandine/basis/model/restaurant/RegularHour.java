/*
 * Pairs a weekday constant string with an AvailableHour value, filled by Gson using the JSON keys
 * named in the annotations. Restaurant keeps a list of these as its regular hours.
 */
package velbeto.fandine.basis.model.restaurant;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegularHour implements Serializable {
    private static final long serialVersionUID = -168646403517934637L;

    /**
     * Gson reads this from the plural key "WeekDayConstants" and keeps it as a raw string, not an
     * enum.
     */
    @SerializedName("WeekDayConstants")
    private String weekDayConstant;
    @SerializedName("AvailableHour")
    private AvailableHour availableHour;

    public String getWeekDayConstant() {
        return weekDayConstant;
    }

    public void setWeekDayConstant(String weekDayConstant) {
        this.weekDayConstant = weekDayConstant;
    }

    public AvailableHour getAvailableHour() {
        return availableHour;
    }

    public void setAvailableHour(AvailableHour availableHour) {
        this.availableHour = availableHour;
    }
}
