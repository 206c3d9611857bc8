/*
 * Declares DatabaseHelper as an empty class with no fields, methods or constructors of its own.
 */
package database;

public class DatabaseHelper {
}
