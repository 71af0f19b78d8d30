/*
 * Screen for sending a recommendation text message to a phone number that the user types or picks
 * from the contacts screen. The contacts screen is started for result with code 109988 and sends
 * the chosen number back in the "user_number" extra, which onActivityResult writes into the phone
 * box. The two recommendation buttons act as a radio pair: each copies its text view's text into
 * defaultRecommend. The send button uses that text when the message box is empty. sendSms splits
 * the text into parts and attaches the same sent and delivered broadcasts to every part.
 */
package com.obvelia;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.mftxtxs.novel.R;

import unnamed.SkinManager;

public class ObveLiaRecommendActivity extends GuGuBaseActivity{

	// 当前活动对象
	ObveLiaRecommendActivity activity = null;
	// 手机号码编辑框
	EditText 			phoneInput 			= null;
	// 发送短信编辑框
	EditText 			messageInput 		= null;
	// 短信内容
	TextView 			recommendText1		= null;
	/**
	 * Text of the second recommendation option, copied into defaultRecommend when its button is
	 * pressed.
	 */
	TextView 			recommendText2		= null;
	// 推荐内容复选框
	Button 				recommendButton1	= null;
	/**
	 * Second radio-style option button; each option button resets the other's background to the
	 * unselected drawable.
	 */
	Button 				recommendButton2	= null;
	// 短信发送内容
	String defaultRecommend = null;
	
	/**
	 * 发送短信
	 * @param number 手机号码
	 * @param messgae 内容
	 */
	public void sendSms(String number, String messgae){
		// The two PendingIntents share request code 0 and flags 0 and differ only by action, so
		// they stay distinct; SendReceiver shows a toast for the "seeb.sendBroadCastSuccess"
		// action.
		PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, new Intent("seeb.sendBroadCastSuccess"), 0);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,new Intent("seeb.acceptBroadCastSuccess"), 0);
		SmsManager sms = SmsManager.getDefault();
		// A null service-centre address makes the platform use the default SMS centre; the message
		// is split into as many parts as needed, each part reporting through the same intents.
		ArrayList<String> parts = sms.divideMessage(messgae);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		// The intent lists must match the part count, so the same intent is added once per part; a
		// text split into 3 parts gets 3 copies of each.
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(sendPI);
			deliveryIntents.add(deliverPI);
		}
		sms.sendMultipartTextMessage(number, null, parts, sentIntents, deliveryIntents);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 109988, the code SelectUserNumberActivity passes to setResult, so a
        // cancelled pick (RESULT_CANCELED with no data) is ignored.
        if(requestCode == 109988 && resultCode == 109988) {
        	String number = data.getStringExtra("user_number");
        	phoneInput.setText(number);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Kept so the anonymous listeners below can reach the activity.
		activity = this;
		// The content view is set only after requestWindowFeature, because the platform rejects
		// window features requested once content has been added.
		setContentView(R.layout.obvelia_activity_recommend);
		this.getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		// 标题栏设置
		GuGuTitleView  titleView= (GuGuTitleView) findViewById(R.id.titleView);
		if (titleView != null){
			titleView.setOnTitleViewClickListener(this);
			titleView.setTitle("推荐", 0, 0, false);
		}
		RelativeLayout rl = (RelativeLayout)titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams)rl.getLayoutParams();
		// The title bar height comes from the current skin's scale value, truncated to an int, and
		// is written into the existing layout params object.
		rll.height = (int)SkinManager.currentSkin.scale;
		
		// 取出手机号码编辑框
		phoneInput = (EditText) findViewById(R.id.phonenumber);
		// 取出内容编辑框
		messageInput = (EditText) findViewById(R.id.recommendtext);
		// 设置默认发送内容
		recommendText1 = (TextView) findViewById(R.id.recommendtextview1);
		// Option 1's text is the starting fallback, so sending with an empty message box before
		// any option is pressed uses the first recommendation.
		if (recommendText1 != null)
			defaultRecommend = recommendText1.getText().toString();
		recommendText2 = (TextView) findViewById(R.id.recommendtextview2);
		// 图片准备
		Resources resources = this.getResources();
		// 登录按钮按下状态
		final Drawable loginSelected = resources.getDrawable(R.drawable.login_bt_selected);
		// 登录按钮弹起状态
		final Drawable loginNormal = resources.getDrawable(R.drawable.login_bt_normal);
		// 发送按钮选中状态
		final Drawable btnSelected = resources.getDrawable(R.drawable.btnselected);
		// 发送按钮按下状态
		final Drawable btnHit = resources.getDrawable(R.drawable.btn_hited);
		// 未选择推荐内容状态
		final Drawable radioNormal = resources.getDrawable(R.drawable.radionormal);
		// 选择推荐内容状态
		final Drawable radioSelected = resources.getDrawable(R.drawable.radioselected);
		
		// 执行取出手机通讯录操作
		Button phonebook = (Button) findViewById(R.id.phonebook);
		// Opens the contact picker; the chosen number comes back through onActivityResult.
		phonebook.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.startActivityForResult(new Intent(activity.getApplicationContext(), SelectUserNumberActivity.class), 109988);
			}
		});
		// Gives pressed feedback by swapping backgrounds: pressed on down, normal on up or cancel.
		phonebook.setOnTouchListener(new Button.OnTouchListener(){
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundDrawable(loginSelected);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundDrawable(loginNormal);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundDrawable(loginNormal);
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires.
				return false;
			}
		});
		
		// 执行发送短信操作
		Button sendbtn = (Button) findViewById(R.id.sendbtn);
		sendbtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (phoneInput != null){
					String phoneNumber = phoneInput.getText().toString();
					// Any input shorter than 11 characters is rejected; for example, a 10-digit
					// number shows the toast and nothing is sent.
					if (phoneNumber == null || phoneNumber.length() < 11){
						Toast.makeText(activity, "请先输入正确的手机号码!", Toast.LENGTH_SHORT).show();
					}
					else{
						String sendContent = null;
						if (messageInput != null)
							sendContent = messageInput.getText().toString();
						// An empty message box falls back to whichever recommendation option was
						// last selected.
						if (sendContent == null || sendContent.length() == 0)
							sendContent = defaultRecommend;
						activity.sendSms(phoneNumber, sendContent);
					}
				}
			}
		});
		// Pressed look on down; up and cancel both return the button to its selected look.
		sendbtn.setOnTouchListener(new Button.OnTouchListener(){
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundDrawable(btnHit);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundDrawable(btnSelected);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL){
					v.setBackgroundDrawable(btnSelected);
				}
				return false;
			}
		});
		
		recommendButton1 = (Button) findViewById(R.id.recommendtextbtn1);
		recommendButton1.setOnTouchListener(new Button.OnTouchListener(){
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Selection happens on touch down, so even a press that is later cancelled changes
				// the chosen option and defaultRecommend.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundDrawable(radioSelected);
					if (recommendButton2 != null)
						recommendButton2.setBackgroundDrawable(radioNormal);
					if (recommendText1 != null)
						defaultRecommend = recommendText1.getText().toString();
				}
				// Not consuming the event lets the button keep its normal touch handling.
				return false;
			}
		});
		
		recommendButton2 = (Button) findViewById(R.id.recommendtextbtn2);
		recommendButton2.setOnTouchListener(new Button.OnTouchListener(){
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Mirrors option 1: highlight this button, clear the other one and make option 2's
				// text the fallback message.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundDrawable(radioSelected);
					if (recommendButton1 != null)
						recommendButton1.setBackgroundDrawable(radioNormal);
					if (recommendText2 != null)
						defaultRecommend = recommendText2.getText().toString();
				}
				return false;
			}
		});
	}	
	
	/**
	 * Only delegates to the base class; no extra cleanup is done.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
