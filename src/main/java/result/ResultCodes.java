package result;

/** Return codes of the conference signalling calls (0 is success, also sent in responses). */
public class ResultCodes {

    public static final int SUCCESS = 0;

    public static final int PARAM_ERROR = -1;

    public static final int JSON_ERROR = -2;

    public static final int NOT_CONNECTED = -3;
}
