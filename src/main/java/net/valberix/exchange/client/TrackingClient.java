/*
 * Reports ad impressions, clicks and installs by POSTing URL-encoded forms to baseUrl/method. Each
 * track method passes alternating keys and values to request. request sends them through postForm,
 * hands the reader and a response object to Response.parse, and turns an IOException into
 * ErrorResponse code 4. The only state carried between calls is lastImpression, which is sent back
 * as li on the next impression.
 */
package net.valberix.exchange.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import net.valberix.exchange.model.ClickResponse;
import net.valberix.exchange.model.ErrorResponse;
import net.valberix.exchange.model.Impression;
import net.valberix.exchange.model.ImpressionParser;
import net.valberix.exchange.model.InstallResponse;
import net.valberix.exchange.model.Response;

public class TrackingClient {

    private String baseUrl;
    private String protocolVersion;
    private String sourceApp;
    private String sourceVersion;
    private Impression lastImpression;

    public TrackingClient(String baseUrl, String protocolVersion, String sourceApp, String sourceVersion) {
        this.baseUrl = baseUrl;
        this.protocolVersion = protocolVersion;
        this.sourceApp = sourceApp;
        this.sourceVersion = sourceVersion;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * data must hold an even number of strings; an odd count throws ArrayIndexOutOfBoundsException
     * at data[i+1]. A reply other than 200 throws IOException, and the caller must close the
     * returned reader.
     */
    protected BufferedReader postForm(URL url, boolean gzip, String ... data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        Writer w = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
        boolean first = true;
        // data holds key/value pairs; pairs with a null value are left out
        for (int i=0; i<data.length; i+=2) {
            String key = data[i];
            String value = data[i+1];

            if (value != null) {
                if (first) {
                    first = false;
                } else {
                    w.write('&');
                }
                w.write(URLEncoder.encode(key, "UTF-8"));
                w.write('=');
                w.write(URLEncoder.encode(value, "UTF-8"));
            }
        }
        // The writer is flushed but not closed, so the buffered body reaches the connection before
        // getResponseCode reads the reply.
        w.flush();
        if (conn.getResponseCode() != 200) {
            throw new IOException("Error " + conn.getResponseCode() + " reading response: " + conn.getResponseMessage());
        }
        InputStream is = conn.getInputStream();
        if (gzip) {
            is = new GZIPInputStream(is);
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        return r;
    }

    /**
     * Returns whatever Response.parse gives back for the reader and the supplied response, and
     * closes the reader in every case. Only IOException is caught; a bad baseUrl raises
     * MalformedURLException, which becomes ErrorResponse(4, message).
     */
    private Response request(String method, boolean gzip, Response response, String ... data) {
        try {
            URL url = new URL(baseUrl + "/" + method);
            BufferedReader r = postForm(url, gzip, data);
            try {
                response = Response.parse(r, response);
            } finally {
                r.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            response = new ErrorResponse(4, e.getMessage());
        }

        return response;
    }

    public Response trackImpression(int adId, String referrer, int width, int height,
                                    boolean includeText, boolean includeHTML, boolean enableAdTracking) {

        ImpressionParser parser = new ImpressionParser();
        // Only impression replies are gzip-decoded. Options that are false become null values, so
        // their keys are left out of the form.
        Response response = request("impression", true, parser,
                "v", this.protocolVersion,
                "ai", String.valueOf(adId),
                "sa", this.sourceApp,
                "sv", this.sourceVersion,
                "l", referrer,
                "w", String.valueOf(width),
                "h", String.valueOf(height),
                "text", (includeText ? "true" : null),
                "test", (includeHTML ? "true" : null),
                "demo", (enableAdTracking ? "true" : null),
                "li", (lastImpression != null ? lastImpression.toString() : null));
        // This is an identity check: lastImpression changes only when request returned this same
        // parser. An error result keeps the old impression, which is sent again as li.
        if (response == parser) {
            lastImpression = parser.getImpression();
        }

        return response;
    }

    /**
     * String.valueOf turns a null impression into the text null instead of dropping the i key. tp
     * is i when includeText is true, else t.
     */
    public Response trackClick(int adId, int cid, Impression impression, String tracker, String referrer, int width, int height, boolean includeText) {
        Response response = new ClickResponse();
        response = request("click", false, response,
                "v", this.protocolVersion,
                "ai", String.valueOf(adId),
                "sa", this.sourceApp,
                "sv", this.sourceVersion,
                "ad", String.valueOf(cid),
                "i", String.valueOf(impression),
                "tkn", tracker,
                "l", referrer,
                "w", String.valueOf(width),
                "h", String.valueOf(height),
                "tp", (includeText ? "i" : "t")
        );
        return response;
    }

    /**
     * Here sa and sv come from the caller's arguments, while ta and tv carry the sourceApp and
     * sourceVersion given to the constructor.
     */
    public Response trackInstall(int adId, String sourceApp, String sourceVersion, int cid, Impression impression, String tracker, String referringApp, int width, int height, boolean includeText) {
        Response response = new InstallResponse();
        response = request("install", false, response,
                "v", this.protocolVersion,
                "ai", String.valueOf(adId),
                "sa", sourceApp,
                "sv", sourceVersion,
                "ta", this.sourceApp,
                "tv", this.sourceVersion,
                "ad", String.valueOf(cid),
                "i", String.valueOf(impression),
                "tkn", tracker,
                "l", referringApp,
                "w", String.valueOf(width),
                "h", String.valueOf(height),
                "tp", (includeText ? "i" : "t")
                );
        return response;
    }

}
