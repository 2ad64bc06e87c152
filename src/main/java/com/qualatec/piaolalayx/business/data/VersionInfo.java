/*
 * Version-check response: a version string, a download url and release-notes text.
 */
package com.qualatec.piaolalayx.business.data;

public class VersionInfo extends BusinessBaseData {
	public String versionInfo;
	public String url;
	public String versionContent;
}
