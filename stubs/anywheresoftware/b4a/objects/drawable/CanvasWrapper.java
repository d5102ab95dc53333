// Replacement of the B4A runtime's CanvasWrapper: only its nested BitmapWrapper (load a bitmap, resize it).
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CanvasWrapper {
    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
        /** Decodes dir/file; dir "AssetsDir" (File.DirAssets) reads the app's assets. */
        public void Initialize(String dir, String file) throws IOException {
            InputStream in;
            if ("AssetsDir".equals(dir)) {
                try {
                    in = BA.applicationContext.getAssets().open(file);
                } catch (IOException e) {
                    in = BA.applicationContext.getAssets().open(file.toLowerCase(Locale.ROOT));
                }
            } else {
                in = new FileInputStream(new java.io.File(dir, file));
            }
            try {
                Bitmap b = BitmapFactory.decodeStream(in);
                if (b == null)
                    throw new IOException("Not a bitmap: " + dir + "/" + file);
                setObject(b);
            } finally {
                in.close();
            }
        }

        /** A new bitmap of width x height, or the largest one inside that box keeping the ratio. */
        public BitmapWrapper Resize(int width, int height, boolean keepAspectRatio) {
            Bitmap b = getObject();
            if (keepAspectRatio) {
                double s = Math.min(width / (double) b.getWidth(), height / (double) b.getHeight());
                width = (int) (b.getWidth() * s);
                height = (int) (b.getHeight() * s);
            }
            BitmapWrapper w = new BitmapWrapper();
            w.setObject(Bitmap.createScaledBitmap(b, Math.max(1, width), Math.max(1, height), true));
            return w;
        }
    }
}
