package com.galvario.saimogroup.mobile;

/**
 * @ClassName glMsgStruct
 * @Description 服务器消息返回结构体
 */
public class glMsgStruct 
{
	// 是否完成
	boolean isComplete = false;
	// 是否升级
	boolean isUpgrade = false;
	// 返回字符
	String Text = null;
}
