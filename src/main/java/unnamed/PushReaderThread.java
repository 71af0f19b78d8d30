/*
 * Background loop that reads lines from the push service and dispatches them. Lines starting with
 * receiveBack are written back through pushWriter. Otherwise, while the service is running, the
 * line is split on semicolons into the service's shared fields. A notification is raised and the
 * line saved in preferences only when it differs from the last saved line. The loop returns when
 * readLine yields null or throws.
 */
package unnamed;

import android.content.SharedPreferences;

import com.obvelia.PushService;

import java.io.IOException;

public class PushReaderThread extends Thread
{
  final PushService service;

  public PushReaderThread(PushService service)
  {
    this.service = service;
  }

  public void run()
  {
    try
    {
      while (true)
      {
        // With a null reader no read happens and the static message keeps its previous value.
        if (service.reader != null)
        {
          try
          {
            PushService.message = service.reader.readLine();
            if (PushService.message == null)
              return;
          }
          catch (Exception readException)
          {
            return;
          }
        }
        System.out.println("\u6536\u5230\u6d88\u606f\uff1a" + PushService.message);
        if (PushService.message != null)
        {
          if (PushService.message.startsWith("receiveBack"))
          {
            // These lines are only written back, never parsed or stored.
            service.pushWriter.println(PushService.message);
            service.pushWriter.flush();
            continue;
          }
          if (service.running)
          {
            // Field order by index: 0 title, 1 book id, 2 chapter id, 3 buy flag, 4 content URL, 5
            // name, 6 type, 7 fee chapter id; fields past the array's end keep their previous
            // values.
            service.parts = PushService.message.split("\\;");
            for (int j = 0; j < service.parts.length; j++)
              System.out.println(service.parts[j]);
            PushService.notificationTitle = service.parts[0];
            // Example: "t;b" has two parts, so only the title changes, yet it still passes the
            // length > 1 check below.
            if (service.parts.length > 2)
            {
              service.bookId = service.parts[1];
              service.chapterId = service.parts[2];
            }
            if (service.parts.length > 3)
              service.buyFlag = service.parts[3];
            if (service.parts.length > 4)
              service.contentUrl = service.parts[4];
            if (service.parts.length > 6)
            {
              service.contentName = service.parts[5];
              service.contentType = service.parts[6];
            }
            if (service.parts.length > 7)
              service.feeChapterId = service.parts[7];
            // Mode 0 is Context.MODE_PRIVATE.
            service.preferences = service.getSharedPreferences("preferences_msg", 0);
            service.preferences.getString("msg", "");
            // only store and announce a message that differs from the last one saved
            if ((service.parts.length > 1) && (!PushService.message.equals(service.preferences.getString("msg", ""))))
            {
              System.out.println("\u6dfb\u52a0\uff1a" + PushService.message);
              PushService.triggerNotification(service);
              SharedPreferences.Editor editor = service.preferences.edit();
              editor.putString("msg", PushService.message);
              editor.commit();
            }
            continue;
          }
          // Reached only when running is false; the loop goes on, and the next read on the closed
          // reader decides whether it ends.
          service.reader.close();
        }
      }
    }
    catch (IOException e)
    {
      // An IOException from close ends the thread after its trace is printed.
      e.printStackTrace();
    }
  }
}
