/*
 * Empty public class with no members or behavior of its own.
 */
package app.core;

public class Placeholder {
}
