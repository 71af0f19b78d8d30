/*
 * Builds and runs the bookshelf screen: it inflates the layout, loads the reading-history books
 * into allBooks and shows them through one of two adapters (a row per book, or rows of covers),
 * picked by a value kept in the "Bookshelf_Style" preferences. Edit mode is shared state:
 * isEditing and a list of checked positions in allBooks are read by both adapters and used by the
 * select-all button and the delete dialog. Book files download one at a time through a single
 * Network whose callbacks come back to this class; the bytes collect in a 32 KB buffer, are
 * appended to a .seeb file, and progress is saved to a per-book .info file so a download can
 * resume with an HTTP Range header. Serial books also ask the server for update info, and the
 * reply is written back to the books and their database rows.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.ChapterDownloader;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.BitmapUtils;
import com.iflytek.util.common.FileEngine;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.iflytek.view.bookshelfpulldown.InternalListView;
import com.iflytek.view.bookshelfpulldown.PullToChangeStyleListView;
import com.mftxtxs.novel.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import android.support.v4.content.LocalBroadcastManager;
import com.iflytek.util.handler.Dispatch;

import unnamed.Logger;
import unnamed.SkinManager;
import unnamed.XmlConfigParser;

/**
 * 鼓鼓读->书架页面
 */
public class GuGuBookShelfView implements View.OnClickListener , ServerInterface.ServerInterfaceDelegate, NetworkDelegate {

	/**
	 * Bytes held in memory before writeDataToFileNow appends them to the book file;
	 * onLoadNetworkData flushes first whenever the next chunk would bring storedSize up to this
	 * size.
	 */
	private static final int BUFFER_SIZE = 32 * 1024;
	private static final int ADD_TO_QUEEN_AT_BOOKDETIAL = 1;
	private static final int HIT_BOOK_AT_BOODSHELF = 0;
	/**
	 * Preference key and its two values in the "Bookshelf_Style" preferences; any stored value
	 * other than BOOKSHELF_STYLE_OF_ALINE, including the empty default, opens the cover grid.
	 */
	public static final String BOOKSHELF_STYLE_KEY = "bookshelf_style_key";
	public static final String BOOKSHELF_STYLE_OF_COVER = "bookshelf_style_of_cover";
	public static final String BOOKSHELF_STYLE_OF_ALINE = "bookshelf_style_of_aline";
	/**
	 * Pixel gap between covers, used in both cover-layout formulas below.
	 */
	public static final int MARGIN_OF_COVER_STYLE = 5;
	public static final int UPDATE_SERIAL_BOOKINFO = 0x102;

	private PullToChangeStyleListView pullToChangeStyleListView;
	private InternalListView bookListView;
	ListModeAdapter listModeAdapter;
	GridModeAdapter gridModeAdapter;
	/**
	 * The one book the Network is downloading now, or null when idle; both adapters swap it for
	 * the allBooks instance with the same content ID when they draw that book.
	 */
	GuGuBook currentDownloadBook;
	/**
	 * Download queue in arrival order; downloadWaitingQueueBook starts its head without removing
	 * it, and downloadNext removes the finished head before starting the next.
	 */
	private List<GuGuBook> waitingDownloadBooks;
	/**
	 * Replaced wholesale by loadBooks; both adapters and currentCheckedBookList address books by
	 * their position in this list, so any reorder or reload makes stored positions stale.
	 */
	public List<GuGuBook> allBooks = new ArrayList<>(); // 本地数据


	private TextView btnSelect;
	private TextView btnDone;
	private View mMenuContentView;
	private View mMenuItemList;
	private View mMenuItemGrid;
	private View mMenuItemEdit;
	private ImageView menuMore;
	private PopupWindow popupWindow;

	/**
	 * Set by addNewBookItem and consumed by updateListView, which reloads the books once and
	 * clears it.
	 */
	private boolean needUpdate;
	private View contentView;

	// 记录已下载的数据长度
	private int currentFileLength = 0;
	// 下载数据缓冲区
	private byte[] buffer;
	/**
	 * Number of bytes now in buffer that are not yet in the file; reset to zero after each
	 * successful flush and when a download starts.
	 */
	private int storedSize = 0;
	/**
	 * Flipped only by switchToEditMode; adapters read it in getView to show check boxes and to
	 * route clicks.
	 */
	public boolean isEditing = false;
	/** 用于记录将要删除的书籍列表 */
	List<Integer> currentCheckedBookList;
	Context context;
	/**
	 * Single Network for all book downloads; its delegate is this view, so onLoadNetworkData and
	 * onUpdateState receive every chunk and end state.
	 */
	private Network network;


	/**
	 * Order matters here: both adapters must exist before the mode switch sets one on the list,
	 * and initView must run before initListener or menuMore and btnDone are still null; loadBooks
	 * runs last, so the initCheckState call before it sees an empty list.
	 */
	public GuGuBookShelfView(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.gugu_view_bookshelf, null);
		network = new Network();
		network.setDelegate(this);
		buffer = new byte[BUFFER_SIZE];

		isEditing = false;
		currentCheckedBookList = new ArrayList<>();
		waitingDownloadBooks = new ArrayList<>();
		pullToChangeStyleListView = (PullToChangeStyleListView) contentView.findViewById(R.id.bookshelfList);
		bookListView = (InternalListView) pullToChangeStyleListView.getRefreshableView();
		bookListView.setBackgroundColor(context.getResources().getColor(R.color.white));
		Drawable divider = new ColorDrawable(Color.parseColor("#fefefe"));
		bookListView.setDivider(divider);
		bookListView.setDividerHeight(1);

		// Both adapters are always built here; GridModeAdapter works out its column count and left
		// margin from the screen width at this moment.
		if (listModeAdapter == null) {
			listModeAdapter = new ListModeAdapter(this, context);
		}

		if (gridModeAdapter == null) {
			gridModeAdapter = new GridModeAdapter(this, context);
		}

		// Restores the last chosen style; the switch also writes the style back to the same
		// preferences.
		SharedPreferences settings = context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE);
		String bookshelfStyle = settings.getString(BOOKSHELF_STYLE_KEY, "");
		if (bookshelfStyle.equalsIgnoreCase(BOOKSHELF_STYLE_OF_ALINE)) {
			switchToListMode();
		} else {
			switchToGridMode();
		}

		btnSelect = (TextView) contentView.findViewById(R.id.btn_select);
		// Select-all toggle: when not every book is checked it fills the list with every position,
		// otherwise it empties it. With 5 books and 3 checked the list becomes 0 to 4; with all 5
		// checked it becomes empty.
		btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentCheckedBookList.size() != allBooks.size()) {
					listModeAdapter.notifyDataSetChanged();
					gridModeAdapter.notifyDataSetChanged();
					currentCheckedBookList.clear();
					for (int i = 0; i < allBooks.size(); i++) {
						currentCheckedBookList.add(i);
					}
				} else {
					currentCheckedBookList.clear();
					listModeAdapter.notifyDataSetChanged();
					gridModeAdapter.notifyDataSetChanged();
				}
				changeSelectAllButtonStatus();
				changeSelectedBookNumbers(currentCheckedBookList.size());
			}
		});

		// Runs while allBooks is still empty, so the checked list starts empty.
		initCheckState();

		// Height without the edit bar, since the shelf opens outside edit mode.
		int viewsHight = calculateViewsHeight(false);
		pullToChangeStyleListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, viewsHight, 1));

		initView();
		initListener();
		loadBooks();
	}
	/**
	 * @param
	 * @return 每一行显示的图书个数
	 */
	final int calculatePerLineShowBooksOfCoverStyle(Context context) {
		// A cover item is inflated only to read the width its layout declares.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rl = mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
		LinearLayout coverView = (LinearLayout) rl.findViewById(R.id.frameLayout_parent);
		ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();
		int perLineCovers = (CommonUtils.getScreenWidth(this.context) - 2 * 5 + MARGIN_OF_COVER_STYLE)
				/ (coverLayoutParams.width + MARGIN_OF_COVER_STYLE);
		return perLineCovers;
	}

	/**
	 * @param
	 * @return 封面样式要显示的左边距
	 */
	final int calculateRealOffsetOfCoverStyle(Context context, int perLineCovers) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rl = mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
		LinearLayout coverView = (LinearLayout) rl.findViewById(R.id.frameLayout_parent);
		ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();
		return (CommonUtils.getScreenWidth(this.context) - perLineCovers * coverLayoutParams.width)
				/ (perLineCovers + 1);
	}

	/**
	 * Screen height less the title bar, plugin status height and bottom bar, and less the edit bar
	 * too when showBottombar is true. The bottom bar counts as 0 when SystemInfo.storeSwitch is 0.
	 */
	private int calculateViewsHeight(boolean showBottombar) {
		int titleBarHeight = (int) SkinManager.currentSkin.titleBarHeight;
		int nScreentHeight = CommonUtils.getScreenHeight(context);

		// The edit background drawable is turned into a bitmap only to read its pixel height.
		Bitmap bmp_edit_bg = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.book_shelf_edit_bg));
		int nEditLayoutHeight = bmp_edit_bg.getHeight();
		int bottomHeight = (int) SkinManager.currentSkin.bottomBarHeight;
		if (SystemInfo.storeSwitch == 0) {
			bottomHeight = 0;
		}

		if (showBottombar) {
			return nScreentHeight - titleBarHeight - ConstantConfigs.nPluginStatusHeight - bottomHeight - nEditLayoutHeight;
		} else {
			return nScreentHeight - titleBarHeight - ConstantConfigs.nPluginStatusHeight - bottomHeight;
		}
	}

	/**
	 * Sends the checked count as a local broadcast; whatever shows the count listens for this
	 * action elsewhere.
	 */
	final void changeSelectedBookNumbers(int selectedBookNumber) {
		Intent intent = new Intent("com.iflytek.ggread.ACTION_SELECT_BOOKS");
		intent.putExtra("selectedBookNumber", selectedBookNumber);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Removes both forms a downloaded book can take under seebPath: the file <contentID>.seeb and
	 * the directory <contentID>; either is skipped when absent.
	 */
	private void deleteSeebFile(final String seebPath, GuGuBook bookItem) {
		final File bookFile;
		final File bookDir;
		String bookFileName = seebPath + "/" + bookItem.getContentID() + ".seeb";
		Logger.log("deleteBookItem bookFileName: " + bookFileName);
		bookFile = new File(bookFileName);
		if (bookFile.exists()) {
			bookFile.delete();
		}

		String bookDirName = seebPath + "/" + bookItem.getContentID();
		Logger.log("deleteBookAll bookFileName: " + bookDirName);
		bookDir = new File(bookDirName);
		if (bookDir.isDirectory() && bookDir.exists()) {
			FileEngine.delDir(bookDir);
		}
	}

	/**
	 * Marks the current download with state 5 and saves it; itemToDownload on the same book later
	 * deletes the partial file and starts over from byte 0.
	 */
	private void downloadError() {
		currentDownloadBook.setDownloadState(5);
		updateBookItemInfo();
	}

	/**
	 * The current book must be nulled before the queue head is started, so itemToDownload takes
	 * its idle branch and starts it at once.
	 */
	private void downloadNext() {
		removeTaskFromWaitingQueue(currentDownloadBook);
		currentDownloadBook = null;
		downloadWaitingQueueBook();
	}

	/**
	 * 任务发生了网络异常中断
	 */
	private void downloadToPauseByNetworkError() {
		network.cancelRequest();
		writeDataToFileNow();
		currentDownloadBook.setDownloadState(4);
		updateBookItemInfo();

	}

	/**
	 * Starts the queue head with type 0; the book stays in the queue until downloadNext removes
	 * it.
	 */
	final void downloadWaitingQueueBook() {
		Logger.log("downloadWaingQueueBook***************************");
		if (waitingDownloadBooks != null && waitingDownloadBooks.size() > 0) {
			GuGuBook waitGuGuBook = waitingDownloadBooks.get(0);
			Logger.log("开始下载新的任务: " + waitGuGuBook.getContentID());
			itemToDownload(waitGuGuBook, 0);

		}
	}

	private void findViewItemAndUpdateStatus(GuGuBook ibookitem) {
	}

	/**
	 * Local broadcast telling the host screen to hide its delete button; showDeleteBtn sends the
	 * matching show action.
	 */
	final void hideDeleteBtn() {
		Intent intent = new Intent("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Depends on initView having looked up menuMore and btnDone.
	 */
	private void initListener() {
		menuMore.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	private void initView() {
		menuMore = (ImageView) contentView.findViewById(R.id.menu_more);
		btnDone = (TextView) contentView.findViewById(R.id.btn_cancel);
	}

	/**
	 * Entry point for every download request. No network shows a dialog only. When idle, the book
	 * starts at once. Clicking the running book resumes it from state 3 or 4, restarts it from
	 * byte 0 after state 5, or pauses it from state 2 when type is 0. A different book with type 0
	 * flushes the running one and takes over; with type 1 it only joins the queue once.
	 */
	final void itemToDownload(GuGuBook iBookItem, int type) {
		if (!IflyHelper.isConnectNetwork(context)) {
			GuGuLoadingDialog dialog = new GuGuLoadingDialog(context, R.style.AlertDialogStyle);
			dialog.update("   伦家要联网的嘛！   ", false, true, true);
			dialog.show();
		} else {
			// Idle: this book becomes the current download in state 2, its info is saved, and the
			// request is sent.
			if (currentDownloadBook == null) {
				currentDownloadBook = iBookItem;
				currentDownloadBook.setDownloadState(2);
				findViewItemAndUpdateStatus(currentDownloadBook);
				updateBookItemInfo();
				startDownloadBook(currentDownloadBook);
			} else if (currentDownloadBook == iBookItem) {
				if (currentDownloadBook.getDownloadState() == 3
						|| currentDownloadBook.getDownloadState() == 4) {
					currentDownloadBook.setDownloadState(2);
					findViewItemAndUpdateStatus(currentDownloadBook);
					updateBookItemInfo();
					startDownloadBook(currentDownloadBook);
				} else if (currentDownloadBook.getDownloadState() == 5) {
					// Restart after an error: the partial file is deleted and the saved length
					// zeroed, so startDownloadBook requests from byte 0 again.
					String bookFileName = ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books";
					deleteSeebFile(bookFileName, currentDownloadBook);
					currentDownloadBook.setDownloadState(2);
					currentDownloadBook.setContentCurrentLen(0);
					findViewItemAndUpdateStatus(currentDownloadBook);
					updateBookItemInfo();
					startDownloadBook(currentDownloadBook);
				} else if (currentDownloadBook.getDownloadState() == 2 && type == 0) {
					// Manual pause: cancel, flush the buffer, mark state 4, save it, then move on
					// to the next queued book.
					Logger.log("================  手工暂停    ================");
					network.cancelRequest();
					writeDataToFileNow();
					currentDownloadBook.setDownloadState(4);
					findViewItemAndUpdateStatus(currentDownloadBook);
					updateBookItemInfo();
					downloadNext();
				}
			} else {
				// Type 0 preempts: the running download is cancelled and its buffered bytes
				// flushed, keeping what arrived, before the new book takes the single download
				// slot.
				if (type == 0) {
					if (currentDownloadBook.getDownloadState() == 2) {
						network.cancelRequest();
						writeDataToFileNow();
						findViewItemAndUpdateStatus(currentDownloadBook);
						updateBookItemInfo();
					}

					currentDownloadBook = iBookItem;
					currentDownloadBook.setDownloadState(2);
					findViewItemAndUpdateStatus(currentDownloadBook);
					updateBookItemInfo();
					startDownloadBook(currentDownloadBook);
				} else if (type == 1) {
					if (!waitingDownloadBooks.contains(iBookItem)) {
						waitingDownloadBooks.add(iBookItem);
					}
				}
			}
		}
	}

	/**
	 * 刷新同步书籍
	 */
	private void loadBooks() {
		// The old list is cleared and then replaced by the manager's list, then sorted by next
		// read time, newest first; the checked positions are not rebuilt here.
		allBooks.clear();
		allBooks = HistoryBookManager.getIntance().getHistoryBooks();
		sortBooks("1");

		listModeAdapter.notifyDataSetChanged();
		gridModeAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the book only when the queue holds it; a missing book or an empty queue does
	 * nothing.
	 */
	final void removeTaskFromWaitingQueue(GuGuBook iBookItem) {
		Logger.log("**************removeTaskFromWaingQueue*************");
		if (waitingDownloadBooks != null && waitingDownloadBooks.size() > 0 && waitingDownloadBooks.contains(iBookItem)) {
			Logger.log("删除任务" + iBookItem.getContentID() + " waitingDownloadBookItemInfos.size():" + waitingDownloadBooks.size());
			waitingDownloadBooks.remove(iBookItem);
			Logger.log("-------- waitingDownloadBookItemInfos.size():" + waitingDownloadBooks.size());
		}
	}
	/**
	 * Local broadcast asking the host screen to show its delete button.
	 */
	private void showDeleteBtn() {
		Intent intent = new Intent("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The popup is built once; the list and grid items get their visibility from the stored style
	 * only at that point, and later mode switches keep them in step because mMenuContentView is
	 * then non-null. Showing dims the window to 0.8 and dismissing sets it back to 1, so context
	 * must be an Activity.
	 */
	private void showMenu(View v) {
		SharedPreferences settings = context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE);
		String bookshelfStyle = settings.getString(BOOKSHELF_STYLE_KEY, "");
		if (popupWindow == null) {
			mMenuContentView = LayoutInflater.from(context).inflate(R.layout.gugu_menu_book_shelf, null);
			mMenuItemList = mMenuContentView.findViewById(R.id.menu_list);
			mMenuItemGrid = mMenuContentView.findViewById(R.id.menu_grid);
			mMenuItemEdit = mMenuContentView.findViewById(R.id.menu_edit);
			if (bookshelfStyle.equalsIgnoreCase(BOOKSHELF_STYLE_OF_ALINE)) {
				mMenuItemList.setVisibility(View.GONE);
				mMenuItemGrid.setVisibility(View.VISIBLE);
			} else {
				mMenuItemList.setVisibility(View.VISIBLE);
				mMenuItemGrid.setVisibility(View.GONE);
			}
			mMenuItemList.setOnClickListener(this);
			mMenuItemGrid.setOnClickListener(this);
			mMenuItemEdit.setOnClickListener(this);

			popupWindow = new PopupWindow(context);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setContentView(mMenuContentView);
			popupWindow.setWidth(IflyHelper.dip2px(context, 130));
			popupWindow.setHeight(IflyHelper.dip2px(context, 88));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					IflyHelper.dimScreen((Activity) context, 1);
				}
			});
		}


		popupWindow.showAsDropDown(v);
		IflyHelper.dimScreen((Activity) context, 0.8f);
	}

	/**
	 * Resumes from the length saved on the book: a saved 40960 bytes sends "Range: bytes=40960-"
	 * for the rest. At 0 the old file and directory are deleted first, because writeDataToFileNow
	 * appends at the file's end and a stale file would be kept in front of the new bytes.
	 */
	private void startDownloadBook(GuGuBook iBookItem) {
		storedSize = 0;
		currentDownloadBook = iBookItem;
		iBookItem.setDownloadState(2);
		currentFileLength = (int) iBookItem.getContentCurrentLen();
		// 获取已经下载过的长度，用于确定是否需要重新下载
		if (currentFileLength == 0) {
			Logger.log("------startDownloadBook--先清除,再下载 ");
			String bookFileName = ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books";
			deleteSeebFile(bookFileName, currentDownloadBook);
		}
		// Header map built fresh for each request; only the Range header is set.
		Map<String, String> requestHeads = new HashMap<String, String>();
		requestHeads.put("Range", "bytes=" + String.valueOf(currentFileLength) + "-");
		Logger.log("开始下载时，描述文件中显示，已经下载的大小为: -----currentFileLength: " + currentFileLength);
		Logger.log("下载地址: " + iBookItem.getContentURL());
		network.startNetworkTask(iBookItem.getContentURL(),900, Network.MethodType.METHOD_GET, requestHeads,null, false);
	}

	/**
	 * 切换成网格模式
	 */
	private void switchToGridMode() {
		// Sets the grid adapter, saves the choice, and swaps which popup item is offered once the
		// popup exists; switchToListMode is the mirror of this.
		bookListView.setAdapter(gridModeAdapter);
		gridModeAdapter.notifyDataSetChanged();
		context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE).edit()
				.putString(BOOKSHELF_STYLE_KEY, BOOKSHELF_STYLE_OF_COVER).apply();
		if (mMenuContentView != null) {
			mMenuItemList.setVisibility(View.VISIBLE);
			mMenuItemGrid.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换成列表模式
	 */
	private void switchToListMode() {
		bookListView.setAdapter(listModeAdapter);
		listModeAdapter.notifyDataSetChanged();
		context.getSharedPreferences("Bookshelf_Style", Context.MODE_PRIVATE).edit()
				.putString(BOOKSHELF_STYLE_KEY, BOOKSHELF_STYLE_OF_ALINE).apply();
		if (mMenuContentView != null) {
			mMenuItemList.setVisibility(View.GONE);
			mMenuItemGrid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves currentDownloadBook as XML to downloadinfos/<contentID>.info, so currentDownloadBook
	 * must be non-null. A new file is written directly; an existing one is replaced only after the
	 * whole XML is in <contentID>_temp.info, which is then renamed over it. Write errors are
	 * logged and the old file is kept.
	 */
	private void updateBookItemInfo() {
		Logging.d("TAG","updateBookItemInfo");
		String K_DOWNLOADINFO_PATH = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
		File iBookItemXmlFile = new File(K_DOWNLOADINFO_PATH + "/" + currentDownloadBook.getContentID() + ".info");
		if (!iBookItemXmlFile.exists()) {
			try {
				iBookItemXmlFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(iBookItemXmlFile);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(currentDownloadBook.toXml());
				bw.close();
				osw.close();
				fos.close();
			} catch (IOException e) {
				Logger.logException(e);
			}
		} else {
			// Writing to a temp file first keeps the existing .info intact if the write fails part
			// way.
			File iBookItemXmlTempFile = new File(K_DOWNLOADINFO_PATH + "/" + currentDownloadBook.getContentID() + "_temp.info");
			try {
				iBookItemXmlTempFile.deleteOnExit();
				iBookItemXmlTempFile.createNewFile();
				FileOutputStream fosTemp = new FileOutputStream(iBookItemXmlTempFile);
				OutputStreamWriter oswTemp = new OutputStreamWriter(fosTemp);
				BufferedWriter bwTemp = new BufferedWriter(oswTemp);
				bwTemp.write(currentDownloadBook.toXml());
				bwTemp.close();
				oswTemp.close();
				fosTemp.close();
				iBookItemXmlFile.delete();
				iBookItemXmlTempFile.renameTo(iBookItemXmlFile);
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * 更新状态图标
	 *
	 * @param start
	 * @param wait
	 * @param pause
	 * @param stop
	 * @param progressbar
	 * @param ibookitem
	 */
	final void updateImageStatus(ImageView start, ImageView wait, ImageView pause, ImageView stop, ProgressBar progressbar, GuGuBook ibookitem) {
		switch (ibookitem.getDownloadState()) {
			case 1:
				start.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
				pause.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				break;
			case 2:
				start.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
				pause.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				progressbar.setMax((int) ibookitem.getContentTotalLen());
				progressbar.setProgress((int) ibookitem.getContentCurrentLen());
				break;
			case 3:
				start.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
				pause.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				break;
			case 4:
				start.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
				pause.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);

				break;
			case 5:
				start.setVisibility(View.GONE);
				wait.setVisibility(View.GONE);
				pause.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				stop.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				break;
		}
		listModeAdapter.notifyDataSetChanged();
		gridModeAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends buffer[0, storedSize) at the current end of the .seeb file, creating it first when
	 * needed, then records the new length on the book and saves its info. With a 65536-byte file
	 * and 20000 buffered bytes the book's current length becomes 85536. On an exception storedSize
	 * is kept.
	 */
	private void writeDataToFileNow() {
		if (currentDownloadBook != null) {
			File bookFile = new File(ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books" + "/" + currentDownloadBook.getContentID() + ".seeb");
			if (!bookFile.exists()) {
				try {
					Logger.log("创建-----!!!!-----文件---");
					bookFile.createNewFile();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			// The file's real length, not currentFileLength, sets where the bytes go and the saved
			// length.
			long last_filelength = bookFile.length();
			try {
				// Mode "rwd" makes each write reach the storage device before the call returns.
				RandomAccessFile randomFile = new RandomAccessFile(bookFile, "rwd");
				randomFile.seek(last_filelength);
				randomFile.write(buffer, 0, storedSize);
				randomFile.close();
				currentDownloadBook.setContentCurrentLen(last_filelength + storedSize);
				storedSize = 0;
				updateBookItemInfo();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * 添加一条书籍item
	 *
	 * @param type 为-1时不更新最新章节信息；为1时同时将书籍类型设为8
	 * @return 1 新添加 0 已有记录 -1 失败
	 */
	public int addNewBookItem(GuGuBook book, boolean ruzhangEvent, int type) {
		int state;
		// The book's total length is compared with the value SystemInfo.getTotalInternalMemorySize
		// returns; at or above it the book is refused with -1 and a toast.
		long freeInternalMemory = SystemInfo.getTotalInternalMemorySize();
		// 检测空间是否足够
		if (book.getContentTotalLen() >= freeInternalMemory) {
			Toast.makeText(context, "空间不足,请清理空间后再下载", Toast.LENGTH_SHORT).show();
			state = -1;
		} else {

			String contentID = book.getContentID();
			// A book without a content ID can't name its .info or .seeb file, so it is refused
			// with -1.
			if (TextUtils.isEmpty(contentID)) {
				state = -1;
			} else {
				String bookitemPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos/" + contentID + ".info";
				File infoFile = new File(bookitemPath);
				// No .info file yet: the book is new. Its XML is saved, a book with the download
				// bit gets its .seeb path, and the database and the front of allBooks get it when
				// it isn't stored already; then every position is checked again and the result is
				// 1.
				if (!infoFile.exists()) {
					if ((book.getItemType() & GuGuBook.ITEMTYPE_DOWNLOAD) != 0) {
						book.setFileName(ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books" + "/" + contentID + ".seeb");
					}
					// 写本地xml数据
					BookShelfModel.getInstance().saveBook(book,bookitemPath);
					if (allBooks == null) {
						allBooks = new ArrayList<GuGuBook>();
					}
					// The shelf lists the database's books: a book not there yet is saved there too.
					if (HistoryBookManager.getIntance().getBookById(contentID) == null) {
						HistoryBookManager.getIntance().saveHistoryBook(book);
						allBooks.add(0, book);
					}
					initCheckState();
					state = 1;
				} else {
					// An .info file exists: the stored book is loaded and merged with the incoming
					// one by item-type bit, and the result is 0.
					GuGuBook aBookItem = BookShelfModel.getInstance().getBook(contentID);
					if (aBookItem != null) {
						if (aBookItem.getContentURL() == null || aBookItem.getContentURL().length() <= 0) {
							aBookItem.setContentURL(book.getContentURL());
						}
						aBookItem.setListenLastTime(book.isListenLastTime());
						aBookItem.setToShowUpdateStauts(false);
					}
					if ((book.getItemType() & GuGuBook.ITEMTYPE_DOWNLOAD) != 0) {
						if (aBookItem == null) {
							XmlConfigParser.loadBookInfo(null, bookitemPath);
						}
						if (aBookItem != null) {
							String fileName = ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books" + "/" + contentID + ".seeb";
							// A stored book without the download bit gets it and the .seeb path
							// and is saved; one that has it is saved only when ruzhangEvent is
							// true. From here on book is the stored instance, so the queueing
							// below uses it.
							if ((aBookItem.getItemType() & GuGuBook.ITEMTYPE_DOWNLOAD) == 0) {
								aBookItem.setItemType(GuGuBook.ITEMTYPE_DOWNLOAD);
								aBookItem.setFileName(fileName);
								BookShelfModel.getInstance().saveBook(aBookItem,bookitemPath);
							} else {
								if (ruzhangEvent) {
									BookShelfModel.getInstance().saveBook(aBookItem,bookitemPath);
								}
							}
							aBookItem.reSetItemType(aBookItem.getItemType());
							aBookItem.setFileName(fileName);
							book = aBookItem;
						}

					} else if ((book.getItemType() & GuGuBook.ITEMTYPE_SYSTEMBOOKMARK) != 0) {
						if (aBookItem == null) {
							XmlConfigParser.loadBookInfo(null, bookitemPath);
						}
						if (aBookItem != null) {
							// With ruzhangEvent the stored book takes the incoming reading
							// position, chapter counts, finish flag and cover, moves to the front
							// of allBooks and is saved.
							if (ruzhangEvent) {
								aBookItem.setItemType(GuGuBook.ITEMTYPE_SYSTEMBOOKMARK);
								aBookItem.setChapterIndex(book.getChapterIndex());
								aBookItem.setChapterName(book.getChapterName());
								aBookItem.setBookmarkOffset(book.getBookmarkOffset());
								aBookItem.setReadToFinalPage(book.isReadToFinalPage());
								aBookItem.setFeeChapterIndex(book.getFeeChapterIndex());
								aBookItem.setChapterListSize(book.getChapterListSize());
								aBookItem.setIsFinish(book.getIsFinish());
								aBookItem.setCoverURL(book.getCoverURL());
								allBooks.remove(aBookItem);
								allBooks.add(0, aBookItem);
								BookShelfModel.getInstance().saveBook(aBookItem,bookitemPath);
							} else {
								// Otherwise type -1 leaves the stored book as it was; any other
								// type copies the latest-chapter fields and saves, and type 1 also
								// sets the item type to ITEMTYPE_UPDATE. The incoming book then
								// takes the stored item type and bookmark offset.
								if (type != -1) {
									if (type == 1) {
										aBookItem.setItemType(GuGuBook.ITEMTYPE_UPDATE);
									}
									aBookItem.setLatestChapterIndex(book.getLatestChapterIndex());
									aBookItem.setLatestChapterName(book.getLatestChapterName());
									aBookItem.setLatestUpdateInfo(book.getLatestUpdateInfo());
									BookShelfModel.getInstance().saveBook(aBookItem,bookitemPath);
								}
								book.reSetItemType(aBookItem.getItemType());
								book.setBookmarkOffset(aBookItem.getBookmarkOffset());
							}

						}
					} else if ((book.getItemType() & GuGuBook.ITEMTYPE_UPDATE) != 0) {

					} else if (book.getItemType() == 0) {
						// An item type of 0 removes the stored book from allBooks and the
						// database.
						deleteBookItemInfo(book.getContentID());
					}
					state = 0;
				}
				// A download book not yet in state 1 is appended straight to a non-empty queue;
				// with an empty queue itemToDownload type 1 starts it when idle or queues it
				// behind the running download.
				if ((book.getItemType() & GuGuBook.ITEMTYPE_DOWNLOAD) != 0) {
					if (book.getDownloadState() != 1) {
						if (waitingDownloadBooks != null && waitingDownloadBooks.size() > 0) {
							waitingDownloadBooks.add(book);
						} else {
							itemToDownload(book, 1);
						}
					}
				}
				// Makes the next updateListView call reload the shelf.
				needUpdate = true;
			}
		}

		return state;
	}

	/**
	 * Shows "select all" while fewer books are checked than exist, and "unselect all" otherwise,
	 * including the 0-of-0 case.
	 */
	public void changeSelectAllButtonStatus() {
		if (allBooks == null) {
			btnSelect.setEnabled(false);
		} else {
			if (currentCheckedBookList.size() < allBooks.size()) {
				btnSelect.setText(R.string.menu_select_all);
			} else {
				btnSelect.setText(R.string.menu_unselect_all);
			}
		}
	}

	/**
	 * Removes the first book whose ID matches, ignoring case, from the database and from allBooks;
	 * breaking right after the remove keeps the loop from reading a shifted index.
	 */
	public void deleteBookItemInfo(String contentID) {
		if (allBooks != null) {
			for (int i = 0; i < allBooks.size(); i++) {
				GuGuBook book = allBooks.get(i);
				String bookContentID = book.getContentID();
				if (bookContentID != null && bookContentID.equalsIgnoreCase(contentID)) {
					book.delete();
					allBooks.remove(book);
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then deletes the checked books. The books are first collected by
	 * position and only removed from allBooks in a second loop, since removing during the first
	 * would shift the positions still to be read; positions past the end are skipped.
	 */
	public void deleteSelectedBooks() {
		final String bookitemInfoPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
		final String bookFilePath = ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books";

		final AlertDialog dialog = new AlertDialog(context);
		dialog.setTitle("从书架删除书籍");
		dialog.setMessage("确认删除选中的书籍吗？");
		dialog.setNegativeButton(R.string.alert_cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setHighlight(1);
		dialog.setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentCheckedBookList.size() > 0) {
					List<GuGuBook> deleteGuGuBooks = new ArrayList<>();
					for (int i = 0; i < currentCheckedBookList.size(); i++) {
						int selectedBookPosition = currentCheckedBookList.get(i);
						if (selectedBookPosition < allBooks.size()) {
							GuGuBook book = allBooks.get(selectedBookPosition);
							deleteGuGuBooks.add(book);
							removeTaskFromWaitingQueue(book);
							// Deleting the running download cancels its request and frees the
							// slot, so the next queued book can start below.
							if (book == currentDownloadBook) {
								network.cancelRequest();
								currentDownloadBook = null;
							}
							book.delete();
						}
					}
					if (currentDownloadBook == null) {
						downloadWaitingQueueBook();
					}
					// Each deleted book loses its list entry, its .info file, its .seeb file and
					// directory, and the downloaded data BookModel keeps for it.
					for (GuGuBook deleteBook : deleteGuGuBooks) {
						allBooks.remove(deleteBook);
						new File(bookitemInfoPath, deleteBook.getContentID() + ".info").delete();
						deleteSeebFile(bookFilePath, deleteBook);
						// 删除已下载的书籍
						BookModel bookModel = new BookModel();
						bookModel.deleteDownloadBook(deleteBook.getContentID(),null);
					}

					hideDeleteBtn();
					currentCheckedBookList.clear();
					listModeAdapter.notifyDataSetChanged();
					gridModeAdapter.notifyDataSetChanged();
				}
				// Runs even when nothing was checked: edit mode is toggled and every remaining
				// position is checked again.
				switchToEditMode();
				initCheckState();

			dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 获取视图
	 *
	 * @return
	 */
	public View getContentView() {
		return contentView;
	}

	/**
	 * 请求更新订阅源书籍信息
	 *
	 */
	public void getSerialBooksUpdateInfo() {
		if (allBooks.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (GuGuBook book : allBooks) {
				if (book != null && book.getContentID() != null && book.isSerial()) {
					if (sb.toString().length() > 0) {
						sb.append(",");
					}
					sb.append(book.getContentID());
				}
			}
			if (sb.toString().length() > 0) {
				ServerInterface serverInterface = new ServerInterface(context, this);
				InterfaceRequest.PluginGetUpdate(serverInterface, this, sb.toString(), false, false);
			}
		}
	}

	/**
	 * Checks every current position; callers use it after allBooks changes so no stale position
	 * stays in the list.
	 */
	public void initCheckState() {
		currentCheckedBookList.clear();
		for (int i = 0; i < allBooks.size(); i++) {
			currentCheckedBookList.add(i);
		}
		listModeAdapter.notifyDataSetChanged();
		gridModeAdapter.notifyDataSetChanged();
	}

	/**
	 * Called on the network thread: the reply is handled on the main thread, where the shelf's
	 * book list is reloaded and its adapters are told of changes.
	 */
	@Override
	public void interfaceNotify(final ServerInterface iNetService,
								final NetworkDelegate.NetworkState state, final int stateEx, final int stateCode,
								final byte[] data, final int dataLen, final String netPath, final Header[] headers) {
		// The zero delay still moves handleReply onto the UI thread; the parameters are final so
		// the Runnable can capture them.
		Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
			@Override
			public void run() {
				handleReply(state, stateEx, stateCode, data, dataLen);
			}
		}, 0L);
	}

	/**
	 * Only a COMPLETE reply with stateEx 0 and stateCode 130 is read. Its UTF-8 JSON lists entries
	 * under data.ContentVOList; each entry is matched, ignoring case, to a serial book by ID. Any
	 * parse error is swallowed, and the adapters are still refreshed.
	 */
	private void handleReply(NetworkDelegate.NetworkState state, int stateEx, int stateCode,
							 byte[] data, int dataLen) {
		switch (state) {
			case COMPLETE:
				if (stateEx == 0) {
					String json = null;
					if (data != null && dataLen > 0) {
						try {
							json = new String(data, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					switch (stateCode) {
						case 130:
							if (!TextUtils.isEmpty(json)) {
								try {
									JSONObject rootJSON = new JSONObject(json);
									List<GuGuBook> serialBookItemsToUpdate = new ArrayList<>();
									if (allBooks.size() > 0) {
										for (GuGuBook book : allBooks) {
											if (book != null && book.getContentID() != null && book.isSerial()) {
												serialBookItemsToUpdate.add(book);
											}
										}
										if (!serialBookItemsToUpdate.isEmpty()) {
											JSONObject dataJSONObject = rootJSON.getJSONObject("data");
											if (dataJSONObject != null) {
												JSONArray contentVOList = dataJSONObject
														.getJSONArray("ContentVOList");
												if (contentVOList != null) {
													int count = contentVOList.length();
													for (int index = 0; index < count; index++) {
														JSONObject contentObj = (JSONObject) (contentVOList
																.opt(index));
														String contentID = contentObj.getString("id");
														// An entry with an empty ID ends the whole loop, not
														// just this entry.
														if (TextUtils.isEmpty(contentID)) {
															break;
														}

														for (GuGuBook bookItem : serialBookItemsToUpdate) {
															if (contentID.equalsIgnoreCase(bookItem
																	.getContentID())) {
																int latestChapterIndex = contentObj
																		.getInt("lastUpdate");
																String latestChapterName = contentObj
																		.getString("chapterName");
																boolean isOver = contentObj.getBoolean("isOver");

																// The update badge is shown when the server's chapter
																// index differs from the stored one, then the stored
																// index is overwritten. A badge shown stays until the
																// book is opened: BookUpdate may have stored the new
																// index first.
																if (latestChapterIndex != bookItem
																		.getLatestChapterIndex()) {
																	bookItem.setToShowUpdateStauts(true);
																}

																bookItem.setLatestChapterIndex(latestChapterIndex);
																if (latestChapterName != null) {
																	bookItem.setLatestChapterName(latestChapterName);
																}
																if (isOver) {
																	bookItem.setIsFinish(isOver);
																}
																SystemInfo.updateSerialBookItemInfo(bookItem);
																// The shelf's books are rows. The latest index and the
																// chapter count are BookUpdate's to store.
																ContentValues values = new ContentValues();
																values.put("toShowUpdateStauts", bookItem.isToShowUpdateStauts());
																values.put("latestChapterName", bookItem.getLatestChapterName());
																values.put("finish", bookItem.isFinish());
																DataSupport.update(GuGuBook.class, values, bookItem.getId());
																// A matched book is dropped from the candidates so a
																// later entry with the same ID is ignored; the break
																// right after is needed because the list is being
																// iterated.
																serialBookItemsToUpdate.remove(bookItem);
																break;
															}
														}
													}
												}
											}
										}
									}
								} catch (Exception e) {

								}
								listModeAdapter.notifyDataSetChanged();
								gridModeAdapter.notifyDataSetChanged();
							}
							break;

						default:
							break;
					}
				}

				break;

			default:
				break;
		}

	}

	/**
	 * Item type 0 counts as 1. The bits choose gotoType in the order 2, 1, 4, 8. The reader opens
	 * unless gotoType is 4 or the type is exactly 1. Type 3 gives gotoType 2 and opens; type 1
	 * gives gotoType 1 and does not; type 5 has bit 2 clear, so gotoType 1, and as it isn't
	 * exactly 1 it opens.
	 */
	public void itemClicked(int itemIndex) {
		if (itemIndex < allBooks.size()) {
			GuGuBook item = allBooks.get(itemIndex);
			if (item != null) {
				int status = item.getItemType();
				if (status == 0) {
					status = 1;
				}

				int gotoType = 2;
				if ((status & 2) != 0) {
					gotoType = 2;
				} else if ((status & 1) != 0) {
					gotoType = 1;
				} else if ((status & 4) != 0) {
					gotoType = 4;
				} else if ((status & 8) != 0) {
					gotoType = 2;
				} else {
					gotoType = 1;
				}

				// Without bit 1 the "contentonline" folder under the app's files dir is emptied
				// and made again before opening.
				if ((status & 1) == 0) {
					String mContentPath = context.getFilesDir().getAbsolutePath() + "/contentonline";
					File file = new File(mContentPath);
					FileEngine.delDir(file);
					file.mkdir();
				}

				if (gotoType != 4 && (gotoType != 1 || status != 1)) {
					try {
						boolean networkConnected = IflyHelper.isConnectNetwork(context);
						boolean isChapterCached = ChapterDownloader.isChapterCached(item.getContentID(), item.getChapterIndex());
						// Opening is refused only when the saved chapter is neither cached nor
						// reachable over the network.
						if (!isChapterCached && !networkConnected) {
							ToastUtil.showToast("网络错误，请稍候再试");
							return;
						}

						GuGuBookReadActivity.start(context, item.getContentID(), item.isListenLastTime(), item.getBookSource());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Opening a serial book clears its update badge and saves the book so the
					// badge stays off.
					if (item.isSerial()) {
						if (item.isToShowUpdateStauts()) {
							// 标记已经读过
							item.setToShowUpdateStauts(false);
							HistoryBookManager.getIntance().saveHistoryBook(item);
						}
					}
				}
			}
		}
	}

    @Override
    public void onClick(View v) {

        // Menu items dismiss the popup after acting, and the dismiss listener sets the window
        // brightness back. The done button leaves edit mode and then checks every position again.
        switch (v.getId()){
            case R.id.menu_more:
                showMenu(v);
                break;
            case R.id.btn_cancel:
                changeSelectAllButtonStatus();
                switchToEditMode();
                initCheckState();
                break;
            case R.id.menu_list:
                switchToListMode();
                popupWindow.dismiss();
                break;
            case R.id.menu_grid:
                switchToGridMode();
                popupWindow.dismiss();
                break;
            case R.id.menu_edit:
                switchToEditMode();
                popupWindow.dismiss();
                break;
        }

    }

	/**
	 * Download data callback; it does nothing when no download is current. ERROR pauses the book
	 * in state 4 with its received bytes kept.
	 */
	@Override
	public void onLoadNetworkData(NetworkDelegate.NetworkState state, int statusCode,
								  Header[] headers, byte[] buffer, int length, int totalLength) {
		if (currentDownloadBook != null) {
			switch (state) {
				case RECEIVED_DATA: {
					// The total is taken from the first chunk only while unset, so a resumed
					// download keeps the total it saved before.
					if (currentDownloadBook.getContentTotalLen() == 0) {
						currentDownloadBook.setContentTotalLen(totalLength);
					}
					currentFileLength += length;
					// A chunk that would bring the buffer up to BUFFER_SIZE forces a flush first.
					// With 30000 bytes held and a 4096-byte chunk, 34096 is not below 32768, so
					// the 30000 are written and the buffer then holds 4096.
					if (storedSize + length < BUFFER_SIZE) {
						System.arraycopy(buffer, 0, this.buffer, storedSize, length);
						storedSize += length;
					} else {
						writeDataToFileNow();
						System.arraycopy(buffer, 0, this.buffer, storedSize, length);
						storedSize += length;
					}
				}
				break;
				// On completion the rest of the buffer is written, then the file length is
				// compared with the total: a match marks state 1 and saves it, a mismatch goes to
				// downloadError with state 5.
				case COMPLETE: {
					if (storedSize > 0) {
						writeDataToFileNow();
					}
					File bookFile = new File(ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books" + "/" + currentDownloadBook.getContentID()
								+ ".seeb");
					long len = bookFile.length();
					if (len != currentDownloadBook.getContentTotalLen()) {
						downloadError();
					} else {
						currentDownloadBook.setDownloadState(1);
						updateBookItemInfo();

						Notification notication = new Notification(R.drawable.download_notice, "<<"
								+ currentDownloadBook.getContentName() + ">>下载完成", System.currentTimeMillis());
						notication.flags |= Notification.FLAG_AUTO_CANCEL;
					}
				}
				break;
				case ERROR:
					downloadToPauseByNetworkError();
					break;
			}
		}
	}

	/**
	 * After a COMPLETE or ERROR end state the queue moves on, whatever state the data callback
	 * left on the book.
	 */
	@Override
	public void onUpdateState(NetworkDelegate.NetworkState state, int statusCode,
							  Header[] headers, byte[] buffer, int length, int totalLength) {
		if (currentDownloadBook != null) {
			switch (state) {
				case COMPLETE:
					findViewItemAndUpdateStatus(currentDownloadBook);
					downloadNext();
					break;
				case ERROR:
					findViewItemAndUpdateStatus(currentDownloadBook);
					downloadNext();
					break;

			}
		}
	}

    /**
     * 排序所有书籍
     *
     * @param sortType
     *            "1":按最近阅读时间排序
     */
    public void sortBooks(final String sortType) {
        Collections.sort(allBooks, new Comparator<GuGuBook>() {
            @Override
            public int compare(GuGuBook lhs, GuGuBook rhs) {
                int value = -1;
                if ("1".equals(sortType)) {
                    Long lhsNextReadTime = lhs.getNextReadTime();
                    Long rhsNextReadTime = rhs.getNextReadTime();
                    value = rhsNextReadTime.compareTo(lhsNextReadTime);
                }
                return value;
            }
        });
    }

    /**
     * Toggles edit mode and resets the view: scroll and pull state back to the top, and the menu
     * button swapped for the select and done buttons, or back. Show or hide is broadcast for the
     * delete button. The checked list is cleared, so callers wanting all positions checked call
     * initCheckState afterwards.
     */
    public void switchToEditMode() {
        isEditing = !isEditing;
        bookListView.setEdit(isEditing);
        pullToChangeStyleListView.scrollTo(0, 0);
        pullToChangeStyleListView.state = 0;
        bookListView.setSelection(0);
        if (isEditing) {
            menuMore.setVisibility(View.GONE);
            btnSelect.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            showDeleteBtn();
        } else {
            menuMore.setVisibility(View.VISIBLE);
            btnSelect.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            hideDeleteBtn();
        }
        currentCheckedBookList.clear();
         changeSelectAllButtonStatus();
        listModeAdapter.notifyDataSetChanged();
        gridModeAdapter.notifyDataSetChanged();
    }

    /**
     * A true argument sets the pending flag; a false one keeps whatever is pending. When a reload
     * is pending, the list takes the full height, the books reload, and the flag is cleared.
     */
    public void updateListView(boolean needUpdate) {
        if (needUpdate) {
            this.needUpdate = needUpdate;
        }
        if (this.needUpdate) {
            pullToChangeStyleListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    1));
            loadBooks();
            this.needUpdate = false;
        }
    }

	/**
	 * ListModeAdapter
	 */
	class ListModeAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		GuGuBookShelfView mBookShelfView;

		public ListModeAdapter(GuGuBookShelfView shelfView, Context context) {
			mInflater = LayoutInflater.from(context);
			this.mBookShelfView = shelfView;
		}

		@Override
		public int getCount() {
			return allBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int nowIndex, View view, ViewGroup parent) {
			GuGuBook item = allBooks.get(nowIndex);
			// A fresh row is inflated on every call, so its listeners and check state are always
			// bound to this position.
			RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_line_list_item, null);
			// Swaps currentDownloadBook for the list's instance with the same ID, so later
			// download updates change the object this row draws.
			if (currentDownloadBook != null && currentDownloadBook.getContentID().equalsIgnoreCase(item.getContentID())) {
				currentDownloadBook = item;
			}

			// Type 0 counts as 1 here too; it decides below whether download controls are set up.
			int status = item.getItemType();
			if (status == 0) {
				status = 1;
			}

			ImageView localFlagView = (ImageView) rl.findViewById(R.id.local_flag_image);
			int dowanloadStatus = item.getDownloadState();
			if (dowanloadStatus == 1) {
				localFlagView.setVisibility(View.VISIBLE);
			} else {
				localFlagView.setVisibility(View.GONE);
			}
			ImageView cover_bg = (ImageView) rl.findViewById(R.id.cover_bg);
			cover_bg.setVisibility(View.VISIBLE);
			ImageView cover = (ImageView) rl.findViewById(R.id.cover);

			// As in the cover style: Picasso refuses an empty path.
			if (!TextUtils.isEmpty(item.getCoverURL())) {
				Picasso.with(context).load(item.getCoverURL()).placeholder(R.drawable.default_cover).into(cover);
			}
			TextView bookName = (TextView) rl.findViewById(R.id.bookName);
			bookName.setText(item.getContentName());
			bookName.setEllipsize(TextUtils.TruncateAt.END);
			bookName.setSingleLine(true);

			TextView txt_isFinish = (TextView) rl.findViewById(R.id.isOver);
			txt_isFinish.setEllipsize(TextUtils.TruncateAt.END);
			txt_isFinish.setSingleLine(true);
			if (item.isSerial()) {
				txt_isFinish.setVisibility(View.VISIBLE);
				if (item.getIsFinish()) {
					txt_isFinish.setText("【完结】");
					txt_isFinish.setTextColor(0xffff0000);
				} else {
					txt_isFinish.setText("【连载】");
					txt_isFinish.setTextColor(0xff239400);
				}
			}
			TextView writerName = (TextView) rl.findViewById(R.id.writerName);
			writerName.setText("作者: " + item.getWriterName());
			writerName.setLines(1);
			writerName.setEllipsize(TextUtils.TruncateAt.END);

			if (item.getChapterName() != null && item.getChapterName().length() > 0) {
				TextView lastReadChapterName = (TextView) rl.findViewById(R.id.last_read);
				lastReadChapterName.setText("阅读至: " + item.getChapterName());
				lastReadChapterName.setLines(1);
				lastReadChapterName.setEllipsize(TextUtils.TruncateAt.END);
				lastReadChapterName.setVisibility(View.VISIBLE);
			}
			if (item.isSerial()) {
				if (item.getLatestChapterName() != null && item.getLatestChapterName().length() > 0) {
					TextView lastUpdateChapterName = (TextView) rl.findViewById(R.id.last_update);
					lastUpdateChapterName.setText("更新至: " + item.getLatestChapterName());
					lastUpdateChapterName.setLines(1);
					lastUpdateChapterName.setEllipsize(TextUtils.TruncateAt.END);
					lastUpdateChapterName.setVisibility(View.VISIBLE);
				}
			}

			ImageView showUpdateImage = (ImageView) rl.findViewById(R.id.show_update_image);
			final CheckBox cb = (CheckBox) rl.findViewById(R.id.cb);
			ImageView coverInteractionLayer = (ImageView) rl.findViewById(R.id.cover_fade_layer);
            if (isEditing) {
                coverInteractionLayer.setSelected(false);
            } else {
                coverInteractionLayer.setSelected(true);
            }

			// A row is checked only when its position is in the checked list; the change listener
			// is attached afterwards, so restoring the state here adds nothing to the list.
			if (currentCheckedBookList != null && currentCheckedBookList.size() > 0) {
				if (currentCheckedBookList.contains(nowIndex)) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			} else {
				cb.setChecked(false);
			}
			final int cur = nowIndex;
			if (isEditing) {
				cb.setVisibility(View.VISIBLE);
				showUpdateImage.setVisibility(View.GONE);
			} else {
				cb.setVisibility(View.GONE);
				if (item.isToShowUpdateStauts()) {
					showUpdateImage.setVisibility(View.VISIBLE);
				}
			}
			rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// In edit mode a tap toggles the box, and its listener updates the checked
					// list; otherwise the book opens.
					if (isEditing) {
						cb.setChecked(!cb.isChecked());
					} else {
						itemClicked(cur);
					}
				}
			});

			rl.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press outside edit mode enters it, which clears the checked list,
					// then toggles this row's box.
					if (!isEditing) {
						switchToEditMode();
						cb.setChecked(!cb.isChecked());
					}
					return true;
				}
			});
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						currentCheckedBookList.add(cur);
					} else {
                        // Removing Integer.valueOf(cur) removes by value; remove(cur) would remove
                        // by index.
                        if (currentCheckedBookList.contains(cur)) {
                            currentCheckedBookList.remove(Integer.valueOf(cur));
                        }
                    }
                    changeSelectAllButtonStatus();
                    changeSelectedBookNumbers(currentCheckedBookList.size());
                }
            });

			OnClickListener ndownloadListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The book is looked up at click time, so it is whatever sits at this position
					// then.
					mBookShelfView.itemToDownload(allBooks.get(cur), 0);
				}
			};

			ImageView start = (ImageView) rl.findViewById(R.id.start);
			start.setOnClickListener(ndownloadListener);

			ImageView wait = (ImageView) rl.findViewById(R.id.wait);
			wait.setOnClickListener(ndownloadListener);

			ImageView pause = (ImageView) rl.findViewById(R.id.pause);
			pause.setOnClickListener(ndownloadListener);

			ImageView stop = (ImageView) rl.findViewById(R.id.stop);
			stop.setOnClickListener(ndownloadListener);

			// Download controls are updated only for books with bit 1 in their type.
			if ((status & 1) != 0) {
				ProgressBar progressbar = (ProgressBar) rl.findViewById(R.id.downloadProgress);
				mBookShelfView.updateImageStatus(start, wait, pause, stop, progressbar, item);
			}
			return rl;
		}
	}

	/**
	 * GridModeAdapter
	 */
	class GridModeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		// 找书入口要放到的下一行行号，-1 表示无
		private int lineNum = -1;
		private int perLineCovers = 0;
		private Context mContext;
		private int mMarginLeft;
		GuGuBookShelfView mBookShelfView;

		public GridModeAdapter(GuGuBookShelfView shelfView, Context context) {
			mInflater = LayoutInflater.from(context);
			this.mBookShelfView = shelfView;
			mContext = context;

			// Column count and margin are fixed when the adapter is built.
			perLineCovers = calculatePerLineShowBooksOfCoverStyle(mContext);
			mMarginLeft = calculateRealOffsetOfCoverStyle(context, perLineCovers);
		}

		/**
		 * Adds a tile with the find-book image and no name or progress; tapping it broadcasts the
		 * go-to-store action.
		 */
		private void addFindBook(LinearLayout ll) {
			RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
			ImageView cover = (ImageView) rl.findViewById(R.id.cover);
			ImageView cover_fade_layer = (ImageView) rl.findViewById(R.id.cover_fade_layer);
			cover_fade_layer.setSelected(true);
			cover.setBackgroundResource(R.drawable.find_book);
			ImageView coverOverlyView = (ImageView) rl.findViewById(R.id.img_book_bg);
			coverOverlyView.setVisibility(View.INVISIBLE);
			cover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			});
			TextView bookName = (TextView) rl.findViewById(R.id.book_name);
			TextView readOrListenText = (TextView) rl.findViewById(R.id.read_or_listen_progress);
			bookName.setVisibility(View.GONE);
			readOrListenText.setVisibility(View.GONE);
			LayoutParams viewlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewlp.setMargins(mMarginLeft, 0, 0, 0);
			rl.setLayoutParams(viewlp);
			ll.addView(rl);
		}

		/**
		 * Rows for the books plus the tile, rounded up, never fewer than 4. With 4 per row: 7
		 * books make 8 cells and 2 rows, shown as 4; 20 books make 21 cells, 5 full rows plus 1,
		 * so 6.
		 */
		@Override
		public int getCount() {
			int co;
			if ((allBooks.size() + 1) % perLineCovers == 0) {
				co = (allBooks.size() + 1) / perLineCovers;
			} else {
				co = (allBooks.size() + 1) / perLineCovers + 1;
			}
			return co < 4 ? 4 : co;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A new strip is built on every call.
			LinearLayout ll = new LinearLayout(mContext);
			ll.setBackgroundResource(R.drawable.cover_split);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			if (allBooks.size() > 0) {
				for (int j = 0; j < perLineCovers; j++) {

					RelativeLayout rl;
					// A cell past the last book becomes an invisible placeholder that keeps the
					// spacing, unless this row is lineNum; then the tile goes here, lineNum is
					// reset and the row ends.
					if (perLineCovers * position + j >= allBooks.size()) {
						if (lineNum == -1 || lineNum != position) {
							rl = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
							LayoutParams viewlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							viewlp.setMargins(mMarginLeft, 0, 0, 0);
							rl.setLayoutParams(viewlp);
							rl.setVisibility(View.INVISIBLE);
							ll.addView(rl);
						} else {
							addFindBook(ll);
							lineNum = -1;
							break;
						}
					} else {
						final int nowIndex;
						final GuGuBook item;
						nowIndex = perLineCovers * position + j;
						item = allBooks.get(nowIndex);
						if (item != null) {
							rl = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
							LayoutParams viewlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							viewlp.setMargins(mMarginLeft, 0, 0, 0);
							rl.setLayoutParams(viewlp);
							ll.addView(rl);

							if (currentDownloadBook != null && currentDownloadBook.getContentID().equalsIgnoreCase(item.getContentID())) {
								currentDownloadBook = item;
							}

							int status = item.getItemType();
							if (status == 0) {
								status = 1;
							}
							ImageView localFlagView = (ImageView) rl.findViewById(R.id.local_flag_image);
							int dowanloadStatus = item.getDownloadState();
							if (dowanloadStatus == 1) {
								localFlagView.setVisibility(View.VISIBLE);
							} else {
								localFlagView.setVisibility(View.GONE);
							}
							TextView bookName = (TextView) rl.findViewById(R.id.book_name);
							TextView readOrListenText = (TextView) rl.findViewById(R.id.read_or_listen_progress);
							if (bookName != null) {
								bookName.setText(item.getContentName());
							}
							if (readOrListenText != null) {
								if (item.getChapterListSize() > 0) {
									// Progress as a whole percent of chapters: chapter 3 of 12
									// gives 25.0, shown as 25 with the listen or read label chosen
									// by the last mode used.
									float progress = item.getChapterIndex() * 100.0F / item.getChapterListSize();
									if (item.isListenLastTime()) {
										readOrListenText.setText(context.getString(R.string.listen_progress, (int) progress) + "%");
									} else {
										readOrListenText.setText(context.getString(R.string.read_progress, (int) progress) + "%");
									}

								} else {
									readOrListenText.setText(context.getString(R.string.read_progress, 0) + "%");
								}
							}

							ImageView cover = (ImageView) rl.findViewById(R.id.cover);
							if(!TextUtils.isEmpty(item.getCoverURL())) {
								Picasso.with(context).load(item.getCoverURL()).placeholder(R.drawable.default_cover).into(cover);
							}

							ImageView showUpdateImage = (ImageView) rl.findViewById(R.id.show_update_image);
							CheckBox cb = (CheckBox) rl.findViewById(R.id.cb);
							ImageView coverInteractionLayer = (ImageView) rl.findViewById(R.id.cover_fade_layer);
							ImageView coverFakeLayer = (ImageView) rl.findViewById(R.id.cover_interaction_layer);
                            if (isEditing) {
                                coverInteractionLayer.setSelected(false);
                            } else {
                                coverInteractionLayer.setSelected(true);
                            }
							final CheckBox mycb = cb;
							if (currentCheckedBookList != null && currentCheckedBookList.size() > 0) {
								if (currentCheckedBookList.contains(nowIndex)) {
									mycb.setChecked(true);
								} else {
									mycb.setChecked(false);
								}
							} else {
								mycb.setChecked(false);
							}
							if (isEditing) {
								cb.setVisibility(View.VISIBLE);
								showUpdateImage.setVisibility(View.GONE);
							} else {
								cb.setVisibility(View.GONE);
								if (item.isToShowUpdateStauts()) {
									showUpdateImage.setVisibility(View.VISIBLE);
								}
							}
							// Taps go to the cover_interaction_layer view, while edit state shows
							// on cover_fade_layer through its selected flag.
							coverFakeLayer.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (isEditing) {
										mycb.setChecked(!mycb.isChecked());
										changeSelectAllButtonStatus();
									} else {
										itemClicked(nowIndex);
									}
								}
							});
							coverFakeLayer.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (!isEditing) {
										switchToEditMode();
										mycb.setChecked(!mycb.isChecked());
									}
									return true;
								}
							});

							// Attached after the initial check state is set, so drawing a row
							// never adds its position twice.
							cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (isChecked) {
										currentCheckedBookList.add(nowIndex);
									} else {
                                        if (currentCheckedBookList.contains(nowIndex)) {
                                            currentCheckedBookList.remove(Integer.valueOf(nowIndex));
                                        }
                                    }
                                    changeSelectAllButtonStatus();
                                    changeSelectedBookNumbers(currentCheckedBookList.size());
                                }
                            });

							OnClickListener ndownloadListener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									Logger.log("View onClicked ObveLiaBookShelf");
									mBookShelfView.itemToDownload(allBooks.get(nowIndex), 0);
								}
							};

							ImageView start = (ImageView) rl.findViewById(R.id.start);
							start.setOnClickListener(ndownloadListener);

							ImageView wait = (ImageView) rl.findViewById(R.id.wait);
							wait.setOnClickListener(ndownloadListener);

							ImageView pause = (ImageView) rl.findViewById(R.id.pause);
							pause.setOnClickListener(ndownloadListener);

							ImageView stop = (ImageView) rl.findViewById(R.id.stop);
							stop.setOnClickListener(ndownloadListener);

							if ((status & 1) != 0) {
								ProgressBar progressbar = (ProgressBar) rl.findViewById(R.id.downloadProgress);
								mBookShelfView.updateImageStatus(start, wait, pause, stop, progressbar, item);
							}
						}

						// Places the tile after the last book. With 4 per row and 7 books, index 6
						// sits in column 2, so the tile goes in column 3 of the same row. With 8
						// books, index 7 fills column 3, so lineNum becomes the next row, and that
						// row draws the tile in its first cell.
						if (nowIndex == allBooks.size() - 1) {
							if (j != perLineCovers - 1) {
								lineNum = -1;
								addFindBook(ll);
							} else {
								lineNum = position + 1;
							}
						}

					}
				}
			} else { // empty list

				// With no books the first row holds only the tile, and every other row gets one
				// invisible cell.
				if (position == 0) {
					addFindBook(ll);
					lineNum = -1;
				} else {
					RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.bookshelf_cover_list_item, null);
					LayoutParams viewlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					viewlp.setMargins(mMarginLeft, 0, 0, 0);
					rl.setLayoutParams(viewlp);
					rl.setVisibility(View.INVISIBLE);
					ll.addView(rl);
				}

			}
            // Drawing the last row resets lineNum, so the next pass over the rows starts with no
            // pending tile.
            if (position == getCount() - 1) {
                lineNum = -1;
            }
			return ll;
		}

	}

}
