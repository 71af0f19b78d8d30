/*
 * Builds a Chapter from a MiGu chapter response. The title comes from the content's <title> tag
 * and the index from chapterSort; the ordered flag and book id are copied. The text is then split
 * into pages.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.common.StringUtils;

import org.json.JSONObject;

public class MiGuChapterParser extends AbstractParser<Chapter> {
    @Override
    public Chapter parse(JSONObject object) {
        Chapter chapter = new Chapter();
        String content = object.optString("content");
        chapter.setName(StringUtils.substr(content, "<title>", "</title>"));
        chapter.setIndex(object.optInt("chapterSort"));
        chapter.setContent(content);
        // Ordered only when isOrdered is the string "1"; any other value or a missing field means
        // not ordered.
        chapter.setOrder("1".equals(object.optString("isOrdered")));
        chapter.setBookId(object.optString("bookId"));
        ReadUtil.splitPages(chapter);
        return chapter;
    }
}
