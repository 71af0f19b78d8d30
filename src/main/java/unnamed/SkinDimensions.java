/*
 * Mutable set of layout measurements for one skin, set to base values and resized in place by
 * scaleAll. Most fields are multiplied by the ratio. A group of paddings, margins, gaps and a few
 * heights instead grow by five units per unit of ratio above one, so they change more slowly than
 * sizes. textSize, bannerGap and the caption fields are never touched by scaleAll.
 */
package unnamed;

import com.iflytek.util.log.Logging;

public class SkinDimensions
{
  /**
   * Fields are public and overwritten in place by scaleAll, so every holder of this object sees
   * the scaled values afterward.
   */
  public float bannerGap = 22.0F;
  public float bannerHeight = 15.0F;
  public float buttonMargin = 10.0F;
  public float buttonPadding = 10.0F;
  public float buttonSize = 25.0F;
  public float buttonWidth = 30.0F;
  public float captionGap = 20.0F;
  public float captionHeight = 14.0F;
  public float captionSize = 12.0F;
  public float captionWidth = 34.0F;
  public float cellHeight = 20.0F;
  public float cellMargin = 40.0F;
  public float cellPadding = 40.0F;
  public float cellWidth = 20.0F;
  public float dialogGap = 20.0F;
  public float dialogHeight = 190.0F;
  public float dialogMargin = 60.0F;
  public float dialogPadding = 70.0F;
  public float dialogWidth = 315.0F;
  public float dividerWidth = 5.0F;
  public float footerHeight = 50.0F;
  public float gridGap = 10.0F;
  public float gridHeight = 100.0F;
  public float gridPadding = 15.0F;
  public float gridWidth = 34.0F;
  public float headerHeight = 20.0F;
  public float iconHeight = 55.0F;
  public float iconMargin = 8.0F;
  public float iconWidth = 64.0F;
  public float keyboardGap = 50.0F;
  public float keyboardHeight = 60.0F;
  public float keyboardWidth = 360.0F;
  public float labelMarginEnd = 20.0F;
  public float labelMarginStart = 20.0F;
  public float labelSize = 12.0F;
  public float listHeight = 40.0F;
  public float listWidth = 40.0F;
  public float mainHeight = 58.0F;
  public float mainWidth = 64.0F;
  public float menuWidth = 72.0F;
  public float panelHeight = 290.0F;
  public float panelWidth = 170.0F;
  public float popupGap = 13.0F;
  public float popupHeight = 44.0F;
  public float popupMargin = 18.0F;
  public float popupWidth = 144.0F;
  public float rowHeight = 40.0F;
  public float rowHeightLarge = 60.0F;
  public float sideGap = 15.0F;
  public float sideWidth = 70.0F;
  public float spacing = 15.0F;
  public float tabGap = 55.0F;
  public float tabHeight = 18.0F;
  public float tabPadding = 15.0F;
  public float tabWidth = 33.0F;
  public float textMargin = 10.0F;
  public float textPadding = 14.0F;
  public float textPaddingSmall = 14.0F;
  public float toolbarGap = 22.0F;
  public float toolbarHeight = 60.0F;
  public float toolbarWidth = 360.0F;
  /** Reading page text margins and the gap between text lines. */
  public float leftMargin = 20.0F;
  public float rightMargin = 20.0F;
  public float topMargin = 10.0F;
  public float bottomMargin = 10.0F;
  public float lineMargin = 10.0F;
  /** Title bar and bottom bar of the main screens, the store's top tabs. */
  public float titleBarHeight = 60.0F;
  public float bottomBarHeight = 60.0F;
  public float topTabHeight = 40.0F;
  /** Width of the left menu the main page scrolls aside for. */
  public float scrollOffset = 180.0F;
  /** Menu text size in sp, so it is not rescaled. */
  public float textSize = 16.0F;
  /** Product of every ratio applied by scaleAll. */
  public float scale = 1.0F;

  /**
   * Applies one ratio to the current values; calling it twice compounds, e.g. ratio 1.5 twice
   * turns mainWidth 64 into 144 and leaves scale at 2.25.
   */
  public void scaleAll(float ratio)
  {
    // Logs the ratio under a fixed tag through the library logger.
    Logging.d("SKinInfo", "ratio = " + ratio);
    // Proportional rule: ratio 1.5 turns mainWidth 64 into 96 and menuWidth 72 into 108.
    this.mainWidth = (ratio * this.mainWidth);
    this.menuWidth = (ratio * this.menuWidth);
    this.iconMargin = (ratio * this.iconMargin);
    this.iconWidth = (ratio * this.iconWidth);
    this.iconHeight = (ratio * this.iconHeight);
    this.sideWidth = (ratio * this.sideWidth);
    this.panelWidth = (ratio * this.panelWidth);
    this.panelHeight = (ratio * this.panelHeight);
    this.rowHeight = (ratio * this.rowHeight);
    this.rowHeightLarge = (ratio * this.rowHeightLarge);
    // Additive rule: ratio 1.5 turns textPadding 14 into 16.5 instead of 21, and ratio 0.5 turns
    // it into 11.5.
    this.textPadding = (5 * (ratio - 1.0F) + this.textPadding);
    this.textMargin = (5 * (ratio - 1.0F) + this.textMargin);
    this.textPaddingSmall = (5 * (ratio - 1.0F) + this.textPaddingSmall);
    this.buttonWidth = (this.buttonWidth * ratio);
    this.buttonMargin = (5 * (ratio - 1.0F) + this.buttonMargin);
    this.buttonSize = (this.buttonSize * ratio);
    this.buttonPadding = (5 * (ratio - 1.0F) + this.buttonPadding);
    this.headerHeight = (this.headerHeight * ratio);
    this.footerHeight = (this.footerHeight * ratio);
    this.labelMarginStart = (this.labelMarginStart * ratio);
    this.labelMarginEnd = (this.labelMarginEnd * ratio);
    this.labelSize = (this.labelSize * ratio);
    this.dividerWidth = (this.dividerWidth * ratio);
    this.spacing = (this.spacing * ratio);
    this.sideGap = (5 * (ratio - 1.0F) + this.sideGap);
    // bannerHeight takes the additive rule unlike most heights: 15 at ratio 2 becomes 20, not 30.
    this.bannerHeight = (5 * (ratio - 1.0F) + this.bannerHeight);
    this.listWidth = (this.listWidth * ratio);
    this.listHeight = (this.listHeight * ratio);
    this.cellWidth = (this.cellWidth * ratio);
    this.cellHeight = (this.cellHeight * ratio);
    this.cellMargin = (this.cellMargin * ratio);
    this.cellPadding = (this.cellPadding * ratio);
    this.gridHeight = (this.gridHeight * ratio);
    this.gridWidth = (this.gridWidth * ratio);
    this.gridGap = (5 * (ratio - 1.0F) + this.gridGap);
    this.tabWidth = (this.tabWidth * ratio);
    this.tabGap = (this.tabGap * ratio);
    this.gridPadding = (5 * (ratio - 1.0F) + this.gridPadding);
    // tabHeight is additive too: 18 at ratio 0.5 becomes 15.5.
    this.tabHeight = (5 * (ratio - 1.0F) + this.tabHeight);
    this.tabPadding = (5 * (ratio - 1.0F) + this.tabPadding);
    this.dialogWidth = (this.dialogWidth * ratio);
    this.dialogHeight = (this.dialogHeight * ratio);
    this.dialogMargin = (this.dialogMargin * ratio);
    this.dialogPadding = (this.dialogPadding * ratio);
    this.dialogGap = (this.dialogGap * ratio);
    this.popupWidth = (this.popupWidth * ratio);
    this.popupHeight = (this.popupHeight * ratio);
    this.popupMargin = (this.popupMargin * ratio);
    this.popupGap = (5 * (ratio - 1.0F) + this.popupGap);
    this.keyboardWidth = (this.keyboardWidth * ratio);
    this.keyboardHeight = (this.keyboardHeight * ratio);
    this.keyboardGap = (this.keyboardGap * ratio);
    this.toolbarWidth = (this.toolbarWidth * ratio);
    this.toolbarHeight = (this.toolbarHeight * ratio);
    // toolbarGap is proportional, as are keyboardGap, tabGap and dialogGap, while popupGap,
    // gridGap and sideGap are additive.
    this.toolbarGap = (ratio * this.toolbarGap);
    this.leftMargin = (this.leftMargin * ratio);
    this.rightMargin = (this.rightMargin * ratio);
    this.topMargin = (this.topMargin * ratio);
    this.bottomMargin = (this.bottomMargin * ratio);
    this.lineMargin = (this.lineMargin * ratio);
    this.titleBarHeight = (this.titleBarHeight * ratio);
    this.bottomBarHeight = (this.bottomBarHeight * ratio);
    this.topTabHeight = (this.topTabHeight * ratio);
    // Example: 180 at ratio 0.9 becomes 162.
    this.scrollOffset = (this.scrollOffset * ratio);
    this.scale = (this.scale * ratio);
  }
}
