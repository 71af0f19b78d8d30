/*
 * One-shot global-layout listener that rebuilds a scroll view's container after the first layout
 * pass. On that pass it unregisters itself and removes the first children.length views. It then
 * re-adds the given children, each made visible, and posts a task that shows the content view and
 * any left or right side view.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obvelia.SEEBHorizontalScrollView;

public class HorizontalLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  View[] children;
  ViewGroup container;
  int firstOffset;
  final SEEBHorizontalScrollView scrollView;
  int secondOffset;

  public HorizontalLayoutListener(SEEBHorizontalScrollView scrollView, ViewGroup container, View[] children, int firstOffset, int secondOffset)
  {
    this.scrollView = scrollView;
    this.firstOffset = 0;
    this.secondOffset = 0;
    this.container = container;
    this.children = children;
    this.firstOffset = firstOffset;
    this.secondOffset = secondOffset;
  }

  public void onGlobalLayout()
  {
    // Unregistering on the first callback keeps the rebuild to one run, even though the addView
    // calls below cause further layout passes.
    SEEBHorizontalScrollView.getContentView(this.scrollView).getViewTreeObserver().removeGlobalOnLayoutListener(this);
    // Removes as many leading views as there are children, without requesting layout; the
    // container must hold at least that many.
    this.container.removeViewsInLayout(0, this.children.length);
    Logger.log("w=" + SEEBHorizontalScrollView.getContentView(this.scrollView).getMeasuredWidth() + ", h=" + SEEBHorizontalScrollView.getContentView(this.scrollView).getMeasuredHeight());
    for (int i = 0; ; i++)
    {
      if (i >= this.children.length)
      {
        // Posting defers showing the content until the current layout pass has finished, so it
        // appears only once rebuilt.
        new Handler().post(new Runnable()
        {
          public void run()
          {
            SEEBHorizontalScrollView.getContentView(HorizontalLayoutListener.this.scrollView).setVisibility(0);
            if (SEEBHorizontalScrollView.getLeftView(HorizontalLayoutListener.this.scrollView) != null)
              SEEBHorizontalScrollView.getLeftView(HorizontalLayoutListener.this.scrollView).setVisibility(0);
            if (SEEBHorizontalScrollView.getRightView(HorizontalLayoutListener.this.scrollView) != null)
              SEEBHorizontalScrollView.getRightView(HorizontalLayoutListener.this.scrollView).setVisibility(0);
          }
        });
        return;
      }
      // 0 is View.VISIBLE.
      this.children[i].setVisibility(0);
      if (i == 0)
      {
        int first = this.firstOffset;
      }
      else if (i != 1)
      {
        int second = this.secondOffset;
      }
      this.container.addView(this.children[i]);
    }
  }
}
