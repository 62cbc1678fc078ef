/*
 * Hands the widget host a new HurricaneRemoteViewsFactory when the list adapter binds, passing the
 * intent so the factory reads its widget id.
 */
package com.belnotra.androidhurricanesapp.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class HurricaneWidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new HurricaneRemoteViewsFactory(this,intent));
    }
}
