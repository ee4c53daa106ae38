/*
 * Holds the SDK's server domains and action URLs in the encoded form that AdUtils.decodeString
 * reads, and each getter decodes a fresh copy on every call. replaceDomains rewrites each stored
 * value: it decodes the value, replaces every match of the decoded oldDomain with the decoded
 * newDomain, and encodes the result again. Getters called after that return the rewritten
 * addresses. All fields are static, so one rewrite changes the values for the whole process.
 */
package wjs.adfiong.pedfg;

public final class AdUrls {

  protected static String adsDomain ="YWRzLndhcHguY24=";

  protected static String appDomain ="YXBwLndhcHguY24=";

  protected static String adsUrl ="aHR0cDovL2Fkcy53YXB4LmNuL2FjdGlvbi8=";

  protected static String appUrl =  "aHR0cDovL2FwcC53YXB4LmNuL2FjdGlvbi8=";
  
  protected static String appRootUrl = "aHR0cDovL2FwcC53YXB4LmNuLw==";
  
  protected static String adsImageUrl = "aHR0cDovL2Fkcy53YXB4LmNuL2FjdGlvbi8=";
  
  protected static String adsBackupUrl ="aHR0cDovL2Fkcy53YXB4LmNuL2FjdGlvbi8=";
  
  protected static String newDomain = "d2Fwcy5jbg==";
  
  protected static String oldDomain = "d2FweC5jbg==";

  protected static String legacyDomain = "d2Fwcw==";
  
  /**
   * The fields are rewritten one at a time. If any step throws, the fields before it keep their
   * rewritten values and the rest keep their earlier ones.
   */
  protected static void replaceDomains() {
	  
	  try {
		  // These locals shadow the static fields of the same names, and those fields stay in
		  // encoded form.
		  String newDomain = AdUtils.decodeString(AdUrls.newDomain);
		  String oldDomain = AdUtils.decodeString(AdUrls.oldDomain);
		  
		  adsDomain = AdUtils.encodeString(AdUtils.decodeString(adsDomain).replaceAll(oldDomain, newDomain));
		  
		  appDomain = AdUtils.encodeString(AdUtils.decodeString(appDomain).replaceAll(oldDomain, newDomain));
		  
		  adsUrl = AdUtils.encodeString(AdUtils.decodeString(adsUrl).replaceAll(oldDomain, newDomain));
		  
		  appUrl = AdUtils.encodeString(AdUtils.decodeString(appUrl).replaceAll(oldDomain, newDomain));
		
		  appRootUrl = AdUtils.encodeString(AdUtils.decodeString(appRootUrl).replaceAll(oldDomain, newDomain));
		  
		  adsImageUrl = AdUtils.encodeString(AdUtils.decodeString(adsImageUrl).replaceAll(oldDomain, newDomain));
		  
		  adsBackupUrl = AdUtils.encodeString(AdUtils.decodeString(adsBackupUrl).replaceAll(oldDomain, newDomain));
		  
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
  }
  
  protected static String getAdsDomain() {
	  return AdUtils.decodeString(adsDomain);
  }
  
  protected static String getAppDomain() {
	  return AdUtils.decodeString(appDomain);
  }
      
  protected static String getAdsUrl() {
	  return AdUtils.decodeString(adsUrl);
  }
  
  protected static String getAppUrl() {
	  return AdUtils.decodeString(appUrl);
  }
  
  protected static String getAdsImageUrl() {
	  return AdUtils.decodeString(adsImageUrl);
  }
  
  protected static String getAdsBackupUrl() {
	  return AdUtils.decodeString(adsBackupUrl);
  }
}
