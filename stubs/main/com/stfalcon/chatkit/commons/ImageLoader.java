package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Stand-in for ChatKit (com.stfalcon.chatkit, not served): loads an image address into a view
 * for the message holders; the payload is the message shown.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
