package com.quarivel.lightmeter.model;

/**
 * A row of the custom values list: its text and what its button does.
 */
public abstract class Item {

	/**
	 * Called when the row's button is pressed.
	 */
	public interface ListViewItemCallback {
		void clickButton();
	}

	private String text;
	private ListViewItemCallback callback;

	public Item(String text, ListViewItemCallback callback) {
		this.text = text;
		this.callback = callback;
	}

	public String getText() {
		return text;
	}

	public ListViewItemCallback getCallback() {
		return callback;
	}
}
