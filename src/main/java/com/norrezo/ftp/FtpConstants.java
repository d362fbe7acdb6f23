package com.norrezo.ftp;

/**
 * IS_PROT is computed once at class load, so later changes to the ftp property are not picked up.
 */
public class FtpConstants {
	//事件配置文件
	public final static String EVENT_PATH = "com/norrezo/ftp/eventscfg.xml"; //$NON-NLS-1$
	//重连事件
	public final static String EVENT_RECONNECT = "reconnect"; //$NON-NLS-1$
	//断连事件
	public final static String EVENT_DISCONNECT = "disconnect"; //$NON-NLS-1$
	//是否受限（系统属性ftp不为All时受限）
	public static boolean IS_PROT = !"All".equals(System.getProperty("ftp")); //$NON-NLS-1$ //$NON-NLS-2$
}
