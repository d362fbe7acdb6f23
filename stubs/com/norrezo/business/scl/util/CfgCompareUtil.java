// Stand-in for the maker's SCL library (com.norrezo.business.scl.util), served nowhere.
package com.norrezo.business.scl.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 比较两个配置文件中IED元素的type属性
 */
public class CfgCompareUtil {

	public static String compareTypeInCID(String localFile, String deviceFile) {
		return compareType(localFile, deviceFile);
	}

	public static String compareTypeInCCD(String localFile, String deviceFile) {
		return compareType(localFile, deviceFile);
	}

	/**
	 * 类型一致时返回空串，否则返回包含两个类型的提示
	 */
	private static String compareType(String localFile, String deviceFile) {
		String localType = readIedType(localFile);
		String deviceType = readIedType(deviceFile);
		if (localType.equals(deviceType)) {
			return "";
		}
		return String.format("本地文件的IED类型为\"%s\"，装置文件的IED类型为\"%s\"，两者不一致！", localType, deviceType);
	}

	/**
	 * 读取第一个IED元素的type属性，文件无法解析或没有IED元素时返回空串
	 */
	private static String readIedType(String file) {
		try {
			NodeList ieds = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(file)).getElementsByTagName("IED");
			return ieds.getLength() > 0 ? ((Element) ieds.item(0)).getAttribute("type") : "";
		} catch (Exception e) {
			return "";
		}
	}
}
