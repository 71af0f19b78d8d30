/*
 * Builds a readable Chapter from a chapter-content JSON response. It takes the raw text, pulls the
 * title out of its <title> tag, and copies the index, order flag and book id. It then splits the
 * text into pages.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.common.StringUtils;

import org.json.JSONObject;

public class GuGuChapterParser extends AbstractParser<Chapter> {
    @Override
    public Chapter parse(JSONObject object) {
        Chapter chapter = new Chapter();
        String content = object.optString("chapter");
        chapter.setName(StringUtils.substr(content, "<title>", "</title>"));
        chapter.setIndex(object.optInt("chapterIndex"));
        chapter.setContent(content);
        chapter.setOrder(object.optBoolean("isOrder"));
        JSONObject downloadObject = object.optJSONObject("download");
        // The book id is set only when a download object is present; otherwise it stays unset.
        if (downloadObject != null) {
            chapter.setBookId(downloadObject.optString("contentID"));
        }
        // Pages are split only after the content and every other field above are set on the
        // chapter.
        ReadUtil.splitPages(chapter);
        return chapter;
    }
}
