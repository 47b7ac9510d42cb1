/*
 * Maps three staff roles to the lowercase role strings used in chat and to localized display names
 * stored as string resources.
 */
package velbeto.fandine.model;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;

import java.util.Arrays;
import java.util.List;

public enum ChatRole {
	RESTAURANT_HOST("host", R.string.RESTAURANT_HOST),
	RESTAURANT_BUZZER("busser", R.string.RESTAURANT_BUZZER),
	RESTAURANT_SERVER("waiter", R.string.RESTAURANT_SERVER);

	String chatRole;
	int displayResourceId;

	private ChatRole(String chatRoleStr, int resourceId) {
		chatRole = chatRoleStr;
		displayResourceId = resourceId;
	}

	public String getChatRole() {
		return chatRole;
	}

	// Deduce chat roles from role string array obtained from REST API's
	public static ChatRole[] chatRolesFromApiRoles(String[] roles) {
		// valueOf matches the enum constant names (e.g. "RESTAURANT_HOST", not "host"). An unknown
		// name is skipped without advancing index, so ["RESTAURANT_SERVER","x","RESTAURANT_HOST"]
		// fills two slots, is trimmed to length 2, and is sorted by declaration order into
		// [RESTAURANT_HOST, RESTAURANT_SERVER].
		ChatRole[] xlatedRoles = new ChatRole[roles.length];
		int index = 0;
		for(String r : roles) {
			try {
				xlatedRoles[index] = valueOf(r);
			} catch(IllegalArgumentException exc) {
				continue;
			}
			index += 1;
		}
		ChatRole[] validRoles = Arrays.copyOfRange(xlatedRoles, 0, index);
		Arrays.sort(validRoles);
		return validRoles;
	}

	/**
	 * Joins the chat role strings with commas, e.g. [RESTAURANT_HOST, RESTAURANT_SERVER] gives
	 * "host,waiter". The trailing comma is dropped, and an empty list gives an empty string.
	 */
	public static String getChatRolesString(List<ChatRole> roles) {
		StringBuilder sb = new StringBuilder();
		for(ChatRole r : roles)
			sb.append(r.chatRole + ",");
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * @return the display name of the role, in current locale
	 */
	public String getDisplayName() {
		return FanDineApplication.getResourceString(displayResourceId);
	}
}
