package unnamed;

import com.obvelia.BlockThread;

/**
 * Called on a BlockThread's own thread once its looper is ready, with the data given to it.
 */
public interface BlockThreadCallback {
    /**
     * Work done here runs on thread, not on the thread that created it.
     */
    void onThreadReady(BlockThread thread, Object data);
}
