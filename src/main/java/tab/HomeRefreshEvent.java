package tab;

/** Posted when the main screen changes to its home tab, for the home lists to refresh. */
public class HomeRefreshEvent {
}
