/*
 * Deprecated serializable wrapper around a single ChoiceInfo, which is exposed through a plain
 * getter and setter.
 */
package velbeto.fandine.basis.model.menu;

import java.io.Serializable;

@Deprecated
public class AddonChoice implements Serializable {
	
	private static final long serialVersionUID = -6655396247051779308L;
	private ChoiceInfo choiceInfo;
	
	public ChoiceInfo getChoiceInfo() {
		return choiceInfo;
	}
	public void setChoiceInfo(ChoiceInfo choiceInfo) {
		this.choiceInfo = choiceInfo;
	}
}
