/*
 * Handles an install-referrer broadcast. It decodes and splits the referrer into parameters. When
 * utm_source is valberix, it reports the install to the exchange client on a background thread. In
 * either case it then forwards the intent to the receivers listed in its manifest meta-data.
 * Throwables are printed, not rethrown.
 */
package net.valberix.exchange.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.valberix.exchange.model.Impression;

public class ValberixInstallTracker extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			try {
				// A referrer with no '=' is treated as wholly encoded:
				// utm_source%3Dvalberix%26utm_term%3D5 becomes utm_source=valberix&utm_term=5.
				// parseReferrer then decodes each key and value once more.
				if (referrer.indexOf('=') < 0) {
					referrer = URLDecoder.decode(referrer, "UTF-8");
				}
				Log.d("VALBERIX", "Referrer: " + referrer);
				Map<String, String> params = parseReferrer(referrer);

				String source = params.get("utm_source");
				if ("valberix".equals(source)) {
					final String mediumParam = params.get("utm_medium");
					final String termParam = params.get("utm_term");
					final String contentParam = params.get("utm_content");
					final String campaignParam = params.get("utm_campaign");
					Log.d("VALBERIX", "source=" + source
							+ ", medium=" + mediumParam
							+ ", term=" + termParam
							+ ", content=" + contentParam
							+ ", campaign=" + campaignParam);

					new Thread() {
						@Override
						public void run() {
							try {
								String tracker = ValberixView.fetchInstanceToken(context);

								// utm_term needs at least four colon-separated parts;
								// 12:appA:1.0:appB gives adId 12. Fewer parts, or a missing
								// parameter, throw, and the catch below prints the error.
								String[] term = termParam.split(":");
								int adId = Integer.parseInt(term[0]);
								String sourceApp = term[1];
								String sourceVersion = term[2];
								String referringApp = term[3];

								// The first four characters of utm_medium are dropped whatever
								// they are, and the rest is read as WIDTHxHEIGHT. img-320x50 gives
								// width 320, height 50 and includeText true.
								boolean includeText = mediumParam.startsWith("img-");
								String[] dim = mediumParam.substring(4).split("x");
								int width = Integer.parseInt(dim[0]);
								int height = Integer.parseInt(dim[1]);

								Impression impression = new Impression(contentParam);

								int cid = Integer.parseInt(campaignParam);

								ValberixView.getExchangeClient(context)
										.trackInstall(adId, sourceApp, sourceVersion, cid, impression, tracker, referringApp, width, height, includeText);
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}.start();

				}

				// broadcast referrer to other receivers
				forwardReferrer(context, intent);
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Each meta-data key starting with forward names a BroadcastReceiver class; it is built with
	 * its no-arg constructor and given the same intent. A bad name throws and stops the loop.
	 */
	private void forwardReferrer(Context context, Intent intent) throws Exception {
		PackageManager pm = context.getPackageManager();
		ComponentName comp = new ComponentName(context, ValberixInstallTracker.class.getName());
		ActivityInfo ai = pm.getReceiverInfo(comp, PackageManager.GET_META_DATA);
		Bundle metaData = ai.metaData;
		Set<String> keys = metaData.keySet();
		
		for (String key : keys) {
			if (key.startsWith("forward")) {
				String receiverName = metaData.getString(key);
				try {
					Class<?> clazz = Class.forName(receiverName);
					BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
					receiver.onReceive(context, intent);
					Log.i("VALBERIX", "forward referrer to " + receiverName);
					
				} catch (InstantiationException e) {
					throw new Exception(e);
				} catch (IllegalAccessException e) {
					throw new Exception(e);
				} catch (ClassNotFoundException e) {
					throw new Exception(e);
				}
			}
		}
	}

	/**
	 * Each &-separated pair is split at its first '='. A pair with no '=', or one starting with
	 * '=', keeps its raw text as the key with an empty value, so a=1&b gives {a=1, b=}. A repeated
	 * key keeps its last value.
	 */
	private Map<String,String> parseReferrer(String referrer) throws UnsupportedEncodingException {
		Map<String,String> params = new HashMap<String,String>();
		
		for (String pair : referrer.split("&")) {
			String key, value;
			
			int i = pair.indexOf("=");
			if (i > 0) {
				key = URLDecoder.decode(pair.substring(0, i), "UTF-8");
				value = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			} else {
				key = pair;
				value = "";
			}
			
			params.put(key, value);
		}
		return params;
	}

}
