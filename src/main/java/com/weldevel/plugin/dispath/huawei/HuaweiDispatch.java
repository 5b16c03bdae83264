/*
 * Sends resource copying down one of two paths and reports progress to the device's app market
 * through that market's content provider. TryFindResourceAndCopy checks the paired name and
 * checksum arrays and stores the market's version code in shared static state. It then signals
 * BEGIN and either asks the provider for a file list to copy by URI, or copies from a fixed
 * download folder on external storage. Results reach Unity as GetDispatchResResult messages.
 * NotifyDispatch sends the matching END, and NotifyDispatchOver submits the final update result as
 * an int.
 */
package com.weldevel.plugin.dispath.huawei;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByFile;
import com.weldevel.plugin.dispath.CopyTaskByUrl;
import com.weldevel.plugin.dispath.DispatchUtils;

import java.util.Arrays;
import java.util.List;

public class HuaweiDispatch {
	private static String PackageName = "com.weldevel.blr.huawei";
	/**
	 * Relative to the external storage root, and built once at class load, so a later change to
	 * PackageName would not update it.
	 */
	private static String fromFile = "/Download/gameresource/"+PackageName+"/";
	/**
	 * A market version at or above this value selects the provider file-list path instead of the
	 * direct file copy.
	 */
	private static int VersionCodeLimit = 120101302;

	private static final String PROVIDER_URI = "content://com.huawei.appgallery.game.CONTENT_URI";
	private static final String PROVIDER_METHOD_SUBMITRESACTION = "submitResAction";
	private static final String PROVIDER_METHOD_SUBMITUPDATERESULT = "submitUpdateResult";
	private static final String PROVIDER_RETURN_CODE = "returnCode";
	private static final String PROVIDER_RESULT = "result";
	/**
	 * Both submit helpers return this when the context is null, the provider gives no reply, or
	 * the call throws.
	 */
	private static final int DEFAULT_VALUE = -1;
	
	/**
	 * Filled by CheckVersionCode; it stays 0 until the first successful check and keeps its last
	 * value across calls.
	 */
	private static int appMarketVersionCode = 0;

	/**
	 * Returns -2 for bad arrays, -1 when the market package is not found or an exception escapes,
	 * and 0 once a copy was started. Failures inside GetPackageList are reported through Unity
	 * messages, not through this return value.
	 */
	public static int TryFindResourceAndCopy(final Context context, String desPath, String[] resNames, String[] md5s,
			boolean forceFileCopy)
	{
		// Names and checksums are paired by index, so both must be non-empty and of equal length.
		if (resNames == null || resNames.length <= 0 || md5s == null || md5s.length <= 0 || resNames.length != md5s.length)
		{
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception param error");
			Log.e("bp3PreDownload", "resNames or md5s param error!!!");
			return -2;
		}
		try {
			// Must run before the version comparison below, because it is what fills
			// appMarketVersionCode.
			if (!CheckVersionCode(context))
			{
				UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception check version failed");
				return -1;
			}

			// The return code is only logged; a failed BEGIN does not stop the copy.
			int result = submitResAction(context, "BEGIN");
			Log.d("bp3PreDownload", "Huawei TryFindResourceAndCopy start: " + result);

			// Example: version 120101303 with forceFileCopy false queries the provider; 120101301,
			// or any version with forceFileCopy true, copies from the download folder.
			if(appMarketVersionCode >= VersionCodeLimit && !forceFileCopy){
				GetPackageList(context, desPath);
			} else {
				// The copy task reads these shared static paths, so they must be set before
				// execute.
				DispatchUtils.fromPath = DispatchUtils.getSDPath() + fromFile;
				DispatchUtils.desPath = desPath;

				CopyTaskByFile task = new CopyTaskByFile(context, DispatchUtils.HUAWEI);
				task.execute(Arrays.asList(resNames), Arrays.asList(md5s));
			}

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception" + e.toString());
		}
		return -1;
	}

	private static boolean CheckVersionCode(final Context context) {
		try
		{
			// getPackageInfo throws when the market package is not installed, which lands in the
			// catch and yields false.
			int versionCode = context.getPackageManager().getPackageInfo("com.huawei.appmarket", 0).versionCode;
			Log.i("bp3PreDownload", "huawei app market versionCode is:" + versionCode);

			appMarketVersionCode = versionCode;
			return true;
		}
		catch (Exception e)
		{
			Log.i("bp3PreDownload", "catch a Exception: " + e.toString());
		}
		return false;
	}

	private static void GetPackageList(final Context context, final String desPath) {
		ContentProviderClient client = null;
		try {
			final Uri uri = Uri.parse(PROVIDER_URI);
			client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
			// queryDetail is sent with no extras; a successful reply carries returnCode plus the
			// three arrays read below.
			final Bundle ret = client.call("queryDetail", "", null);
			// a missing response counts as a failed query
			final int resultCode = ret == null ? 1 : ret.getInt(PROVIDER_RETURN_CODE);
			if(resultCode == 0)
			{
				// The three arrays are read as parallel by index: name, URI and length of each
				// file.
				String[] fileUris = ret.getStringArray("fileUris");
				long[] fileLength = ret.getLongArray("fileLengths");
				String[] fileNames = ret.getStringArray("fileNames");

				List fileNameList = Arrays.asList(fileNames);
				List fileUriList = Arrays.asList(fileUris);

				// 放入文件大小
				DispatchUtils.fileLength.clear();
				ToList(DispatchUtils.fileLength, fileLength);

				CopyTaskByUrl task = new CopyTaskByUrl(context, DispatchUtils.HUAWEI, desPath);
				task.execute(fileNameList, fileUriList);
			}
			else
			{
				Log.e("bp3PreDownload", "huawei get package list error! return code = " + resultCode);

				UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult",
						"-1###huawei getPackageList failed!");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Reported like a finished copy, which also sends END for TryFindResourceAndCopy's BEGIN.
			DispatchUtils.NotifyDispatchResult(context, DispatchUtils.HUAWEI, false, "Java Exception", "Java Exception" + e.toString());
		} finally {
			// Releases the provider client in every branch, including when the query threw.
			if (client != null) {
				client.close();
			}
		}
	}
	
	/**
	 * Appends each value in order as a boxed Long; if either side is null it logs and leaves the
	 * list unchanged.
	 */
	private static void ToList(List<Long> list, long[] array)
	{
		if(list == null || array == null)
		{
			Log.e("bp3PreDownload", "huawei get package list error! length is null  or List is null " + (list == null)
					+ " " + (array == null));
			return;
		}

		for(int i = 0; i < array.length; i++)
		{
			list.add(array[i]);
		}
	}
	
	/**
	 * success and message are not read; only END is sent.
	 */
	public static void NotifyDispatch(Context context, boolean success, String message)
	{
		int result = submitResAction(context, "END");
		Log.d("bp3PreDownload", "Huawei TryFindResourceAndCopy end: " + result);
	}

	/**
	 * Sends the action string under the result key and returns the provider's returnCode, or
	 * DEFAULT_VALUE on any failure.
	 */
	private static int submitResAction(Context context, String result) {
		if (null == context) {
			return DEFAULT_VALUE;
		}
		
		ContentProviderClient client = null;
		try {
			final Uri uri = Uri.parse(PROVIDER_URI);
			client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
			Bundle bundle = new Bundle();
			bundle.putString(PROVIDER_RESULT, result);
			Bundle ret = client.call(PROVIDER_METHOD_SUBMITRESACTION, null, bundle);
			if (null != ret) {
				return ret.getInt(PROVIDER_RETURN_CODE);
			}
		} catch (IllegalArgumentException e) {
			Log.w("bp3PreDownload", "submitResAction submitUpdateResult IllegalArgumentException!");
		} catch (Exception e) {
			Log.w("bp3PreDownload", "submitResAction submitUpdateResult exception!");
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return DEFAULT_VALUE;
	}
	
	/**
	 * Same protocol as submitResAction, but sends an int result to the submitUpdateResult method.
	 */
	private static int submitUpdateResult(Context context, int result) {
		if (null == context) {
			return DEFAULT_VALUE;
		}

		ContentProviderClient client = null;
		try {
			final Uri uri = Uri.parse(PROVIDER_URI);
			client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
			Bundle bundle = new Bundle();
			bundle.putInt(PROVIDER_RESULT, result);
			Bundle ret = client.call(PROVIDER_METHOD_SUBMITUPDATERESULT, null, bundle);
			if (null != ret) {
				return ret.getInt(PROVIDER_RETURN_CODE);
			}
		} catch (IllegalArgumentException e) {
			Log.w("bp3PreDownload", " submitUpdateResult IllegalArgumentException");
		} catch (Exception e) {
			Log.w("bp3PreDownload", " submitUpdateResult exception");
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return DEFAULT_VALUE;
	}

	public static void NotifyDispatchOver(Context context, boolean result) {
		int ret;
		// true is sent as 0 and false as 1.
		if (result)
			ret = submitUpdateResult(context, 0);
		else
			ret = submitUpdateResult(context, 1);
		Log.d("bp3PreDownload", "Huawei NotifyDispatchOver : " + ret);
	}
}
