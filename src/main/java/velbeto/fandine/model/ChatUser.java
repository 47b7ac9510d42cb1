/*
 * Carries one chat participant's id, name, roles, status and current table and order. It is filled
 * either from a JSON chat message or from a database cursor row; roles arrive as one
 * comma-separated string and are stored split into an array.
 */
package velbeto.fandine.model;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser {
	String userid;
	String name;
	String[] role;
	String status;
    String tableId;
    String orderId;

	/**
	 * Fills this instance in place and returns it for chaining. Each key is read with getString,
	 * so a missing key throws JSONException after the earlier fields are already set, and an empty
	 * role string leaves role as it was.
	 */
	public ChatUser fromJson(JSONObject msg) throws JSONException {
		setUserid(msg.getString(ChatMessage.KEY_USER_ID));
		setName(msg.getString(ChatMessage.KEY_NAME));
		setStatus(msg.getString(ChatMessage.KEY_STATUS));
		String rolesStr = msg.getString(ChatMessage.KEY_ROLE);
		if(!TextUtils.isEmpty(rolesStr))
			setRole(rolesStr.split(","));
		return this;
	}

    /**
     * Looks columns up by name, so the cursor must include id, displayName, tableId, orderId, role
     * and status; tableId and orderId are set only here, not by fromJson.
     */
    public static ChatUser fromCursor(Cursor data) {
        ChatUser user = new ChatUser();
        user.setUserid(data.getString(data.getColumnIndex("id")));
        user.setName(data.getString(data.getColumnIndex("displayName")));
        user.setTableId(data.getString(data.getColumnIndex("tableId")));
        user.setOrderId(data.getString(data.getColumnIndex("orderId")));
        String rolesStr = data.getString(data.getColumnIndex("role"));
        if(!TextUtils.isEmpty(rolesStr))
            user.setRole(rolesStr.split(","));
        user.setStatus(data.getString(data.getColumnIndex("status")));
        return user;
    }

	public String[] getRole() {
		return role;
	}

	/**
	 * Splitting "host,waiter" yields ["host","waiter"]; this overload and the array overload both
	 * replace the whole role array.
	 */
	public void setRole(String role) {
		this.role = role.split(",");
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

    public void setRole(String[] role) {
        this.role = role;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
