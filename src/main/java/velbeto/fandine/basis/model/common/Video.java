/*
 * Serializable model that holds only a fixed serialVersionUID and no data fields.
 */
package velbeto.fandine.basis.model.common;

import java.io.Serializable;

public class Video implements Serializable{
	
	private static final long serialVersionUID = -1192108624424853459L;

}
