/*
 * Holds the watermark settings that the sticker view reads and writes. These cover text style
 * (font, size in sp, colour string, alpha), layout switches (tiled, rotated, clipped, horizontal
 * or oblique arrangement), the anchor position with its snapping mode, and scale and tile offsets.
 * Every setter stores its argument as given, with no checks. All fields are also public, so the
 * view and callers share one mutable instance. The static constants are dp or scale defaults that
 * the view converts to pixels, and the nested enums name the anchors, the snapping modes and the
 * arrangements.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;

/**
 * 配置
 */
public class StickerConfig {
    /**
     * 缩放默认值
     */
    public static final float DEFAULT_SCALE = 1;
    /**
     * 每次放大缩小的变化百分比
     */
    public static final float SCALE_STEP = 0.15f;
    /**
     * 图标边长尺寸
     */
    public static final float ICON_SIZE = 15;
    /**
     * 图标之间的距离
     */
    public static final float ICON_MARGIN = 10;

    /**
     * 透明度默认值
     */
    public static final int DEFAULT_ALPHA = 50;

    /**
     * 单个水印默认占用区域
     */
    public static final int DEFAULT_TEXT_WIDTH = 140;

    /**
     * 间距尺寸
     */
    public static final int TILE_SIZE = 40;

    /**
     * Margin in dp between a sticker and the image edge; the view converts it with dpToPx and
     * subtracts it twice when computing resize limits, so at density 3 it removes 90 px from each
     * dimension.
     */
    public static final int DEFAULT_PADDING = 15;

    /**
     * 水印平铺间距
     */
    public static final int TILE_GAP = 40;

    //水印平铺后宽度
    public int tileWidth;
    //水印平铺后高度
    public int tileHeight;
    //水印平铺间距
    public int tileSpacing;
    /**
     * 文字水印字体
     */
    public WatermarkFont font;
    /**
     * 字体大小(sp)
     */
    public int fontSize = 34;
    /**
     * 字体颜色
     */
    public String fontColor = "#999999";
    /**
     * 透明度
     */
    public int alpha = DEFAULT_ALPHA;
    /**
     * 水印平铺
     */
    public boolean tiled;
    /**
     * 水印间距模式
     */
    public PosMode posMode = PosMode.P9;
    /**
     * 单张水印大小
     */
    public float scale = 1;
    /**
     * 单张水印位置
     */
    public Position position = Position.RightTop;
    /**
     * 水印排列方式
     */
    public FormatMode formatMode = FormatMode.horizontal;

    /**
     * 平铺水印X轴偏移量
     */
    public int offsetX;

    /**
     * 平铺水印Y轴偏移量
     */
    public int offsetY;

    /**
     * 单张水印是否有角度
     */
    public boolean rotated;

    /**
     * 是否裁剪
     */
    public boolean clipped;

    /**
     * 是否是图片水印
     */
    public boolean imageMode;

    /**
     * imageMode has no setter, so apart from direct field writes it is fixed here; the view uses
     * this flag to choose an outline renderer for image stickers and a text renderer otherwise.
     */
    public StickerConfig(boolean isImageSticker) {
        super();
        this.imageMode = isImageSticker;
    }

    public void setPosMode(PosMode p) {
        posMode = p;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public void setTileSpacing(int spacing) {
        tileSpacing = spacing;
    }

    public void setTileHeight(int height) {
        tileHeight = height;
    }

    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    public int getAlpha() {
        return alpha;
    }

    public WatermarkFont getFont() {
        return font;
    }

    public String getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public FormatMode getFormatMode() {
        return formatMode;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public PosMode getPosMode() {
        return posMode;
    }

    public Position getPosition() {
        return position;
    }

    public int getTileSpacing() {
        return tileSpacing;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public boolean isImageMode() {
        return imageMode;
    }

    public boolean isRotated() {
        return rotated;
    }

    public boolean isClipped() {
        return clipped;
    }

    public boolean isTiled() {
        return tiled;
    }

    /**
     * Only stores the value; the view's own setAlpha also pushes it into its renderer.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setFont(WatermarkFont font) {
        this.font = font;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFormatMode(FormatMode formatMode) {
        this.formatMode = formatMode;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The view divides the dp tile gap by this value when tiling, so 2 halves the spacing and the
     * value should stay non-zero.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * 位置枚举
     */
    public enum Position {

        //上下左右以及居中
        LeftTop("LT"),
        LeftBottom("LB"),
        RightTop("RT"),
        RightBottom("RB"),
        Top("TOP"),
        Bottom("BOTTOM"),
        Left("LEFT"),
        Right("RIGHT"),
        Center("CENTER");

        /**
         * Short code returned by value(); each constant carries a distinct one.
         */
        String pos;

        Position(String pos) {
            this.pos = pos;
        }

        public String value() {
            return pos;
        }
    }

    /**
     * num is passed to StickerGeometry.nearestPosition as the anchor count when snapping; with P0
     * the view refuses drags and skips snapping on release.
     */
    public enum PosMode {

        P0(0),
        P5(5),
        P9(9);

        public int num;

        PosMode(int num) {
            this.num = num;
        }
    }

    /**
     * 水印排列方式
     */
    public enum FormatMode {
        /**
         * 水平
         */
        horizontal,
        /**
         * 倾斜45度
         */
        oblique
    }
}
