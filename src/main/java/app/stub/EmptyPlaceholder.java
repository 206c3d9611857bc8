package app.stub;

/**
 * Empty placeholder class.
 */
public class EmptyPlaceholder {

}
