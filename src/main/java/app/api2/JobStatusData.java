package app.api2;

/**
 * Outcome of a status check: whether the call succeeded (status), whether access is granted
 * (pass), and the server's message.
 */
public class JobStatusData {
    public boolean status;
    public boolean pass;
    public String message;
}
