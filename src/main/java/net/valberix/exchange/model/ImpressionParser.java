package net.valberix.exchange.model;

import java.io.IOException;
import java.util.Properties;

/**
 * The reply to an ad request: the banner's HTML and size in pixels, its ad id, the impression
 * token, the target to open on a tap ({@code ${baseUrl}} stands for the exchange's URL) and whether
 * the click is to be reported as https-only.
 */
public class ImpressionParser extends Response {

    private int impressionId;
    private Impression impression;
    private String html;
    private int width;
    private int height;
    private String targetUrl;
    private boolean httpsOnly;

    @Override
    protected void read(Properties properties) throws IOException {
        impressionId = getInt(properties, "ad");
        impression = new Impression(properties.getProperty("i"));
        html = properties.getProperty("html");
        width = getInt(properties, "w");
        height = getInt(properties, "h");
        targetUrl = properties.getProperty("url");
        httpsOnly = Boolean.parseBoolean(properties.getProperty("https"));
    }

    public int getImpressionId() {
        return impressionId;
    }

    public Impression getImpression() {
        return impression;
    }

    public String getHtml() {
        return html;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public boolean useHttpsOnly() {
        return httpsOnly;
    }
}
