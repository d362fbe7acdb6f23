/*
 * Keeps one shared static list of console lines. Outgoing commands are kept only when they start
 * with a mapped prefix, rewritten to a display name, while replies starting with << are always
 * kept.
 */
package com.norrezo.ftp.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * FTP命令输入控制台
 * 
 */
public class FtpLogger {

	private static List<String> outList = new ArrayList<String>();
	
	/**
	 * Only commands matching one of these keys reach the list.
	 */
	private static Map<String, String> cmdMap = new HashMap<String, String>();
	
	static {
		cmdMap.put(">> TYPE I", ">> BIN");	//传输模式
		cmdMap.put(">> USER", ">> USER");	//登录用户名 
		cmdMap.put(">> QUIT", ">> QUIT");	//退出 
		cmdMap.put(">> PASS", ">> PASS");	//登录口令
		cmdMap.put(">> RETR", ">> GET");	//下载文件 
		cmdMap.put(">> DELE", ">> DELETE");	//删除文件  
		cmdMap.put(">> STOR", ">> PUT");	//上传文件 
		cmdMap.put(">> OPEN", ">> OPEN");	//连接
	}
	
	public static List<String> getOutList() {
		return outList;
	}
	
	public static void out(String msg) {
		Set<String> keys = cmdMap.keySet();
		String cmd = "";
		for (String string : keys) {
			if (msg.startsWith(string)) {
				cmd = cmdMap.get(string);
				// replace rewrites every occurrence of the prefix in the message, not just the
				// leading one.
				msg = msg.replace(string, cmd);
				break;
			}
		}
		// 不输出登录口令明文
		if (msg.startsWith(">> PASS")) {
			// Masked after the mapping, so the stored line does not include the password.
			msg = ">> PASS ******";
		}
		if (cmd != null && !cmd.equals("")) {
			outList.add(msg);
		} else {
			if (msg.startsWith("<<")) { //输出FTP命令响应
				outList.add(msg);
			}
		}
	}
	
	/**
	 * Discards its argument.
	 */
	public static void debug(String str) {
	}

}
