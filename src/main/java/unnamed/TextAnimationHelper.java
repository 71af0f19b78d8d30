/*
 * Draws a single line of text for a host view, animating it between two end states by a fraction
 * from 0 to 1 in position, size, colour and shadow. Setters store style, bounds, gravity, text and
 * interpolators, and most call recalculate. Once the view has a size, that runs calculateOffsets
 * to place both ends and calculateCurrent to build the current frame; draw then paints displayText
 * at currentLeft and currentTop. Several public names are paired crosswise with fields, e.g.
 * setExpandedBounds fills collapsedBounds and applyCollapsedStyle sets expandedTextSize, so follow
 * the field, not the method name.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

import android.support.design.R;
import android.support.design.animation.AnimationUtils;
import android.support.v4.math.MathUtils;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;

public final class TextAnimationHelper {
    /**
     * Below API 18, intermediate sizes are drawn from a cached bitmap scaled on the canvas.
     */
    private static final boolean legacyTextRendering = Build.VERSION.SDK_INT < 18;
    private static final Paint debugPaint = null;
    private final View view;
    private final TextPaint textPaint;
    private final Rect expandedBounds;
    private final Rect collapsedBounds;
    /**
     * Interpolated rectangle refreshed each frame by calculateCurrentBounds.
     */
    private final RectF currentBounds;
    private Bitmap expandedBitmap;
    private Paint bitmapPaint;
    private boolean boundsValid;
    private CharSequence text;
    private CharSequence displayText;
    private Typeface expandedTypeface;
    private Typeface collapsedTypeface;
    private Typeface currentTypeface;
    private boolean useBitmap;
    /**
     * Ratio of the interpolated size to expandedTextSize; draw scales the canvas by it, and 1
     * means draw unscaled at currentTextSize.
     */
    private float bitmapScale;
    private float bitmapAscent;
    private float bitmapDescent;
    /**
     * Set when bounds change, so the next ellipsizeText re-truncates even when size and typeface
     * are unchanged.
     */
    private boolean needsRecalc;
    private boolean isRtl;
    private int collapsedTextColor;
    private int expandedTextColor;
    private float collapsedTop;
    private float collapsedLeft;
    private float expandedTop;
    private float expandedLeft;
    private float currentTop;
    private float currentLeft;
    /**
     * Last clamped value from setExpansion; at 0 calculateCurrent takes the expanded* positions,
     * at 1 the collapsed* ones.
     */
    private float expandFraction;
    /**
     * 16 is Gravity.CENTER_VERTICAL with no horizontal bits, so horizontal placement defaults to
     * the left edge.
     */
    private int expandedGravity = 16;
    private int collapsedGravity = 16;
    private float expandedTextSize = 15.0F;
    private float collapsedTextSize = 15.0F;
    private int shadowColorExpanded;
    private float shadowRadiusExpanded;
    private float shadowDxExpanded;
    private float shadowDyExpanded;
    private int shadowColorCollapsed;
    private float shadowRadiusCollapsed;
    private float shadowDxCollapsed;
    private float shadowDyCollapsed;
    private Interpolator sizeInterpolator;
    private Interpolator positionInterpolator;
    /**
     * The paint size used for drawing; it only ever holds one of the two end sizes, and
     * intermediate sizes come from bitmapScale.
     */
    private float currentTextSize;

    static {
        if (debugPaint != null) {
            debugPaint.setAntiAlias(true);
            debugPaint.setColor(-65281);
        }
    }

    public TextAnimationHelper(View view) {
        this.view = view;
        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.expandedBounds = new Rect();
        this.collapsedBounds = new Rect();
        this.currentBounds = new RectF();
    }

    /**
     * Eases the fraction when an interpolator is given, then interpolates linearly: start 10, end
     * 20, fraction 0.25 with no interpolator gives 12.5.
     */
    private static float lerp(float startValue, float endValue, float fraction, Interpolator interpolator) {
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }

        return AnimationUtils.lerp(startValue, endValue, fraction);
    }

    /**
     * Mixes each ARGB channel linearly; ratio 0 returns color1 and 1 returns color2, and 0.5
     * between opaque black and opaque white gives (255,127,127,127) after truncation.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float a = (float)Color.alpha(color1) * inverseRatio + (float)Color.alpha(color2) * ratio;
        float r = (float)Color.red(color1) * inverseRatio + (float)Color.red(color2) * ratio;
        float g = (float)Color.green(color1) * inverseRatio + (float)Color.green(color2) * ratio;
        float b = (float)Color.blue(color1) * inverseRatio + (float)Color.blue(color2) * ratio;
        return Color.argb((int)a, (int)r, (int)g, (int)b);
    }

    /**
     * The 0.001 tolerance keeps float rounding from the interpolation out of the size checks in
     * ellipsizeText.
     */
    private static boolean nearlyEquals(float value1, float value2) {
        return Math.abs(value1 - value2) < 0.001F;
    }

    private static boolean rectEquals(Rect r, int left, int top, int right, int bottom) {
        return r.left == left && r.top == top && r.right == right && r.bottom == bottom;
    }

    /**
     * Direction comes from the first strong character, falling back to the view's layout direction
     * (1 is RTL) when the text has none.
     */
    private boolean calculateIsRtl(CharSequence text) {
        boolean defaultIsRtl = ViewCompat.getLayoutDirection(this.view) == 1;
        return (defaultIsRtl?TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL: TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR).isRtl(text, 0, text.length());
    }

    /**
     * Builds one frame and schedules a redraw. At fraction 0 the position comes from expandedLeft
     * and expandedTop while colour and shadow come from the collapsed values, and the reverse
     * holds at 1.
     */
    private void calculateCurrent(float fraction) {
        this.calculateCurrentBounds(fraction);
        this.currentLeft = lerp(this.expandedLeft, this.collapsedLeft, fraction, this.positionInterpolator);
        this.currentTop = lerp(this.expandedTop, this.collapsedTop, fraction, this.positionInterpolator);
        // Passes a text size, not the fraction: with expandedTextSize 30 and collapsedTextSize 15,
        // fraction 0.5 passes 22.5.
        this.setExpansionFraction(lerp(this.expandedTextSize, this.collapsedTextSize, fraction, this.sizeInterpolator));
        // Equal colours skip the per-frame blend.
        if(this.expandedTextColor != this.collapsedTextColor) {
            this.textPaint.setColor(blendColors(this.collapsedTextColor, this.expandedTextColor, fraction));
        } else {
            this.textPaint.setColor(this.expandedTextColor);
        }

        // Shadow values change linearly, ignoring both interpolators.
        this.textPaint.setShadowLayer(lerp(this.shadowRadiusCollapsed, this.shadowRadiusExpanded, fraction, (Interpolator)null), lerp(this.shadowDxCollapsed, this.shadowDxExpanded, fraction, (Interpolator)null), lerp(this.shadowDyCollapsed, this.shadowDyExpanded, fraction, (Interpolator)null), blendColors(this.shadowColorCollapsed, this.shadowColorExpanded, fraction));
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Left, right and bottom move from collapsedBounds to expandedBounds, while top follows the
     * baselines expandedTop and collapsedTop.
     */
    private void calculateCurrentBounds(float fraction) {
        this.currentBounds.left = lerp(this.collapsedBounds.left, this.expandedBounds.left, fraction, this.positionInterpolator);
        this.currentBounds.top = lerp(this.expandedTop, this.collapsedTop, fraction, this.positionInterpolator);
        this.currentBounds.right = lerp(this.collapsedBounds.right, this.expandedBounds.right, fraction, this.positionInterpolator);
        this.currentBounds.bottom = lerp(this.collapsedBounds.bottom, this.expandedBounds.bottom, fraction, this.positionInterpolator);
    }

    /**
     * The argument is a text size, as passed by calculateCurrent and calculateOffsets; the bitmap
     * path turns on only below API 18 and when bitmapScale is not 1.
     */
    private void setExpansionFraction(float fraction) {
        this.ellipsizeText(fraction);
        this.useBitmap = legacyTextRendering && this.bitmapScale != 1.0F;
        if(this.useBitmap) {
            this.createExpandedBitmap();
        }

        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Sorts a size into an end state, then truncates text with a trailing ellipsis to that state's
     * width. A size within 0.001 of collapsedTextSize uses the expandedBounds width,
     * collapsedTypeface and scale 1. Any other size uses the collapsedBounds width,
     * expandedTypeface and scale size/expandedTextSize, e.g. 22.5/30 = 0.75.
     */
    private void ellipsizeText(float fraction) {
        if(this.text != null) {
            float targetTextSize;
            float availableWidth;
            boolean updateDisplayText;
            if(nearlyEquals(fraction, this.collapsedTextSize)) {
                availableWidth = (float)this.expandedBounds.width();
                targetTextSize = this.collapsedTextSize;
                this.bitmapScale = 1.0F;
                updateDisplayText = this.currentTypeface != this.collapsedTypeface;
                this.currentTypeface = this.collapsedTypeface;
            } else {
                availableWidth = (float)this.collapsedBounds.width();
                targetTextSize = this.expandedTextSize;
                updateDisplayText = this.currentTypeface != this.expandedTypeface;
                this.currentTypeface = this.expandedTypeface;
                if(nearlyEquals(fraction, this.expandedTextSize)) {
                    this.bitmapScale = 1.0F;
                } else {
                    this.bitmapScale = fraction / this.expandedTextSize;
                }
            }

            boolean updateText = updateDisplayText;
            // With no positive width the size is not adopted and needsRecalc stays set, so
            // truncation is redone once bounds arrive; meanwhile only a typeface change forces an
            // update.
            if(availableWidth > 0.0F) {
                updateText = this.currentTextSize != targetTextSize || this.needsRecalc || updateDisplayText;
                this.currentTextSize = targetTextSize;
                this.needsRecalc = false;
            }

            // A null displayText, as left by setText, always forces a fresh truncation.
            if(this.displayText == null || updateText) {
                this.textPaint.setTextSize(this.currentTextSize);
                this.textPaint.setTypeface(this.currentTypeface);
                CharSequence text = TextUtils.ellipsize(this.text, this.textPaint, availableWidth, TextUtils.TruncateAt.END);
                // Direction is recomputed only when the visible string changes.
                if(!TextUtils.equals(text, this.displayText)) {
                    this.displayText = text;
                    this.isRtl = this.calculateIsRtl(this.displayText);
                }

            }
        }
    }

    /**
     * Reads android:fontFamily from the style and returns null when it is absent; 0 is
     * Typeface.NORMAL. The finally block recycles the TypedArray even if reading throws.
     */
    private Typeface loadTypeface(int resId) {
        Context context = this.view.getContext();
        TypedArray arr = context.obtainStyledAttributes(resId, new int[]{android.R.attr.fontFamily});

        try {
            String family = arr.getString(0);
            return family == null?null:Typeface.create(family, 0);
        } finally {
            arr.recycle();
        }
    }

    private void updateCurrent() {
        this.calculateCurrent(this.expandFraction);
    }

    /**
     * Computes both end baselines and left edges. The first pass truncates at collapsedTextSize
     * and places collapsedTop and collapsedLeft in expandedBounds by collapsedGravity. The second
     * does the same at expandedTextSize for expandedTop and expandedLeft in collapsedBounds by
     * expandedGravity. Each pass measures with the paint as its truncation call left it.
     */
    private void calculateOffsets() {
        float oldTextSize = this.currentTextSize;
        this.ellipsizeText(this.collapsedTextSize);
        float textWidth = this.displayText != null?this.textPaint.measureText(this.displayText, 0, this.displayText.length()):0.0F;
        // Resolves START and END to LEFT and RIGHT for the text direction; the mask 112 then
        // selects TOP (48), BOTTOM (80) or centring.
        int hgrav = GravityCompat.getAbsoluteGravity(this.collapsedGravity, this.isRtl?1:0);
        switch(hgrav & 112) {
            case 48:
                this.collapsedTop = (float)this.expandedBounds.top - this.textPaint.ascent();
                break;
            case 80:
                // The baseline sits on the bottom edge, so descenders extend below the box.
                this.collapsedTop = (float)this.expandedBounds.bottom;
                break;
            default:
                // Centring: with ascent -12, descent 4 and centreY 50, the baseline is 8 - 4 + 50
                // = 54.
                this.collapsedTop = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F - this.textPaint.descent() + (float)this.expandedBounds.centerY();
        }

        // Mask 7 selects CENTER_HORIZONTAL (1), RIGHT (5) or the left edge.
        switch(hgrav & 7) {
            case 1:
                // Example: 40-wide text in a box centred at 100 starts at 80.
                this.collapsedLeft = (float)this.expandedBounds.centerX() - textWidth / 2.0F;
                break;
            case 5:
                this.collapsedLeft = (float)this.expandedBounds.right - textWidth;
                break;
            default:
                this.collapsedLeft = (float)this.expandedBounds.left;
        }

        this.ellipsizeText(this.expandedTextSize);
        textWidth = this.displayText != null?this.textPaint.measureText(this.displayText, 0, this.displayText.length()):0.0F;
        hgrav = GravityCompat.getAbsoluteGravity(this.expandedGravity, !this.isRtl?0:1);
        switch(hgrav & 112) {
            case 48:
                this.expandedTop = (float)this.collapsedBounds.top - this.textPaint.ascent();
                break;
            case 80:
                this.expandedTop = (float)this.collapsedBounds.bottom;
                break;
            default:
                this.expandedTop = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F - this.textPaint.descent() + (float)this.collapsedBounds.centerY();
        }

        switch(hgrav & 7) {
            case 1:
                this.expandedLeft = (float)this.collapsedBounds.centerX() - textWidth / 2.0F;
                break;
            case 5:
                this.expandedLeft = (float)this.collapsedBounds.right - textWidth;
                break;
            default:
                this.expandedLeft = (float)this.collapsedBounds.left;
        }

        // The cached bitmap belongs to the old layout, so it is dropped before the size is
        // reapplied.
        this.clearBitmap();
        // Reapplies the size in effect before the two measuring passes moved currentTextSize;
        // recalculate then follows with updateCurrent.
        this.setExpansionFraction(oldTextSize);
    }

    /**
     * Renders displayText once into an ARGB bitmap sized to its measured width and its
     * ascent-to-descent height, after calculateCurrent(0) sets the paint to the fraction-0 size,
     * colour and shadow. It runs only when no bitmap exists, collapsedBounds is not empty and
     * there is text; the stored ascent and descent let draw position the bitmap.
     */
    private void createExpandedBitmap() {
        if(this.expandedBitmap == null && !this.collapsedBounds.isEmpty() && !TextUtils.isEmpty(this.displayText)) {
            this.calculateCurrent(0.0F);
            this.bitmapAscent = this.textPaint.ascent();
            this.bitmapDescent = this.textPaint.descent();
            int w = Math.round(this.textPaint.measureText(this.displayText, 0, this.displayText.length()));
            int h = Math.round(this.bitmapDescent - this.bitmapAscent);
            if(w > 0 && h > 0) {
                this.expandedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(this.expandedBitmap);
                // A baseline at h minus descent puts the descent band at the bottom: ascent -12
                // and descent 4 give h 16 and baseline 12.
                c.drawText(this.displayText, 0, this.displayText.length(), 0.0F, (float)h - this.textPaint.descent(), this.textPaint);
                if(this.bitmapPaint == null) {
                    // 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, which smooths the bitmap when the
                    // canvas scales it.
                    this.bitmapPaint = new Paint(3);
                }

            }
        }
    }

    /**
     * Recycling frees the pixels right away; nulling the field lets createExpandedBitmap build a
     * new one.
     */
    private void clearBitmap() {
        if(this.expandedBitmap != null) {
            this.expandedBitmap.recycle();
            this.expandedBitmap = null;
        }

    }

    /**
     * draw paints nothing until both rectangles have positive width and height.
     */
    void updateBoundsValid() {
        this.boundsValid = this.expandedBounds.width() > 0 && this.expandedBounds.height() > 0 && this.collapsedBounds.width() > 0 && this.collapsedBounds.height() > 0;
    }

    /**
     * A changed value triggers a full recalculation; the same value is a no-op.
     */
    public void setExpandedTextSize(float textSize) {
        if(this.expandedTextSize != textSize) {
            this.expandedTextSize = textSize;
            this.recalculate();
        }

    }

    public void setExpandedTextColor(int textColor) {
        if(this.expandedTextColor != textColor) {
            this.expandedTextColor = textColor;
            this.recalculate();
        }

    }

    /**
     * Writes collapsedBounds, which supplies the expanded* positions and the width used for
     * non-collapsed sizes. It only marks needsRecalc, so a later recalculate is needed for the
     * bounds to take effect.
     */
    public void setExpandedBounds(int left, int top, int right, int bottom) {
        if(!rectEquals(this.collapsedBounds, left, top, right, bottom)) {
            this.collapsedBounds.set(left, top, right, bottom);
            this.needsRecalc = true;
            this.updateBoundsValid();
        }

    }

    /**
     * Scales the canvas by bitmapScale around currentLeft and currentTop, so an intermediate size
     * is the end-state text magnified or shrunk; save and restoreToCount keep that scale off the
     * caller's canvas.
     */
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        if(this.displayText != null && this.boundsValid) {
            float x = this.currentLeft;
            float y = this.currentTop;
            boolean drawTexture = this.useBitmap && this.expandedBitmap != null;
            this.textPaint.setTextSize(this.currentTextSize);
            float ascent;
            float descent;
            if(drawTexture) {
                ascent = this.bitmapAscent * this.bitmapScale;
                descent = this.bitmapDescent * this.bitmapScale;
            } else {
                ascent = this.textPaint.ascent() * this.bitmapScale;
                descent = this.textPaint.descent() * this.bitmapScale;
            }

            if(drawTexture) {
                // The ascent is negative, so this moves y up and lands the bitmap's top where the
                // text's ascent would be.
                y += ascent;
            }

            if(this.bitmapScale != 1.0F) {
                canvas.scale(this.bitmapScale, this.bitmapScale, x, y);
            }

            if(drawTexture) {
                canvas.drawBitmap(this.expandedBitmap, x, y, this.bitmapPaint);
            } else {
                canvas.drawText(this.displayText, 0, this.displayText.length(), x, y, this.textPaint);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * Sets both typefaces to the same value, so the ends differ only in size, colour and shadow
     * until a style call loads a font.
     */
    public void setExpandedTypeface(Typeface typeface) {
        this.expandedTypeface = typeface;
        this.collapsedTypeface = typeface;
        this.recalculate();
    }

    /**
     * Eases size only; position uses positionInterpolator.
     */
    public void setSizeInterpolator(Interpolator interpolator) {
        this.sizeInterpolator = interpolator;
        this.recalculate();
    }

    /**
     * A null text always passes the check; any new text drops the cached display string and bitmap
     * before recalculating.
     */
    public void setText(CharSequence text) {
        if(text == null || !text.equals(this.text)) {
            this.text = text;
            this.displayText = null;
            this.clearBitmap();
            this.recalculate();
        }

    }

    /**
     * Falls back to Typeface.DEFAULT when no typeface is loaded.
     */
    public Typeface getCollapsedTypeface() {
        return this.collapsedTypeface != null?this.collapsedTypeface: Typeface.DEFAULT;
    }

    /**
     * Clamps to 0..1, so 1.3 becomes 1; an unchanged value skips the frame update.
     */
    public void setExpansion(float fraction) {
        fraction = MathUtils.clamp(fraction, 0.0F, 1.0F);
        if(fraction != this.expandFraction) {
            this.expandFraction = fraction;
            this.updateCurrent();
        }

    }

    public void setCollapsedTextColor(int textColor) {
        if(this.collapsedTextColor != textColor) {
            this.collapsedTextColor = textColor;
            this.recalculate();
        }

    }

    /**
     * Writes expandedBounds, which supplies the collapsed* positions and the width used at
     * collapsedTextSize; like setExpandedBounds, it needs a later recalculate.
     */
    public void setCollapsedBounds(int left, int top, int right, int bottom) {
        if(!rectEquals(this.expandedBounds, left, top, right, bottom)) {
            this.expandedBounds.set(left, top, right, bottom);
            this.needsRecalc = true;
            this.updateBoundsValid();
        }

    }

    public void setPositionInterpolator(Interpolator interpolator) {
        this.positionInterpolator = interpolator;
        this.recalculate();
    }

    public float getExpansionFraction() {
        return this.expandFraction;
    }

    public void setExpandedGravity(int gravity) {
        if(this.expandedGravity != gravity) {
            this.expandedGravity = gravity;
            this.recalculate();
        }

    }

    /**
     * Returns collapsedTextSize, the field that applyExpandedStyle writes.
     */
    public float getExpandedTextSize() {
        return this.collapsedTextSize;
    }

    public void setCollapsedGravity(int gravity) {
        if(this.collapsedGravity != gravity) {
            this.collapsedGravity = gravity;
            this.recalculate();
        }

    }

    /**
     * Does nothing while the view has no size, so setters called before layout take effect only at
     * a later recalculate.
     */
    public void recalculate() {
        if(this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            this.calculateOffsets();
            this.updateCurrent();
        }

    }

    /**
     * Reads a TextAppearance style. Its colour goes to expandedTextColor, its size to
     * collapsedTextSize and its shadow to the expanded shadow fields, and on API 16+ its font
     * family goes to collapsedTypeface. Shadow values default to 0 when absent, so a style without
     * a shadow clears it.
     */
    public void applyExpandedStyle(int resId) {
        TypedArray attrs = this.view.getContext().obtainStyledAttributes(resId, R.styleable.TextAppearance);
        if(attrs.hasValue(R.styleable.TextAppearance_android_textColor)) {
            this.expandedTextColor = attrs.getColor(R.styleable.TextAppearance_android_textColor, this.expandedTextColor);
        }

        if(attrs.hasValue(R.styleable.TextAppearance_android_textSize)) {
            // Read as whole pixels; the default is the current size truncated to int, e.g. 15.7
            // becomes 15.
            this.collapsedTextSize = (float)attrs.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, (int)this.collapsedTextSize);
        }

        this.shadowColorExpanded = attrs.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        this.shadowDxExpanded = attrs.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
        this.shadowDyExpanded = attrs.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
        this.shadowRadiusExpanded = attrs.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
        attrs.recycle();
        // The fontFamily lookup runs only on API 16 and up; older versions keep the previous
        // typeface.
        if(Build.VERSION.SDK_INT >= 16) {
            this.collapsedTypeface = this.loadTypeface(resId);
        }

        this.recalculate();
    }

    public CharSequence getText() {
        return this.text;
    }

    /**
     * Pairs the style the other way round. Its colour goes to collapsedTextColor, its size to
     * expandedTextSize and its shadow to the collapsed fields, and on API 16+ its font family goes
     * to expandedTypeface.
     */
    public void applyCollapsedStyle(int resId) {
        TypedArray attrs = this.view.getContext().obtainStyledAttributes(resId, R.styleable.TextAppearance);
        if(attrs.hasValue(R.styleable.TextAppearance_android_textColor)) {
            this.collapsedTextColor = attrs.getColor(R.styleable.TextAppearance_android_textColor, this.collapsedTextColor);
        }

        if(attrs.hasValue(R.styleable.TextAppearance_android_textSize)) {
            this.expandedTextSize = (float)attrs.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, (int)this.expandedTextSize);
        }

        this.shadowColorCollapsed = attrs.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        this.shadowDxCollapsed = attrs.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
        this.shadowDyCollapsed = attrs.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
        this.shadowRadiusCollapsed = attrs.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
        attrs.recycle();
        if(Build.VERSION.SDK_INT >= 16) {
            this.expandedTypeface = this.loadTypeface(resId);
        }

        this.recalculate();
    }

    public int getExpandedTextColor() {
        return this.expandedTextColor;
    }
}
