// Stand-in for q.rorbin.badgeview (not served by any registry): a small View that draws a number
// in a filled circle; 0 hides it, and numbers above 99 show as "99+".
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;
    private int badgeGravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11f, true);
    }

    public void setBadgeNumber(int number) {
        // A negative number is clamped to 0 here and hides the badge, whereas the library's
        // QBadgeView shows a dot without text for a negative number.
        badgeNumber = Math.max(0, number);
        invalidate();
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
    }

    public int getBadgeGravity() {
        return badgeGravity;
    }

    public void setBadgeTextSize(float size, boolean isSpValue) {
        float px = isSpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics())
                : size;
        textPaint.setTextSize(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber <= 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float radius = Math.max(textPaint.getTextSize(), textPaint.measureText(text)) * 0.75f;
        int absolute = Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection());
        float cx = (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? radius
                : (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? getWidth() / 2f
                : getWidth() - radius;
        float cy = (absolute & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() - radius
                : (absolute & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? getHeight() / 2f
                : radius;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
