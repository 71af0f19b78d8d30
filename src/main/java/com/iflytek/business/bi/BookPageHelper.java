/*
 * Reports page-view timing to FlowerCollector using the shared BookPage state: clicking a new page
 * ends the previous page and starts the new one, and onEnd closes whichever page is current.
 */
package com.iflytek.business.bi;

import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;

public class BookPageHelper {
    /**
     * Maps tab labels to page constants, and both 书城 and 推荐 map to the store page.
     */
    public static Map<String,String> ids = new HashMap<String,String>();
    static{
        ids.put("书架", BiConstant.PAGE_BOOK_SHELF);
        ids.put("书城", BiConstant.PAGE_BOOK_STORE);
        ids.put("搜索", BiConstant.PAGE_BOOK_SEARCH);
        ids.put("我的", BiConstant.PAGE_MINE);
        ids.put("推荐", BiConstant.PAGE_BOOK_STORE);
        ids.put("男频", BiConstant.PAGE_BOOK_MALE);
        ids.put("女频", BiConstant.PAGE_BOOK_FEMALE);
        ids.put("分类", BiConstant.PAGE_BOOK_SORT);
        ids.put("福利", BiConstant.PAGE_FULI);
    }

    public static void onClick(String page) {
        // A null page or a repeat of the current page does nothing, so a start is never sent twice
        // in a row for the same page.
        if (page != null && BookPage.getInstance().onChange(page)) {
            // On the first click there is no previous page, so only a start is sent.
            if (BookPage.getInstance().getPrePage() != null) {
                FlowerCollector.onPageEnd(BookPage.getInstance().getPrePage());
            }
            FlowerCollector.onPageStart(BookPage.getInstance().getCurrPage());
        }
    }

    public static void onEnd() {
        if (BookPage.getInstance().getCurrPage() != null) {
            FlowerCollector.onPageEnd(BookPage.getInstance().getCurrPage());
        }
    }
}
