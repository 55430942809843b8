// Stand-in for the cvkit image library's Mat (not served by any registry): an 8-bit pixel matrix
// of rows x cols x channels (1 gray, 3 RGB, 4 RGBA) kept in a plain byte array.
package com.qfleng.cvkit.cv;

import region.RegionRect;

public class Mat {
    byte[] data = new byte[0];
    int rows;
    int cols;
    int channels;

    public Mat() {
    }

    public Mat(int rows, int cols, int channels) {
        create(rows, cols, channels);
    }

    /** A copy of the region of src; the region must lie inside src. */
    public Mat(Mat src, RegionRect roi) {
        if (roi.x < 0 || roi.y < 0 || roi.width <= 0 || roi.height <= 0
                || roi.x + roi.width > src.cols || roi.y + roi.height > src.rows) {
            throw new IllegalArgumentException("region " + roi.x + "," + roi.y + " " + roi.width + "x"
                    + roi.height + " outside " + src.cols + "x" + src.rows);
        }
        create(roi.height, roi.width, src.channels);
        int rowBytes = roi.width * channels;
        for (int r = 0; r < roi.height; r++) {
            System.arraycopy(src.data, ((roi.y + r) * src.cols + roi.x) * channels, data, r * rowBytes, rowBytes);
        }
    }

    void create(int rows, int cols, int channels) {
        this.rows = rows;
        this.cols = cols;
        this.channels = channels;
        if (data.length != rows * cols * channels) {
            data = new byte[rows * cols * channels];
        }
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int width() {
        return cols;
    }

    public int height() {
        return rows;
    }

    public int channels() {
        return channels;
    }

    public boolean empty() {
        return data.length == 0;
    }

    public void copyTo(Mat dst) {
        dst.create(rows, cols, channels);
        System.arraycopy(data, 0, dst.data, 0, data.length);
    }

    /** Value of one channel of one pixel, 0..255. */
    public int get(int row, int col, int channel) {
        return data[(row * cols + col) * channels + channel] & 0xFF;
    }

    public void put(int row, int col, int channel, int value) {
        data[(row * cols + col) * channels + channel] = (byte) Math.max(0, Math.min(255, value));
    }

    public void release() {
        data = new byte[0];
        rows = 0;
        cols = 0;
    }
}
