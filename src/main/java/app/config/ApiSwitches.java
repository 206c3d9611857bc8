package app.config;

/**
 * Which server API the course screens use. The course data is read from the mooc1 API host
 * (DomainConfig.MOOC1_API_URL), as ApiUrls' course endpoints are; URLs built on MOOC_BASE_URL are
 * moved onto it.
 */
public class ApiSwitches {

    public static boolean USE_MOOC1_API = true;
}
