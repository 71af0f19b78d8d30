/*
 * Turns one catalog entry JSON object into a Chapter holding only its index and name; missing
 * fields give 0 and an empty string.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONObject;

public class GuGuCatalogParser extends AbstractParser<Chapter> {
    @Override
    public Chapter parse(JSONObject object) {
        Chapter chapter = new Chapter();
        chapter.setIndex(object.optInt("chapterIndex"));
        chapter.setName(object.optString("chapterName"));
        return chapter;
    }
}
