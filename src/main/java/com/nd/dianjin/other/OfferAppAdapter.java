/*
 * Builds and binds list rows for downloadable offer apps. Each row shows an icon, a name, a
 * summary or progress bar, and an install button whose label and action follow the app's install
 * state. Rows are built in code by createItemView, cached through a ViewHolder kept as the row
 * tag, and rebound in getView. At most one row at a time shows an extra strip with detail and
 * delete buttons, tracked by expandedPosition. This adapter is the single click listener and
 * routes clicks by view id: the install button goes through handleInstallClick, downloadApp and
 * dispatchAction into DownloadController, and a tap on the row body is reported to the
 * OnExpandListener. The widget ids set in the create methods are reused by the RelativeLayout
 * rules and by onClick, so they must stay in step.
 */
package com.nd.dianjin.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.customcontrol.DownloadProgressBar;
import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.util.HashMap;
import java.util.List;

public class OfferAppAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context = null;
    private List<AppBean> items;
    private ImageLoader imageLoader;
    /**
     * Row count reported to the list. It is set only through setCount and is not derived from
     * items. Because getView reads items by position, it must not exceed items.size().
     */
    private int count = 0;
    /**
     * -1 means no row is expanded. Any other value is the list position whose action strip is
     * visible.
     */
    private int expandedPosition = -1;
    /**
     * Action strip of the expanded row, captured when getView binds that position. It is dropped
     * when the same position is toggled off.
     */
    private LinearLayout expandedView;
    private OnExpandListener expandListener;

    /**
     * Static, so it is shared by every adapter instance. dispatchAction sets it to the app id when
     * a download starts or resumes, or when install runs, but not on pause.
     */
    public static int selectedId = -1;
    private int orientation;

    @Override
    public Object getItem(int position) {
        return getAppBean(position);
    }

    /**
     * initStatusTexts runs before any getView call, so statusTexts is filled before the first
     * bind. The image loader comes from ImageLoader.getInstance with the context and a default
     * image file name.
     */
    public OfferAppAdapter(Context context, List<AppBean> items, int orientation) {
        this.orientation = orientation;
        this.context = context;
        initStatusTexts();
        this.items = items;
        this.imageLoader = ImageLoader.getInstance(this.context, "dianjin_default_img.png");
    }

    public void setExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Install button label for each of the six install states. The label names what a click will
     * do: a downloading app shows "pause", which matches downloadApp sending command 2. A state
     * missing from the map would give null text.
     */
    private HashMap<AppConstants.AppInstallState, String> statusTexts;

    private void initStatusTexts() {
        statusTexts = new HashMap<AppConstants.AppInstallState, String>();
        statusTexts.put(AppConstants.AppInstallState.APP_CAN_UPDATE, "升级");
        statusTexts.put(AppConstants.AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
        statusTexts.put(AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
        statusTexts.put(AppConstants.AppInstallState.APP_DOWNLOADING, "暂停");
        statusTexts.put(AppConstants.AppInstallState.APP_INSTALLED, "已安装");
        statusTexts.put(AppConstants.AppInstallState.APP_NOT_INSTALLED, "下载");
    }

    /**
     * Selecting the position that is already expanded collapses it (expandedPosition back to -1,
     * expandedView dropped). Any other position becomes the single expanded one, which implicitly
     * collapses the previous one. Only state changes here; rows show the change once they are
     * rebound. Example: with 3 expanded, toggleExpand(3) gives -1, and then toggleExpand(5) gives
     * 5.
     */
    public void toggleExpand(int selectedPosition) {
        if (selectedPosition == expandedPosition) {
            expandedPosition = -1;
            expandedView = null;
        } else {
            this.expandedPosition = selectedPosition;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public AppBean getAppBean(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when the list offers one, otherwise builds a fresh row. The buttons are
     * tagged with the AppBean and the content layout with the position, so onClick can recover its
     * target from the clicked view alone. Tags are reset on every bind because a recycled row
     * previously belonged to another position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = createItemView();
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        AppBean appBean = getAppBean(position);
        viewHolder.nameView.setText(appBean.getName());
        viewHolder.installButton.setTag(appBean);
        viewHolder.detailButton.setTag(appBean);
        viewHolder.deleteButton.setTag(appBean);
        viewHolder.contentLayout.setTag(position);
        this.imageLoader.loadImage(getAppBean(position).getIconUrl(), viewHolder.iconView);
        // 绑定视图
        bindViewHolder(position, viewHolder);

        // Visibility is set in both branches because a recycled row may have been the expanded
        // one.
        if (expandedPosition != position) {
            viewHolder.actionLayout.setVisibility(View.GONE);
        } else {
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
            expandedView = viewHolder.actionLayout;
            AppBean bean = getAppBean(position);
            // The delete button is enabled only when UrlOpener reports a downloaded file for this
            // app's download URL.
            if (UrlOpener.isFileDownloaded(context, bean.getDownloadUrl())) {
                setDetailButtonState(viewHolder.deleteButton, true);
            } else {
                setDetailButtonState(viewHolder.deleteButton, false);
            }
        }
        return convertView;
    }

    /**
     * Vertical root of one row. FOCUS_BLOCK_DESCENDANTS keeps the buttons inside from taking focus
     * away from the row.
     */
    private LinearLayout createRootLayout() {
        LinearLayout rootItemLayout = new LinearLayout(context);
        rootItemLayout.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
        // AbsListView.LayoutParams are used because this root is handed directly to the list.
        rootItemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        rootItemLayout.setOrientation(LinearLayout.VERTICAL);

        rootItemLayout.setBackgroundDrawable(StyleHelper.getDrawable(context, "dianjin_listviewbackground.png"));

        return rootItemLayout;
    }

    /**
     * Builds the view tree for one row. A fixed-height RelativeLayout holds the icon, name,
     * summary, progress bar and install button, and a horizontal action strip with the detail and
     * delete buttons sits below it. Every clickable part gets this adapter as its listener, and
     * the children are collected into a ViewHolder stored as the root's tag for getView.
     */
    private View createItemView() {

        ViewHolder viewHolder = new ViewHolder();

        LinearLayout rootItemLayout = createRootLayout();

        RelativeLayout contentLayout = createContentLayout();
        contentLayout.setOnClickListener(this);

        ImageView iconView = createIconView();
        contentLayout.addView(iconView);
        TextView nameView = createNameView();
        contentLayout.addView(nameView);
        TextView summaryView = createSummaryView();
        contentLayout.addView(summaryView);

        DownloadProgressBar progressBar = createProgressBar();
        contentLayout.addView(progressBar);

        Button installButton = createInstallButton();
        installButton.setOnClickListener(this);
        contentLayout.addView(installButton);
        rootItemLayout.addView(contentLayout);

        LinearLayout actionLayout = createActionLayout();

        Button detailButton = createDetailButton();
        detailButton.setOnClickListener(this);
        actionLayout.addView(detailButton);

        Button deleteButton = createDeleteButton();
        deleteButton.setOnClickListener(this);
        actionLayout.addView(deleteButton);

        rootItemLayout.addView(actionLayout);

        viewHolder.contentLayout = contentLayout;
        viewHolder.nameView = nameView;
        viewHolder.summaryView = summaryView;
        viewHolder.iconView = iconView;
        viewHolder.installButton = installButton;
        viewHolder.detailButton = detailButton;
        viewHolder.deleteButton = deleteButton;
        viewHolder.actionLayout = actionLayout;
        viewHolder.progressBar = progressBar;

        rootItemLayout.setTag(viewHolder);

        return rootItemLayout;
    }

    /**
     * Id 10102 is the value onClick matches for an expand tap. The row body is fixed at 62dp tall
     * with a 10dp left padding.
     */
    private RelativeLayout createContentLayout() {
        final int ContentId = 10102;
        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setId(ContentId);
        int contentPaddingLeft = DimensionUtil.dipToPx(context, 10);
        contentLayout.setPadding(contentPaddingLeft, 0, 0, 0);

        int contentHeight = DimensionUtil.dipToPx(context, 62);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                contentHeight);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) contentLayoutParams));
        return contentLayout;
    }

    /**
     * Sets the install button state and label, the progress bar info and the summary text from the
     * app's current install state. The progress bar is bound to DownloadReceiver under this app's
     * URL only while downloading. In every other state it is unbound, so a recycled row does not
     * stay bound to an earlier row's URL.
     */
    private void bindViewHolder(int position, ViewHolder viewHolder) {
        AppBean appBean = getAppBean(position);

        updateInstallButton(viewHolder.installButton, appBean.getAppInstallState());
        viewHolder.progressBar.bindInfo(appBean);
        setStatusText(appBean, viewHolder.summaryView);
        viewHolder.installButton.setText(statusTexts.get(appBean.getAppInstallState()));

        if (appBean.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADING) {
            DownloadReceiver.getInstance().bind(viewHolder.progressBar, appBean.getDownloadUrl(),
                    "OfferActivity");
        } else {
            DownloadReceiver.getInstance().unbind(viewHolder.progressBar);
        }

    }

    /**
     * The three in-progress states get fixed labels (paused, downloading, download finished). Not
     * installed, can update and installed fall to the default and show the version, size and
     * reward summary.
     */
    private void setStatusText(AppBean appBean, TextView summaryView) {
        switch (appBean.getAppInstallState()) {
            case APP_DOWNLOAD_PAUSE:
                summaryView.setText("暂停");
                break;
            case APP_DOWNLOADING:
                summaryView.setText("下载中");
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                summaryView.setText("下载完成");
                break;
            default:
                summaryView.setText(buildSummaryText(appBean));
                break;
        }

    }

    /**
     * A downloading app stays enabled so the user can pause it, and an installed app is disabled.
     * Any other state is enabled only when DownloadController.isDownloading is false. Example: a
     * not-installed app shows disabled while another app downloads, and enabled once no download
     * runs.
     */
    private void updateInstallButton(Button installButton, AppInstallState appInstallState) {
        if (appInstallState == AppInstallState.APP_DOWNLOADING || appInstallState == AppInstallState.APP_INSTALLED) {
            if (appInstallState == AppInstallState.APP_DOWNLOADING) {
                setInstallButtonEnabled(installButton, true);
            } else {
                setInstallButtonEnabled(installButton, false);
            }
        } else {
            if (!DownloadController.isDownloading) {
                setInstallButtonEnabled(installButton, true);
            } else {
                setInstallButtonEnabled(installButton, false);
            }
        }
    }

    /**
     * When disabled, the button gets the disabled image for the current OfferAppActivity style.
     * When enabled, it gets that style's normal and pressed images.
     */
    private void setInstallButtonEnabled(Button installButton, boolean enabled) {
        installButton.setEnabled(enabled);
        if (enabled) {
            applyButtonStyle(installButton);
        } else {
            installButton.setBackgroundDrawable(StyleHelper.getDrawable(
                    context,
                    StyleHelper.getDisabledButtonImage(OfferAppActivity.style)));
        }
    }

    /**
     * Used for the delete button. When enabled it gets the normal and pressed detail backgrounds;
     * when disabled it gets the disabled background.
     */
    private void setDetailButtonState(Button button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            StyleHelper.setButtonBackground(context, button, "dianjin_app_detail.9.png",
                    "dianjin_app_detail_press.9.png");
        } else {
            // 设置背景
            // If loading the disabled background fails, the button stays disabled with whatever
            // background it had before.
            try {
                button.setBackgroundDrawable(StyleHelper.getDrawable(context, "dianjin_app_detail_disable.9.png"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The positive button dismisses the dialog and then sends command 0 straight to
     * dispatchAction, which starts a fresh download without going back through downloadApp's state
     * switch. The negative button only dismisses.
     */
    private void showConfirmDialog(String message, final AppBean appBean) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dispatchAction(0, appBean);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A network check gates every state, including pause and installing an already downloaded
     * file; without a network only a toast appears. A not-installed app that was downloaded before
     * gets a confirmation dialog warning that a repeat download earns no reward. The early return
     * means the download then starts only if the user confirms.
     */
    private void handleInstallClick(AppBean appBean) {
        LogUtil.debug("download", "OfferAppAdapter中的onclick");
        if (NetworkChecker.isNetworkAvailable(context)) {
            if (appBean.getAppInstallState() == AppConstants.AppInstallState.APP_NOT_INSTALLED) {
                boolean downloaded = PreviousDownloadChecker.hasDownloadedBefore(context, appBean);
                if (downloaded) {
                    showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", appBean);
                    return;
                }
            }

            downloadApp(appBean);
        } else {
            Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Command codes: 0 registers a new DownloadBean with DownloadManager, starts the download and
     * broadcasts it; 1 resumes and broadcasts; 2 pauses; 3 installs if not already installed and
     * then refreshes the rows. Any other code does nothing. The log line records the hash of the
     * download URL rather than the URL itself.
     */
    private void dispatchAction(int command, AppBean appBean) {
        LogUtil.info("OfferActivity", "appBean .getDownloadUrl()=" + appBean.getDownloadUrl().hashCode());
        switch (command) {
            case 0:
                OfferAppAdapter.selectedId = appBean.getId();
                DownloadBean downloadBean = new DownloadBean(appBean);
                // The bean is registered with DownloadManager before startDownload is called.
                DownloadManager.getInstance().addDownloadBean(downloadBean);
                DownloadController.startDownload(context, appBean.getDownloadUrl(),
                        appBean.getName());
                sendDownloadBroadcast(appBean);
                break;
            case 1:
                OfferAppAdapter.selectedId = appBean.getId();
                DownloadController.resumeDownload(context, appBean.getDownloadUrl());
                sendDownloadBroadcast(appBean);
                break;
            case 2:
                DownloadController.pauseDownload(context, appBean.getDownloadUrl());
                break;
            case 3:
                OfferAppAdapter.selectedId = appBean.getId();
                boolean installed = InstallHelper.isInstalled(context, appBean.getDownloadUrl());
                if (!installed) {
                    InstallHelper.install(context, appBean);
                }
                // Rebinds every row so button states reflect the install step.
                this.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Broadcasts AppConstants.DOWNLOAD_ACTION with a newly built DownloadBean for the app under
     * the "download" extra.
     */
    private void sendDownloadBroadcast(AppBean appBean) {
        Intent intent = new Intent();
        DownloadBean download = new DownloadBean(appBean);
        intent.putExtra("download", download);
        intent.setAction(AppConstants.DOWNLOAD_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Maps the install state to a command: can update and not installed start a download (0),
     * paused resumes (1), downloading pauses (2), and downloaded but not installed installs (3).
     * Installed and any other state do nothing.
     */
    protected void downloadApp(AppBean appBean) {
        LogUtil.debug("download", "OfferAppAdapter中的downloadApp");
        AppInstallState state = appBean.getAppInstallState();
        switch (state) {
            case APP_CAN_UPDATE:
            case APP_NOT_INSTALLED:
                dispatchAction(0, appBean);
                break;
            case APP_DOWNLOAD_PAUSE:
                dispatchAction(1, appBean);
                break;
            case APP_DOWNLOADING:
                dispatchAction(2, appBean);
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                this.dispatchAction(3, appBean);
                break;
            case APP_INSTALLED:
                break;
            default:
                break;
        }

    }

    /**
     * Produces two lines: version and formatted file size separated by "|", then the install
     * reward. Example: version "1.2" and money 50 give "版本1.2|<size>\n安装激活赚取50<unit><name>".
     */
    private String buildSummaryText(AppBean appBean) {
        return String.format("%s%s|%s\n%s%s%s%s",
                "版本",
                appBean.getVersion(),
                DimensionUtil.formatFileSize(context, appBean.getSize()),
                "安装激活赚取",
                appBean.getMoney(),
                appBean.getMoneyUnit(),
                appBean.getMoneyName());
    }

    private void applyButtonStyle(Button button) {
        StyleHelper.setButtonBackground(
                context,
                button,
                StyleHelper.getNormalButtonImage(OfferAppActivity.style),
                StyleHelper.getPressedButtonImage(OfferAppActivity.style));
    }

    /**
     * Id 10000 is the anchor for the RIGHT_OF rules of the name, summary and progress bar. The
     * icon is 43x48dp and vertically centered.
     */
    private ImageView createIconView() {
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ScaleType.FIT_CENTER);
        final int IconWidth = DimensionUtil.dipToPx(context, 43);
        final int IconHeight = DimensionUtil.dipToPx(context, 48);
        final int IconLayoutId = 10000;
        iconView.setId(IconLayoutId);
        LayoutParams iconLayoutParams = new LayoutParams(new ViewGroup.LayoutParams(IconWidth,
                IconHeight));
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(iconLayoutParams);
        return iconView;
    }

    /**
     * The background load is wrapped in try, so a failure leaves the strip with its default
     * background. The strip is 60dp tall and centers its buttons.
     */
    private LinearLayout createActionLayout() {
        LinearLayout actionLayout = new LinearLayout(context);
        try {
            actionLayout.setBackgroundDrawable(StyleHelper.getDrawable(context, "dianjin_detail.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int ActionLayoutHeight = DimensionUtil.dipToPx(context, 60);
        LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ActionLayoutHeight);
        actionLayout.setLayoutParams(actionLayoutParams);

        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setGravity(Gravity.CENTER);
        return actionLayout;
    }

    private Button createDetailButton() {
        Button button = new ButtonFactory(context).createButton(ButtonFactory.ButtonType.APP_DETAIL);
        final int DetailButtonId = 10100;
        button.setId(DetailButtonId);
        button.setText("应用详情");
        return button;
    }

    /**
     * Id 10009 is both the LEFT_OF anchor for the summary and progress bar and the install case in
     * onClick. No text is set here; bindViewHolder sets the label on every bind.
     */
    private Button createInstallButton() {
        Button button = new ButtonFactory(context, OfferAppActivity.style).createButton(ButtonFactory.ButtonType.INSTALL);
        final int InstallButtonId = 10009;
        button.setId(InstallButtonId);
        return button;
    }

    /**
     * Built with the same APP_DETAIL button type as the detail button. The cast needs
     * ButtonFactory to have set LinearLayout.LayoutParams on the button. The 20dp left margin
     * separates it from the detail button in the strip.
     */
    private Button createDeleteButton() {
        Button button = new ButtonFactory(context).createButton(ButtonFactory.ButtonType.APP_DETAIL);
        button.setText("删除");
        final int DeleteButtonId = 10101;
        button.setId(DeleteButtonId);

        ((LinearLayout.LayoutParams) button.getLayoutParams()).leftMargin = DimensionUtil.dipToPx(context, 20);

        return button;
    }

    /**
     * Sits right of the icon (10000), left of the install button (10009) and below the name
     * (10001). The progress bar uses the same three rules, so the two occupy the same slot.
     */
    private TextView createSummaryView() {
        TextView textView = new DownloadTextView(context).createTextView(DownloadTextView.TextStyle.APPSUMMARY);
        final int SummaryTextId = 10010;
        textView.setId(SummaryTextId);

        LayoutParams summaryLayout = new LayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        summaryLayout.addRule(RelativeLayout.RIGHT_OF, 10000);
        summaryLayout.addRule(RelativeLayout.LEFT_OF, 10009);
        summaryLayout.addRule(RelativeLayout.BELOW, 10001);
        int left = DimensionUtil.dipToPx(context, 6.67f);
        int top = DimensionUtil.dipToPx(context, 1.34f);
        int right = DimensionUtil.dipToPx(context, 1.34f);
        summaryLayout.setMargins(left, top, right, 0);
        textView.setLayoutParams(summaryLayout);
        textView.requestLayout();

        return textView;
    }

    /**
     * Uses the same anchors as the summary, but with a 20dp right margin instead of 1.34dp.
     */
    private DownloadProgressBar createProgressBar() {
        DownloadProgressBar progressBar = new DownloadProgressBar(context, OfferAppActivity.style);
        final int ProgressBarId = 10020;
        progressBar.setId(ProgressBarId);
        LayoutParams progressBarParams = new LayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        progressBarParams.addRule(RelativeLayout.RIGHT_OF, 10000);
        progressBarParams.addRule(RelativeLayout.LEFT_OF, 10009);
        progressBarParams.addRule(RelativeLayout.BELOW, 10001);
        int left = DimensionUtil.dipToPx(context, 6.67f);
        int top = DimensionUtil.dipToPx(context, 1.34f);
        int right = DimensionUtil.dipToPx(context, 20);
        int bottom = 0;
        progressBarParams.setMargins(left, top, right, bottom);
        progressBar.setLayoutParams(progressBarParams);
        return progressBar;
    }

    /**
     * The cast needs DownloadTextView to have set RelativeLayout.LayoutParams. Id 10001 is the
     * anchor for the BELOW rules of the summary and progress bar.
     */
    private TextView createNameView() {
        TextView textView = new DownloadTextView(context).createTextView(DownloadTextView.TextStyle.OFFERWALL_ITEM_APPNAME);
        final int AppnameTextId = 10001;
        textView.setId(AppnameTextId);

        LayoutParams appnameLayout = (LayoutParams) textView
                .getLayoutParams();
        appnameLayout.addRule(RelativeLayout.RIGHT_OF, 10000);
        textView.setLayoutParams(appnameLayout);
        return textView;
    }

    /**
     * Dispatches on the ids assigned in the create methods and reads the tags written in getView.
     * For a row-body tap the position is parsed from its Integer tag, and nothing happens when no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 10009:
                handleInstallClick((AppBean) v.getTag());
                break;
            case 10100:
                openDetail((AppBean) v.getTag());
                break;
            case 10101:
                deleteApp((AppBean) v.getTag());
                break;
            case 10102:
                if (expandListener != null) {
                    expandListener.onExpand(Integer.parseInt(v.getTag().toString()));
                }
            default:
                break;
        }

    }

    /**
     * Resets the stored record to not installed with progress 0, then removes it and saves
     * DownloadManager. It expects DownloadManager to hold a record for this URL.
     */
    private void removeDownloadRecord(String url) {
        DownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
        bean.getAppBean().setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
        bean.setProgress(0);

        DownloadManager.getInstance().removeDownloadBean(bean);
        DownloadManager.getInstance().save();
    }

    /**
     * A paused or downloading app is only cancelled through DownloadController, with no refresh or
     * toast here. A downloaded but uninstalled app loses its file and record, its bean is reset,
     * the rows refresh and a "deleted" toast shows; a broadcast goes out only if no download is
     * running. Any other state deletes the file, refreshes and shows the toast.
     */
    private void deleteApp(AppBean appBean) {
        switch (appBean.getAppInstallState()) {
            case APP_DOWNLOAD_PAUSE:
            case APP_DOWNLOADING:
                DownloadController.cancelDownload(context, appBean.getDownloadUrl());
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                UrlOpener.deleteDownloadedFile(context, appBean.getDownloadUrl());
                removeDownloadRecord(appBean.getDownloadUrl());
                appBean.setProgress(0);
                appBean.setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
                notifyDataSetChanged();

                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                if (!DownloadController.isDownloading) {
                    sendDownloadBroadcast(appBean);
                }
                break;
            default:
                UrlOpener.deleteDownloadedFile(context, appBean.getDownloadUrl());
                notifyDataSetChanged();
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Passes the style as its ordinal, the AppBean under "detail" and the orientation under the
     * key "oriention". DetailActivity must read that exact key spelling.
     */
    private void openDetail(AppBean appBean) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("style", OfferAppActivity.style.ordinal());
        intent.putExtra("detail", appBean);
        intent.putExtra("oriention",orientation);
        context.startActivity(intent);
    }

    /**
     * One instance per row view, stored as the root layout's tag, so binding needs no view
     * lookups.
     */
    static class ViewHolder {
        RelativeLayout contentLayout;
        ImageView iconView;
        TextView summaryView;
        TextView nameView;
        Button installButton;
        Button detailButton;
        Button deleteButton;
        LinearLayout actionLayout;
        DownloadProgressBar progressBar;

        private ViewHolder() {
        }
    }

    /**
     * Receives the position from a row-body tap. The adapter itself does not change
     * expandedPosition on that tap; it only reports the position here.
     */
    public interface OnExpandListener {
        public void onExpand(int position);
    }

}
