package com.iflytek.ggread.mvp.model;

import android.os.AsyncTask;

import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.log.Logging;

/**
 * 加载离线章节
 *
 */
class LoadOfflineChapterTask extends AsyncTask<Void, Void, Chapter> {
    final BookModel model;
    private String bookId;
    private int chapterIndex;
    private ActionCallback<Chapter> callback;

    LoadOfflineChapterTask(BookModel model, String bookId, int chapterIndex, ActionCallback callback) {
        this.model = model;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.callback = callback;
    }

    @Override
    protected Chapter doInBackground(Void... params) {
        Chapter chapter = null;
        // This is the same path that BookModel.isChapterCached checks.
        String chapterPath = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex);
        String data = null;
        // Any failure while reading, decrypting, building the chapter or splitting pages discards
        // the chapter. onPostExecute then reports "chapter is empty".
        try {
            data = BookDownloadHelper.readDataFromFile(chapterPath);
            String decrypt = AESUtil.decrypt(BookDownloadConstants.AES_KEY, data);
            chapter = new Chapter();
            chapter.setBookId(bookId);
            chapter.setContent(decrypt);
            chapter.setIndex(chapterIndex);
            chapter.setOrder(true);
            // The chapter name is taken from the text between <title> and </title> in the
            // decrypted content.
            String name = StringUtils.substr(chapter.getContent(), "<title>", "</title>");
            chapter.setName(name);
            //解析成Pages
            ReadUtil.splitPages(chapter);
        } catch (Exception e) {
            e.printStackTrace();
            chapter = null;
        }
        return chapter;
    }

    @Override
    protected void onPostExecute(Chapter chapter) {
        // onResponse or onFailure is called first, then onFinish.
        if (callback != null) {
            if (chapter != null) {
                callback.onResponse(chapter);
            } else {
                callback.onFailure(new GuGuException("chapter is empty"));
            }
            callback.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        Logging.d("BookModel", "从离线获取章节数据");
        super.onPreExecute();
        if (this.callback != null) {
            this.callback.onStart();
        }
    }
}
