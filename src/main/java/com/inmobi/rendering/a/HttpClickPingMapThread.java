/*
 * Pings a click over HTTP on its own thread, with extra request parameters. run fills a new h
 * config through configs.b.a(); unless its f field is set, it builds a click event from the URL,
 * params and flag, numbered c.j.a + 1, and hands it to the pinger through c.access$2800. Any
 * exception is wrapped in d.b and passed to d.c.a().a(...).
 */
package com.inmobi.rendering.a;

import com.inmobi.commons.core.configs.h;

import java.util.Map;

/**
 * A thread to launch an HTTP request with extra parameters to ping a click.
 */
final class HttpClickPingMapThread extends Thread {
    final c clickPinger;

    final String url;
    final Map params;
    final boolean flag;

    HttpClickPingMapThread(final c clickPinger, final String url,
            final Map params) {
        this.clickPinger = clickPinger;
        this.url = url;
        this.params = params;
        // The flag is always true for this thread, while HttpClickPingThread takes it from its
        // caller.
        this.flag = true;
    }

    @Override
    public final void run() {
        try {
            h config = new h();
            com.inmobi.commons.core.configs.b.a().a(config, null);

            // pinging is skipped when the config flag is set
            if (!config.f) {
                final a clickEvent = new a(url, params, flag,
                        c.j.a + 1);

                new StringBuilder("Received click (").append(clickEvent.b).append(") for pinging over HTTP");

                c.access$2800(clickPinger, clickEvent);
            }
        } catch (final Exception e) {

            new StringBuilder("SDK encountered unexpected error in pinging click; ").append(e.getMessage());
            com.inmobi.commons.core.d.c.a().a(new com.inmobi.commons.core.d.b(e));

        }
    }

}
