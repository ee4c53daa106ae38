/*
 * Builds and drives a per-app action bar for an offer wall: a 50dp strip that shows either a
 * tappable coin label or a download row with a progress bar and two buttons. The constructor fills
 * the style-keyed color and icon maps, then builds the views once. bindState is then called per
 * AppBean to choose the visible row and attach listeners that hold that bean. Taps pass through
 * DownloadClickListener's checks to handleAction, which starts, pauses, resumes or installs by the
 * bean's install state, while the cancel button resets a finished download or cancels a running
 * one.
 */
package com.nd.dianjin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.customcontrol.DownloadProgressBar;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.ButtonBuilder;
import com.nd.dianjin.other.CancelListener;
import com.nd.dianjin.other.ConfirmListener;
import com.nd.dianjin.other.DimensionUtil;
import com.nd.dianjin.other.DownloadBean;
import com.nd.dianjin.other.DownloadController;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.LogUtil;
import com.nd.dianjin.other.NetworkChecker;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.PreviousDownloadChecker;
import com.nd.dianjin.other.StyleHelper;
import com.nd.dianjin.other.TextViewBuilder;
import com.nd.dianjin.other.UrlOpener;

import java.util.HashMap;

public class ActionBar extends LinearLayout {

    private LinearLayout rootLayout;
    /**
     * Public, and reused for every bound app; bindState rebinds it and sets its progress on each
     * call.
     */
    public DownloadProgressBar progressBar;
    /**
     * Holds the button returned by buildActionButton; bindState changes its label and listener by
     * install state.
     */
    private Button actionButton;
    private Button cancelButton;
    /**
     * Picks text colors, button images and the coin label's color and icon; fixed for the life of
     * the bar.
     */
    private DianJinPlatform.OfferWallStyle style;
    /**
     * Only ORANGE, BROWN, PINK and BLUE get entries in this map and in iconMap.
     */
    private HashMap<DianJinPlatform.OfferWallStyle, Integer> colorMap = new HashMap<DianJinPlatform.OfferWallStyle, Integer>();
    private HashMap<DianJinPlatform.OfferWallStyle, String> iconMap = new HashMap<DianJinPlatform.OfferWallStyle, String>();
    /**
     * coinLayout and downloadLayout are the two stacked rows of rootLayout; each download branch
     * of bindState shows one and hides the other.
     */
    private FrameLayout coinLayout;
    private LinearLayout downloadLayout;

    public ActionBar(Context context, DianJinPlatform.OfferWallStyle style) {
        super(context);
        this.style=style;
        // Both maps must be filled before buildView, because createCoinLabel reads the current
        // style's color and icon from them.
        initColors();
        initIcons();
        addView(buildView());
    }


    public LinearLayout buildView(){
        rootLayout = new LinearLayout(getContext());
        rootLayout.setId(300012);
        // The root is 50dp high with its rows stacked vertically, so visibility, not size, decides
        // which row is seen.
        LayoutParams rootLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtil.dipToPx(getContext(),50));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#d3d7d4"));
        coinLayout = new FrameLayout(getContext());
        LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        coinLayout.setLayoutParams(layoutParams);
        TextView coinText=createCoinLabel();
        coinLayout.addView(coinText);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(coinLayout);
        // The download row starts GONE, so a freshly built bar shows only the coin label until
        // bindState says otherwise.
        rootLayout.addView(buildDownloadRow());
        return rootLayout;
    }

    private LinearLayout buildDownloadRow() {
        downloadLayout= new LinearLayout(getContext());
        downloadLayout.setVisibility(GONE);
        LayoutParams downloadLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,DimensionUtil.dipToPx(getContext(),50));
        downloadLayout.setLayoutParams(downloadLayoutParams);
        downloadLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout downloadPart=new RelativeLayout(getContext());
        LayoutParams downloadPartParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        downloadPartParams.setMargins(8,5,0,5);
        downloadPart.setLayoutParams(downloadPartParams);
        // The weight is set after setLayoutParams but still takes effect, since the view keeps
        // this same params object; this 1 and buttonPart's 1.5 split the row between the progress
        // area and the buttons.
        downloadPartParams.weight=1;
        downloadLayout.addView(downloadPart);
        progressBar=new DownloadProgressBar(getContext(),style);
        // The id 10014 is what the progress text's ABOVE and ALIGN_RIGHT rules anchor to, so the
        // two must change together.
        progressBar.setId(10014);
        progressBar.setProgress(0);
        RelativeLayout.LayoutParams progressBarParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.BELOW, 10011);
        progressBarParams.topMargin=5;
        progressBar.setLayoutParams(progressBarParams);
        downloadPart.addView(progressBar);
        downloadPart.addView(buildProgressText());
        LinearLayout buttonPart=new LinearLayout(getContext());
        buttonPart.setGravity(Gravity.CENTER);
        LayoutParams buttonPartParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonPartParams.weight=1.5f;
        buttonPart.setLayoutParams(buttonPartParams);
        downloadLayout.addView(buttonPart);
        actionButton= buildActionButton();
        buttonPart.addView(actionButton);
        cancelButton= new Button(getContext());
        StyleHelper.setButtonBackground(getContext(),cancelButton,StyleHelper.getNormalButtonImage(style),StyleHelper.getPressedButtonImage(style));
        LayoutParams cancelParams=new LayoutParams(DimensionUtil.dipToPx(getContext(),57),LayoutParams.WRAP_CONTENT);
        cancelButton.setLayoutParams(cancelParams);
        cancelParams.setMargins(0, DimensionUtil.dipToPx(getContext(),3),DimensionUtil.dipToPx(getContext(),5),DimensionUtil.dipToPx(getContext(),3));
        // White text on the ORANGE style and black on every other, the same rule the action button
        // uses.
        cancelButton.setTextColor(style== DianJinPlatform.OfferWallStyle.ORANGE?Color.WHITE:Color.BLACK);
        cancelButton.setText("取消");
        buttonPart.addView(cancelButton);
        return downloadLayout;
    }

    private TextView buildProgressText() {
        TextView progressText=new TextView(getContext());
        progressText.setTextColor(Color.BLACK);
        progressText.setVisibility(VISIBLE);
        progressText.setTextSize(11);
        RelativeLayout.LayoutParams progressTextLayoutParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Places the text just above the right end of the progress bar; this only works while both
        // sit in the same RelativeLayout.
        progressTextLayoutParams.addRule(RelativeLayout.ABOVE, 10014);
        progressTextLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10014);
        progressText.setLayoutParams(progressTextLayoutParams);
        return progressText;


    }

    private Button buildActionButton() {
        actionButton=new Button(getContext());
        StyleHelper.setButtonBackground(getContext(),actionButton, "dianjin_common_bt.png","dianjin_common_bt_press.png");
        LayoutParams params=new LinearLayout.LayoutParams(DimensionUtil.dipToPx(getContext(),57), LayoutParams.WRAP_CONTENT);
        params.setMargins(DimensionUtil.dipToPx(getContext(),5), DimensionUtil.dipToPx(getContext(),3),DimensionUtil.dipToPx(getContext(),5),DimensionUtil.dipToPx(getContext(),3));
        actionButton.setText("确定");
        actionButton.setLayoutParams(params);
        // the returned button is a new one built from the style's images
        ButtonBuilder buttonBuilder=new ButtonBuilder(getContext());
        // The builder's button is given the style's images and the ORANGE-white text rule, and
        // reuses the margins set on params above.
        buttonBuilder.setBackgroundImages(StyleHelper.getNormalButtonImage(style),StyleHelper.getPressedButtonImage(style)).setText("确定")
                .setTextColor(style== DianJinPlatform.OfferWallStyle.ORANGE?Color.WHITE:Color.BLACK)
                .setLayoutParams(params);
        return buttonBuilder.build();
    }

    private TextView createCoinLabel() {
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=Gravity.CENTER;
        TextViewBuilder textViewBuilder=new TextViewBuilder(getContext());
        // The label's text color and background icon both come from the style maps filled in the
        // constructor.
        textViewBuilder.gravity(Gravity.CENTER).text("立即下载,获取M币").textColor(colorMap.get(style))
                .background(StyleHelper.getDrawable(getContext(),iconMap.get(style))).layoutParams(layoutParams);
        return textViewBuilder.build();
    }

    /**
     * The views are reused across apps, so every call rebinds the cancel listener to the current
     * appBean and shows the bar again, which only an installed app hides. Each download branch
     * sets both the coin and download visibilities.
     */
    public void bindState(final AppBean appBean){
        // One listener per bind captures this appBean and is shared by the coin row and the action
        // button, so either tap acts on the app bound now.
        DownloadClickListener downloadClickListener=new DownloadClickListener(appBean);
        rootLayout.setVisibility(VISIBLE);
        cancelButton.setOnClickListener(new RemoveDownloadListener(appBean));
        switch (appBean.getAppInstallState()){
            // Not installed and can-update are treated alike: the coin label shows, and tapping it
            // begins a download through handleAction.
            case APP_NOT_INSTALLED:
            case APP_CAN_UPDATE:
                coinLayout.setVisibility(VISIBLE);
                downloadLayout.setVisibility(GONE);
                coinLayout.setOnClickListener(downloadClickListener);
                break;
            case APP_INSTALLED:
                // Only the whole bar is hidden here; the row visibilities stay as an earlier bind
                // left them until the next bind resets the root.
                rootLayout.setVisibility(GONE);
                break;
            // Paused: the button reads continue, and a tap resumes the download through
            // handleAction.
            case APP_DOWNLOAD_PAUSE:
                progressBar.bindInfo(appBean);
                actionButton.setText("继续");
                downloadLayout.setVisibility(VISIBLE);
                coinLayout.setVisibility(GONE);
                progressBar.setProgress(appBean.getProgress());
                actionButton.setOnClickListener(downloadClickListener);
                break;
            // Downloading: the button reads pause, and a tap pauses the download.
            case APP_DOWNLOADING:
                progressBar.bindInfo(appBean);
                progressBar.setProgress(appBean.getProgress());
                actionButton.setText("暂停");
                downloadLayout.setVisibility(VISIBLE);
                coinLayout.setVisibility(GONE);
                actionButton.setOnClickListener(downloadClickListener);
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                progressBar.bindInfo(appBean);//绑定appBean
                actionButton.setText("安装");
                downloadLayout.setVisibility(VISIBLE);
                coinLayout.setVisibility(GONE);
                // A downloaded file is shown full at 100 instead of the bean's stored progress,
                // and the button reads install.
                progressBar.setProgress(100);
                actionButton.setOnClickListener(downloadClickListener);
                break;
            // Any other state leaves the rows as the previous bind left them, apart from the root
            // made visible above.
            default:
                break;
        }
    }

    /**
     * Screens each action tap before handleAction: one download at a time across the app, a
     * network check, and a warning before a repeat download.
     */
    class DownloadClickListener implements OnClickListener{
        AppBean appBean;
        public DownloadClickListener(AppBean appBean) {
            this.appBean = appBean;
        }
        @Override
        public void onClick(View v) {
            LogUtil.debug("download", "Actionbar中的onclick");
            // Blocks only when a different URL is downloading; a tap on the app that is itself
            // downloading passes, so its pause still works.
            if(DownloadController.isDownloading && !DownloadController.currentDownloadUrl.equals(appBean.getDownloadUrl())){
                Toast.makeText(getContext(), "已有应用下载中，请稍后", Toast.LENGTH_SHORT).show();
            } else if (NetworkChecker.isNetworkAvailable(getContext())){
                // The repeat warning covers fresh installs only, not updates; otherwise the
                // download flow starts at once.
                if (appBean.getAppInstallState() == AppConstants.AppInstallState.APP_NOT_INSTALLED
                        && PreviousDownloadChecker.hasDownloadedBefore(getContext(),appBean)){
                    showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？",appBean);
                } else {
                    LogUtil.debug("download", "Actionbar中的downloadApp");
                    startDownload(ActionBar.this,appBean);
                }
            }
            else{
                Toast.makeText(getContext(), "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog's buttons get ConfirmListener and CancelListener built with this bar, the
     * positive one also with the bean; what each does is left to them.
     */
    private void showConfirmDialog(String showMsg,AppBean appBean){
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setMessage(showMsg);
        builder.setPositiveButton("确定", new ConfirmListener(this,appBean));
        builder.setNegativeButton("取消", new CancelListener(this));
        builder.show();
    }

    private void initColors() {
        colorMap.put(DianJinPlatform.OfferWallStyle.ORANGE, Color.rgb(116, 175, 37));
        colorMap.put(DianJinPlatform.OfferWallStyle.BROWN, Color.rgb(134, 72, 40));
        colorMap.put(DianJinPlatform.OfferWallStyle.PINK, Color.rgb(206, 73, 119));
        colorMap.put(DianJinPlatform.OfferWallStyle.BLUE, Color.rgb(0, 118, 214));
    }

    private void initIcons() {
        iconMap.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_downloadIcon_orange.png");
        iconMap.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_downloadIcon_brown.png");
        iconMap.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_downloadIcon_pink.png");
        iconMap.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_downloadIcon_blue.png");
    }

    /**
     * Static entry that takes the bar as an argument; the click listener calls it with
     * ActionBar.this.
     */
    public static void startDownload(ActionBar actionBar,AppBean appBean) {
        actionBar.startDownloadFlow(appBean);
    }


    private void startDownloadFlow(AppBean appBean) {
        handleAction(appBean);
    }

    /**
     * Acts on the state the bean holds at tap time, the same state bindState used to choose the
     * button label, so the label names the action taken here.
     */
    private void handleAction(AppBean appBean) {
        switch (appBean.getAppInstallState()){
            case APP_NOT_INSTALLED:
            case APP_CAN_UPDATE:
                // selectedId is set on start, resume and install, but not on pause.
                OfferAppAdapter.selectedId=appBean.getId();
                DownloadBean downloadBean=new DownloadBean(appBean);
                // The bean is registered with DownloadManager before the download starts and is
                // then announced by broadcast.
                DownloadManager.getInstance().addDownloadBean(downloadBean);
                DownloadController.startDownload(getContext(), appBean.getDownloadUrl(),appBean.getName());
                sendDownloadBroadcast(downloadBean);
                break;
            case APP_DOWNLOADING:
                DownloadController.pauseDownload(getContext(), appBean.getDownloadUrl());
                break;
            case APP_DOWNLOAD_PAUSE:
                DownloadController.resumeDownload(getContext(), appBean.getDownloadUrl());
                OfferAppAdapter.selectedId=appBean.getId();
                // Resume broadcasts a new DownloadBean built from the app, not the one registered
                // when the download started.
                sendDownloadBroadcast(new DownloadBean(appBean));
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                OfferAppAdapter.selectedId=appBean.getId();
                progressBar.bindInfo(appBean);
                // Install is skipped when InstallHelper reports the app as already present for
                // this download URL.
                if(!InstallHelper.isInstalled(getContext(),appBean.getDownloadUrl()))
                    InstallHelper.install(getContext(),appBean);//用户点击按钮安装
                break;
            default:
                break;
        }

    }

    /**
     * Sends the bean under the download extra with DOWNLOAD_ACTION through the view's context.
     */
    private void sendDownloadBroadcast(DownloadBean downloadBean) {
        Intent intent=new Intent();
        intent.putExtra("download",downloadBean);
        intent.setAction(AppConstants.DOWNLOAD_ACTION);
        getContext().sendBroadcast(intent);

    }

    /**
     * Cancel-button handler bound to the bean of the last bindState; its result depends on that
     * bean's install state at tap time.
     */
    class RemoveDownloadListener implements OnClickListener{
        AppBean appBean;
        public RemoveDownloadListener(AppBean appBean) {
            super();
            this.appBean = appBean;
        }
        @Override
        public void onClick(View v) {
            // A finished but uninstalled download is undone: state back to not installed, progress
            // zero, entry removed and saved, bar rebound, then the file deleted.
            if (appBean.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL){
                //若应用已经下载好但没安装，则取消时应当重置状态
                DownloadBean downloadBean=DownloadManager.getInstance().getDownloadBeanByUrl(appBean.getDownloadUrl());
                // The state is reset before bindState, so the rebind takes the not-installed
                // branch and shows the coin label again.
                downloadBean.getAppBean().setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
                downloadBean.setProgress(0);
                DownloadManager.getInstance().removeDownloadBean(downloadBean);
                DownloadManager.getInstance().save();
                bindState(downloadBean.getAppBean());
                UrlOpener.deleteDownloadedFile(getContext(),downloadBean.getAppBean().getDownloadUrl());
            } else {
                // Any other state, such as running or paused, is passed to cancelDownload by URL.
                DownloadController.cancelDownload(getContext(), appBean.getDownloadUrl());
            }
            // Runs in both branches, so after a cancel the progress bar is bound to this
            // listener's bean.
            progressBar.bindInfo(appBean);
        }

    }
}
