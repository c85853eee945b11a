package net.valberix.exchange.model;

/**
 * The exchange's token for one shown ad. It is sent back as it came, with clicks, installs and
 * the next ad request.
 */
public class Impression {

    private final String token;

    public Impression(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return token;
    }
}
