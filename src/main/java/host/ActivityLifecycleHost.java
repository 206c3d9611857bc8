package host;

/**
 * Marks a host whose pushed pages live and die with its activity; together with FragmentHost it
 * lets callers open pages in place.
 */
public interface ActivityLifecycleHost {
}
