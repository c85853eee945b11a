package com.inmobi.rendering.a;

import com.inmobi.commons.core.configs.h;

/**
 * A thread to launch a WebView request to ping a click.
 *
 */
public final class WebViewClickPingThread extends Thread {
	final c clickPinger;

	final String url;
	final boolean flag;
	public WebViewClickPingThread(final c clickPinger, final String url,
			final boolean flag) {
		this.clickPinger = clickPinger;
		this.url = url;
		this.flag = flag;
	}

	@Override
	public final void run() {
		try {
			h config = new h();
			com.inmobi.commons.core.configs.b.a().a(config, null);
			// pinging is skipped when the config flag is set
			if (!config.f) {
				final a clickEvent = new a(url, flag, true,
						c.j.a + 1);

				new StringBuilder("Received click (").append(clickEvent.b).append(") for pinging in WebView");

				c.access$2800(clickPinger, clickEvent);

			}
		} catch (final Exception e) {
			new StringBuilder("SDK encountered unexpected error in pinging click over WebView; ")
					.append(e.getMessage());
		}
	}
	
}
