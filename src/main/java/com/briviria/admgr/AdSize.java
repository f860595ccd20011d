/*
 * Width and height pair that AdmobNativeExpressAdapter turns into the view size for one placement.
 */
package com.briviria.admgr;

public class AdSize {

    private int width;
    private int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
