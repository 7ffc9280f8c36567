package com.prisazo.ablacklist.collections;

/**
 * An icon the app can show in the launcher: its drawable and the activity alias that carries it.
 */
public class AppIcon {

	private int id;
	private int resourceId;
	private String description;
	private String aliasName;

	public AppIcon(int id, int resourceId, String description, String aliasName) {
		this.id = id;
		this.resourceId = resourceId;
		this.description = description;
		this.aliasName = aliasName;
	}

	public int getId() {
		return id;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getDescription() {
		return description;
	}

	public String getAliasName() {
		return aliasName;
	}
}
