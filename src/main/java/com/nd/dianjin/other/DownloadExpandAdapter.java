/*
 * Feeds a two-group expandable list of download entries, with group 0 backed by the app list and
 * group 1 by the game list, and builds every row view in code. getChildView fills a row from its
 * DownloadBean, and bindChild sets the button style and label and ties the progress bar to
 * DownloadReceiver only while that app is downloading. The adapter is also the click listener for
 * each row button. The button's tag carries its DownloadBean, and onClick either deletes the entry
 * in edit mode or maps the install state to start, resume, pause or install. Both lists are held
 * by reference and changed in place on delete.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.customcontrol.DownloadProgressBar;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.ButtonFactory.ButtonType;
import com.nd.dianjin.other.DownloadTextView.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadExpandAdapter extends BaseExpandableListAdapter implements OnClickListener {

	/**
	 * Stored as the group row's tag so a recycled row reuses its title view.
	 */
	static class GroupViewHolder {
		TextView titleView;

		private GroupViewHolder() {
		}
	}

	/**
	 * Filled by createChildView and stored as the row's tag, which getChildView reads back when
	 * convertView is reused.
	 */
	static class ChildViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView summaryView;
		Button installButton;

		DownloadProgressBar progressBar;

		private ChildViewHolder() {
		}
	}

	/**
	 * When true, each row button shows the delete label and a click removes the entry. setEditMode
	 * does not refresh the list, so the caller must call notifyDataSetChanged for visible rows to
	 * change.
	 */
	private boolean editMode = false;

	private Context context;
	private List<DownloadBean> gameList = new ArrayList<DownloadBean>();
	private List<DownloadBean> appList = new ArrayList<DownloadBean>();
	private ImageLoader imageLoader;

	/**
	 * Used as the log tag and as the owner name passed to DownloadReceiver.bind.
	 */
	private String activityName = "DownloadManagerActivity";
	/**
	 * Button label per install state, filled once from the constructor; a state with no entry
	 * yields a null label.
	 */
	private HashMap<AppInstallState, String> stateLabels;

	/**
	 * Stays null when the three-argument constructor is used; it is passed to StyleHelper,
	 * ButtonFactory and DownloadProgressBar.
	 */
	private DianJinPlatform.OfferWallStyle style;

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return getItem(groupPosition, childPosition);
	}

	/**
	 * The lists are stored by reference, replacing the field initializers, so removals in onClick
	 * also change the caller's lists.
	 */
	public DownloadExpandAdapter(Context context, List<DownloadBean> appList, List<DownloadBean> gameList) {
		this.context = context;
		this.appList = appList;
		this.gameList = gameList;
		imageLoader = ImageLoader.getInstance(this.context, "dianjin_default_img.png");
		initStateLabels();
	}

	public DownloadExpandAdapter(Context context, List<DownloadBean> appList, List<DownloadBean> gameList,
			DianJinPlatform.OfferWallStyle style) {
		// Style is assigned only after this call returns; the image loader and state labels built
		// there do not use it.
		this(context, appList, gameList);
		this.style = style;
	}

	public boolean getEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;

	}

	@Override
	public int getGroupCount() {
		// Always two groups: 0 for apps, 1 for games.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any position other than 0 falls to the game list.
		return groupPosition == 0 ? appList.size() : gameList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition == 0 ? appList : gameList;
	}

	public DownloadBean getItem(int groupPosition, int childPosition) {

		// childPosition is not range-checked here; an index past the list size throws from
		// List.get.
		return groupPosition == 0 ? appList.get(childPosition) : gameList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child returns its group position as id, so all children of one group share an id.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;

		// A fresh group row keeps its holder as the tag so later recycles find titleView.
		if (null == convertView) {
			holder = new GroupViewHolder();
			holder.titleView = createGroupTitle();
			LinearLayout layout = createGroupLayout();
			convertView = layout;
			layout.addView(holder.titleView);
			convertView.setTag(holder);
		}
		else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// The title is set on every call because a recycled row may have shown the other group.
		if (groupPosition == 0) {
			holder.titleView.setText("应用");
		}
		else {
			holder.titleView.setText("游戏");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (null == convertView) {
			holder = new ChildViewHolder();
			convertView = createChildView(holder);
		}
		else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Name and icon are set on every bind, since a recycled row still shows the previous
		// item's values.
		holder.nameView.setText(getItem(groupPosition, childPosition).getAppBean().getName());
		imageLoader.loadImage(getItem(groupPosition, childPosition).getAppBean().getIconUrl(), holder.iconView);
		bindChild(groupPosition, childPosition, holder);
		return convertView;
	}

	/**
	 * item 不可以点击
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Rows are positioned by view ids: icon 10015, name 10016, button 10009 and progress bar
	 * 10020. The summary and progress bar sit right of the icon, left of the button and below the
	 * name.
	 */
	private View createChildView(ChildViewHolder holder) {
		RelativeLayout layout = createRowLayout();
		ImageView iconView = createIconView();
		layout.addView(iconView);
		TextView nameView = createNameView();
		layout.addView(nameView);
		TextView summaryView = createSummaryView();
		layout.addView(summaryView);
		Button button = createInstallButton();
		layout.addView(button);
		button.setOnClickListener(this);
		DownloadProgressBar progressBar = createProgressBar();
		layout.addView(progressBar);
		if (null != holder) {
			holder.nameView = nameView;
			holder.summaryView = summaryView;
			holder.iconView = iconView;
			holder.installButton = button;
			holder.progressBar = progressBar;
		}

		// onClick later reaches the progress bar through the button's parent, which is this
		// layout, using id 10020.
		layout.setTag(holder);
		return layout;
	}

	private void initStateLabels() {
		stateLabels = new HashMap<AppInstallState, String>();
		stateLabels.put(AppInstallState.APP_CAN_UPDATE, "升级");
		stateLabels.put(AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
		stateLabels.put(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
		stateLabels.put(AppInstallState.APP_DOWNLOADING, "暂停");
		stateLabels.put(AppInstallState.APP_INSTALLED, "已安装");
		stateLabels.put(AppInstallState.APP_NOT_INSTALLED, "下载");
	}

	private RelativeLayout createRowLayout() {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundDrawable(StyleHelper.getDrawable(context, "dianjin_listviewbackground.png"));
		// Fixed row height of 62dp converted to pixels.
		int height = DimensionUtil.dipToPx(context, 62.0f);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		layout.setPadding(DimensionUtil.dipToPx(context, 10.0f), 0, 0, 0);
		layout.setLayoutParams(params);
		return layout;
	}

	private ImageView createIconView() {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int width = DimensionUtil.dipToPx(context, 43.0f);
		int height = DimensionUtil.dipToPx(context, 48.0f);
		view.setId(10015);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width, height));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		view.setLayoutParams(params);
		return view;
	}

	private LinearLayout createGroupLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.rgb(0xc6, 0xc6, 0xc6));
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private TextView createGroupTitle() {
		TextView titleView = new TextView(context);
		titleView.setTextSize(15);
		titleView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = 1;
		titleParams.bottomMargin = 1;
		titleParams.leftMargin = 35;
		titleView.setLayoutParams(titleParams);
		return titleView;
	}

	private TextView createSummaryView() {
		TextView view = new DownloadTextView(context).createTextView(TextStyle.APPSUMMARY);
		view.setId(10017);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Same rules as the progress bar, so both occupy the same area under the name.
		params.addRule(RelativeLayout.RIGHT_OF, 10015);
		params.addRule(RelativeLayout.LEFT_OF, 10009);
		params.addRule(RelativeLayout.BELOW, 10016);
		params.setMargins(DimensionUtil.dipToPx(context, 6.67f), DimensionUtil.dipToPx(context, 1.34f), DimensionUtil.dipToPx(context, 1.34f), 0);
		view.setLayoutParams(params);
		view.requestLayout();
		return view;
	}

	private DownloadProgressBar createProgressBar() {
		DownloadProgressBar view = new DownloadProgressBar(context, style);
		view.setId(10020);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.RIGHT_OF, 10015);
		params.addRule(RelativeLayout.LEFT_OF, 10009);
		params.addRule(RelativeLayout.BELOW, 10016);
		// Differs from the summary only by its 20dp right margin.
		params.setMargins(DimensionUtil.dipToPx(context, 6.67f), DimensionUtil.dipToPx(context, 1.34f), DimensionUtil.dipToPx(context, 20.0f), 0);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * The paused, downloading and downloaded states set their text; any other state clears it,
	 * so a recycled row does not keep another state's text.
	 */
	private void updateStateText(AppBean app, TextView view) {
		switch (app.getAppInstallState()) {
		case APP_DOWNLOAD_PAUSE:
			view.setText("暂停");
			break;
		case APP_DOWNLOADING:
			view.setText("下载中");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			view.setText("下载完成");
			break;
		default:
			view.setText("");
			break;
		}
	}

	/**
	 * The progress bar is bound to DownloadReceiver, keyed by download URL, only while the app is
	 * downloading. Otherwise it is unbound, so a recycled bar stops getting updates meant for an
	 * earlier item.
	 */
	private void bindChild(int groupPosition, int childPosition, ChildViewHolder holder) {

		DownloadBean download = getItem(groupPosition, childPosition);
		bindButton(download, holder.installButton);
		holder.progressBar.bindInfo(download.getAppBean());
		updateStateText(download.getAppBean(), holder.summaryView);
		if (download.getAppBean().getAppInstallState() == AppInstallState.APP_DOWNLOADING) {

			DownloadReceiver.getInstance().bind(holder.progressBar, download.getAppBean().getDownloadUrl(), activityName);
		}
		else {

			DownloadReceiver.getInstance().unbind(holder.progressBar);
		}
	}

	/**
	 * 绑定按钮
	 */
	private void bindButton(DownloadBean downloadBean, Button button) {
		AppBean app = downloadBean.getAppBean();
		// onClick reads this tag to find which entry was clicked.
		button.setTag(downloadBean);
		// Downloading rows stay enabled so the user can pause, and installed rows are disabled
		// even in edit mode. Any other state is disabled while DownloadController.isDownloading is
		// set outside edit mode. Example: a paused row while another download runs, not in edit
		// mode, is disabled.
		if (app.getAppInstallState() == AppInstallState.APP_DOWNLOADING) {
			styleButton(button, true);
		}
		else if (app.getAppInstallState() == AppInstallState.APP_INSTALLED) {
			styleButton(button, false);
		}
		else {

			if (DownloadController.isDownloading && !getEditMode()) {
				styleButton(button, false);
			}
			else {
				styleButton(button, true);
			}
		}

		// Edit mode overrides every state label with the delete label.
		if (getEditMode()) {
			button.setText("删除");
		}
		else {

			button.setText(stateLabels.get(app.getAppInstallState()));
		}
	}

	/**
	 * true enables the button with the style's normal and pressed images; false disables it and
	 * uses the disabled image.
	 */
	private void styleButton(Button view, boolean normal) {
		view.setEnabled(normal);

		if (normal) {
			StyleHelper.setButtonBackground(context, view, StyleHelper.getNormalButtonImage(style), StyleHelper.getPressedButtonImage(style));
		}
		else {
			view.setBackgroundDrawable(StyleHelper.getDrawable(context, StyleHelper.getDisabledButtonImage(style)));
		}
	}

	private TextView createNameView() {
		TextView view = new DownloadTextView(context).createTextView(TextStyle.OFFERWALL_ITEM_APPNAME);
		view.setId(10016);
		// Relies on createTextView having already set RelativeLayout.LayoutParams; otherwise this
		// cast throws.
		RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParms.addRule(RelativeLayout.RIGHT_OF, 10015);
		view.setLayoutParams(layoutParms);
		return view;
	}

	private Button createInstallButton() {
		ButtonFactory factory = new ButtonFactory(context, style);
		Button button = factory.createButton(ButtonType.INSTALL);
		button.setId(10009);
		return button;
	}

	/**
	 * Maps state to an action code. Update and not-installed map to 0 (start), paused to 1
	 * (resume), downloading to 2 (pause) and downloaded to 3 (install); installed does nothing.
	 */
	private void dispatchStateAction(AppBean appInfo) {
		switch (appInfo.getAppInstallState()) {
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			performAction(0, appInfo);
			break;
		case APP_DOWNLOAD_PAUSE:
			performAction(1, appInfo);
			break;
		case APP_DOWNLOADING:
			performAction(2, appInfo);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			performAction(3, appInfo);
			break;
		default:
			break;
		}
	}

	private void performAction(int action, AppBean appBean) {

		// Only the hash of the URL is logged, not the URL.
		LogUtil.debug(activityName, "appBean .getDownloadUrl()=" + appBean.getDownloadUrl().hashCode());

		switch (action) {
		case 0:
			// Start marks the app as selected, registers a new DownloadBean with DownloadManager,
			// starts the download and then broadcasts it.
			OfferAppAdapter.selectedId = appBean.getId();
			DownloadBean downloadBean = new DownloadBean(appBean);
			DownloadManager.getInstance().addDownloadBean(downloadBean);
			DownloadController.startDownload(context, appBean.getDownloadUrl(), appBean.getName());
			sendDownloadBroadcast(appBean);
			break;
		case 1:
			// Resume broadcasts as start does but does not register a new DownloadBean.
			DownloadController.resumeDownload(context, appBean.getDownloadUrl());
			OfferAppAdapter.selectedId = appBean.getId();
			sendDownloadBroadcast(appBean);
			break;
		case 2:
			// Pause neither broadcasts nor refreshes the list.
			DownloadController.pauseDownload(context, appBean.getDownloadUrl());
			break;
		case 3:
			OfferAppAdapter.selectedId = appBean.getId();
			// If tryInstall returns false, the state is recomputed through InstallHelper; the list
			// is refreshed either way.
			if (!InstallHelper.tryInstall(context, appBean.getDownloadUrl())) {
				InstallHelper.updateState(context, appBean);
			}
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void sendDownloadBroadcast(AppBean appBean) {
		Intent intent = new Intent();
		// Receivers get a new DownloadBean wrapping the app under the "download" extra.
		intent.putExtra("download", new DownloadBean(appBean));
		intent.setAction(AppConstants.DOWNLOAD_ACTION);
		context.sendBroadcast(intent);
	}

	/**
	 * Non-edit clicks go through this protected hook before the state dispatch.
	 */
	protected void onAppAction(AppBean app) {
		dispatchStateAction(app);
	}

	@Override
	public void onClick(View view) {
		LogUtil.info("download", "DownloadExpandAdapter中的onclick");
		DownloadBean bean = (DownloadBean) view.getTag();

		if (editMode) {
			// Removed from both lists because the entry may sit in either; removing from the list
			// that lacks it has no effect.
			gameList.remove(bean);
			appList.remove(bean);
			// The button's parent is the row layout, so id 10020 finds this row's progress bar,
			// which must stop receiving updates.
			DownloadReceiver.getInstance().unbind(((View) view.getParent()).findViewById(10020));
			// A finished download has its file deleted and its entry dropped from DownloadManager
			// and saved, and then the state is recomputed. A broadcast goes out only when no
			// download is running.
			if (bean.getAppBean().getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {

				UrlOpener.deleteDownloadedFile(context, bean.getAppBean().getDownloadUrl());
				DownloadManager.getInstance().removeDownloadBean(bean);
				DownloadManager.getInstance().save();
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				InstallHelper.updateState(context, bean.getAppBean());

				if (!DownloadController.isDownloading) {
					sendDownloadBroadcast(bean.getAppBean());
				}
			}
			else {

				// Other states only cancel the download by URL and refresh; the DownloadManager
				// entry is not removed here.
				DownloadController.cancelDownload(context, bean.getAppBean().getDownloadUrl());
				notifyDataSetChanged();
			}

		}
		else {

			onAppAction(bean.getAppBean());
		}

	}
}
