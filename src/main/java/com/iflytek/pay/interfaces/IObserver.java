package com.iflytek.pay.interfaces;

import com.iflytek.business.common.Result;

/**
 * observer interface of serivce observer
 * 
 */
public interface IObserver {
	/**
	 * when call service, will notify this observer the service result
	 * @param result
	 */
	void onResult(Result result);

	/**
	 * Called when a service call begins.
	 */
	void onStart();

	/**
	 * Reports a failed call by error code instead of a Result.
	 */
	void onError(int errorCode);
}
