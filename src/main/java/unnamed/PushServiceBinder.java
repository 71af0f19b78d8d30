/*
 * Binder handed to clients of the push service; getService returns its service field.
 */
package unnamed;

import android.os.Binder;

import com.obvelia.PushService;

public class PushServiceBinder extends Binder
{
  PushService service;

  public PushService getService()
  {
    return this.service;
  }
}
