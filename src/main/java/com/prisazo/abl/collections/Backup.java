/*
 * Serializable container that bundles an array of FileContent, a list of ContactBackup records and
 * an int app version so the whole set can be written or read together through Java serialization.
 * The version is set only by the constructor and has no setter.
 */
package com.prisazo.abl.collections;

import java.io.Serializable;
import java.util.List;

public class Backup implements Serializable {
	
	/**
	 * Fixed serial id; changing it makes objects serialized under the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 1225538594876012358L;
	
	private FileContent[] arrFileContent;
	private List<ContactBackup> listContactBackup;
	private int appVersion;

	public Backup(FileContent[] arrFileContent, List<ContactBackup> listContactBackup, int appVersion) {
		this.arrFileContent = arrFileContent;
		this.listContactBackup = listContactBackup;
		this.appVersion = appVersion;
	}

	public List<ContactBackup> getListContactBackup() {
		return listContactBackup;
	}

	public void setListContactBackup(List<ContactBackup> listContactBackup) {
		this.listContactBackup = listContactBackup;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public FileContent[] getArrFileContent() {
		return arrFileContent;
	}

	public void setArrFileContent(FileContent[] arrFileContent) {
		this.arrFileContent = arrFileContent;
	}

}
