/*
 * Provider that shows nothing: createView always returns null without touching the session, and
 * destroyView has nothing to release. The listener is stored but never called.
 */
package org.fenrenex.android.ad;

import android.view.View;

public class NullAdProvider implements AdProvider
{
    private final String placementId;
    private AdProviderListener listener;
    
    public NullAdProvider(String placementId)
    {
        this.placementId = placementId;   
    }
    
    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    @Override
    public void setListener(AdProviderListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View createView(AdSession session, String contentId)
    {
        return null;
    }

    @Override
    public void destroyView(AdSession session)
    {
    }

}
