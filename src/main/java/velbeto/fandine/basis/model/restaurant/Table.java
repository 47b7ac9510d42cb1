/*
 * Holds one table's number, id, owning restaurant id and barcode string, filled either by Gson
 * from JSON or through the three-argument constructor.
 */
package velbeto.fandine.basis.model.restaurant;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

;

public class Table implements Serializable {

    private static final long serialVersionUID = 6208495163899336218L;

    private String tableNo;
    private String tableId;
    private String restaurantId;

    /**
     * Gson reads this from the key "tableBarCode"; callers reach it through getQrCode and
     * setQrCode.
     */
    @SerializedName("tableBarCode")
	private String QrCode;

    /**
     * Leaves all four fields null.
     */
    public Table(){}

    /**
     * Leaves QrCode null, so the barcode must be set separately.
     */
    public Table(String tableNo, String tableId, String restaurantId) {
        this.tableNo = tableNo;
        this.tableId = tableId;
        this.restaurantId = restaurantId;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getQrCode() {
        return QrCode;
    }

    public void setQrCode(String qrCode) {
        QrCode = qrCode;
    }
}
