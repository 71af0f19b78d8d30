/*
 * Hosts four tab fragments (shelf, store, search and user centre), switched by a RadioGroup. Each
 * fragment is created on its first selection and afterwards only shown or hidden. Shelf edit mode
 * runs on local broadcasts: they show or hide the delete bar and report how many books are
 * selected, and the delete button broadcasts ACTION_DELETE_BOOK in return. On creation the screen
 * also starts the serial-book update, fills the statics that the store pages' bridge reads, and
 * opens a pending push book once.
 */
package com.iflytek.ggread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.config.Action;
import com.iflytek.ggread.fragment.GuGuBookShelfFragment;
import com.iflytek.ggread.fragment.GuGuBookStoreFragment;
import com.iflytek.ggread.fragment.GuGuUserCenterFragment;
import com.iflytek.ggread.fragment.GuGuWebFragment;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.ggread.service.BookUpdate;
import com.mftxtxs.novel.R;
import com.obvelia.ObveLiaCommonProcess;
import com.obvelia.ObveLiaMainActivity;

import org.apache.http.Header;

/**
 * 主界面：书架、书城、搜索、我的 四个页签
 */
public class GuGuMainActivity extends GuGuBaseActivity implements RadioGroup.OnCheckedChangeListener,
        ServerInterface.ServerInterfaceDelegate {

    /**
     * The index into this array is also the fragment's tag suffix and its case in newTab: 0 shelf,
     * 1 store, 2 search, 3 user centre.
     */
    private static final int[] TAB_IDS = {R.id.tab_bookshelf, R.id.tab_bookstore, R.id.tab_search, R.id.tab_user_center};
    /**
     * Filled lazily; after recreation the fragment manager still holds the tabs, and they are
     * found again by tag.
     */
    private Fragment[] fragments = new Fragment[TAB_IDS.length];
    private RadioGroup tabGroup;
    private View deleteBar;
    private Button btnDelete;

    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, GuGuMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_main);
        deleteBar = findViewById(R.id.book_shelf_delete);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen only sends the request; the delete happens wherever
                // ACTION_DELETE_BOOK is received.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Action.ACTION_DELETE_BOOK));
            }
        });
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        // Checking the shelf fires onCheckedChanged, which adds the first fragment, so the
        // listener must already be set.
        tabGroup.check(R.id.tab_bookshelf);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Action.ACTION_GO_TO_BOOK_STORE);
        filter.addAction(Action.ACTION_SHOW_BOOK_DELETE_BTN);
        filter.addAction(Action.ACTION_HIDE_BOOK_DELETE_BTN);
        filter.addAction(Action.ACTION_SELECT_BOOKS);
        // Registered here and unregistered in onDestroy, so the tab bar and delete bar answer
        // broadcasts for the screen's whole life.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // 连载书籍更新
        new BookUpdate().proc();

        // The store pages' bridge (CustomWebView) reads these statics of the old main screen,
        // which is never started: this screen hands them over.
        ObveLiaMainActivity.appContext = getApplicationContext();
        ObveLiaMainActivity.currentActivity = this;
        ObveLiaMainActivity.serverInterface = new ServerInterface(this, this);
        ObveLiaMainActivity.commonProcess = ObveLiaMainActivity.paymentProcess = new ObveLiaCommonProcess(this, null);

        // A push notification's book, kept by the splash screen from its launch, opens once.
        if (!TextUtils.isEmpty(GuGuAuthActivity.contenturl)) {
            // ACTION_VIEW with contenturl and contentname opens the pushed book's detail page.
            startActivity(new Intent(this, GuGuBookDetailActivity.class)
                    .putExtra("contenturl", GuGuAuthActivity.contenturl)
                    .putExtra("contentname", GuGuAuthActivity.contentname)
                    .setAction(Intent.ACTION_VIEW));
            // Every push field is reset to "", so a later onCreate, for example after
            // startClearTop recreates the screen, does not open the book again.
            GuGuAuthActivity.contentname = GuGuAuthActivity.bookid = GuGuAuthActivity.buyflag = GuGuAuthActivity.chapterid
                    = GuGuAuthActivity.contenturl = GuGuAuthActivity.contenttype = GuGuAuthActivity.feeChapterid = "";
        }
    }

    /**
     * The bridge's login (ObveLiaMainActivity.cancelAndRedownload) downloads the login page with
     * this screen as delegate, request 118; once it is there the login screen opens, as on the
     * old main screen.
     */
    @Override
    public void interfaceNotify(ServerInterface sender, NetworkState state, int resultCode, int requestId,
            byte[] data, int dataLength, String fileName, Header[] header) {
        // Any other state, result code or request, and a null file name, is ignored.
        if (state == NetworkState.COMPLETE && resultCode == 0 && requestId == 118 && fileName != null) {
            GuGuLoginActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the shelf is being edited its Done button shows: back leaves edit mode as Done does.
        View done = findViewById(R.id.btn_cancel);
        if (done != null && done.isShown()) {
            done.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // findFragmentByTag recovers a tab that the fragment manager restored after
            // recreation, so it is not added a second time under the same tag.
            if (fragments[i] == null) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (TAB_IDS[i] == checkedId) {
                if (fragments[i] == null) {
                    fragments[i] = newTab(i);
                    transaction.add(R.id.main_content, fragments[i], "tab" + i);
                }
                // Tabs are hidden rather than replaced, so each keeps its view and state, such as
                // a web page's position, when it is selected again.
                transaction.show(fragments[i]);
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // Allowing state loss lets a switch that comes after onSaveInstanceState, for example from
        // a broadcast, go through instead of throwing; such a switch may not survive a restore.
        transaction.commitAllowingStateLoss();
        // Leaving the shelf hides the delete bar. Coming back does not show it again until a
        // broadcast does.
        if (checkedId != R.id.tab_bookshelf) {
            deleteBar.setVisibility(View.GONE);
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new GuGuBookShelfFragment();
            case 1:
                return new GuGuBookStoreFragment();
            case 2:
                // The search tab uses the same web fragment as SearchActivity, on the search URL
                // with no keyword.
                return GuGuWebFragment.newInstance(VersionInfo.getContentSearchUrl(),
                        getString(R.string.navigator_tab_text_search));
            // Index 3, the user centre.
            default:
                return new GuGuUserCenterFragment();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Action.ACTION_GO_TO_BOOK_STORE.equals(action)) {
                // Checking the store button goes through onCheckedChanged, so the tab switches and
                // the delete bar hides just as on a tap.
                tabGroup.check(R.id.tab_bookstore);
            } else if (Action.ACTION_SHOW_BOOK_DELETE_BTN.equals(action)) {
                deleteBar.setVisibility(View.VISIBLE);
            } else if (Action.ACTION_HIDE_BOOK_DELETE_BTN.equals(action)) {
                deleteBar.setVisibility(View.GONE);
            } else if (Action.ACTION_SELECT_BOOKS.equals(action)) {
                // A missing count defaults to 0, which disables the button; a count of 3 puts 3
                // into the book_delete text.
                int number = intent.getIntExtra("selectedBookNumber", 0);
                btnDelete.setText(getString(R.string.book_delete, number));
                btnDelete.setEnabled(number > 0);
            }
        }
    };
}
