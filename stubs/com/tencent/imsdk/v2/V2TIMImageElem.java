package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's image element. Nothing is uploaded: the path or uri is passed on as it is.
public class V2TIMImageElem {
    private final String path;

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
