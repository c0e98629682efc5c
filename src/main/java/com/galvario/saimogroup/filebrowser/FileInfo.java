package com.galvario.saimogroup.filebrowser;

// SKELETON: replaced by the real helper.
public class FileInfo {
	public String Name;
	public String Path;
	public boolean IsDirectory;
}
