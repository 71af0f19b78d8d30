/*
 * Drives a phone sign-in for a login view. getSmsCode asks LoginModel to send a code to the view's
 * phone number, and login sends that number with the code the user typed. Each request answers
 * through its own callback, which calls the matching view method on success or failure. Both
 * methods read their inputs from the view when called, so the view must already hold them.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.LoginModel;
import com.iflytek.ggread.mvp.view.ILoginView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class LoginPersenter {
	ILoginView loginView;
	LoginModel loginModel;

	public LoginPersenter(ILoginView loginView) {
		this.loginView = loginView;
		loginModel = new LoginModel();
	}

	/**
	 * Description: 获取短信验证码
	 */
	public void getSmsCode() {
		// The phone number is read once, here, so later edits in the view do not change this
		// request.
		loginModel.loadSMSCode(loginView.gertPhone(), new ActionCallback<String>() {

			@Override
			public void onStart() {
				super.onStart();
				System.out.println("-----sms ---onStart  ");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				System.out.println("-----sms --- onFinish ");
			}

			@Override
			public void onFailure(GuGuException e) {
				// The exception is not passed on, so the view learns only that sending the code
				// failed.
				if (loginView != null) {
					loginView.SmsFaild();
                    System.out.println("-----sms --- onFailure ");
				}
			}

			@Override
			public void onResponse(String result) {
				if (loginView != null) {
					loginView.SmsSuccess();
					System.out.println("-----sms ---result  "+result);
				}

			}

			@Override
			public void onRawResponse(String s) {
				// The raw text is only logged; onResponse or onFailure reports the outcome.
				System.out.println("-----sms ---result  "+s);

			}

		});
	}

	public void login() {

		// The successful response text is handed unchanged to loginSuccess.
		loginModel.login(loginView.gertPhone(),loginView.getSMSCode(), new ActionCallback<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(GuGuException e) {
				if (loginView != null) {
					loginView.loginFaild();
				}
			}

			@Override
			public void onResponse(String s) {

				if (loginView != null) {
					loginView.loginSuccess(s);
					System.out.println("-----login ---result  ");
				}
			}

			@Override
			public void onRawResponse(String s) {
				// The raw text is only logged; onResponse or onFailure reports the outcome.
				System.out.println("-----login ---result  ");
			}

		});
	}
}
