/*
 * One-shot global-layout listener for the left menu: after the menu's scroll view lays out, it
 * unregisters itself and replaces the container's leading views with the given children, adding
 * each with the menu's start offset as width and end offset as height.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obvelia.LeftMenuScrollView;

public class MenuLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  View[] children;
  ViewGroup container;
  final LeftMenuScrollView menu;

  public MenuLayoutListener(LeftMenuScrollView menu, ViewGroup container, View[] children)
  {
    this.menu = menu;
    this.container = container;
    this.children = children;
  }

  public void onGlobalLayout()
  {
    LeftMenuScrollView.getScrollView(this.menu).getViewTreeObserver().removeGlobalOnLayoutListener(this);
    // Removes children.length views from index 0 without a layout request; the following addView
    // calls request layout themselves.
    this.container.removeViewsInLayout(0, this.children.length);
    for (int i = 0; ; i++)
    {
      if (i >= this.children.length)
        return;
      this.container.addView(this.children[i], LeftMenuScrollView.getStartOffset(menu), LeftMenuScrollView.getEndOffset(menu));
    }
  }
}
