package servicehandler;

/**
 * The app's service handler, set into service.ServiceHandlerRegistry at start-up.
 */
public class ServiceHandlerImpl {
}
