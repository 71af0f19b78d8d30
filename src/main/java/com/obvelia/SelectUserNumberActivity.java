/*
 * Lists the phone numbers of the device contacts and returns the tapped one to the calling screen.
 * onCreate inflates the layout, attaches a PhoneNumberFilterWatcher to the filter box and loads
 * the contacts into a ContactAdapter for the list view. A tap on an entry with a non-empty number
 * finishes the screen with result code 109988 and the number in the "user_number" extra. Static
 * accessors expose the adapter and the contact list to other classes that hold the activity.
 */
package com.obvelia;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.mftxtxs.novel.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactAdapter;
import unnamed.ContactEntry;
import unnamed.PhoneNumberFilterWatcher;

/**
 * 通讯录读取插件
 */
public class SelectUserNumberActivity extends GuGuBaseActivity {
	SelectUserNumberActivity self = this;
	
	// 联系人列表
	private List<ContactEntry> contacts = new ArrayList<ContactEntry>();
	// 通讯录适配器
	private ContactAdapter adapter;
	/**
	 * Used only to look up column names; both queries pass a null projection, so every column is
	 * returned.
	 */
	private  String[] projection = {Contacts._ID, Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID};
	public static ContactAdapter getAdapter(SelectUserNumberActivity activity){
		return activity.adapter;
	}
	
	/**
	 * 扫描并读取手机通讯录
	 */
	private void loadContacts(){
		// Cleared first so that loading again does not duplicate entries.
		if (contacts  != null)
			contacts.clear();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(Contacts.CONTENT_URI,
				null, 
				null, 
				null, 
				null);
		while(cursor.moveToNext()){
			int idFieldColumnIndex = cursor.getColumnIndex(projection[0]);
			int nameFieldColumnIndex = cursor.getColumnIndex(projection[1]);
			int contractID = cursor.getInt(idFieldColumnIndex);
			String name = cursor.getString(nameFieldColumnIndex);
			// For each contact, the matching phone rows are queried by contact id. A contact with
			// two numbers yields two entries with the same name, and a contact with no number
			// yields none.
			Cursor phone = cr.query(Phone.CONTENT_URI,
					null, 
					 projection[3] + "="
					 + contractID, 
					null, 
					null);
			while (phone.moveToNext()){
				String phoneNumber = phone.getString(phone.getColumnIndex(projection[2]));
				ContactEntry entry = new ContactEntry(name, phoneNumber);
				contacts.add(entry);
			}
			phone.close();
		}
		// The list is padded to at least 10 rows with blank entries; for example, 3 numbers get 7
		// blanks. Blank rows are ignored when tapped.
		if (contacts.size() < 10)
		{
			int gap = 10 - contacts.size();
			for (int i = 0; i < gap; i++){
				ContactEntry entry = new ContactEntry("", "");
				contacts.add(entry);
			}
		}
		// The adapter is built only after the list is complete.
		adapter = new ContactAdapter(self, contacts);
		cursor.close();
	}
	
	/**
	 * 返回联系人数据
	 * @return 联系人列表
	 */
	public static List getContacts(SelectUserNumberActivity activity)
	{
		return activity.contacts;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// View
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.select_user_contacts, null);
		setContentView(v);
		// 过虑控件
		EditText filterText = (EditText) v.findViewById(R.id.filter_number);
		// 添加过虑文本监视器
		filterText.addTextChangedListener(new PhoneNumberFilterWatcher(this));
		// 加载联系人数据
		loadContacts();
		// 通讯录列表控件
		ListView contactListView = (ListView) v.findViewById(R.id.userContatcsListView);
		// The adapter must be set after loadContacts, since the adapter field is null until then.
		contactListView.setAdapter(adapter);
		// 通讯录列表点击监听
		contactListView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against positions beyond the adapter's count.
				if (position < getAdapter(self).getCount()){
					ContactEntry entry = (ContactEntry) getAdapter(self).getItem(position);
					// Skips the blank padding rows, whose number is the empty string.
					if (!entry.getNumber().equalsIgnoreCase("")){
						Intent intent = new Intent();
						intent.putExtra("user_number", entry.getNumber());
						// Code 109988 is the value ObveLiaRecommendActivity checks before reading
						// "user_number".
						self.setResult(109988, intent);
						self.finish();
					}
				}
			}
		});
	}
}
