package com.prisazo.abl.collections;

import java.io.Serializable;

/**
 * One file of the app kept in a Backup: its name, its bytes and what kind of file it is. The full
 * path is where the file lives on this device; the backup process sets it before reading or
 * writing the file.
 */
public class FileContent implements Serializable {

	/**
	 * Changing this value makes previously serialized FileContent objects unreadable, including
	 * those nested inside a Backup.
	 */
	private static final long serialVersionUID = 6023314520851127473L;

	private String name;
	private String fullName;
	private byte[] content;
	private FileType fileType;

	public FileContent(String name, FileType fileType) {
		this.name = name;
		this.fileType = fileType;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public FileType getFileType() {
		return fileType;
	}

	public enum FileType {
		Database,
		SharedPreferences
	}
}
