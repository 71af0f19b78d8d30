package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONObject;

// 咪咕书籍解析
public class MiGuBookParser extends AbstractParser<GuGuBook> {
    @Override
    public GuGuBook parse(JSONObject object) {
        GuGuBook book = new GuGuBook();
        book.setContentID(object.optString("bookId"));
        book.setContentName(object.optString("showName"));
        book.setWriterName(object.optString("author"));
        book.setCoverURL(object.optString("bigCoverLogo"));
        book.setChapterListSize(object.optInt("chapterSize"));
        // Chapters count from 1, so the first fee chapter comes right after the free ones; the
        // latest index reuses chapterSize.
        book.setFeeChapterIndex(object.optInt("freeChapterCount") + 1);
        book.setLatestChapterIndex(object.optInt("chapterSize"));
        // Status "0" means serial and "1" means finished; any other value leaves both flags false.
        book.setSerial("0".equals(object.optString("status")));
        book.setIsFinish("1".equals(object.optString("status")));
        book.setBookSource(1);
        return book;
    }
}
