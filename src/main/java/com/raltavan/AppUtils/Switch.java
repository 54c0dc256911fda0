/*
 * Two-state switch held in one boolean. onMeasure asks for 52 by 30 dp plus padding, and onDraw
 * derives the track and the thumb from the size the view is given.
 */
package com.raltavan.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn in code: a rounded track with a round thumb. A tap flips it and tells the
 * OnCheckListener; setChecked only changes the state.
 */
public class Switch extends View {

    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private boolean checked = false;
    private OnCheckListener onCheckListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }

    public Switch(Context context) {
        super(context);
        // Without setClickable a plain View does not turn taps into performClick.
        setClickable(true);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isCheck() {
        return checked;
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onCheck gets the new value;
        // super.performClick then runs any OnClickListener.
        setChecked(!checked);
        if (onCheckListener != null) {
            onCheckListener.onCheck(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the parent fixes or caps it: at density 2 with
        // no padding the view asks for 104 by 60 px.
        int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Half the height gives round ends: a 60 px track has a 30 px radius.
        float radius = height / 2;

        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // On a 60 px track the gap is 6 px, so the thumb radius is 24; the thumb sits at the right
        // end when checked.
        float inset = height / 10;
        float cx = checked ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
