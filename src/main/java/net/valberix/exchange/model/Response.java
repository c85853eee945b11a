package net.valberix.exchange.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Properties;

/**
 * A reply of the exchange. The body is properties text ({@code key=value} lines); a reply with an
 * {@code error} key is an error, with its code there and its text under {@code message}.
 */
public abstract class Response {

    /**
     * Reads a reply into {@code response} and returns it, or returns an {@link ErrorResponse} when
     * the exchange answered with an error.
     *
     * @throws IOException if the body cannot be read or a number in it is malformed.
     */
    public static Response parse(BufferedReader reader, Response response) throws IOException {
        Properties properties = new Properties();
        properties.load(reader);
        if (properties.getProperty("error") != null) {
            return new ErrorResponse(getInt(properties, "error"), properties.getProperty("message"));
        }
        response.read(properties);
        return response;
    }

    protected static int getInt(Properties properties, String key) throws IOException {
        try {
            return Integer.parseInt(properties.getProperty(key));
        }
        catch (NumberFormatException e) {
            throw new IOException("malformed value for " + key + ": " + properties.getProperty(key));
        }
    }

    /**
     * Takes the fields of this kind of reply; replies without fields read nothing.
     */
    protected void read(Properties properties) throws IOException {
    }

    public boolean isError() {
        return false;
    }
}
