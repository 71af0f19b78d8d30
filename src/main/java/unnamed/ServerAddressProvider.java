/*
 * Exposes the plugin server address constant from VersionInfo through one static accessor.
 */
package unnamed;

import com.iflytek.business.common.serverinterface.VersionInfo;

public class ServerAddressProvider
{
  public static String getServerAddress()
  {
    return VersionInfo.PLUGIN_SERVER_ADDRESS;
  }
}
