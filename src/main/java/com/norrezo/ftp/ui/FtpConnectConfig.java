package com.norrezo.ftp.ui;

import com.norrezo.ftp.FtpConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FTP文件连接配置项 <br>
 * 该类定义主机、用户、密码，以及缺省的远程文件路径等参数<br>
 * <br>
 * 格式约定：[username@]ip[:port][path]
 * 
 */
public class FtpConnectConfig {
	
	private String host; //主机名(或IP地址)
	private int port; // 通讯端口，默认为21
	private String username; // 用户名
	private String password; // 密码
	private String path; // 服务器上的路径
	/**
	 * 类格式化字符串正则表达式
	 */
    private static final String filterString = "(?:([^@]+)@)?(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(?:\\:(\\d{1,5}))?(/.*)?";
    private static Pattern patt=Pattern.compile(filterString);
    /**
     * 构造函数
     */
    public FtpConnectConfig() {
    	host = "100.100.100.100";
		port = 21;
		username = "ftpuser";
		password = "PASSWORD";
		// With IS_PROT set, the default path is "/configuration"; otherwise it is the root.
		path = FtpConstants.IS_PROT ? "/configuration" : "/";//嵌入式服务器
    }

	/**
     * 构造函数
     * @param cfg 一个FTP连接配置项
     */
    public FtpConnectConfig(FtpConnectConfig cfg) {
    	host = cfg.host;
		port = cfg.port;
		username = cfg.username;
		password = cfg.password;
		path = cfg.path;
    }

	/**
     * 构造函数
     * @param host FTP服务器地址
     * @param port 端口
     * @param user 用户名
     * @param pwd 密码
     */
    public FtpConnectConfig(String host, int port, String user, String pwd) {
        this.host = host;
        this.port = port;
        this.username = user;
        this.password = pwd;
        this.path = "";
    }
	
	/**
     * 构造函数
     * @param host FTP服务器地址
     * @param port 端口
     * @param user 用户名
     * @param pwd 密码
     * @param path 路径
     */
    public FtpConnectConfig(String host, int port, String user, String pwd, String path) {
        this.host = host;
        this.port = port;
        this.username = user;
        this.password = pwd;
        this.path = path;
    }	

	/**
	 * 设置主机名或IP
	 * @param host 主机名或IP
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 获得目标主机名或IP
	 * @return 主机名或IP
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 设置FTP端口
	 * @param port FTP端口
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 获得FTP端口
	 * @return 端口
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 设置用户名
	 * @param username 用户名
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 获得用户名
	 * @return 用户名
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * 设置密码
	 * @param password 密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 获得密码
	 * @return 密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置路径
	 * @param path 路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 获得路径
	 * @return path 路径
	 */
	public String getPath() {
		return path;
	}

    /**
     * 比较项
     */
    public boolean isEquals(FtpConnectConfig cfg) {
    	// Any two root forms (null, "", "/" or "\\") count as the same path, and anonymous
    	// accounts match without comparing passwords.
    	if(host.equals(cfg.host) && port == cfg.port &&
    		isAccountEquals(cfg.username, cfg.password) &&
    		((isRootPath() && cfg.isRootPath()) || path.equals(cfg.path)))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
	
	/**
	 * 复制一个实例
	 * @param cfg 目标实例
	 */
	public void clone(FtpConnectConfig cfg) {
		host = cfg.host;
		port = cfg.port;
		username = cfg.username;
		password = cfg.password;
		path = cfg.path;
	}
	
	/**
	 * 将该对象转为串以做为存储键值，故密码不存储<br>
	 * 直接拼接为 "username@ip:port" 串
	 * @return 用户+IP地址+端口+目录路径
	 */
	public String getKeyString() {
		String key = null;
		if(!username.equalsIgnoreCase("anonymous"))
			key = username + "@" + host;
		else
			key = host;
		
		if(port != 21) 
			key = key + ":" + port;
		if(!isRootPath())
			key = key + path;
		return key;
	}
	
	/**
	 * 从key串解析配置，必须满足预设格式，方可转换
	 * @param key 符串
	 * @return 是否成功的情况
	 */
	public boolean setKeyString(String key) {
		boolean flag = false;
		// Parsing starts from the no-argument defaults, so a missing port takes its default value.
		// getKeyString leaves out the user of an anonymous account and a root path, so a key
		// without them means anonymous and "/". The password is never in the key, so it takes the
		// default (the anonymous one for an anonymous key).
		FtpConnectConfig cfg = new FtpConnectConfig();
		Matcher m = patt.matcher(key);
		if(m.matches()) {
			flag = true;
			if(m.group(1) != null) cfg.setUsername(m.group(1));
			else cfg.setAnonymous();
			if(m.group(2) != null) cfg.setHost(m.group(2));
			if(m.group(3) != null) {
				try {
					cfg.setPort(Integer.valueOf(m.group(3)));
				} catch (NumberFormatException ex) {}
			}
			cfg.setPath(m.group(4) != null ? m.group(4) : "/");
			// This object changes only when the whole key matches; otherwise it is left as it was.
			clone(cfg);
		}
		return flag;
	}
	
	/**
	 * 指定为匿名服务
	 */
	public void setAnonymous() {
		username = "anonymous";
		password = "ftp@example.com";
	}
	
    /**
     * 比较用户帐号
     * 注意，由于有可能用户项为anonymous，此时改用户名不区分大小写。
     * 其它情况下，均区分大小写
     */
    public boolean isAccountEquals(String user, String pwd) {
    	// Two anonymous names match in any letter case and ignore the passwords. Any other account
    	// needs the exact name and the exact password.
    	if((this.username.equalsIgnoreCase("anonymous") && user.equalsIgnoreCase("anonymous"))
    		|| (this.username.equals(user) && this.password.equals(pwd))) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * 判断路径是否为根
	 * @return 真或假
	 */
	public boolean isRootPath() {
		return ((path == null) || path.equals("") || path.equals("\\") || path.equals("/")) ;
	}
	
}
