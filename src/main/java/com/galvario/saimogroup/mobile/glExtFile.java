package com.galvario.saimogroup.mobile;

import java.io.File;
import java.io.IOException;

/**
 * @description 本地文件统一管理类
 * 
 */
public class glExtFile {
	/**
	 * 删除文件
	 * 
	 * @param fname
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean delete(String fname) throws IOException {
		File f = new File(fname);
		// 不存在
		boolean isOk = true;
		if (f.exists()) {
			if (f.delete()) {
				isOk = true;
			} else {
				isOk = false;
			}
		}

		return isOk;
	}

}
