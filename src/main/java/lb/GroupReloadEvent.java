package lb;

/** Asks the group profile page to load its members again from the first page. */
public class GroupReloadEvent {
}
