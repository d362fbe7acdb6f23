// Stand-in for the maker's common library (com.norrezo.found.common.util), served nowhere.
package com.norrezo.found.common.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
