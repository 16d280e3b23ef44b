/*
 * Turns Chinese text into pinyin for sorting and search. A lazily made singleton loads a map from
 * each character to its syllable on first use. toPinyin looks up each character in turn, and
 * getSearchKey keeps only the first letter of each character's result.
 */
package com.dorremex.fanlemeapp.widget;

import com.dorremex.fanlemeapp.util.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Chinese characters to toneless lower-case pinyin, read once from assets/pinyin.txt: one line per
 * syllable, then a space and its characters. Characters not in the table are kept as they are.
 */
public class PinyinConverter {
    private static PinyinConverter instance;
    private Map<Character, String> table = new HashMap<Character, String>();

    /**
     * If the asset cannot be read, the table stays empty, or only partly filled if reading fails
     * midway. Any character without an entry then comes out as itself.
     */
    private PinyinConverter() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AppContext.getContext().getAssets().open("pinyin.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#"))
                    continue;
                int space = line.indexOf(' ');
                // Every character after the first space maps to the text before it. A line "zhang
                // 张章" gives 张→zhang and 章→zhang. A character listed under two syllables keeps the
                // syllable from the later line.
                for (int i = space + 1; i < line.length(); i++)
                    table.put(line.charAt(i), line.substring(0, space));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads asking at the same time cannot both read the asset.
     */
    public static synchronized PinyinConverter getInstance() {
        if (instance == null)
            instance = new PinyinConverter();
        return instance;
    }

    /**
     * The syllables run together, e.g. "张三" gives "zhangsan".
     */
    public String toPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String syllable = table.get(text.charAt(i));
            pinyin.append(syllable != null ? syllable : String.valueOf(text.charAt(i)));
        }
        return pinyin.toString();
    }

    /**
     * The first letter of each character's pinyin, e.g. "张三" gives "zs".
     */
    public static String getSearchKey(String name) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < name.length(); i++)
            key.append(getInstance().toPinyin(name.substring(i, i + 1)).charAt(0));
        return key.toString();
    }
}
