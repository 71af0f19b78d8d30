/*
 * Package-private holder pairing an Android Context with current and previous URL strings.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

class ContextUrlInfo {
	String prevUrlInfo;
	String urlInfo;
	Context context;
}
