/*
 * Builds styled TextViews for four parts of an offer-wall screen: a title bar, an app name, a
 * remaining file size and an app summary. createTextView maps a TextStyle to one of four builder
 * methods. Each method fills a TextViewBuilder with size, color and layout settings and returns
 * the built view. Only the title depends on the style given to the two-argument constructor, which
 * selects its background image from a map filled on the first title request.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

import java.util.HashMap;

public class DownloadTextView {
    private HashMap<DianJinPlatform.OfferWallStyle, Integer> styleValues = new HashMap<DianJinPlatform.OfferWallStyle, Integer>();

    /**
     * Maps each of four styles to a background image name. It stays empty until createTitleView
     * first runs, then is filled once per instance.
     */
    private HashMap<DianJinPlatform.OfferWallStyle, String> styleBackgrounds = new HashMap<DianJinPlatform.OfferWallStyle, String>();

    private Context context;
    /**
     * Null when the one-argument constructor is used; it is read only when the title is built.
     */
    private DianJinPlatform.OfferWallStyle style;

    public DownloadTextView(Context context) {
        this.context = context;
    }

    public DownloadTextView(Context context, DianJinPlatform.OfferWallStyle style) {
        this.context = context;
        this.style = style;
    }

    /**
     * Each of the four enum values has its own case, so the result is non-null for any non-null
     * textType.
     */
    public TextView createTextView(TextStyle textType) {
        TextView textView = null;

        switch (textType) {
            case TITLE:
                textView = createTitleView();
                break;
            case OFFERWALL_ITEM_APPNAME:
                textView = createAppNameView();
                break;
            case REMAIN_FILE_SIZE:
                textView = createRemainFileSizeView();
                break;
            case APPSUMMARY:
                textView = createAppSummaryView();
                break;
        }
        return textView;
    }

    public TextView createTitleView() {

        if (styleBackgrounds.isEmpty()) {
            initStyleBackgrounds();
        }
        TextViewBuilder builder = new TextViewBuilder(context);
        // 45 dp is converted to pixels for the current screen and truncated by the cast; at
        // density 2.0 this is 90 px, and at 1.5 it is 67 px.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
            context.getResources().getDisplayMetrics());
        builder.textSize(18.0f);
        builder.textColor(Color.WHITE);
        builder.gravity(Gravity.CENTER);
        builder.layoutParams(lp);
        builder.background(StyleHelper.getDrawable(context, styleBackgrounds.get(style)));
        return builder.build();

    }

    public TextView createAppNameView() {

        // A fixed 167 x 20 dp box with dp margins; DimensionUtil converts each value to pixels for
        // this device.
        int width = DimensionUtil.dipToPx(context, 167);
        int height = DimensionUtil.dipToPx(context, 20);
        int marginLeft = DimensionUtil.dipToPx(context, 6.67f);
        int marginTop = DimensionUtil.dipToPx(context, 5.0f);
        int marginRight = DimensionUtil.dipToPx(context, 1.34f);
        int marginBottom = DimensionUtil.dipToPx(context, 1.34f);

        RelativeLayout.LayoutParams textParams =
            new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width, height));
        textParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        TextViewBuilder builder = new TextViewBuilder(context);
        // The view is single-line with an end ellipsis, so a name wider than 167 dp is cut off and
        // ends with an ellipsis instead of wrapping.
        builder.singleLine().textSize(16.0f).textColor(Color.BLACK).ellipsize(TextUtils.TruncateAt.END).layoutParams(textParams);
        return builder.build();

    }

    public TextView createRemainFileSizeView() {

        TextViewBuilder builder = new TextViewBuilder(context);
        // No layout params are set here, so the caller decides placement; the summary view below
        // uses the same gray and size.
        builder.singleLine().textSize(11.0f).textColor(Color.rgb(140, 139, 139));
        return builder.build();

    }

    private void initStyleBackgrounds() {
        styleBackgrounds.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_navbar_blue.png");
        styleBackgrounds.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_navbar_brown.png");
        styleBackgrounds.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_navbar_orange.png");
        styleBackgrounds.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_navbar_pink.png");

    }

    public TextView createAppSummaryView() {
        TextViewBuilder builder = new TextViewBuilder(context);
        builder.textSize(11.0f).textColor(Color.rgb(140, 139, 139)).ellipsize(TextUtils.TruncateAt.END);
        return builder.build();
    }

    public enum TextStyle {
        TITLE, OFFERWALL_ITEM_APPNAME, REMAIN_FILE_SIZE, APPSUMMARY
    }
}
