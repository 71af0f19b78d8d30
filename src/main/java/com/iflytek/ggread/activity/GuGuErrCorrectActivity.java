/*
 * Collects an error report about one book. The checked type boxes become a comma-separated list of
 * type numbers, and the trimmed text gets the book id appended. Both go to Feedbacker, whose
 * observer disables the submit button while the request runs and re-enables it on failure. Success
 * shows a toast and closes the screen; nothing is sent when no type is checked.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.iflytek.business.common.Result;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.ToastUtil;
import com.mftxtxs.novel.R;

/**
 * 书籍纠错：选择错误类型（书名、封面、简介、目录、内容、其他），填写说明后提交
 */
public class GuGuErrCorrectActivity extends GuGuBaseActivity implements View.OnClickListener {

    private static final String KEY_BOOK_ID = "bookId";
    /**
     * The type checkboxes; the type sent for each is its position here plus one, for example
     * "1,5" for title and content.
     */
    private static final int[] TYPE_IDS = { R.id.cb_type_title, R.id.cb_type_cover, R.id.cb_type_intro,
            R.id.cb_type_catalog, R.id.cb_type_content, R.id.cb_type_other };

    private String bookId;
    private EditText mEdtContent;
    private Button mBtnSubmit;

    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, GuGuErrCorrectActivity.class);
        intent.putExtra(KEY_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_correct);
        // The id comes from start's extra; without it the report text ends with "bookid = null".
        bookId = getIntent().getStringExtra(KEY_BOOK_ID);

        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.activity_error_correct_title);

        mEdtContent = (EditText) findViewById(R.id.edt_content);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        StringBuilder multiType = new StringBuilder();
        // The boxes are read in TYPE_IDS order, so the list is always ascending. For example,
        // title, content and other checked give "1,5,6".
        for (int i = 0; i < TYPE_IDS.length; i++) {
            if (((CheckBox) findViewById(TYPE_IDS[i])).isChecked()) {
                if (multiType.length() > 0) {
                    multiType.append(',');
                }
                multiType.append(i + 1);
            }
        }
        // The check runs before any request, so a form with no type checked only shows a hint
        // toast.
        if (multiType.length() == 0) {
            ToastUtil.showToast(R.string.activity_error_correct_head_tip);
            return;
        }
        // The book is named in the text, as the other book feedback does, since the request has
        // no field of its own for it.
        String content = mEdtContent.getText().toString().trim() + " [bookid = " + bookId + "]";
        // Only a type is required and the text may be empty; empty text with book 42 sends "
        // [bookid = 42]".
        Feedbacker.getInstance(context).syncPostErrCorrect(content, multiType.toString(), mErrCorrectObserver);
    }

    /**
     * onStart runs on the calling thread; the result and the error may come from the network
     * thread, so they are handed to the UI thread.
     */
    IObserver mErrCorrectObserver = new IObserver() {

        @Override
        public void onStart() {
            // Disabling the button on start keeps a second tap from sending a duplicate report
            // while the first is pending.
            mBtnSubmit.setEnabled(false);
        }

        @Override
        public void onResult(final Result result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any state other than STATUS_SUCCESS counts as failure, and the button is
                    // re-enabled so the report can be sent again.
                    if (result.getState() == Result.STATUS_SUCCESS) {
                        ToastUtil.showToast(R.string.activity_error_correct_submit_ok);
                        finish();
                    } else {
                        mBtnSubmit.setEnabled(true);
                        ToastUtil.showToast(R.string.activity_error_correct_submit_fail);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An error re-enables the button the same way, whatever its code.
                    mBtnSubmit.setEnabled(true);
                    ToastUtil.showToast(R.string.activity_error_correct_submit_fail);
                }
            });
        }
    };
}
