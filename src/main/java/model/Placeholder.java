package model;

/**
 * An empty class with no fields or methods; instances carry no data.
 */
public class Placeholder {
}
