/*
 * Checks serial books in reading history for new chapters and marks them in the database. proc
 * loads the history into books and sends one request listing the content IDs of the serial books,
 * with this object as the delegate. The reply arrives later in interfaceNotify. For interface id
 * 1130 it is decoded as UTF-8 and handed to procPluginGetUpdate. That method matches returned
 * entries to serial books not yet flagged, persists a higher latestChapterIndex along with the
 * chapter count, fee chapter and update flag, then sends a local ACTION_BOOK_SHELF_ADD broadcast.
 * The books list is shared between request and reply, so proc must run first.
 */
package com.iflytek.ggread.service;

import android.content.ContentValues;
import android.content.Intent;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.Logger;

public class BookUpdate implements ServerInterfaceDelegate {
	// 下载信息文件路径
	String downloadFilePath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
	// 本地所有书籍信息
	List<GuGuBook> books;

	/**
	 * Starting empty means a reply handled before proc finds no books and changes nothing.
	 */
	public BookUpdate() {
		books = new ArrayList<GuGuBook>();
	}

	// false,相等或者小于, 只检查比较大的
	private boolean compChapterIndex(int updateIndex, int holdIndex) {
		boolean isNeedUpdate = false;
		// Only a strictly higher index counts: 12 against 10 gives true, and 10 against 10 gives
		// false.
		if (updateIndex - holdIndex > 0) {
			// 有新章节
			isNeedUpdate = true;

		}
		return isNeedUpdate;
	}

	// 获取连载书籍的更新信息
	private void getSerialBooksUpdateInfo() {
		if (books.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < books.size(); i++) {
				// Books with a null entry, a null content ID or no serial flag are left out; IDs
				// "a" and "b" give "a,b".
				if (books.get(i) != null && books.get(i).getContentID() != null && books.get(i).isSerial()) {// 合法的连载书籍
					if (sb.toString().length() > 0) {
						sb.append(",");
					}
					sb.append(books.get(i).getContentID());
				}
			}
			// No request is sent when no serial book qualifies.
			if (sb.toString().length() > 0) {
				// 连载
				InterfaceRequest.pluginGetUpdateBook(new ServerInterface(GuGuApp.getApp(), this), this, sb.toString(), false, false);
			}
		}
	}

	// 读取本地历史书籍
	private void loadInfoData() {
		// Replaces the whole list, dropping whatever an earlier call loaded.
		books = HistoryBookManager.getIntance().getHistoryBooks();
	}

	private GuGuBook loadInfoDataById(String contentid) {
		// A fresh copy is fetched by ID; its latestChapterIndex is compared and its row id is used
		// for the update.
		return HistoryBookManager.getIntance().getBookById(contentid);
	}

	// 保存信息到本地
	private boolean procPluginGetUpdate(String rev) {
		boolean loginSuccess = false;
		try {
			JSONObject js = new JSONObject(rev);
			System.out.println("procPluginGetUpdate  " + rev);
			ArrayList<GuGuBook> serialBooksBuf = new ArrayList<GuGuBook>();
			// 筛选出连载的,没有显示过的
			if (books.size() > 0) {
				for (int i = 0; i < books.size(); i++) {
					if (books.get(i) != null && books.get(i).getContentID() != null && books.get(i).isSerial()) {// 合法的连载书籍
						// Books already flagged for showing an update are skipped, so they are
						// never updated again.
						if (!books.get(i).isToShowUpdateStauts()) {// 状态没有改变过
							serialBooksBuf.add(books.get(i));
						}
					}
				}
				if (serialBooksBuf.size() > 0) {
					JSONObject dataRet = null;
					dataRet = js.getJSONObject("data");
					if (dataRet != null) {
						JSONArray bookInfs = null;
						bookInfs = dataRet.getJSONArray("books");
						if (bookInfs != null) {
							int j = 0;
							int len = bookInfs.length();
							for (j = 0; j < len; j++) {
								JSONObject bookInf = (JSONObject) bookInfs.opt(j);
								// getString throws on a missing key, which ends processing in the
								// catch, so no broadcast is sent.
								String contentId = bookInf.getString("contentId");
								// Stops reading the reply early once every pending book has been
								// removed.
								if (serialBooksBuf.size() <= 0) {
									// 全部处理完毕
									break;
								}
								if (contentId != null) {
									for (GuGuBook serialBook : serialBooksBuf) {
										// IDs are matched case-insensitively.
										if (contentId.equalsIgnoreCase(serialBook.getContentID())) {
											// 查找到
											GuGuBook find = null;
											find = loadInfoDataById(contentId);
											if (find != null) {
												int istodowuser = 0;
												istodowuser = bookInf.getInt("latestChapterIndex");
												if (compChapterIndex(istodowuser, find.getLatestChapterIndex())) {// 有新章节
													find.setToShowUpdateStauts(true);
													find.setLatestChapterIndex(istodowuser);
													find.setChapterListSize(bookInf.getInt("count"));
													find.setFeeChapterIndex(bookInf.getInt("feechapter"));

													ContentValues value = new ContentValues();
													value.put("toShowUpdateStauts", true);
													value.put("latestChapterIndex", istodowuser);
													value.put("chapterListSize", find.getChapterListSize());
													value.put("feeChapterIndex", find.getFeeChapterIndex());
													// Persists only these four columns, addressed by the
													// record's row id.
													DataSupport.update(GuGuBook.class, value, find.getId());
													serialBooksBuf.remove(find);
												}
												// This break runs right after any removal, so
												// serialBooksBuf is not iterated after it changes,
												// and each reply entry matches at most one book.
												break;
											}
										}
									}
								}

							}
							// Sent whenever the books array was read, even if no book changed.
							Intent intent = new Intent("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
							LocalBroadcastManager.getInstance(GuGuApp.getContext()).sendBroadcast(intent);
						}

					}
				}
			}
			// True means the reply parsed, not that any book was updated; interfaceNotify ignores
			// the result.
			loginSuccess = true;
		} catch (Exception e) {
			Logger.logException(e);
			loginSuccess = false;
		}
		return loginSuccess;
	}

	@Override
	public void interfaceNotify(ServerInterface serverInterface, NetworkState state, int errorid, int interfaceId, byte[] data, int len, String url, Header[] headers) {
		switch (state) {
		case COMPLETE:
			// A non-zero error id drops the reply without any further handling.
			if (errorid != 0) {
				return;
			}
			String d = null;
			// Null or empty data leaves d null, so nothing is processed.
			if (data != null && len > 0) {
				try {
					d = new String(data, "UTF-8");
				} catch (Exception e) {
					d = null;

				}
			}
			switch (interfaceId) {
			// This is the only interface id handled here; other ids are ignored.
			case 1130:
				// 连载书籍更新
				if (d != null) {
					procPluginGetUpdate(d);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Loading must come first because the request is built from the list it fills.
	 */
	public void proc() {
		loadInfoData();
		getSerialBooksUpdateInfo();

	}
}
