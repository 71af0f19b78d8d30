/*
 * Shows a title-less screen with the doodle_view layout.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.Window;

import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.mftxtxs.novel.R;

public class ObveLiaDoodleActivity extends GuGuBaseActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doodle_view);
    }
}
