/*
 * Supported image formats, each carrying the extension string that toExtensionList puts into the
 * options.
 */
package com.elnoren.gallery;

/**
 * 图片类型
 */
public enum ImageType{

    jpeg("jpeg"), png("png"), bmp("bmp"), webp("webp"), gif("gif"), svg("svg");

    String value;

    ImageType(String value) {
        this.value = value;
    }

}
