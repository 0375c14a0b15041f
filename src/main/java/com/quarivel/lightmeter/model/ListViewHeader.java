package com.quarivel.lightmeter.model;

/**
 * A section title; its button adds a value to the section.
 */
public class ListViewHeader extends Item {

	public ListViewHeader(String text, ListViewItemCallback callback) {
		super(text, callback);
	}
}
