package com.sylavio.cc.util;

import android.util.Base64;

/**
 * Turns image bytes into the text form the avatar upload sends.
 */
public class ImageEncoder {

    /**
     * @param jpeg the encoded JPEG bytes
     * @return the bytes as one line of Base64
     */
    public String encode(byte[] jpeg) {
        return Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }
}
