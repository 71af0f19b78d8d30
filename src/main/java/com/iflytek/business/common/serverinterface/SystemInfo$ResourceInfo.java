package com.iflytek.business.common.serverinterface;

/**
 * A resource package's URL and version, both null until set.
 */
public class SystemInfo$ResourceInfo {

		public String resourceUrl;
		public String resourceVersion;
		
		public SystemInfo$ResourceInfo()
		{
			resourceUrl = null;
			resourceVersion = null;
		}
		
	}
