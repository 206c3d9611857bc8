/*
 * Empty public class holding no state or behavior; it has only the implicit default constructor.
 */
package placeholder;

public class Marker {
}
