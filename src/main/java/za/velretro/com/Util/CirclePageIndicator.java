/*
 * Follows a ViewPager: once setViewPager registers this view as the pager's page-change listener,
 * the scroll and select callbacks update currentPage and pageOffset and redraw. The number of
 * circles is read from the pager's adapter at every measure and draw, so notifyDataSetChanged must
 * be called after the adapter's count changes. Outline circles are drawn for every page, and the
 * filled circle goes on top at the current position; it slides with the scroll unless snap is set.
 * Only currentPage survives a saved instance state.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import za.velretro.com.ResourceIds;

/**
 * A row of circles under a ViewPager, one a page; the current page's circle is filled.
 * Attributes are read through the ResourceIds.CirclePageIndicator styleable.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean centered;
    private boolean snap;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.CirclePageIndicator);
        centered = a.getBoolean(ResourceIds.CirclePageIndicator_centered, true);
        snap = a.getBoolean(ResourceIds.CirclePageIndicator_snap, false);
        radius = a.getDimension(ResourceIds.CirclePageIndicator_radius, 3 * density);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(ResourceIds.CirclePageIndicator_pageColor, 0x00000000));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(ResourceIds.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
        strokePaint.setStrokeWidth(a.getDimension(ResourceIds.CirclePageIndicator_strokeWidth, density));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(ResourceIds.CirclePageIndicator_fillColor, 0xFFFFFFFF));
        a.recycle();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        // Zero when no pager or adapter is attached, which makes onDraw draw nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Circles of diameter 2r with a gap of r between them, plus one pixel: radius 3 and 4
        // pages give 24 + 9 + 1 = 34 pixels, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Centre-to-centre distance: one diameter plus a gap of one radius.
        float step = 3 * radius;
        float left = getPaddingLeft() + radius;
        if (centered) {
            // The row spans count*step - radius, and half the leftover width is added. With width
            // 100, no padding, radius 3 and 4 pages: left = 3 + (100 - 36 + 3) / 2 = 36.5, so the
            // circles span 33.5 to 66.5.
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - count * step + radius) / 2.0f;
        }
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            float x = left + i * step;
            // The default page colour is fully transparent, so by default this fill pass is
            // skipped and only the outlines show.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, y, radius, pagePaint);
            }
            canvas.drawCircle(x, y, radius, strokePaint);
        }
        // Without snap the fill follows the swipe: page 1 with offset 0.5 draws it halfway between
        // the second and third circles.
        float current = snap ? currentPage : currentPage + pageOffset;
        canvas.drawCircle(left + current * step, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPage = currentPage;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the page is restored; the cast expects the SavedState written by
        // onSaveInstanceState.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        currentPage = saved.currentPage;
        requestLayout();
    }

    static class SavedState extends View.BaseSavedState {
        /**
         * Android rebuilds the state from a parcel through this static CREATOR field.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int currentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the parcel in the order writeToParcel writes it: the superclass state first, then
         * the page index.
         */
        SavedState(Parcel in, byte unused) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
