/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package app.event4;

public class PanelBase {
}
