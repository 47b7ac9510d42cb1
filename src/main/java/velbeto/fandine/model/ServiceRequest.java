/*
 * Represents one request shown to restaurant staff, built from a database row and carrying its
 * requester, table, order, type and a raw parameters string. Helper methods parse that string
 * according to the request type, yielding a table number, a guest count or a reservation
 * timestamp. The status is stored as an integer ordinal and mapped back to the Status enum.
 */
package velbeto.fandine.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

public class ServiceRequest implements Serializable {

    /**
     * Declaration order matters: serviceRequestFromCursor maps the stored integer by ordinal, so
     * reordering or inserting values changes how existing rows are read.
     */
    public enum Status {PENDING, VIEWED, ACKNOWLEDGED, PROCESSED}

    public static final String REQUEST_TEXT = "text";

	public ServiceRequest(long time, String requesterName, String requesterID) {
		this.time = time;
		this.requesterName = requesterName;
		this.requesterID = requesterID;
	}

    public ServiceRequest() {

    }

	long time;
	String requesterName;
	String requesterAvatar;
	String requestType;
	String tableId;
	String requesterID;
	String parameters;
    String messageId;
	String tableName;
    String orderId;
    String metaData;
    boolean viewed;
    Status status;
    long rowId;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getRequesterName() {
		return requesterName;
	}

	public void setRequesterName(String requesterName) {
		this.requesterName = requesterName;
	}

	public String getRequesterAvatar() {
		return requesterAvatar;
	}

	public void setRequesterAvatar(String requesterAvatar) {
		this.requesterAvatar = requesterAvatar;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequesterID() {
		return requesterID;
	}

	public void setRequesterID(String requesterID) {
		this.requesterID = requesterID;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

	/**
	 * Takes the text before the first '&' as the table number, e.g. "12&x" gives 12 and "7" gives
	 * 7. Null or empty parameters give -1, and a non-numeric first segment makes parseInt throw
	 * NumberFormatException.
	 */
	public int getTableNumber() {
		int tableNo = -1;
		if(!TextUtils.isEmpty(parameters)) {
			String[] params = parameters.split("&");
			tableNo = Integer.parseInt(params[0]);
		}
		return tableNo;
	}

	/**
	 * Defaults to 1 for any other request type. For the reserve-guests type, "4&DATE:500" gives 4,
	 * taken from the text before '&'. For the wait-now type, the whole string must be the number,
	 * e.g. "3". A null requestType makes the string switch throw NullPointerException.
	 */
	public int getGuestsNumber() {
		int guestsNo = 1;
		switch(requestType) {
			case ChatMessage.MESSAGE_NOTIFY_C_RESERVATIONGUEST:
				int andIdx = parameters.indexOf("&");
				String guestsStr = parameters.substring(0, andIdx);
				guestsNo = Integer.parseInt(guestsStr);
				break;
			case ChatMessage.MESSAGE_NOTIFY_C_WAITNOWGUEST:
				guestsNo = Integer.parseInt(parameters);
				break;
            default:
                break;
		}

		return guestsNo;
	}

	// Parameters look like "<guests>&DATE:<timestamp>"
	public long getReservationDate() {
		// With "4&DATE:500", the text after '&' is "DATE:500", its key is "DATE", and 500 is
		// returned. With no '&', no colon or a different key, the result stays 0.
		long timestamp = 0;
		String dateStr = null;

		int andIdx = parameters.indexOf("&");
		if(andIdx > -1) {
			dateStr = parameters.substring(andIdx + 1, parameters.length());
			int colIdx = dateStr.indexOf(":");
			if(colIdx > -1) {
				String key = dateStr.substring(0, colIdx);
				if("DATE".equals(key)) {
					String value = dateStr.substring(colIdx + 1, dateStr.length());
					timestamp = Long.parseLong(value);
				}
			}
		}
		return timestamp;
	}

    /**
     * Columns are looked up by name. The _id column becomes rowId, while the separate id column
     * becomes messageId; requesterAvatar and viewed keep their defaults.
     */
    public static ServiceRequest serviceRequestFromCursor(Cursor data) {
        String userId = data.getString(data.getColumnIndex("userId"));
        String userName = data.getString(data.getColumnIndex("userName"));
        long time = data.getLong(data.getColumnIndex("time"));
        String type = data.getString(data.getColumnIndex("type"));
        ServiceRequest serviceRequest = new ServiceRequest(time, userName, userId);
        serviceRequest.setRequestType(type);
        serviceRequest.setMetaData(data.getString(data.getColumnIndex("metaData")));
        String tableName = data.getString(data.getColumnIndex("tableName"));
        String orderId = data.getString(data.getColumnIndex("orderId"));
        String tableId = data.getString(data.getColumnIndex("tableId"));
        String parameters = data.getString(data.getColumnIndex("parameters"));
        int status = data.getInt(data.getColumnIndex("status"));
        long rowId = data.getLong(data.getColumnIndex("_id"));

        serviceRequest.setRowId(rowId);
        serviceRequest.setTableName(tableName);
        serviceRequest.setOrderId(orderId);
        serviceRequest.setTableId(tableId);
        // The stored integer is used as an ordinal, e.g. 2 maps to ACKNOWLEDGED; a value outside 0
        // to 3 throws ArrayIndexOutOfBoundsException.
        serviceRequest.setStatus(Status.values()[status]);
        serviceRequest.setParameters(parameters);
        serviceRequest.setMessageId(data.getString(data.getColumnIndex("id")));

        return serviceRequest;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
