/*
 * Deprecated final class that re-exposes AdConstants.SOURCE_ID as its sourceId field.
 */
package com.google.ads;

import unnamed.AdConstants;

@Deprecated
public final class AdRequest {
  public static final String sourceId = AdConstants.SOURCE_ID;
}
