// Stand-in for the cvkit image library (an in-house OpenCV wrapper, not served by any registry):
// the operations its callers use, done with plain pixel code on android.graphics.Bitmap and Mat.
// Mats made from bitmaps are RGBA (4 channels); gray results have 1 channel.
package com.qfleng.cvkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.qfleng.cvkit.cv.Mat;

import java.io.FileOutputStream;
import java.io.IOException;

public final class CvHelper {
    public static final int COLOR_RGB2GRAY = 7;
    public static final int COLOR_RGBA2GRAY = 11;

    private CvHelper() {
    }

    public static void initialize() {
    }

    public static String version() {
        return "cvkit-java 1.0";
    }

    public static String openCvVersion() {
        return version();
    }

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        bitmapToMat(bitmap, mat, false);
    }

    /** Bitmap pixels are read unpremultiplied either way, so unPremultiplyAlpha changes nothing. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        resize(mat, h, w, 4);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = i / w, c = i % w;
            mat.put(r, c, 0, Color.red(p));
            mat.put(r, c, 1, Color.green(p));
            mat.put(r, c, 2, Color.blue(p));
            mat.put(r, c, 3, Color.alpha(p));
        }
    }

    /** Writes a 1-, 3- or 4-channel Mat into an ARGB bitmap of cols x rows. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols();
        int h = mat.rows();
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " does not match mat " + w + "x" + h);
        }
        int[] pixels = new int[w * h];
        int cn = mat.channels();
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int p;
                if (cn == 1) {
                    int v = mat.get(r, c, 0);
                    p = Color.argb(255, v, v, v);
                } else {
                    int a = cn == 4 ? mat.get(r, c, 3) : 255;
                    p = Color.argb(a, mat.get(r, c, 0), mat.get(r, c, 1), mat.get(r, c, 2));
                }
                pixels[r * w + c] = p;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static Mat readImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot read image " + path);
        }
        Mat mat = new Mat();
        bitmapToMat(bitmap, mat);
        bitmap.recycle();
        return mat;
    }

    /** Saves as JPEG at the given quality (0..100); returns whether the file was written. */
    public static boolean saveImage(Mat mat, String path, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        matToBitmap(mat, bitmap);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** A new Mat turned clockwise by 0, 90, 180 or 270 degrees; null for any other angle. */
    public static Mat rotate(Mat src, int degrees) {
        int deg = ((degrees % 360) + 360) % 360;
        if (deg % 90 != 0) {
            return null;
        }
        int h = src.rows(), w = src.cols(), cn = src.channels();
        boolean swap = deg == 90 || deg == 270;
        Mat dst = new Mat(swap ? w : h, swap ? h : w, cn);
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int dr, dc;
                if (deg == 90) {
                    dr = c;
                    dc = h - 1 - r;
                } else if (deg == 180) {
                    dr = h - 1 - r;
                    dc = w - 1 - c;
                } else if (deg == 270) {
                    dr = w - 1 - c;
                    dc = r;
                } else {
                    dr = r;
                    dc = c;
                }
                for (int k = 0; k < cn; k++) {
                    dst.put(dr, dc, k, src.get(r, c, k));
                }
            }
        }
        return dst;
    }

    /** Box blur of size ksize x ksize, in place, edges repeated; alpha is kept. */
    public static void blur(Mat mat, int ksize) {
        int h = mat.rows(), w = mat.cols(), cn = mat.channels();
        int half = ksize / 2;
        int colorCn = cn == 4 ? 3 : cn;
        int n = Math.max(w, h);
        int[] line = new int[n];
        long[] prefix = new long[n + 2 * half + 1];
        for (int k = 0; k < colorCn; k++) {
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) line[c] = mat.get(r, c, k);
                boxMeans(line, w, half, prefix);
                for (int c = 0; c < w; c++) mat.put(r, c, k, line[c]);
            }
            for (int c = 0; c < w; c++) {
                for (int r = 0; r < h; r++) line[r] = mat.get(r, c, k);
                boxMeans(line, h, half, prefix);
                for (int r = 0; r < h; r++) mat.put(r, c, k, line[r]);
            }
        }
    }

    /** Replaces line[0..n) by the means of the 2*half+1 values around each, edges repeated. */
    private static void boxMeans(int[] line, int n, int half, long[] prefix) {
        prefix[0] = 0;
        for (int i = 0; i < n + 2 * half; i++) {
            prefix[i + 1] = prefix[i] + line[Math.max(0, Math.min(n - 1, i - half))];
        }
        int size = 2 * half + 1;
        for (int i = 0; i < n; i++) {
            line[i] = Math.round((prefix[i + size] - prefix[i]) / (float) size);
        }
    }

    /** Adds delta to each colour channel, in place, clamped to 0..255. */
    public static void adjustLightness(Mat mat, int delta) {
        int cn = mat.channels();
        int colorCn = cn == 4 ? 3 : cn;
        for (int r = 0; r < mat.rows(); r++) {
            for (int c = 0; c < mat.cols(); c++) {
                for (int k = 0; k < colorCn; k++) {
                    mat.put(r, c, k, mat.get(r, c, k) + delta);
                }
            }
        }
    }

    /**
     * Adaptive threshold: a pixel is white (255) when its gray value is above the mean of the
     * blockSize x blockSize square around it minus offset, else black (0). Returns a 1-channel Mat.
     */
    public static Mat binarize(Mat src, int blockSize, double offset) {
        Mat gray = src.channels() == 1 ? src : new Mat();
        if (src.channels() != 1) {
            convertColor(src, gray, src.channels() == 4 ? COLOR_RGBA2GRAY : COLOR_RGB2GRAY, 0);
        }
        int h = gray.rows(), w = gray.cols(), half = blockSize / 2;
        long[] integral = new long[(h + 1) * (w + 1)];
        for (int r = 0; r < h; r++) {
            long rowSum = 0;
            for (int c = 0; c < w; c++) {
                rowSum += gray.get(r, c, 0);
                integral[(r + 1) * (w + 1) + c + 1] = integral[r * (w + 1) + c + 1] + rowSum;
            }
        }
        Mat dst = new Mat(h, w, 1);
        for (int r = 0; r < h; r++) {
            int r0 = Math.max(0, r - half), r1 = Math.min(h, r + half + 1);
            for (int c = 0; c < w; c++) {
                int c0 = Math.max(0, c - half), c1 = Math.min(w, c + half + 1);
                long sum = integral[r1 * (w + 1) + c1] - integral[r0 * (w + 1) + c1]
                        - integral[r1 * (w + 1) + c0] + integral[r0 * (w + 1) + c0];
                double mean = sum / (double) ((r1 - r0) * (c1 - c0));
                dst.put(r, c, 0, gray.get(r, c, 0) > mean - offset ? 255 : 0);
            }
        }
        if (gray != src) {
            gray.release();
        }
        return dst;
    }

    /** Colour conversion; supports RGB/RGBA to gray (codes 7 and 11). */
    public static void convertColor(Mat src, Mat dst, int code, int dstCn) {
        if (code != COLOR_RGBA2GRAY && code != COLOR_RGB2GRAY) {
            throw new IllegalArgumentException("unsupported colour conversion " + code);
        }
        int h = src.rows(), w = src.cols();
        Mat out = new Mat(h, w, 1);
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                out.put(r, c, 0, (int) Math.round(0.299 * src.get(r, c, 0)
                        + 0.587 * src.get(r, c, 1) + 0.114 * src.get(r, c, 2)));
            }
        }
        out.copyTo(dst);
    }

    private static void resize(Mat mat, int rows, int cols, int channels) {
        new Mat(rows, cols, channels).copyTo(mat);
    }
}
