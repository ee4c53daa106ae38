/*
 * Handles a tap on a mini ad. The tapped ad is looked up in AppConnect.adInfoList by the index
 * fixed at construction. If the ad names a package and AdUtils finds a launch intent for it, that
 * app is started and the launch is reported to AppConnect with action code 2. Otherwise the ad URL
 * opens in an external browser when the ad has an external value, or else in the web view activity
 * that AppConnect names. Any exception is printed and swallowed, so a tap on an index the list no
 * longer holds does nothing.
 */
package wjs.adfiong.pedfg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

public final class AdClickListener implements View.OnClickListener 
{

	/**
	 * This is a position in AppConnect.adInfoList, read again on every click, so the list must
	 * still hold an entry at this index when the tap happens.
	 */
	int adIndex;
	Context context;
	final MiniAdView adView;
	public AdClickListener(MiniAdView miniadview,Context context, int adIndex)
	{
		adView=miniadview;
		this.adIndex = adIndex;
		this.context = context;
	}

	public void onClick(View view)
	{
		try{
			String adPackageName =((AdInfo)AppConnect.adInfoList.get(adIndex)).getAdPackage();

			String external = ((AdInfo)AppConnect.adInfoList.get(adIndex)).getExternal();
			String url = ((AdInfo)AppConnect.adInfoList.get(adIndex)).getUrl();

			String modal = ((AdInfo)AppConnect.adInfoList.get(adIndex)).getModal();
			
			String clientPackage = "";

			int launched=0;
			PackageManager pm = context.getPackageManager();
			try{
				ApplicationInfo appInfo;
				// The client package starts as this app's own package, and a CLIENT_PACKAGE value
				// in the manifest meta-data replaces it. If that lookup fails, the value stays as
				// it was.
				appInfo = pm.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				clientPackage = context.getPackageName();
				if(appInfo.metaData != null)
					clientPackage = appInfo.metaData.getString("CLIENT_PACKAGE");


				// If the meta-data lookup gave an empty value, the app's own package is used
				// again.
				if(AdUtils.isEmpty(clientPackage)){
					clientPackage =  context.getPackageName();
				}

			}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
			if( !AdUtils.isEmpty(adPackageName)){

				Intent launchIntent = new AdUtils(context).getLaunchIntent(context,adPackageName);
				if(launchIntent!=null)
				{  	
					launched =1;
					context.startActivity(launchIntent);
					AppConnect.getInstance(context).reportAdAction(adPackageName,2);
				}



			}
			 // launched stays 0 when the ad has no package or no launch intent was found, so the
			 // URL path runs instead.
			 if(launched ==0 ){

				 //external不为空，用外部浏览器打开
				 if(!AdUtils.isEmpty(external)){

					 new SDKUtils(context).openUrlByBrowser(external,url);

				 }else{
					// 其他情况，使用应用内的浏览器打开
					 
					Intent intent = new Intent(context,AppConnect.getWebViewActivityClass(context));

					intent.putExtra("URL", url);
					intent.putExtra("CLIENT_PACKAGE", clientPackage);
					intent.putExtra("offers_webview_tag","OffersWebView");
					// isFinshClose is sent unless modal is non-empty and not "false". For example,
					// modal "true" sends no flag, while "false" or an empty value sends "true".
					if(!AdUtils.isEmpty(modal)){
						if(modal.equals("false")){
							intent.putExtra("isFinshClose", "true");
						}
					}else{
						intent.putExtra("isFinshClose", "true");
					}

					context.startActivity(intent);
				}// end other
			}
		}catch(Exception exception){
			exception.printStackTrace();
		}

	}


}
