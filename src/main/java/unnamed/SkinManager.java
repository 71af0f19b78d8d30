/*
 * Builds skin dimension sets from a screen-fit scale. initSkin picks the smaller of width/480 and
 * height/800, and createSkin applies it to fresh base values, optionally storing the result as the
 * current skin.
 */
package unnamed;

public class SkinManager
{
  public static SkinDimensions currentSkin = null;
  public static float scale = 1.0F;

  public static SkinDimensions createSkin(int skinId, boolean makeCurrent)
  {
    SkinDimensions skin = new SkinDimensions();
    skin.scaleAll(scale);
    if (makeCurrent)
      currentSkin = skin;
    return skin;
  }

  public static void initSkin(int width, int height, int skinId, boolean makeCurrent)
  {
    // Example: 720 by 1280 gives 1.5 and 1.6, so scale becomes 1.5.
    float widthScale = width / 480.0F;
    float heightScale = height / 800.0F;
    scale = widthScale;
    if (scale > heightScale)
      scale = heightScale;
    createSkin(skinId, makeCurrent);
  }
}
