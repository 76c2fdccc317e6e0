/*
 * Draws a rounded progress bar with a percentage label. setMaxValue sets the scale, and
 * setCurrentValue turns a value into a fill width (offset) and a label string, then calls
 * invalidate so onDraw paints the gray track, the filled part and the text. The constructor reads
 * the text size from the downloadProgressBar attributes and measures "100%" to reserve space on
 * the right, which narrows the width used for the fill. mBound is shared between frames, so each
 * frame places the bars using the text bounds measured on the previous frame.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import project.foxconndriver.com.cn.R;

public class DownLoadProgressBar extends View {
    private Paint paint = new Paint();
    private Paint paintText = new Paint();

    private float offset = 1;
    private float maxvalue = 0;
    private float currentValue = 0;
    private Rect mBound = new Rect();

    private String percentValue = "0%";

    private float offsetRight = 5;
    private int textSize = 25;
    private float offsetTop = 30;

    public DownLoadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.downloadProgressBar);
        // getDimension returns pixels and falls back to 36 when the attribute is absent; textSize
        // must be set before getTextWidth below, which measures with it.
        textSize = (int) ta.getDimension(R.styleable.downloadProgressBar_progressTextSize, 36);
        ta.recycle();

        //初始化右侧留白宽度
        getTextWidth();
    }

    public DownLoadProgressBar(Context context) {
        this(context, null);
    }

    public DownLoadProgressBar(Context context, AttributeSet attribute) {
        this(context, attribute, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景
        int textWidth = mBound.width();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.lighter_gray));
        paint.setAntiAlias(true);
        // The track spans x 20 to the width minus the reserved space plus the last measured text
        // width plus 10, and y 8 to 54; on the first draw mBound is still empty, so textWidth is
        // 0.
        RectF rect = new RectF(20, 8, getWidth() - offsetRight + textWidth + 10, 54);
        canvas.drawRoundRect(rect, 15, 15, paint);
        rect = new RectF(20, 8, offset + textWidth + 10, 54);

        //绘制进度
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorPrimary2));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, 18, 15, paint);

        paint.setColor(getResources().getColor(R.color.lighter_gray));
        paint.setStrokeWidth(48);
        paintText.setColor(getResources().getColor(R.color.colorPrimary2));
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);
        paintText.getTextBounds(percentValue, 0, percentValue.length(), mBound);
        // When the fill edge nears the label, which starts at width / 2 - 30, the text turns white
        // so it stays readable on the fill color.
        if (offset > getWidth() / 2 - textWidth - 30) {
            paintText.setColor(getResources().getColor(R.color.white));
        }
        canvas.drawText(percentValue, getWidth() / 2 - 30, offsetTop + mBound.height() / 2 - 2, paintText);
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        if (currentValue < maxvalue) {
            // Example: width 500, offsetRight 60, max 200 and current 50 give offset 440 * 50 /
            // 200 = 110 and the label "25%"; at or above the max, the fill is pinned to the full
            // usable width.
            offset = (getWidth() - offsetRight) * currentValue / maxvalue;
        } else {
            offset = getWidth() - offsetRight;
        }
        // The int cast truncates, so 99.9 percent shows "99%"; "100%" appears only when the ratio
        // reaches 1.
        int value = (int)(this.currentValue/maxvalue * 100);
        if (value < 100){
            percentValue = value +"%";
        }else {
            percentValue = "100%";
        }
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxvalue = maxValue;
    }

    /**
     * 获取字符串文字像素宽度
     */
    public void getTextWidth() {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.getTextBounds("100%",0,"100%".length(),rect);
        // The extra 5 px leaves a gap beyond the widest possible label.
        offsetRight = rect.width() + 5;
    }


}
