// Replacement of the B4A XUI library's B4XCanvas (with B4XRect and B4XPath): draws on a bitmap shown by an
// ImageView placed behind the other children of the target panel.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class B4XCanvas {
    private ImageView image;
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean clipped;

    /** Draws on target (a panel), sized as the panel; initializing again replaces the previous drawing view. */
    public void Initialize(B4XViewWrapper target) {
        ViewGroup panel = (ViewGroup) target.getObject();
        if (image != null && image.getParent() != null)
            ((ViewGroup) image.getParent()).removeView(image);
        image = new ImageView(panel.getContext());
        image.setScaleType(ImageView.ScaleType.MATRIX);
        panel.addView(image, 0, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
        Resize(target.getWidth(), target.getHeight());
    }

    /** A new blank bitmap of width x height pixels. */
    public void Resize(float width, float height) {
        int w = Math.max(1, (int) width), h = Math.max(1, (int) height);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        clipped = false;
        image.setImageBitmap(bitmap);
        ViewGroup.LayoutParams p = image.getLayoutParams();
        p.width = w;
        p.height = h;
        image.setLayoutParams(p);
    }

    public B4XRect getTargetRect() {
        return new B4XRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    public void ClearRect(B4XRect rect) {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(rect.rect, p);
    }

    public void DrawCircle(float x, float y, float radius, int color, boolean filled, float strokeWidth) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, radius, p);
    }

    /** Limits drawing to the path until RemoveClip. */
    public void ClipPath(B4XPath path) {
        if (clipped)
            canvas.restore();
        canvas.save();
        canvas.clipPath(path.path);
        clipped = true;
    }

    public void RemoveClip() {
        if (clipped)
            canvas.restore();
        clipped = false;
    }

    public void Invalidate() {
        image.invalidate();
    }

    public static class B4XRect {
        final RectF rect;

        B4XRect(RectF rect) {
            this.rect = rect;
        }
    }

    public static class B4XPath {
        final Path path = new Path();

        /** A pie slice: centre, radius, start angle and sweep in degrees (0 = 3 o'clock, clockwise). */
        public void InitializeArc(float cx, float cy, float radius, float startAngle, float sweepAngle) {
            path.reset();
            path.moveTo(cx, cy);
            path.arcTo(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), startAngle, sweepAngle);
            path.close();
        }
    }
}
