/*
 * Carries a failure message plus a details text. When no details are given, or they are null,
 * getDetails falls back to the message.
 */
package unnamed;

/**
 * A failure of a service call; getDetails says where and what (RemoteConnection.reportException
 * sends it to the server).
 */
public class ServiceException extends Exception {

    private String details;

    public ServiceException(String message) {
        this(message, message);
    }

    public ServiceException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details != null ? details : getMessage();
    }
}
