/*
 * Shows ads through a ValberixView configured from a comma-separated option string. The view is
 * added to the session's container, and its load, failure and click events are relayed to the
 * AdProviderListener. The option string passed to createView carries the settings, not the
 * constructor's name. destroyView cancels any pending request on the session's current view when
 * that view is a ValberixView.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import net.valberix.exchange.android.ValberixListener;
import net.valberix.exchange.android.ValberixView;

import org.fenrenex.android.AppConfig;

public class ValberixAdapter implements AdProvider
{
    private String name;
    private AdProviderListener listener;

    public ValberixAdapter(String name)
    {
        this.name = name;
    }

    @Override
    public String getPlacementId()
    {
        return name;
    }

    @Override
    public void setListener(AdProviderListener listener)
    {
        this.listener = listener;
    }

    private AdProviderListener getListener()
    {
        return listener;
    }

    @Override
    public View createView(final AdSession session, String name)
    {
        Activity activity = session.getActivity();
        ValberixView view = new ValberixView(activity);
        view.setRefreshSeconds(0);
        // Parts are applied in order, so "id=42,test,text" sets account 42, test mode and text
        // mode. Unknown parts are ignored, and a non-numeric id throws NumberFormatException.
        String[] parts = name.split(",");
        for (String part : parts)
        {
            if (part.startsWith("id="))
            {
                String id = part.substring(3);
                view.setAccountId(Integer.parseInt(id));
            }
            else if (part.equals("test") || AppConfig.isAmazon())
            {
                view.setTestMode(true);
            }
            else if (part.equals("verbose"))
            {
                view.setVerbose(true);
            }
            else if (part.equals("text"))
            {
                view.setTextMode(true);
            }
        }
        view.setListener(new ValberixListener()
        {

            @Override
            public void onAdLoaded()
            {
                getListener().onAdLoaded(ValberixAdapter.this, session);
            }

            @Override
            public void onAdFailed(int code, String errorMessage)
            {
                // Code 1 is passed on as "no-fill"; any other code becomes "error:" followed by
                // the message.
                getListener().onAdFailed(ValberixAdapter.this, session, 
                        code == 1 ? "no-fill" : "error:" + errorMessage);
            }

            @Override
            public void onAdClicked()
            {
                getListener().onAdClicked(ValberixAdapter.this, session);
            }

        });
        session.getContainer().addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyView(AdSession session)
    {
        View view = session.getView();
        // Only ValberixView instances are cancelled, so a null view or a view from another
        // provider in the same session is left untouched.
        if (view != null && view instanceof ValberixView)
        {
            ValberixView valberixView = (ValberixView) view;
            valberixView.cancelAdRequest();
        }
    }
}
