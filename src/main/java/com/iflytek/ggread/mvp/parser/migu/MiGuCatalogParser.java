/*
 * Converts a MiGu catalog response into a list of Chapters, one per chapterList entry. Each entry
 * is stamped with the response's bookId and indexed by chapterSort.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiGuCatalogParser extends AbstractParser<List<Chapter>> {
    @Override
    public List<Chapter> parse(JSONObject object) {
        // Stays null when chapterList is missing, so callers get null rather than an empty list;
        // an empty array yields an empty list.
        List<Chapter> chapters = null;
        JSONArray chapterArray = object.optJSONArray("chapterList");
        if (chapterArray != null) {
            // Read once outside the loop because every chapter in the response shares it.
            String bookId = object.optString("bookId");
            chapters = new ArrayList<>();
            for (int i = 0; i < chapterArray.length(); i++) {
                JSONObject chapterObject = chapterArray.optJSONObject(i);
                Chapter chapter = new Chapter();
                chapter.setIndex(chapterObject.optInt("chapterSort"));
                chapter.setName(chapterObject.optString("chapterName"));
                chapter.setBookId(bookId);
                chapters.add(chapter);
            }
        }
        return chapters;
    }
}
