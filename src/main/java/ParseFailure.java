import java.io.IOException;

/**
 * Extension of IOException which can contain references to another
 * exception which caused this parse exception.
 */
public class ParseFailure extends IOException {

    /**
     * Contained exception.
     */
    public Exception exception;

    /**
     * Creates a parse failure.
     *
     * @param reason    detailed message
     * @param exception contained exception
     * @param line      line of the failure
     * @param column    column of the failure
     */
    public ParseFailure(
            String reason,
            Exception exception,
            int line,
            int column
    ) {
        // The message is reason, or "ParseException" if it is null, plus " @line:column", for
        // example "bad tag @3:14".
        super((reason == null ? "ParseException" : reason) + " @" + line + ":" +
                column);
        this.exception = exception;
    }

    /**
     * Also prints the contained exception's trace when there is one.
     */
    public void printStackTrace() {
        super.printStackTrace();
        if (exception != null) {
            exception.printStackTrace();
        }
    }
}
