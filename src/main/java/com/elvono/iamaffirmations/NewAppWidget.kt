/*
 * Renders a home-screen affirmation widget from a JSON string stored under "appData" in the "DATA"
 * preferences, and records a liked quote in the "LikeData" preferences. onUpdate hands each widget
 * id to updateAppWidget. updateAppWidget parses the JSON, styles the background, text and buttons,
 * and attaches click intents that open an activity. onReceive lets the base class dispatch the
 * standard widget broadcasts first. It then handles the custom "imgLike" action by saving its
 * "TypeOfQuotes" extra under "Like", which updateAppWidget reads on its next run.
 */
package com.elvono.iamaffirmations

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementation of App Widget functionality.
 */
class NewAppWidget : AppWidgetProvider() {
    /**
     * Every id is rendered from the same stored JSON, so all instances of the widget show
     * identical content and styling.
     */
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

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class turns standard widget broadcasts into calls to onUpdate, onEnabled and
        // onDisabled, so this call must come before the custom action check.
        super.onReceive(context, intent)
        val remoteViews = RemoteViews(context!!.packageName, R.layout.new_app_widget)
        val appWidgetManager = AppWidgetManager.getInstance(context)

        if (intent!!.action == "imgLike") {
            val likePref = context.getSharedPreferences("LikeData", Context.MODE_PRIVATE)
            val editor = likePref.edit()
            // The extra holds TypeOfQuotes and textID joined by "_"; for example, type "daily" and
            // id "7" give "daily_7". commit() writes synchronously before returning.
            editor.putString("Like", intent.getStringExtra("TypeOfQuotes"))
            editor.commit()
            val thisWidget =
                ComponentName(context, NewAppWidget::class.java)
            // The ComponentName targets every instance of this provider; the RemoteViews here
            // carries only what the layout file defines, with none of the stored styling applied.
            appWidgetManager.updateAppWidget(thisWidget, remoteViews)
        }
    }
}

internal fun shareQuotes(context: Context, data: String) {

}

/**
 * If nothing has been saved, the default JSON has only "text", so the first getString on a missing
 * key throws JSONException and the widget keeps its previous views.
 */
internal fun updateAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {

    // Construct the RemoteViews object
    val remoteViews = RemoteViews(context.packageName, R.layout.new_app_widget)

    try {
        val settings = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val likePref = context.getSharedPreferences("LikeData", Context.MODE_PRIVATE)
        val like = likePref.getString("Like", "")
        val savedData = settings.getString("appData", "{\"text\":'no data'}")

        val appData           = JSONObject(savedData)
        Log.e("appData===>",""+appData)
        var bgColor           = appData.optString("bgColor", "#FFE0E0")
        val bgImage           = appData.optString("bgImage")

        val fileName          = appData.optString("name")
        val thumbName         = appData.optString("appIcon")

        // optString falls back only when the key is absent, so an empty stored value is replaced
        // here as well.
        if (bgColor.isEmpty()) {
            bgColor = "#FFE0E0"
        }
        val firstChar: String = bgColor.substring(0, 1)

        // A colour string starts with "#"; a value whose first character is "n", such as "null",
        // skips the colour branch and falls through to the image check.
        if (!TextUtils.isEmpty(firstChar) && firstChar != "n") {// check is color
            Log.e("bgColor ok===>", appData.getString("bgColor"))
            remoteViews.setInt(R.id.llbg, "setBackgroundResource", R.drawable.app_widget_background)
            // RemoteViews.setColorStateList exists only from API 31, so API 30 and below replace
            // the background with a plain colour, while newer versions tint the drawable set just
            // above and keep its shape.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                remoteViews.setInt(R.id.llbg, "setBackgroundColor", Color.parseColor(bgColor))
            else {
                val tintList = ColorStateList.valueOf(Color.parseColor(bgColor))
                remoteViews.setColorStateList(
                        R.id.llbg,
                        "setBackgroundTintList",
                        tintList
                    )
                }

        } else if (!TextUtils.isEmpty(bgImage)) { // check is image
            try {
                // The image is looked up by the "name" key; "bgImage" only has to be non-empty for
                // this branch to run.
                if (!TextUtils.isEmpty(fileName)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                        remoteViews.setInt(R.id.llbg, "setBackgroundColor", Color.TRANSPARENT)
                    else
                        remoteViews.setColorStateList(R.id.llbg, "setBackgroundTintList", null)

                    // getIdentifier returns 0 when no mipmap has that name; for example, "bg3"
                    // resolves to R.mipmap.bg3.
                    val resID: Int = context.resources.getIdentifier(
                        fileName,
                        "mipmap",
                        context.packageName
                    )

                    remoteViews.setInt(
                            R.id.llbg,
                            "setBackgroundResource",
                            resID
                        )
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                        remoteViews.setInt(R.id.flbg, "setBackgroundColor", Color.TRANSPARENT)
                    else
                        remoteViews.setColorStateList(
                                R.id.flbg,
                                "setBackgroundTintList",
                                android.R.color.transparent)
                }
            } catch (e: Exception) {
                Log.e("Exception===>", ""+e)
            }
        }

        // A missing "textColor" throws JSONException and aborts the update. A malformed colour
        // makes parseColor throw IllegalArgumentException, which the catch at the end does not
        // handle.
        remoteViews.setTextColor(
            R.id.appwidget_text,
            Color.parseColor(appData.getString("textColor"))
        )

        remoteViews.setInt(R.id.imgLike,  "setColorFilter", Color.parseColor(appData.getString("textColor")))
        remoteViews.setInt(R.id.imgShare, "setColorFilter", Color.parseColor(appData.getString("textColor")))

        // Sizes are in pixels. "8" gives 24px, "14" gives 28px and "18" gives 54px. Any other value
        // keeps the layout's size.
        if (Integer.parseInt(appData.getString("textSize")) == 8) {
            remoteViews.setTextViewTextSize(R.id.appwidget_text,TypedValue.COMPLEX_UNIT_PX,java.lang.Float.parseFloat(appData.getString("textSize")) * 3)
        }
        else if (Integer.parseInt(appData.getString("textSize")) == 14) {
            remoteViews.setTextViewTextSize(R.id.appwidget_text,TypedValue.COMPLEX_UNIT_PX,java.lang.Float.parseFloat(appData.getString("textSize")) * 2)
        }
        else if (Integer.parseInt(appData.getString("textSize")) == 18) {
            remoteViews.setTextViewTextSize(R.id.appwidget_text,TypedValue.COMPLEX_UNIT_PX,java.lang.Float.parseFloat(appData.getString("textSize")) * 3)
        }

        // A value of 0 hides both buttons, 1 shows only like, and 2 shows both; any other number
        // leaves the layout's visibility.
        if (Integer.parseInt(appData.getString("isVisibleButtons")) == 0) {
            remoteViews.setViewVisibility(R.id.imgLike, View.GONE)
            remoteViews.setViewVisibility(R.id.imgShare, View.GONE)
        }
        else if (Integer.parseInt(appData.getString("isVisibleButtons")) == 1) {
            remoteViews.setViewVisibility(R.id.imgLike, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.imgShare,View.GONE)
        }
        else if (Integer.parseInt(appData.getString("isVisibleButtons")) == 2) {
            remoteViews.setViewVisibility(R.id.imgLike,  View.VISIBLE)
            remoteViews.setViewVisibility(R.id.imgShare, View.VISIBLE)
        }

        // thumbName chooses both the icon shown here and the activity that clicks open further
        // down.
        val resID = context.resources.getIdentifier(thumbName, "mipmap", context.packageName)
        Log.e("resID===>", ""+resID)
        remoteViews.setInt(R.id.imvAppIc, "setImageResource", resID)

        Log.e("like===>", ""+like)
        // The result is discarded, but a missing or non-boolean "textisFav" still throws
        // JSONException and stops the update.
        appData.getBoolean("textisFav")
        if (like != "") {
            Log.e("like===>", "ok")
        }

        // The like icon is set the same way whatever "Like" holds.
        remoteViews.setImageViewResource(R.id.imgLike, R.mipmap.like)

        remoteViews.setTextViewText(
            R.id.appwidget_text, appData.getString("text")
        )
        val intent = Intent(context, NewAppWidget::class.java).setAction("imgLike")
        intent.putExtra("APP_WIDGET_ID", appWidgetId)
        intent.putExtra(
            "TypeOfQuotes",
            appData.getString("TypeOfQuotes") + "_" + appData.getString("textID")
        )
        PendingIntent.getBroadcast(
            context,
            appWidgetId /* Request code */,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        val i : Intent
        // Any other icon name selects an activity alias named from it; for example, "ic2" targets
        // "<package>.MainActivityic2".
        if (thumbName == "appic_main") {
            i = Intent(context, MainActivity::class.java)
        }else{
             i = Intent()
            i.component = ComponentName(context.packageName,
                context.packageName + ".MainActivity" + thumbName)
        }

        i.putExtra("isclickWidget", "clickWidget")
        // The activity receives the quote text and its id joined by "_".
        i.putExtra("clickedAffirmation", appData.getString("text") + "_" + appData.getString("textID"))
        i.action = "clickWidget"

        // FLAG_UPDATE_CURRENT makes each update overwrite the extras of the shared pending
        // intents. The share and like buttons use the same request code and intent, so they
        // resolve to one PendingIntent, while the background differs only by request code.
        val pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        remoteViews.setOnClickPendingIntent(R.id.llbg,pendingIntent)
        remoteViews.setOnClickPendingIntent(R.id.imgShare,PendingIntent.getActivity(context,0,i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        remoteViews.setOnClickPendingIntent(R.id.imgLike,PendingIntent.getActivity(context,0,i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)

    } catch (e: JSONException) {
        // Only JSON errors are caught; a widget whose data fails here is not updated and keeps
        // what it showed before.
        e.printStackTrace()
    }



}
