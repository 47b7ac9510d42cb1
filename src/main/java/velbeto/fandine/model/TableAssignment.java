/*
 * Links a table to at most one server and one busser, with display names, a QR code and a dirty
 * flag. An assignment is filled from a cursor row or parsed from JSON. It is serialized back to
 * JSON with servers and bussers as single-element arrays of userId objects, so a batch of
 * assignments can be wrapped into one update payload.
 */
package velbeto.fandine.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableAssignment {
	String tableId;
	String serverId;
	String busserId;
	String tableName;
	String serverName;
	String busserName;
    String hostName;
    String hostId;
	String qrCode;
	/**
	 * Changed only through setDirty; nothing in this class reads or clears it on its own.
	 */
	boolean isDirty;

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public TableAssignment() {
		// no-op
	}

	public TableAssignment(String tableId, String serverId,
			String busserId) {
		this.tableId = tableId;
		this.serverId = serverId;
		this.busserId = busserId;
	}

	/**
	 * Fills this instance in place and returns it. The QR code comes from the barcode column, and
	 * the host fields and dirty flag are left untouched.
	 */
	public TableAssignment fromCursor(Cursor data) {
		setTableId(data.getString(data.getColumnIndex("tableId")));
		setTableName(data.getString(data.getColumnIndex("tableName")));
        setServerId(data.getString(data.getColumnIndex("serverId")));
		setServerName(data.getString(data.getColumnIndex("serverName")));
		setBusserId(data.getString(data.getColumnIndex("busserId")));
        setBusserName(data.getString(data.getColumnIndex("busserName")));
		setQrCode(data.getString(data.getColumnIndex("barcode")));
		return this;
	}

	/**
	 * Uses only the first entry of each array; a missing or empty array leaves that id null. For
	 * example, {"tableId":"t1","servers":[{"userId":"a"},{"userId":"b"}]} gives server "a" and no
	 * busser. A missing tableId, or a first entry without userId, throws JSONException.
	 */
	public static TableAssignment parseJsonObject(JSONObject jsonAssignment) throws JSONException {
		String tableId = jsonAssignment.getString("tableId");
		JSONArray serversArray = jsonAssignment.optJSONArray("servers");
		JSONArray bussersArray = jsonAssignment.optJSONArray("bussers");
		String serverId = null;
		if(serversArray != null && serversArray.length() > 0) {
			JSONObject server = serversArray.getJSONObject(0);
			serverId = server.getString("userId");
		}

		String busserId = null;
		if(bussersArray != null && bussersArray.length() > 0) {
			JSONObject busser = bussersArray.getJSONObject(0);
			busserId = busser.getString("userId");
		}
		return new TableAssignment(tableId, serverId, busserId);
	}

	/**
	 * Writes tableId and adds servers or bussers only when that id is non-empty, so parsing the
	 * result gives back the same server and busser ids, with empty ones coming back as null.
	 */
	public JSONObject toJsonBlob() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("tableId", tableId);
		if(!TextUtils.isEmpty(serverId)) {
			JSONArray jsonServers = new JSONArray();
			JSONObject jsonServer = new JSONObject();
			jsonServer.put("userId", serverId);
			jsonServers.put(jsonServer);
			result.put("servers", jsonServers);
		}
		if(!TextUtils.isEmpty(busserId)) {
			JSONObject jsonBusser = new JSONObject();
			jsonBusser.put("userId", busserId);
			JSONArray jsonBussers = new JSONArray();
			jsonBussers.put(jsonBusser);
			result.put("bussers", jsonBussers);
		}
		return result;
	}

	/**
	 * Wraps each assignment's blob in an array under "tables". If any blob throws JSONException,
	 * the stack trace is printed and null is returned instead of a partial payload.
	 */
	public static JSONObject createUpdatePayload(List<TableAssignment> assignments) {
		JSONObject result = null;
		try {
			JSONArray jsonArr = new JSONArray();
			for(TableAssignment assignment : assignments)
				jsonArr.put(assignment.toJsonBlob());
			result = new JSONObject();
			result.put("tables", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getBusserId() {
		return busserId;
	}

	public void setBusserId(String busserId) {
		this.busserId = busserId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getBusserName() {
		return busserName;
	}

	public void setBusserName(String busserName) {
		this.busserName = busserName;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
}
