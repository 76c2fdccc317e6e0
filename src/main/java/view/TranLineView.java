/*
 * Parses each range's times into fractional hours, stored as {start, end} pairs per track, and
 * draws them over full-width track bars on a 0 to 24 hour scale with labelled ticks. The setters
 * replace one track's pairs and invalidate. onMeasure reserves the same stack of text row, gaps
 * and two bars that onDraw lays out from the top padding down.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import project.foxconndriver.com.cn.R;

/**
 * A line of one day's 24 hours with its service (work) ranges on the upper track and its
 * appointment ranges on the lower one, in two colours. Each range is a map with "Start" and
 * "End" as "HH:mm"; "24:00" is the end of the day. A range whose end is not after its start
 * covers no time and is not drawn.
 */
public class TranLineView extends View {
    private final List<float[]> mServiceRanges = new ArrayList<>();
    private final List<float[]> mAppointRanges = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarHeight;
    private final float mGap;

    public TranLineView(Context context) {
        this(context, null);
    }

    public TranLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(getResources().getColor(R.color.tranline_text));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBarHeight = dp(6);
        mGap = dp(3);
    }

    public void setmServiceList(List<Map> list) {
        toRanges(list, mServiceRanges);
        invalidate();
    }

    public void setmAppointList(List<Map> list) {
        toRanges(list, mAppointRanges);
        invalidate();
    }

    private void toRanges(List<Map> list, List<float[]> ranges) {
        ranges.clear();
        for (Map map : list) {
            // Values are read through toString, so strings or any object that prints as "HH:mm"
            // work; a missing key or a malformed time throws after the list has already been
            // cleared.
            ranges.add(new float[]{toHours(map.get("Start").toString()), toHours(map.get("End").toString())});
        }
    }

    /** "HH:mm" as hours of the day, e.g. "18:30" gives 18.5 and "24:00" gives 24. */
    private static float toHours(String time) {
        String[] parts = time.trim().split(":");
        // Minutes become a fraction of an hour, e.g. "07:45" gives 7 + 45/60 = 7.75.
        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float textHeight() {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reserves one text line, three gaps and two bars plus padding, rounded up. onDraw places
        // only two gaps, so the third is space below the lower bar. resolveSize lets an exact or
        // smaller parent size win.
        int height = (int) Math.ceil(getPaddingTop() + textHeight() + 3 * mGap + 2 * mBarHeight + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the "24" label plus one pixel is kept free at each end, so labels centred on hours
        // 0 and 24 are not clipped.
        float labelHalf = mTextPaint.measureText("24") / 2 + 1;
        float left = getPaddingLeft() + labelHalf;
        float right = getWidth() - getPaddingRight() - labelHalf;
        float hourWidth = (right - left) / 24;
        if (hourWidth <= 0) {
            return;
        }
        // Labels every 1, 2, 3, 4, 6 or 12 hours, whichever is the first to leave room between them.
        int step = 12;
        for (int s : new int[]{1, 2, 3, 4, 6}) {
            // A step fits when its span is at least 1.5 label widths. With labelHalf 10px and
            // hourWidth 12px, spans of 12 and 24 fall short of 30 but 36 passes, so labels go at
            // 0, 3, 6 … 24.
            if (s * hourWidth >= labelHalf * 3) {
                step = s;
                break;
            }
        }
        // The ascent is negative, so subtracting it puts the labels' tops at the top padding.
        float baseline = getPaddingTop() - mTextPaint.getFontMetrics().ascent;
        float serviceTop = getPaddingTop() + textHeight() + mGap;
        float appointTop = serviceTop + mBarHeight + mGap;
        float bottom = appointTop + mBarHeight;

        mBarPaint.setColor(getResources().getColor(R.color.tranline_track));
        canvas.drawRect(left, serviceTop, right, serviceTop + mBarHeight, mBarPaint);
        canvas.drawRect(left, appointTop, right, bottom, mBarPaint);
        drawRanges(canvas, mServiceRanges, R.color.tranline_service, left, hourWidth, serviceTop);
        drawRanges(canvas, mAppointRanges, R.color.tranline_appoint, left, hourWidth, appointTop);

        mBarPaint.setColor(getResources().getColor(R.color.tranline_text));
        for (int hour = 0; hour <= 24; hour++) {
            float x = left + hour * hourWidth;
            // Every candidate step divides 24, so hours 0 and 24 are always labelled; ticks run
            // from half a gap above the upper bar to the lower bar's bottom.
            if (hour % step == 0) {
                canvas.drawText(String.valueOf(hour), x, baseline, mTextPaint);
                canvas.drawRect(x - 0.5f, serviceTop - mGap / 2, x + 0.5f, bottom, mBarPaint);
            }
        }
    }

    private void drawRanges(Canvas canvas, List<float[]> ranges, int colorId, float left, float hourWidth, float top) {
        mBarPaint.setColor(getResources().getColor(colorId));
        for (float[] range : ranges) {
            // A range crossing midnight, such as "22:00" to "02:00", gives {22, 2} and is skipped;
            // where ranges overlap, later ones paint over earlier ones.
            if (range[1] > range[0]) {
                canvas.drawRect(left + range[0] * hourWidth, top, left + range[1] * hourWidth, top + mBarHeight, mBarPaint);
            }
        }
    }
}
