/*
 * Declares an empty class with no fields or methods, so it carries no state or behavior.
 */
package info;

public class Placeholder {
}
