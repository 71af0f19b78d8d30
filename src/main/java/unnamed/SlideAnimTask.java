package unnamed;

import android.os.AsyncTask;
import android.view.ViewGroup.MarginLayoutParams;

import com.obvelia.SlidingSwitcherView;

/**
 * Slides the pages of a SlidingSwitcherView: the first page's left margin moves by the given
 * step (negative goes to the next page) every 10 ms until it reaches a page offset, where it
 * snaps into place.
 */
public class SlideAnimTask extends AsyncTask<Integer, Integer, Integer> {

    private final SlidingSwitcherView view;

    public SlideAnimTask(SlidingSwitcherView view) {
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Integer... speed) {
        // This runs on a background thread. It only reads the margin, and each step is applied on
        // the UI thread through publishProgress.
        int leftMargin = SlidingSwitcherView.getPageParams(view).leftMargin;
        while (true) {
            leftMargin = leftMargin + speed[0];
            // Checked before publishing, so the last frame is the snapped offset and never a value
            // past it.
            if (SlidingSwitcherView.isWithinPageOf(view, leftMargin, speed[0])) {
                leftMargin = SlidingSwitcherView.findNearestOffsetOf(view, leftMargin);
                break;
            }
            publishProgress(leftMargin);
            // At 10 ms per step, a step of -20 moves roughly 2000 px per second, plus the time
            // each step takes.
            SlidingSwitcherView.pauseView(view, 10);
        }
        return leftMargin;
    }

    @Override
    protected void onProgressUpdate(Integer... leftMargin) {
        setMargin(leftMargin[0]);
    }

    @Override
    protected void onPostExecute(Integer leftMargin) {
        setMargin(leftMargin);
    }

    private void setMargin(int leftMargin) {
        MarginLayoutParams params = SlidingSwitcherView.getPageParams(view);
        params.leftMargin = leftMargin;
        // Setting the params again makes the first page lay out at the new margin.
        SlidingSwitcherView.getFirstPage(view).setLayoutParams(params);
    }
}
