package unnamed;

import com.obvelia.ObveLiaCommonProcess;

/**
 * Receives type and status notifications from a ObveLiaCommonProcess.
 */
public abstract interface ProcessListener
{
  public abstract void ProcessNotify(ObveLiaCommonProcess process, int type, int status);
}
