/*
 * Downloads a run of chapters for one book, one at a time, and stores each as an encrypted file.
 * The static startDownload skips cached chapters at the front of the range, then creates an
 * instance that registers itself in a static map by book id and asks a presenter for a page of
 * download info holding 100 chapters. Each page reply leads to startDownload picking the chapter,
 * an OkHttp fetch, saveToFile, and notifyProgress moving on to the next chapter or page. The run
 * ends in downloadSuccess or downloadError, which remove the map entry and report to a weakly held
 * listener on the UI thread.
 */
package com.iflytek.business.content.download;

import android.util.Log;

import com.iflytek.ggread.mvp.presenter.TextChapterDownloadInfoPresenter;
import com.iflytek.ggread.mvp.view.ITextChapterDownloadInfoView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.handler.Dispatch;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取下载某本书籍的全部/指定章节
 *
 */
public class ChapterDownloader implements ITextChapterDownloadInfoView {

    /**
     * 当前下载章节信息
     */
    private DownloadChapterInfo currentDownloadChapterInfo;
    /**
     * 下载地址及章节列表
     */
    private DownloadChapters chapters;
    /**
     * 是否正在下载
     */
    boolean isDownloading;
    /**
     * 当前下载章节
     */
    int currentDownloadingChapterId;
    /**
     * 本次一共下载的章节
     */
    int totalSize;
    /**
     * 当前下载的章节
     */
    int currentSize;

    /**
     * Held weakly so the downloader does not keep the listener alive; callbacks are skipped once
     * it is gone.
     */
    WeakReference<IChapterDownloadListener> listener;
    /**
     * 超时时间（秒）
     */
    private static final int TIME_OUT = 30;
    private static final String TAG = ChapterDownloader.class.getName();
    /**
     * Shared by every downloader and built once by initHttpClient, with 30-second connect and read
     * timeouts.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Set when the run ends, so a late notifyProgress neither reports progress nor continues.
     */
    private boolean isDownloadComplete;
    /**
     * Maps each book id to its active downloader. Entries are added in downloadTextChapters and
     * removed on success or error.
     */
    private static Map<String,ChapterDownloader> downloadQueue= new HashMap<String, ChapterDownloader>();
    String bookId;
    private TextChapterDownloadInfoPresenter textChapterDownloadInfoPresenter =
            new TextChapterDownloadInfoPresenter(this);

    private ChapterDownloader() {
    }

    /**
     * 下载章节内容，下载完成后立即写文件
     * @param url
     */
    private void downloadChapterContent(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The current chapter's sign, timestamp and chapter url travel as headers; the request URL
        // is the page's shared download URL.
        builder.header("sign", currentDownloadChapterInfo.getSign());
        builder.header("timestamp", currentDownloadChapterInfo.getTimeStamp());
        builder.header("chapterurl", currentDownloadChapterInfo.getChapterUrl());
        Request request = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure on any chapter ends the whole run as an error.
                downloadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read even for an unsuccessful response, but saveToFile writes it
                // only when isSuccessful. Progress moves on either way.
                String data = response.body().string();
                saveToFile(data,response.isSuccessful());
                notifyProgress();
            }
        });
    }

    /**
     * 加载数据
     */
    private void downloadData() {
        // Null until startDownload has taken a chapter from a loaded page.
        if (currentDownloadChapterInfo != null) {
            downloadChapterContent(chapters.getDownloadUrl());
        }
    }

    /**
     * Ends the run: it posts the error callback to the UI thread, then frees the book id so a new
     * startDownload for that book is accepted.
     */
    private void downloadError() {
        if (listener != null && listener.get() != null) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.get().onDownloadTextChapterError();
                }
            }, 0);
        }
        downloadQueue.remove(bookId);
        isDownloading = false;
        isDownloadComplete=true;
    }

    /**
     * Same cleanup as downloadError, but it reports success. It is also reached when a page has no
     * entry for the current chapter.
     */
    private void downloadSuccess(){
        if (listener != null && listener.get() != null) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.get().onDownloadTextChapterSuccess();
                }
            }, 0);
        }
        downloadQueue.remove(bookId);
        isDownloading = false;
        isDownloadComplete=true;
    }
    /**
     * 加载指定书籍数据
     * @param bookId
     * @param id
     * @param size
     * @param listener
     */
    private void downloadTextChapters(String bookId, int id, int size, IChapterDownloadListener listener) {
        // Registers the instance before loading, so getDownloader and the busy check in
        // startDownload can see it.
        this.bookId=bookId;
        this.listener = new WeakReference<IChapterDownloadListener>(listener);
        currentDownloadingChapterId = id;
        totalSize = size;
        isDownloading = true;
        downloadQueue.put(bookId,this);
        loadTextChapterDownloadInfo();
    }

    public static ChapterDownloader getDownloader(String bookId){
        return downloadQueue.get(bookId);
    }

    private static void initHttpClient() {
        if(okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            builder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
            okHttpClient = builder.build();
        }
    }

    private static final int CHAPTER_MAX_COUNT = 100;

    /**
     * 判断章节内容在不在
     *
     * @param bookId
     * @param chapterId
     * @return
     */
    public static boolean isChapterCached(String bookId, int chapterId) {
        // A blank book id counts as not cached. Otherwise only the existence of the chapter file
        // is checked, not its content.
        return StringUtils.isBlank(bookId) ? false : new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId,
                chapterId)).exists();
    }


    /**
     * 加载文本章节下载信息
     */
    private void loadTextChapterDownloadInfo() {
        // Pages are 1-based with 100 chapters each: chapters 1 to 100 give (0..99)/100+1 = 1, and
        // chapter 101 gives 100/100+1 = 2.
        int pageIndex = (currentDownloadingChapterId - 1) / CHAPTER_MAX_COUNT + 1;
        int pageSize = CHAPTER_MAX_COUNT;

        // The reply arrives in onLoadTextChapterDownloadInfoSuccess or
        // onLoadTextChapterDownloadInfoFailed.
        textChapterDownloadInfoPresenter.load(bookId, pageIndex, pageSize);
    }

    /**
     * 保存文件所用
     *
     * @param data
     * @param isSuccess
     */
    final void saveToFile(String data, boolean isSuccess) {
        // The text is encrypted with AES_KEY before it is written. An unsuccessful response writes
        // nothing, and the run still advances.
        if (isSuccess) {
            try {
                FileUtils.writeDataToFile(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, this.bookId,
                        this.currentDownloadingChapterId), AESUtil.encrypt(BookDownloadConstants.AES_KEY, data));
            } catch (Exception e) {
                //加密或写入失败
                e.printStackTrace();
            }
        }
    }

    final void notifyProgress() {
        if (isDownloadComplete) {
            //已经下载完了，不再通知进度，防止调用了startDownload
            return;
        }
        // The posted progress carries the chapter just handled and currentSize before it is
        // incremented.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onDownloadTextChapterProgress(bookId, totalSize, currentSize, currentDownloadingChapterId, 0);
                }
            }
        }, 0);
        if (currentSize >= totalSize) {
            downloadSuccess();
        } else {
            currentSize++;
            currentDownloadingChapterId++;
            // After the increment, an id of the form 100k+1 (101, 201, ...) starts a new page. The
            // next page's info is then requested instead of indexing into the current list.
            if(currentSize > 0 && currentDownloadingChapterId % CHAPTER_MAX_COUNT == 1) {
                loadTextChapterDownloadInfo();
            } else {
                startDownload();
            }
        }
    }

    public static void startDownload(String bookId, int startId, int count,
                                     final IChapterDownloadListener listener) {
        // A count of zero returns at once, with no listener callback.
        if (count == 0) {
            return;
        }
        ChapterDownloader downloader = downloadQueue.get(bookId);
        // One run per book: a call while a run is active is ignored, and the listener is not told.
        if (downloader != null && downloader.isDownloading) {
            return;
        }
        if(listener!=null){
            // Receives the count as requested, before cached chapters are subtracted.
            listener.onDownloadTextChapterStart(count);
        }
        long startTime=System.currentTimeMillis();
        // 跳过开头已缓存的章节
        int cachedCount = 0;
        // Only the leading run of cached chapters is skipped. For example, start 5 and count 10
        // with chapters 5 and 6 cached give start 7 and count 8. Cached chapters later in the
        // range are passed over one by one in the instance startDownload.
        while (cachedCount < count && isChapterCached(bookId, startId + cachedCount)) {
            cachedCount++;
        }
        startId = startId + cachedCount;
        count = count - cachedCount;
        Logging.d("TAG","cost"+(System.currentTimeMillis()-startTime)+"ms");
        initHttpClient();
        ChapterDownloader chapterDownloader=new ChapterDownloader();
        chapterDownloader.downloadTextChapters(bookId, startId, count, listener);
    }


    /**
     * 获取正在下载的章节详细信息
     */
    private void startDownload() {
        // Turns the absolute chapter number into a 0-based index within its page: 101 gives 0, 150
        // gives 49, and 200 gives 99 because 200 % 100 is 0.
        int relativeId = currentDownloadingChapterId % CHAPTER_MAX_COUNT;
        if(relativeId == 0) {
            relativeId = CHAPTER_MAX_COUNT - 1;
        } else {
            relativeId = relativeId - 1;
        }
        // A page list too short for that index is taken to mean there are no more chapters, and
        // the run ends as a success.
        if (chapters != null && chapters.getLists().size() > relativeId) {
            currentDownloadChapterInfo = chapters.getLists().get(relativeId);
        } else {
            downloadSuccess();
        }
        if (currentDownloadChapterInfo != null) {
            // The server's chapter index replaces the computed id, so file names and progress
            // follow the server's numbering.
            currentDownloadingChapterId = currentDownloadChapterInfo.getChapterIndex();
        }
        if (!isChapterCached(bookId, currentDownloadingChapterId)) {
            //内容没有缓存，请求数据
            downloadData();
        } else {
            //如果已经缓存，直接获取下一页
            notifyProgress();
        }
    }

    @Override
    public void onLoadTextChapterDownloadInfoStart() {
    }

    @Override
    public void onLoadTextChapterDownloadInfoSuccess(DownloadChapters downloadChapters) {
        // An empty page ends the run as a success. Otherwise the page is kept and the chapter for
        // the current id is started.
        if (!ListUtils.isEmpty(downloadChapters.getLists())) {
            this.chapters = downloadChapters;
            startDownload();
        } else {
            downloadSuccess();
        }

    }

    @Override
    public void onLoadTextChapterDownloadInfoFailed(GuGuException exception) {
        Log.e(TAG, "获取文本章节下载信息失败");
        //下载失败
        downloadError();
    }

    @Override
    public void onLoadTextChapterDownloadInfoEnd() {
    }

    public boolean isDownloading() {
        return isDownloading;
    }


    /**
     * Lets a caller attach a new listener to a running download found through getDownloader; the
     * previous listener is dropped.
     */
    public void setDownloadListener(IChapterDownloadListener listener){
        this.listener=new WeakReference<>(listener);
    }

}
