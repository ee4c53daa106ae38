/*
 * Supplies the SDK's user-facing text as key-to-text maps, one per language, which callers index
 * by key (for example "prepare_to_download", "wrong_url" and "exception" elsewhere in this
 * package). Both methods fill a fresh HashMap on every call, so a caller that edits its copy
 * affects no other caller. The two maps use the same 38 keys in the same order. A key added to one
 * must be added to the other, or lookups in that language return null.
 */
package wjs.adfiong.pedfg;

import java.util.HashMap;
import java.util.Map;

public class AdStrings {

	/**
	 * The values are written as Unicode escapes so the source stays ASCII. The raw Map return type
	 * means each caller casts the values it gets, as the listeners in this package cast them to
	 * CharSequence or String.
	 */
	protected static Map getChineseStrings() {

		Map<String, String> chineseDictionary = new HashMap<String, String>();
		
		chineseDictionary.put("failed_to_update_points", "\u65e0\u6cd5\u66f4\u65b0\u79ef\u5206");
		chineseDictionary.put("failed_to_spend_points", "\u6d88\u8d39\u79ef\u5206\u5931\u8d25");
		chineseDictionary.put("failed_to_award_points", "\u5956\u52b1\u79ef\u5206\u5931\u8d25");
		chineseDictionary.put("update_version", "\u65b0\u7248\u672c\u63d0\u793a");
		chineseDictionary.put("is_newest_version", "\u60a8\u4f7f\u7528\u7684\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c");
		// new_version and version_is_found are two halves of one message. The English pair, "New
		// version(" and ")is found. Download now?", shows that a version string goes between them.
		chineseDictionary.put("new_version", "\u6709\u65b0\u7248\u672c\uff08");
		chineseDictionary.put("version_is_found", "\uff09\uff0c\u662f\u5426\u4e0b\u8f7d\uff1f");
		chineseDictionary.put("download", "\u4e0b\u8f7d");
		chineseDictionary.put("next_time", "\u4e0b\u6b21\u518d\u8bf4");
		chineseDictionary.put("getting_filename", "\u6b63\u5728\u83b7\u53d6\u4e0b\u8f7d\u8d44\u6e90");
		chineseDictionary.put("failed_to_download", "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
		chineseDictionary.put("click_to_install", "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u5b89\u88c5");
		chineseDictionary.put("download_complete", "\u4e0b\u8f7d\u5b8c\u6210\uff01");
		chineseDictionary.put("new_app_is_found", "\u53d1\u73b0\u65b0\u5e94\u7528");
		chineseDictionary.put("new_app_install", "\u60a8\u6709\u65b0\u5e94\u7528\u5b89\u88c5\uff0c\u70b9\u51fb\u67e5\u770b\uff01");
		chineseDictionary.put("new_app", "\u65b0\u5b89\u88c5\u5e94\u7528");
		chineseDictionary.put("downloading", "\u6b63\u5728\u4e0b\u8f7d");
		chineseDictionary.put("finish_download", "\u6b63\u5728\u4e0b\u8f7d\uff0c\u5df2\u5b8c\u6210");
		chineseDictionary.put("exception", "\u7a0b\u5e8f\u5f02\u5e38\uff1a");
		chineseDictionary.put("reminder", "\u6e29\u99a8\u63d0\u793a");	
		// The two literals are joined at compile time into one constant. The text names the
		// /sdcard/download/ directory literally, so it must change if the download location
		// changes.
		chineseDictionary.put("app_already_exists", "\u8be5\u5b89\u88c5\u6587\u4ef6\u5df2\u5b58\u5728\u4e8e/sdcard/download/"
				+ "\u76ee\u5f55\u4e0b\uff0c\u60a8\u53ef\u4ee5\u76f4\u63a5\u5b89\u88c5\u6216\u91cd\u65b0\u4e0b\u8f7d\uff01");
		chineseDictionary.put("install", "\u5b89\u88c5");
		chineseDictionary.put("download_again", "\u91cd\u65b0\u4e0b\u8f7d");
		chineseDictionary.put("prepare_to_download", "\u6b63\u5728\u51c6\u5907\u4e0b\u8f7d,\u8bf7\u7a0d\u5019...");
		chineseDictionary.put("cancel", "\u53d6\u6d88");
		chineseDictionary.put("waitting_for_download", "\u6b63\u5728\u4e0b\u8f7d,\u8bf7\u7a0d\u5019...");
		chineseDictionary.put("network_links_failure", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
		chineseDictionary.put("ok", "\u786e\u5b9a");
		chineseDictionary.put("close", "\u5173\u95ed");
		chineseDictionary.put("new_app_list", "\u65b0\u5b89\u88c5\u5e94\u7528\u5217\u8868");
		chineseDictionary.put("message_title", "\u63d0\u793a");	
		chineseDictionary.put("wrong_url", "\u672a\u83b7\u53d6\u5230\u6b63\u786e\u7684\u4e0b\u8f7d\u5730\u5740\uff01");
		chineseDictionary.put("points", "\u79ef\u5206");	
		// The % is literal text in this map. Nothing here formats a number into it, so any caller
		// that shows a percentage must insert it itself.
		chineseDictionary.put("download_failed", "\u4e0b\u8f7d\u4e2d\u65ad\uff01\u5df2\u5b8c\u6210%\uff0c\u70b9\u51fb\u7ee7\u7eed");	   
		chineseDictionary.put("ad_version", "\u7248\u672c:");
		chineseDictionary.put("ad_size", "\u5927\u5c0f:");	   
		// Try and Other are the only capitalised keys. Map lookups are case-sensitive, so callers
		// must use this exact spelling.
		chineseDictionary.put("Try", "\u8bd5\u8bd5\u770b");
		chineseDictionary.put("Other", "\u6362\u4e00\u4e2a");
		return chineseDictionary;
	}

	/**
	 * Holds the same keys as getChineseStrings, with English text in place of the escaped values.
	 */
	protected static Map getEnglishStrings() {
		
		Map<String, String> englishDictionary = new HashMap<String, String>();
		englishDictionary.put("failed_to_update_points", "Failed to update points.");
		englishDictionary.put("failed_to_spend_points", "Failed to spend points.");
		englishDictionary.put("failed_to_award_points", "Failed to award points.");
		englishDictionary.put("update_version", "Update For Version");
		englishDictionary.put("is_newest_version", "The version is newest.");
		englishDictionary.put("new_version", "New version(");
		englishDictionary.put("version_is_found", ")is found. Download now?");
		englishDictionary.put("download", "Download");
		englishDictionary.put("next_time", "Next time");
		englishDictionary.put("getting_filename", "File is getting.");
		englishDictionary.put("failed_to_download", "Failed to download!Please try again!");
		englishDictionary.put("click_to_install", "The download is complete.Click to install!");
		englishDictionary.put("download_complete", "The download is complete.");
		englishDictionary.put("new_app_is_found", "New Application is found!");
		englishDictionary.put("new_app_install", "New Application is installed.Click to check.");
		englishDictionary.put("new_app", "New Application");
		englishDictionary.put("downloading", "Downloading");
		englishDictionary.put("finish_download", "The download is finish");
		englishDictionary.put("exception", "Exception");
		englishDictionary.put("reminder", "Reminder");	
		englishDictionary.put("app_already_exists", "The application is already exists in \"/sdcard/download/\""
				+ ","
				+ "you can install or download again.");
		englishDictionary.put("install", "Install");
		englishDictionary.put("download_again", "Download");
		englishDictionary.put("prepare_to_download", "Prepare to download,please wait...");
		englishDictionary.put("cancel", "Cancel");
		englishDictionary.put("waitting_for_download", "Downloading,please wait...");
		englishDictionary.put("network_links_failure", "The network links failure,please check.");
		englishDictionary.put("ok", "OK");
		englishDictionary.put("close", "Close");
		englishDictionary.put("new_app_list", "New Application List");
		englishDictionary.put("message_title", "Message");	
		englishDictionary.put("wrong_url", "The url of download is wrong!");
		englishDictionary.put("points", "Points");	
		// The three literals are joined at compile time into one constant.
		englishDictionary.put("download_failed", "Failed at %" + "," + "Click to contiue");	  
		englishDictionary.put("ad_version", "ver:");
		englishDictionary.put("ad_size", "size:");  
		englishDictionary.put("Try", "Try");	 
		englishDictionary.put("Other", "Other");	 
		return englishDictionary;
	}

}
