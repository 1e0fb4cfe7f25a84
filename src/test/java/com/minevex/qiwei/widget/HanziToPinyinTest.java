/*
 * Checks the uppercase pinyin keys built from HanziToPinyin tokens. These keys are used to sort
 * and search contacts by name, so Chinese names follow Latin alphabetical order and a typed prefix
 * matches.
 */
package com.minevex.qiwei.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HanziToPinyinTest {

    /** The key ImportContactActivity sorts and searches contacts by. */
    private static String pinyinKey(String name) {
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(name)) {
            // Type 2 tokens contribute their pinyin target and all others their source text. As
            // asserted below, "Tom 李" yields "TOMLI", so no space is kept in the key.
            sb.append(2 == token.type ? token.target : token.source);
        }
        // The key is uppercased, so a typed lowercase prefix has to be uppercased before it is
        // matched.
        return sb.toString().toUpperCase();
    }

    @Test
    public void contactsSortAndMatchByPinyin() {
        assertEquals("ZHANGSAN", pinyinKey("张三"));
        // The ü of this name is written as V in the key.
        assertEquals("LVXIAOMING", pinyinKey("吕小明"));

        List<String> keys = new ArrayList<String>();
        for (String name : Arrays.asList("赵六", "王五", "阿明", "李四", "张三")) {
            keys.add(pinyinKey(name));
        }
        // Plain string order on the keys gives pinyin order. For example "AMING" sorts before
        // "LISI".
        Collections.sort(keys);
        assertEquals(Arrays.asList("AMING", "LISI", "WANGWU", "ZHANGSAN", "ZHAOLIU"), keys);

        // typing "zh" finds both ZH names
        assertTrue(pinyinKey("张三").contains("zh".toUpperCase()));
        assertTrue(pinyinKey("赵六").startsWith("ZH"));
    }

    @Test
    public void latinKeptAndRareCharactersPassThrough() {
        assertEquals("TOMLI", pinyinKey("Tom 李"));
        // 褚 is outside the common characters: it stays as it is, after the Latin names
        String key = pinyinKey("褚一");
        // String.compareTo compares UTF-16 code units, and a CJK character's unit is above 'Z'. A
        // key that keeps a Hanzi at its start therefore sorts after every all-Latin key.
        assertEquals("褚YI", key);
        assertTrue(key.compareTo("ZHANGSAN") > 0);
    }
}
