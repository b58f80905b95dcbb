// Stand-in for Bukkit's ChatColor: the colours the plug-in names, and colour-code translation.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only four colours here; Bukkit's ChatColor has all colour and format codes.
	 */
	GREEN('a'), RED('c'), UNDERLINE('n'), RESET('r');

	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
				chars[i] = '\u00A7';
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)\u00A7[0-9a-fk-or]", "");
	}
}
