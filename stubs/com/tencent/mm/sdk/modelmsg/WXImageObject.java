// Stand-in for the WeChat SDK's WXImageObject: a shared local image file. Plain data.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
