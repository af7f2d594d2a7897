/*
 * Selectable list entry with a label and a seconds value; each new instance starts unchecked.
 */
package com.brivivan.wzldth.bean;

public class ListSampleItem {
	public boolean checked;
	public String myitem;
	public int seconds;
	
	public ListSampleItem() {
		super();
		checked=false;
	}
	
}
