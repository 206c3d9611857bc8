package image;

/**
 * 图片显示
 *
 */
public interface ImageDisplayer {
}
