package com.galvario.saimogroup.filebrowser;

/**
 * 文件列表中的一项
 */
public class FileInfo {
	public String Name;
	public String Path;
	public boolean IsDirectory;
}
