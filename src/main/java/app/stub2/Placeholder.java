/*
 * Declares an empty class that has no fields or methods.
 */
package app.stub2;

public class Placeholder {
}
