package netfilter;

/**
 * A filter the app hands to the network monitor through ApmConfig.addNetFilter.
 */
public interface NetFilter {
}
