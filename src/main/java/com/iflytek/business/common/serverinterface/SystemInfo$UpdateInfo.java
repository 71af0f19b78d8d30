package com.iflytek.business.common.serverinterface;

/**
 * Update offer details; forceUpdate defaults to false.
 */
public class SystemInfo$UpdateInfo {

		public String updateUrl;
		public String updateVersion;
		public String updateMessage;
		public boolean forceUpdate;
		
		public SystemInfo$UpdateInfo()
		{
			updateUrl = null;
			updateVersion = null;
			updateMessage = null;
			forceUpdate = false;
		}	
	}
