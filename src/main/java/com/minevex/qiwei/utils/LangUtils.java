/*
 * Classifies the first character of a string into one of six writing-system codes. It tests ASCII
 * letters, then whitespace, then Unicode blocks, and last Character.isLetter, so an earlier test
 * wins over a later one.
 */
package com.minevex.qiwei.utils;

public class LangUtils {

    public static final int LANG_OTHER = 0;
    public static final int LANG_LATIN = 1;
    public static final int LANG_BLANK = 2;
    public static final int LANG_CHINESE = 3;
    public static final int LANG_JAPANESE = 4;
    public static final int LANG_KOREAN = 5;

    /**
     * The writing system of the first character of text: 1 Latin letter, 3 Chinese, 4 Japanese
     * kana, 5 Korean, 2 blank, 0 anything else (digits, signs). Null or "" gives 2.
     */
    public static int getLangStyle(String text) {
        if (text == null || text.length() == 0) {
            return LANG_BLANK;
        }
        // Only the first char is read, so a character outside the basic plane starts with a
        // surrogate char, which matches none of the blocks below and is not a letter, giving
        // LANG_OTHER.
        char c = text.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return LANG_LATIN;
        }
        if (Character.isWhitespace(c)) {
            return LANG_BLANK;
        }
        // Kana and Hangul blocks are tested before the CJK ideograph blocks, so Japanese text that
        // opens with a kanji gets the Chinese code.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {
            return LANG_JAPANESE;
        }
        if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) {
            return LANG_KOREAN;
        }
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
            return LANG_CHINESE;
        }
        if (Character.isLetter(c)) {
            // Latin letters with accents and other alphabets read like Latin names.
            return LANG_LATIN;
        }
        return LANG_OTHER;
    }
}
