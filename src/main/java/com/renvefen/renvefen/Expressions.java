package com.renvefen.renvefen;

import com.renvefen.renvefen.util.Utility;

/**
 * The emoticons the app draws itself. Text keeps an emoji as the escape text
 * Utility.emojiToUnicode makes of it (for U+1F600 the Java literal "\\ud83d\\ude00": lower-case
 * hex, one escape per UTF-16 unit); the picker inserts the same keys. Each key is drawn with the drawable
 * emoji_<code point in hex>, e.g. R.drawable.emoji_1f600.
 */
public class Expressions {

	private static final int[] CODE_POINTS = {
			0x1f600, 0x1f601, 0x1f602, 0x1f603, 0x1f604, 0x1f605, 0x1f606, 0x1f607, 0x1f608, 0x1f609,
			0x1f60a, 0x1f60b, 0x1f60c, 0x1f60d, 0x1f60e, 0x1f60f, 0x1f610, 0x1f611, 0x1f612, 0x1f613 };

	/** The keys of the emoticons, in picker order. */
	public static String[] expressionEmojis = toKeys(CODE_POINTS);

	private static String[] toKeys(int[] codePoints) {
		String[] keys = new String[codePoints.length];
		for (int i = 0; i < codePoints.length; i++) {
			keys[i] = Utility.emojiToUnicode(new String(Character.toChars(codePoints[i])));
		}
		return keys;
	}

	public static String[] getExpressionStrings() {
		return expressionEmojis.clone();
	}

	/**
	 * Regex of one key of the table.
	 */
	public static String expressionZhengze() {
		StringBuilder sb = new StringBuilder();
		for (String key : expressionEmojis) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(key.replace("\\", "\\\\"));
		}
		return sb.toString();
	}

	/**
	 * The same as expressionZhengze, with the key as group 1.
	 */
	public static String emojiZhengze() {
		return "(" + expressionZhengze() + ")";
	}

	/**
	 * Regex of any escaped character: a surrogate pair as one match, else a single escape.
	 */
	public static String emojiAllZhengze() {
		return "\\\\u[dD][89abAB][0-9a-fA-F]{2}\\\\u[dD][c-fC-F][0-9a-fA-F]{2}|\\\\u[0-9a-fA-F]{4}";
	}

	/**
	 * The drawable name of a key ("emoji_1f600"), "" for a key not in the table. Case does not
	 * matter.
	 */
	public static String getFileName(String key) {
		for (int i = 0; i < expressionEmojis.length; i++) {
			if (expressionEmojis[i].equalsIgnoreCase(key)) {
				return "emoji_" + Integer.toHexString(CODE_POINTS[i]);
			}
		}
		return "";
	}
}
