/*
 * Turns text into an abbreviation made of the first pinyin letter of each Chinese character.
 */
package com.veldanex.server.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音。
 */
public class PinYinUtil {

	/**
	 * 每个汉字取其拼音的首字母，其他字符原样保留，如 "可乐2" 得 "kl2"。
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			// Characters that are not Chinese give null and are kept as they are; a character with
			// several readings uses only its first.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return sb.toString();
	}
}
