package tallano.solution.epronitor.util;

/**
 * The addresses of the company backend. They share one base address, a setting: the system
 * property "epronitor.server", which defaults to the server stand-in on this machine.
 */
public class AppUrl {

    public static final String BASE_URL = System.getProperty("epronitor.server", "http://localhost:8089/");

    public static final String loginUrlPostTokenGet = BASE_URL + "api/login";
    public static final String loginUrlGetUserData = BASE_URL + "api/user";
    public static final String OnlineSpinnerUrlGet = BASE_URL + "api/tree/";
    public static final String OnlineDataUrlGet = BASE_URL + "api/online/";
    public static final String productionOnlineStoppagesElementUrlGet = BASE_URL + "api/stoppages/elements";
    public static final String productionOnlineStoppagesUrlGet = BASE_URL + "api/stoppages";
    public static final String OnlineWheelUrlGet = BASE_URL + "api/report/options";
    public static final String reportParameter = BASE_URL + "api/report/parameters";
    public static final String OnlineExcelUrlGet = BASE_URL + "api/report/export";
}
