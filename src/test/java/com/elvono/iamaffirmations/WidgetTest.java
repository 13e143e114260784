/*
 * Checks how NewAppWidget renders the JSON that JS hands to SharedStorage.set, and how its like
 * broadcast feeds getLikeData. setUp places one widget and looks up the module. show sets a
 * config, drains the main looper so the update is applied, and returns the placed widget's view
 * for each test to inspect. MainActivityTest reuses widgetJson to tap the same kind of widget.
 */
package com.elvono.iamaffirmations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  private Context app;
  private ShadowAppWidgetManager widgets;
  private SharedStorage storage;
  private int widgetId;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    widgets = shadowOf(AppWidgetManager.getInstance(app));
    widgetId = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
    storage = ReactModules.get("SharedStorage");
  }

  /**
   * text, textID, textColor, bgImage and name stay fixed; name "appic11" is the mipmap the test
   * with bgColor "null" expects.
   */
  static String widgetJson(String bgColor, String textSize, String buttons, String appIcon) {
    return "{\"text\":\"I am enough\",\"textID\":\"7\",\"TypeOfQuotes\":\"Self\",\"textisFav\":false,"
        + "\"textColor\":\"#112233\",\"textSize\":\"" + textSize + "\",\"isVisibleButtons\":\"" + buttons
        + "\",\"appIcon\":\"" + appIcon + "\",\"bgColor\":\"" + bgColor
        + "\",\"bgImage\":\"bg_1\",\"name\":\"appic11\"}";
  }

  private View show(String json) {
    storage.set(json);
    idleMainLooper();
    return widgets.getViewFor(widgetId);
  }

  @Test
  public void setUpdatesThePlacedWidget() {
    View view = show(widgetJson("#FFE0E0", "14", "1", "appic_main"));

    TextView text = view.findViewById(R.id.appwidget_text);
    assertEquals("I am enough", text.getText().toString());
    assertEquals(Color.parseColor("#112233"), text.getCurrentTextColor());
    // textSize "14" shows at 28, twice the value, while textSizeAndButtonRules sees "8" and "18"
    // tripled.
    assertEquals(28f, text.getTextSize(), 0f);
    // Button rule "1" shows the like button and hides share.
    assertEquals(View.VISIBLE, view.findViewById(R.id.imgLike).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.imgShare).getVisibility());
    ImageView icon = view.findViewById(R.id.imvAppIc);
    // getCreatedFromResId names the resource the drawable was built from, so the icon is checked
    // by resource id, not by pixels.
    assertEquals(R.mipmap.appic_main, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // The colour reaches llbg as a background tint, not as a plain background colour.
    assertEquals(Color.parseColor("#FFE0E0"),
        view.findViewById(R.id.llbg).getBackgroundTintList().getDefaultColor());
  }

  @Test
  public void textSizeAndButtonRules() {
    List<String> seen = new ArrayList<>();
    for (String rule : new String[] {"0", "1", "2", "5"}) {
      View view = show(widgetJson("#FFE0E0", rule.equals("5") ? "8" : "18", rule, "appic_main"));
      seen.add(rule + ":" + view.findViewById(R.id.imgLike).getVisibility() + ","
          + view.findViewById(R.id.imgShare).getVisibility() + ","
          + ((TextView) view.findViewById(R.id.appwidget_text)).getTextSize());
    }
    // 0 is VISIBLE and 8 GONE; "5" leaves the layout's buttons, "8" and "18" both triple the size.
    assertEquals(List.of("0:8,8,54.0", "1:0,8,54.0", "2:0,0,54.0", "5:0,0,24.0"), seen);
  }

  @Test
  public void bgColorStartingWithNTakesTheNamedMipmapBackground() {
    // The text "null" begins with n, so the background becomes the mipmap named by the JSON's name
    // field, appic11, instead of a parsed colour.
    View view = show(widgetJson("null", "14", "2", "appic_main"));

    View background = view.findViewById(R.id.llbg);
    assertEquals(R.mipmap.appic11, shadowOf(background.getBackground()).getCreatedFromResId());
    // No tint is applied over the image on this path.
    assertEquals(null, background.getBackgroundTintList());
  }

  @Test
  public void likeBroadcastStoresItsQuoteForGetLikeData() {
    List<Object> answers = new ArrayList<>();
    // Before any like, getLikeData answers with an empty string.
    storage.getLikeData(args -> answers.add(args[0]));

    // Sends a like broadcast directly to NewAppWidget, with action imgLike and the quote key in
    // TypeOfQuotes; idling lets onReceive run.
    app.sendBroadcast(new Intent(app, NewAppWidget.class).setAction("imgLike").putExtra("TypeOfQuotes", "Self_7"));
    idleMainLooper();
    storage.getLikeData(args -> answers.add(args[0]));

    // The stored key comes back exactly as sent, "Self_7", with nothing added.
    assertEquals(List.of("", "Self_7"), answers);
  }
}
