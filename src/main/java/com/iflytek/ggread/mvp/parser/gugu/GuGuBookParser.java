/*
 * Maps one book JSON object onto a GuGuBook. It copies the id, title, author, cover and chapter
 * counts and the book type, derives the serial and finished flags, and marks the book with source
 * 0.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONObject;

public class GuGuBookParser extends AbstractParser<GuGuBook> {
    @Override
    public GuGuBook parse(JSONObject object) {
        GuGuBook book = new GuGuBook();
        book.setContentID(object.optString("contentId"));
        book.setContentName(object.optString("name"));
        book.setWriterName(object.optString("author"));
        book.setCoverURL(object.optString("coverUrl"));
        book.setChapterListSize(object.optInt("count"));
        book.setFeeChapterIndex(object.optInt("feeChapter"));
        book.setLatestChapterIndex(object.optInt("latestChapterIndex"));
        book.setContentType(object.optInt("bookType"));
        // Serial only when bookType reads exactly "2"; optString gives an empty string when the
        // field is absent, so a missing type means not serial.
        book.setSerial("2".equals(object.optString("bookType")));
        // Finished only when isOver is 1; optInt gives 0 when the field is absent.
        book.setIsFinish(object.optInt("isOver") == 1);
        book.setBookSource(0);
        return book;
    }
}
