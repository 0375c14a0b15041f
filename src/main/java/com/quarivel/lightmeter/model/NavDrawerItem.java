package com.quarivel.lightmeter.model;

/**
 * A tool in the home grid and the drawer; action is the code BaseActivity.displayView switches on.
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	private int action;

	public NavDrawerItem(String title, int icon, int action) {
		this.title = title;
		this.icon = icon;
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getAction() {
		return action;
	}
}
