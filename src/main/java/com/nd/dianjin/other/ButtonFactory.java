/*
 * Builds styled buttons for the offer wall. createButton maps a ButtonType to one of four private
 * builders, and each builder sizes the button in dp, sets its layout rules and hands everything to
 * ButtonBuilder. Background image names are kept per OfferWallStyle in four maps that are filled
 * the first time a back or manager button is made. The style given at construction picks the name.
 * With the one-argument constructor the style is null, so HashMap lookups return null names.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.dianjin.DianJinPlatform;

import java.util.HashMap;

public class ButtonFactory {
	
	/**
	 *  按钮类型
	 *
	 */
	public enum ButtonType {
		BACK,
		ENTER_DOWNLOAD_MANAGER,
		INSTALL,
		APP_DETAIL
	}
	/**
	 * Used for every dp-to-pixel conversion and passed to each ButtonBuilder.
	 */
	private Context context;		
	/**
	 * Key into the image maps and the switch for the install button's text colour.
	 */
	private DianJinPlatform.OfferWallStyle offerWallStyle;		// 风格类型
	/**
	 * These four maps belong to each instance and are filled lazily, so each factory fills its own
	 * copies at most once.
	 */
	private HashMap<DianJinPlatform.OfferWallStyle, String> pressImages = new HashMap<DianJinPlatform.OfferWallStyle, String>();		// 按下时的背景图片
	private HashMap<DianJinPlatform.OfferWallStyle, String> normalImages= new HashMap<DianJinPlatform.OfferWallStyle, String>();  // 正常状态的背景图片
	private HashMap<DianJinPlatform.OfferWallStyle, String> managerImages = new HashMap<DianJinPlatform.OfferWallStyle, String>();  // 下载管理按钮图片
	private HashMap<DianJinPlatform.OfferWallStyle, String> managerPressImages = new HashMap<DianJinPlatform.OfferWallStyle, String>(); // 下载管理按钮按下时的图片
	public ButtonFactory(Context context) {
		this.context = context;
	}

	public ButtonFactory(Context context, DianJinPlatform.OfferWallStyle style){
		this.context = context;
		offerWallStyle = style;
	}
	

	/**
	 * 
	 * 背景风格图片初始化
	 */
	private void initImages(DianJinPlatform.OfferWallStyle style){
		
		pressImages.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_orange_click.png");
		normalImages.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_orange.png");
		
		pressImages.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_brown_click.png");
		normalImages.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_brown.png");
		
		pressImages.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_blue_click.png");
		normalImages.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_blue.png");

		pressImages.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_pink_click.png");
		normalImages.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_pink.png");
	}
	
	
	
	

	/**
	 * 下载管理按钮风格图片初始化
	 */
	private void initManagerImages(){
		managerImages.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_download_manager_blue.png");
		managerPressImages.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_download_manager_blue_click.png");
		
		managerImages.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_download_manager_brown.png");
		managerPressImages.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_download_manager_brown_click.png");
		
		managerImages.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_download_manager_orange.png");
		managerPressImages.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_download_manager_orange_click.png");
		
		// PINK is mapped to the rosy-named images.
		managerImages.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_download_manager_rosy.png");
		managerPressImages.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_download_manager_rosy_click.png");
		
		
		
	}
	
	/**
	 * All four enum values are handled, so null comes back only for a type outside the switch; a
	 * null type makes the enum switch throw NullPointerException.
	 */
	public Button createButton(ButtonType type){
		Button b = null;
		
		switch(type){
		case BACK:
			b = createBackButton();						//返回
			break;
		case ENTER_DOWNLOAD_MANAGER:					// 下载管理
			b= createManagerButton();		
			break;
		case INSTALL:									// 安装
			b=  createInstallButton();
			break;
		case APP_DETAIL:
			b=  createDetailButton();
			break;
		default:
			break;
		}
		return b;
	}
	
	/**
	 * 
	 * @return 返回按钮
	 */
	private Button createBackButton(){
		ButtonBuilder builder = new ButtonBuilder(context);
		
		// Once filled, the map is never emptied, so initialisation runs only on the first back
		// button.
		if(normalImages.isEmpty())
			initImages(offerWallStyle);
		// 70x35dp, centred vertically with a 6dp left margin; the rules take effect only inside a
		// RelativeLayout parent.
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
						DimensionUtil.dipToPx(context, 70),
						DimensionUtil.dipToPx(context, 35));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = DimensionUtil.dipToPx(context, 6);
		
		builder.setLayoutParams(params)
			   .setBackgroundImages(normalImages.get(offerWallStyle), pressImages.get(offerWallStyle))
			   .setGravity(Gravity.CENTER);
		
		return builder.build();
	}
	
	/**
	 *  下载管理
	 * @return 下载管理按钮
	 */
	private Button createManagerButton(){
		int width = DimensionUtil.dipToPx(context, 70);
		int height = DimensionUtil.dipToPx(context, 35);
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(width, height);
		// Mirrors the back button: the same size, a 6dp right margin, and alignment to the right
		// edge.
		params.setMargins(0, 0,  DimensionUtil.dipToPx(context, 6), 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ButtonBuilder builder = new ButtonBuilder(context);
		
		// Lazily fills the manager image maps on the first manager button.
		if(managerImages.isEmpty())
			initManagerImages();
		
		builder.setLayoutParams(params)
		        .setBackgroundImages(managerImages.get(offerWallStyle),managerPressImages.get(offerWallStyle));
		

		
		return builder.build();
	}
	
	
	 /**
	  * 安装
	  * @return 返回安装按钮
	  */
	private Button createInstallButton() {
	        // 66x33dp with an 8dp right margin; no background images are set, only text styling.
	        int width = DimensionUtil.dipToPx(context, 66);
	        int height = DimensionUtil.dipToPx(context, 33);
	        int margin = DimensionUtil.dipToPx(context, 8);

	        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

	        // Wraps the plain size params in RelativeLayout params so the alignment rules below
	        // can be added.
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
	        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        params.addRule(RelativeLayout.CENTER_VERTICAL);
	        params.setMargins(0, 0, margin, 0);

	        ButtonBuilder builder = new ButtonBuilder(context);
	        builder.setLayoutParams(params)
	        		.setGravity(Gravity.CENTER)
	                .setTextSize(12.0f)
	                .setBold(false)
	                .setTextColor(offerWallStyle == DianJinPlatform.OfferWallStyle.ORANGE?Color.WHITE:Color.BLACK);

	        return builder.build();
	    }
	 
	
	 /**
		 * @return 应用详情按钮
		 */
	private Button createDetailButton(){
		// 121x38dp in LinearLayout params; its images are fixed and do not depend on the style.
		int width = DimensionUtil.dipToPx(context, 121);
		int height = DimensionUtil.dipToPx(context, 38);
		ButtonBuilder builder = new ButtonBuilder(context);	
		builder.setLayoutParams(new LinearLayout.LayoutParams(width, height))
	            .setBold(false)
	            .setGravity(Gravity.CENTER)
	            .setBackgroundImages("dianjin_" + "app_detail" + ".9.png",
	                	"dianjin_" + "app_detail_press" + ".9.png");
	        return builder.build();
	}
}
