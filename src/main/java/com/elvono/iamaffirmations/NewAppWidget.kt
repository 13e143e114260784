package com.elvono.iamaffirmations

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * Implementation of App Widget functionality.
 */
class NewAppWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Every broadcast, including the one the like button sends, passes through here. The super
     * call comes first so the framework still routes update, enable and disable events.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val remoteViews = RemoteViews(context!!.packageName, R.layout.new_app_widget)
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // Only the "imgLike" action stores a value. Any other action stops after the super call.
        if (intent!!.action == "imgLike") {
            val likePref = context.getSharedPreferences("LikeData", Context.MODE_PRIVATE)
            val editor = likePref.edit()
            // The extra has the form "<TypeOfQuotes>_<textID>", as built in updateAppWidget.
            editor.putString("Like", intent.getStringExtra("TypeOfQuotes"))
            editor.commit()
            var thisWidget =
                ComponentName(context, NewAppWidget::class.java)
            // This pushes the layout to every instance of this provider, not only the one that was
            // tapped.
            appWidgetManager.updateAppWidget(thisWidget, remoteViews)
        }
    }
}
