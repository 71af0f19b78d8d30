/*
 * Plain holder of string fields for one item handled by a process object; the constructor records
 * the owner and leaves the message fields null.
 */
package unnamed;

import com.obvelia.ObveLiaCommonProcess;

public class ProcessData
{
  public String body;
  public String code;
  public String extra;
  final ObveLiaCommonProcess process;
  public String sender;
  public String timestamp;
  public String title;
  public String orderSeq, subscribeUrl, productId, contentId, chapterId, chapterNum;

  public ProcessData(ObveLiaCommonProcess process)
  {
    this.process = process;
    this.code = null;
    this.title = null;
    this.body = null;
    this.sender = null;
    this.timestamp = null;
    this.extra = null;
  }
}
