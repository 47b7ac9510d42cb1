/*
 * Holds the payment lock state of a bill as Gson reads it: who holds it, a status string, when the
 * lock was taken and how long it lasts, a minimum blue-dollar amount, and whether payment is
 * online. Every field has a plain getter and setter. No rule ties the status to the lock fields or
 * checks them against each other.
 */
package velbeto.fandine.basis.model.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillStatus implements Serializable{

   private static final long serialVersionUID = -6366041337850625285L;

   public static final String PAID        = "PAID";
	/**
	 * The stored status value for this state is "LOCKED", not the constant's name, so compare
	 * getStatus() against this constant rather than against a literal.
	 */
	public static final String BEING_PAID = "LOCKED";
	
	private String userId;
	private String status;
	private String userName;
	
   /**
    * Stored as the raw string from JSON; nothing here parses it, so its format is whatever the
    * sender uses.
    */
   @SerializedName(value="lock_time")
	private String lockTime;

	@SerializedName(value="lock_duration_mins")
	private int lock_duration;
	
	@SerializedName(value="minimum_blueDollar_to_buy")
	private double minBlueDollarToBuy;
	
	/**
	 * Package-private and not annotated, so Gson reads and writes it under the JSON key
	 * "isOnlinePayment".
	 */
	boolean isOnlinePayment;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLockTime() {
		return lockTime;
	}

	public void setLockTime(String lockTime) {
		this.lockTime = lockTime;
	}

	public int getLockDuration() {
		return lock_duration;
	}

	public void setLock_duration(int lock_duration) {
		this.lock_duration = lock_duration;
	}

	public double getMinBlueDollarToBuy() {
		return minBlueDollarToBuy;
	}

	public void setMinBlueDollarToBuy(double minBlueDollarToBuy) {
		this.minBlueDollarToBuy = minBlueDollarToBuy;
	}

	public boolean isOnlinePayment() {
		return isOnlinePayment;
	}

	public void setOnlinePayment(boolean isOnlinePayment) {
		this.isOnlinePayment = isOnlinePayment;
	}

}
