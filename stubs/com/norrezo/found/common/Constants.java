// Stand-in for the maker's common library (com.norrezo.found.common), served nowhere.
package com.norrezo.found.common;

import java.io.File;

public class Constants {
	/** 临时目录，以路径分隔符结尾 */
	public static final String tempDir = System.getProperty("java.io.tmpdir").endsWith(File.separator)
			? System.getProperty("java.io.tmpdir")
			: System.getProperty("java.io.tmpdir") + File.separator;
}
