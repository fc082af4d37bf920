/*
 * Null-safe check that a list has no elements.
 */
package com.app.tianwan.tianwanframe.utils;

import java.util.List;

public class SystemTool {

	public static boolean isArrayNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
