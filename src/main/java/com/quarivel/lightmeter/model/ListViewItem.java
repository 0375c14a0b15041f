package com.quarivel.lightmeter.model;

/**
 * A saved value; its button removes it.
 */
public class ListViewItem extends Item {

	public ListViewItem(String text, ListViewItemCallback callback) {
		super(text, callback);
	}
}
