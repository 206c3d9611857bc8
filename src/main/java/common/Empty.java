/*
 * Final class with no members, so only the implicit constructor exists.
 */
package common;

public final class Empty {
}
