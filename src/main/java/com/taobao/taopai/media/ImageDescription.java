/*
 * Holds an image's pixel format and size, and reports the width and height after applying its
 * orientation code.
 */
package com.taobao.taopai.media;

public class ImageDescription
{
    public int pixelFormat;
    public int width;
    public int height;
    /**
     * Starts at 1; codes 5 through 8 swap the rotated width and height, while any other code keeps
     * them as they are.
     */
    public int orientation = 1;

    public int getRotatedHeight()
    {
        switch (orientation) {
        case 5:
        case 6:
        case 7:
        case 8:
            return this.width;
        default:
            return this.height;
        }
    }

    public int getRotatedWidth()
    {
        switch (orientation) {
        case 5:
        case 6:
        case 7:
        case 8:
            return this.height;
        default:
            return this.width;
        }
    }
}
