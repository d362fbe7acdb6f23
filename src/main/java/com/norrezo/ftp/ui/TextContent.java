/*
 * Holds the user-visible text of the FTP UI as constants, mostly in Chinese and grouped by where
 * they are used. Names ending in _1 are String.format patterns with one placeholder: %s takes a
 * file, folder or path name, and %d takes a count. For example, String.format(FTP_GETTING_BYTES_1,
 * 2048) gives "已经接收 2048 字节", meaning 2048 bytes received. Several names in the last group match
 * the image keys in ImageContent, such as CONNECT, FLASH and UPDIR.
 */
package com.norrezo.ftp.ui;

public class TextContent {
	
	/**
	 * Generic words: error and confirm for dialog titles, a line break, and an ellipsis.
	 */
	public static final String ERROR = "错误";
	public static final String CONFIRM = "确认";
	public static final String NEWLINE = "\n";
	public static final String ETC = "...";
	
	/**
	 * Default user name and password for anonymous FTP login.
	 */
	public static final String FTP_ANONYMOUS 	= "anonymous";
	public static final String FTP_ANONYMOUS_PWD= "guest@mail.example";

	/**
	 * Field and column labels: local path, server path, file name, size, type, modification time
	 * and remark.
	 */
	public static final String LOCAL_PATH 		= "本地路径：";
	public static final String REMOTE_PATH 		= "服务路径：";
	public static final String FILENAME 		= "文件名";
	public static final String FILESIZE 		= "大小";
	public static final String FILETYPE 		= "类型";
	public static final String FILEDATE 		= "修改时间";
	public static final String REMARK 			= "备注";
	
	/**
	 * Connection dialog text: title, prompt to enter the device's FTP service details, and labels
	 * for history, address, port, user, password, anonymous access and server path.
	 */
	public static final String FTPDLG_TITEL 	= "连接参数";
	public static final String FTPDLG_INFO 		= "请填写装置FTP服务信息";
	public static final String FTPDLG_HISTORY 	= "历史：";
	public static final String FTPDLG_HOST 		= "地址：";
	public static final String FTPDLG_PORT 		= "端口：";
	public static final String FTPDLG_USER 		= "用户名：";
	public static final String FTPDLG_PWD 		= "密码：";
	public static final String FTPDLG_ANONYMOUS	= "匿名访问";
	public static final String FTPDLG_PATH 		= "服务路径：";
	
	/**
	 * Progress messages for logging in, listing files and reading checksum information; the _1
	 * forms name a directory or file.
	 */
	public static final String FTP_LOGINNING 		= "正在登录Ftp服务器...";
	public static final String FTP_LISTING 			= "正在获取文件列表信息...";
	public static final String FTP_LISTING_1 		= "正在获取 %s 目录下的文件列表信息...";
	public static final String FTP_CHECKING 		= "正在获取文件校验信息...";
	public static final String FTP_CHECKING_1 		= "正在读取 %s 文件的校验信息...";
	
	/**
	 * Progress messages naming the folder being entered, created or removed.
	 */
	public static final String FTP_CDING_1 		= "正在切换到目录 %s ...";
	public static final String FTP_MKDING_1 	= "正在创建 %s 文件夹...";
	public static final String FTP_RMDING_1 	= "正在删除 %s 文件夹...";
	
	/**
	 * Transfer messages: the _1 forms with %s name a file, and the BYTES forms take a byte count;
	 * the rest report that sending or receiving was aborted, failed or finished.
	 */
	public static final String FTP_DELEING_1 	= "正在删除 %s 文件...";
	public static final String FTP_GETTING_1 	= "正在接收 %s 文件...";
	public static final String FTP_GETTING_BYTES_1 	= "已经接收 %d 字节";
	public static final String FTP_PUTTING_1 	= "正在发送 %s 文件...";
	public static final String FTP_PUTTING_BYTES_1 = "已经发送 %d 字节";
	public static final String FTP_ABORT_PUT 	= "中止发送";
	public static final String FTP_ERROR_PUT 	= "发送错误";
	public static final String FTP_FINISH_PUT 	= "发送完成";
	public static final String FTP_ABORT_GET 	= "中止接收";
	public static final String FTP_ERROR_GET 	= "接收错误";
	public static final String FTP_FINISH_GET 	= "接收完成";
	
	/**
	 * Failure messages for listing, login, and changing to the configuration, recording or a
	 * chosen directory.
	 */
	public static final String FTP_LIST_FAIL 	= "获取文件列表时出现通讯异常，文件列表获取失败";
	public static final String FTP_LOGIN_FAIL 	= "登录FTP失败，请确认用户名，密码以及远程路径等参数是否正确";
	public static final String FTP_HOME_FAIL 		= "切换到配置目录失败，请确认远方服务器是否是装置";
	public static final String FTP_RECORD_FAIL 		= "切换到录波目录失败，请确认远方服务器是否是装置";
	public static final String FTP_PATH_FAIL 		= "切换到指定目录失败，请确认该路径可以访问";
	
	/**
	 * Headings for lists of items that failed to delete, download or upload; FILE_FAIL_TOTAL_1
	 * formats the number of items.
	 */
	public static final String FTP_DELETE_FAIL 		= "以下文件或文件夹在从服务器删除中出现错误，删除失败：";
	public static final String FTP_DOWNLOAD_FAIL 	= "以下文件或文件夹在传输中出现错误，接收失败：";
	public static final String FTP_UPLOAD_FAIL 		= "以下文件或文件夹在传输中出现错误，发送失败：";
	public static final String FILE_FAIL_TOTAL_1 	= "共计 %d 个文件或文件夹";
	
	/**
	 * Prompts to confirm a delete and to enter a new folder name or a new name when renaming.
	 */
	public static final String FTP_DELETE_CONFIRM 		= "请确认是否要删除该文件";
	public static final String INPUT_NEW_FOLDER_NAME 	= "请输入新建文件名称";
	public static final String INPUT_RENAME_NAME 		= "请输入新的名称";
	
	/**
	 * Button and view labels; DISCONNECT reads "close", and FLASH reads "refresh".
	 */
	public static final String CONNECT = "连接";
	public static final String DISCONNECT = "关闭";
	public static final String FLASH = "刷新";
	public static final String UPDIR = "向上";
	public static final String DOWNLOAD = "下载";
	public static final String UPLOAD = "上传";
	public static final String NEWFOLDER = "新建文件夹";
	public static final String RENAME = "重命名";
	public static final String CHECK = "校验";
	public static final String DELETE = "删除";
	public static final String DESKTOP = "我的电脑";
	public static final String HOME = "配置目录";
	public static final String RECORD = "录波目录";

}
