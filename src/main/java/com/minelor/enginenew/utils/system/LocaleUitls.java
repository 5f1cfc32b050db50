/*
 * Converts language codes between Lua-side short codes, iOS-style codes such as zh_Hans, and Java
 * Locales or language strings. getIOSLanguageCodeFromLua and getLocaleByIOSLanguageCode chain Lua
 * to Locale, and both fall back to English for unknown input. Every method except
 * getIOSLanguageCodeFromJava calls equals on its argument, so null throws NullPointerException.
 */
package com.minelor.enginenew.utils.system;

import java.util.Locale;

/**
 * 语言代码转换工具
 */
public class LocaleUitls {
	private static final String TAG = "LocaleUitls";
	private static final boolean DEBUG = false;

	/**
	 * 由iOS语言代码得到对应的Locale，未知代码返回Locale.US
	 */
	public static Locale getLocaleByIOSLanguageCode(String lang_id) {
		// Portuguese, Spanish and Russian get language-only Locales with no country, unlike the
		// predefined constants used for the other languages.
		Locale language = Locale.US;
		if (lang_id.equals("zh_Hans")) {
			// 简体中文
			language = Locale.SIMPLIFIED_CHINESE;
		} else if (lang_id.equals("zh_Hant")) {
			// 繁体中文
			language = Locale.TRADITIONAL_CHINESE;
		} else if (lang_id.equals("ja")) {
			// 日文
			language = Locale.JAPAN;
		} else if (lang_id.equals("de")) {
			// 德文
			language = Locale.GERMANY;
		} else if (lang_id.equals("fr")) {
			// 法语
			language = Locale.FRANCE;
		} else if (lang_id.equals("ko")) {
			// 韩语
			language = Locale.KOREA;
		} else if (lang_id.equals("it")) {
			// 意大利语
			language = Locale.ITALY;
		} else if (lang_id.equals("pt")) {
			// 葡萄牙语
			language = new Locale("pt");
		} else if (lang_id.equals("es")) {
			// 西班牙语
			language = new Locale("es");
		} else if (lang_id.equals("ru")) {
			// 俄语
			language = new Locale("ru");
		} else {
			// 英文
			language = Locale.US;
		}
		return language;
	}

	/**
	 * iOS的zh_Hans和zh_Hant都转换为java的zh，其余代码原样返回
	 */
	public static String getJavaLanguageCodeFromIOS(String iosLanguageCode) {
		String ret = iosLanguageCode;

		if (iosLanguageCode.equals("zh_Hans")) {
			// 简体中文
			ret = "zh";
		} else if (iosLanguageCode.equals("zh_Hant")) {
			// 繁体中文
			ret = "zh";
		}

		return ret;
	}

	/**
	 * lua语言字符串转换为iOS语言代码：<br>
	 * cn -> zh_Hans<br>
	 * zh -> zh_Hant<br>
	 * jp -> ja<br>
	 * ger -> de<br>
	 * fr -> fr<br>
	 * kr -> ko<br>
	 * it -> it<br>
	 * po -> pt<br>
	 * sp -> es<br>
	 * ru -> ru<br>
	 * 其他 -> en<br>
	 */
	public static String getIOSLanguageCodeFromLua(String lang) {
		// Matching is case-sensitive, so input such as "CN" keeps "en". getLocaleByIOSLanguageCode
		// then turns "en" into Locale.US through its final else.
		String ret = "en";

		if (lang.equals("cn")) {
			ret = "zh_Hans";
		} else if (lang.equals("zh")) {
			ret = "zh_Hant";
		} else if (lang.equals("jp")) {
			ret = "ja";
		} else if (lang.equals("ger")) {
			ret = "de";
		} else if (lang.equals("fr")) {
			ret = "fr";
		} else if (lang.equals("kr")) {
			ret = "ko";
		} else if (lang.equals("it")) {
			ret = "it";
		} else if (lang.equals("po")) {
			ret = "pt";
		} else if (lang.equals("sp")) {
			ret = "es";
		} else if (lang.equals("ru")) {
			ret = "ru";
		}

		return ret;
	}

	public static String getIOSLanguageCodeFromJava(String javaLanguage) {
		// Returns the argument unchanged, so the "zh" produced by getJavaLanguageCodeFromIOS comes
		// back as "zh", not as zh_Hans or zh_Hant.
		return javaLanguage;
	}
}
