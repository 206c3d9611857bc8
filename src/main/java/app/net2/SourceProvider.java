package app.net2;

/**
 * Supplies the ResourceParser to use.
 */
public abstract class SourceProvider {

    public abstract ResourceParser getSource();
}
