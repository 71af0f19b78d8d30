/*
 * Mutable holder for a content product's ID, charge mode and ordered flag.
 */
package com.iflytek.business.common.serverinterface;

public class ContentProductInfo 
{
	public boolean isOrdered = false;
	public int chargMode = 0;
	public String productID = null;
}
