/*
 * A download indicator that stacks a status label at the top left, a remaining-size label at the
 * top right and a thin progress bar along the bottom of a 30dp-high row. bindInfo takes an AppBean
 * and sets the label text and the visibility of the bar and remaining-size label from its install
 * state and percentage. setProgress instead clamps a raw value to 0..max and recomputes the
 * remaining size from the size stored by setTotalFileSize. The bar's colour comes from the offer
 * wall style, then the background style, and otherwise BLUE.
 */
package com.nd.dianjin.customcontrol;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.OfferBanner.BackgroundStyle;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.DimensionUtil;
import com.nd.dianjin.other.DownloadTextView;
import com.nd.dianjin.other.DownloadTextView.TextStyle;
import com.nd.dianjin.other.LogUtil;

public class DownloadProgressBar extends RelativeLayout{
	
	/**
	 * Created once in initViews and handed out by getProgressBar; both bindInfo and setProgress
	 * push values into it.
	 */
	private CustomProgressBar progressBar; //进度条 线条
	/**
	 * progress/max = 已完成的百分比
	 */
	private int progress;// 当前进度
	/**
	 * Upper bound for setProgress clamping and the divisor for the remaining-size text; setMax
	 * keeps it above zero.
	 */
	private int max=100;// 最大值
	private TextView statusView;
	private TextView remainSizeView; //剩余文件大小
	private DianJinPlatform.OfferWallStyle offerWallStyle;
	private BackgroundStyle backgroundStyle;
	/**
	 * Total size used only by setProgress to work out the remaining-size text; set directly or
	 * through bindInfo.
	 */
	private long totalFileSize;
	
	
	/**
	 * With no style, offerWallStyle stays null, so createProgressBar falls through to its later
	 * branches.
	 */
	public DownloadProgressBar(Context context) {
		super(context);
		initViews();
	}
	
	
	public DownloadProgressBar(Context context,DianJinPlatform.OfferWallStyle style) {
		super(context);
		// The style must be stored before initViews, because createProgressBar reads it while
		// building the bar.
		offerWallStyle = style;
		initViews();  //初始化progressbar样式
	}
	
	
	public CustomProgressBar getProgressBar(){
		return progressBar;
	}
	
	public void setTotalFileSize(long totalsize){
		totalFileSize = totalsize;
	}
	
	
	/**
	 * Only the three download states (paused, downloading, downloaded but not installed) show the
	 * label; every other state hides it.
	 */
	private void setDownloadProgressState(AppInstallState state){
		switch(state){
		case APP_DOWNLOAD_PAUSE:
			statusView.setVisibility(VISIBLE);
			statusView.setText("暂停");
			break;
		case APP_DOWNLOADING:
			statusView.setVisibility(VISIBLE);
			statusView.setText("下载中");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			statusView.setVisibility(VISIBLE);
			statusView.setText("下载完成");
			break;
		default:
			statusView.setVisibility(GONE);
			break;
		}
		
	}
	
	
	
	/**
	 * @param bean 需要显示的应用，
	 * 绑定要显示的应用信息
	 */
	public void bindInfo(AppBean bean){
		LogUtil.debug("downloadprogress", "bean--name--"+bean.getName()+"---bean-progress--"+bean.getProgress());
		// Stores the size first so later setProgress calls can compute the remaining size without
		// another bind.
		setTotalFileSize(bean.getSize());
		setDownloadProgressState(bean.getAppInstallState());
		updateProgressView(bean.getAppInstallState(), bean.getProgress(),bean.getSize());
	}
	

	
	private void updateProgressView(AppInstallState state,int progress,int totalSize){
		
		// The not-installed, can-update and installed states have no download running, so the bar
		// and the remaining size are hidden; every other state shows both.
		if(state==AppInstallState.APP_NOT_INSTALLED || state==AppInstallState.APP_CAN_UPDATE|| state==AppInstallState.APP_INSTALLED){
			progressBar.setVisibility(GONE);
			remainSizeView.setVisibility(GONE);
		}
		else{
			progressBar.setVisibility(VISIBLE);
			remainSizeView.setVisibility(VISIBLE);
			// Here progress is read as a percentage out of 100, whatever max is; the long literals
			// make the product a long, e.g. size 2,000,000 at 40 gives 2,000,000*60/100 =
			// 1,200,000.
			remainSizeView.setText("剩余:"+DimensionUtil.formatFileSize(getContext(),  (totalSize*(100L-progress)/100L)));
			progressBar.setProgressNotRefeshFileSize(progress);
			
		}
	}

	
	/**
	 * Values below 1 are ignored and the previous max is kept, since setProgress divides by it.
	 */
	public void setMax( int max){
		if(max >0){
			this.max = max;
		}
		
	}

	
	/**
	 * Synchronized and clamped: -5 becomes 0, and 150 with max 100 becomes 100.
	 */
	public synchronized void  setProgress(int progress){
		if (progress < 0){
			this.progress = 0;
		}
		
		else if(progress > max){
			this.progress = max;
			
		}
		else{
			this.progress = progress;
		}

		// The bar gets the clamped value, not the raw argument.
		progressBar.setProgressNotRefeshFileSize(this.progress);
		LogUtil.debug("DownloadsetProgress", "progress"
				+this.progress+"--1-mProgress/mMax--"
				+ (1-this.progress/max )+""
				+ "---downloadprogress的setProgress方法"
				+ DimensionUtil.formatFileSize(getContext(),  totalFileSize*(1-this.progress/max )));
		 // Multiplying before dividing keeps the fraction: 10,000 bytes with max 100 and progress
		 // 25 gives 10,000*75/100 = 7,500.
		 remainSizeView.setText("剩余:"+DimensionUtil.formatFileSize(getContext(),  totalFileSize*(max-this.progress)/max ));
		
		 
		 
	}
	/**
	 * Child views are built before they are added; the bar is added last, so it draws above the
	 * labels wherever they overlap.
	 */
	private void initViews(){
		RelativeLayout container = createContainer();
		
		statusView = createStatusText();
		progressBar = createProgressBar();
		remainSizeView = createRemainText();
		container.addView(statusView);
		container.addView(remainSizeView);
		container.addView(progressBar);
		addView(container);
		
	}
	
	
	/**
	 * 容器
	 * @return progress容纳器
	 */
	private RelativeLayout createContainer(){
		// Fixed 30dp height, full width; the labels and the 12dp bar share this space.
		RelativeLayout container = new RelativeLayout(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				DimensionUtil.dipToPx(getContext(), 30));
		container.setLayoutParams(params);
		return container;
	}
	
	private CustomProgressBar createProgressBar(){
		CustomProgressBar bar;
		if (offerWallStyle!=null)
			bar = new CustomProgressBar(getContext(), offerWallStyle);
		else if(backgroundStyle!=null)
			bar = new CustomProgressBar(getContext(), backgroundStyle);
		else{
			bar = new CustomProgressBar(getContext(), DianJinPlatform.OfferWallStyle.BLUE);
		}
		// 12dp tall and pinned to the container bottom, leaving 18dp above it for the two labels.
		int height = DimensionUtil.dipToPx(getContext(), 12);
		 LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		 params.addRule(ALIGN_PARENT_BOTTOM);
		 bar.setLayoutParams(params);
		 
		 return bar;
	}
	
	private TextView createStatusText(){
		TextView statusText = new DownloadTextView(getContext()).createTextView(TextStyle.APPSUMMARY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_LEFT);
		statusText.setLayoutParams(params);
		// Starts as the downloading text until bindInfo sets the real state.
		statusText.setText("下载中");
		return statusText;
		
	}
	
	private TextView createRemainText(){
		// Has no initial text; it stays empty until bindInfo or setProgress fills it.
		TextView textView = new DownloadTextView(getContext()).createTextView(TextStyle.REMAIN_FILE_SIZE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		textView.setLayoutParams(params);
		return textView;
	}


	
	
	
	
	
}
