/*
 * Selectable ringtone list entry with a name and length text; each new instance starts unchecked.
 */
package com.brivivan.wzldth.bean;

public class List_Incoming_Ring_Item {
	public boolean checked;
	public String name;
	public String mlength;
	
	public List_Incoming_Ring_Item() {
		super();
		checked=false;
	}
	
}
