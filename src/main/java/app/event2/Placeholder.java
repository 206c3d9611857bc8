/*
 * Has no fields, so an instance signals only by its type.
 */
package app.event2;

/**
 * 空的标记
 *
 */
public class Placeholder {

    public Placeholder(){}

}
