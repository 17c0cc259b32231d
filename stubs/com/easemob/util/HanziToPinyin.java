// Stand-in for the IM SDK's Chinese-to-pinyin helper (no SDK is served to this build). It hands
// the work on to Android's own ICU transliterator.
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

public class HanziToPinyin {

    private static HanziToPinyin instance;

    /**
     * "Han-Latin" gives pinyin with tone marks (张 -> zhāng); "Latin-ASCII" then drops the marks
     * (zhang), so a target starts with a plain letter. Text that is not Han passes through as it is.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    /**
     * One token per character of input, in order; for example "李四" gives "li" and "si", and
     * "Tom" gives "T", "o" and "m". An empty input gives an empty list.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        for (int i = 0; i < input.length(); ) {
            int end = input.offsetByCodePoints(i, 1);
            String target;
            synchronized (transliterator) {
                target = transliterator.transliterate(input.substring(i, end));
            }
            tokens.add(new Token(target));
            i = end;
        }
        return tokens;
    }

    public static class Token {
        /** The pinyin of the character, or the character itself when it is not Han. */
        public String target;

        public Token(String target) {
            this.target = target;
        }
    }
}
