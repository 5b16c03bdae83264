package com.weldevel.plugin.dispath.oppo;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.CopyTaskByFile;
import com.weldevel.plugin.dispath.CopyTaskByResolver;
import com.weldevel.plugin.dispath.DispatchUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class OppoDispatch {
	
	/**
	 * Holds only the first checksum; it is empty until TryFindResourceAndCopy sets it, and later
	 * requests reuse it.
	 */
	private static String md5 = "";
	/**
	 * Returns -2 for bad arrays or unsupported dispatch, -1 when no path or resolver is found or
	 * an exception occurs, and 0 once a copy task started.
	 */
	public static int TryFindResourceAndCopy(Context context, String desPath, String[] resNames, String[] md5s, long[] resLength)
	{
		if(resNames == null || resNames.length <= 0 || md5s == null || md5s.length <= 0 || resNames.length != md5s.length)
		{
			Log.e("bp3PreDownload",  "resNames or md5s param error!!!");
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception param error");
			return -2;
		}
		md5 = md5s[0];
		try
		{
			if (!IsSupportDispatch(context))
			{
				UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-2###Oppo not support Dispatch");
				Log.e("bp3PreDownload",  "Oppo not support Dispatch");
				return -2;
			}

			// 获取资源路径
			String fromPath = GetResourcePath(context);
			DispatchUtils.fromPath = fromPath;
			DispatchUtils.desPath = desPath;
			// GetResourcePath returns an empty path when the provider is missing, the query fails,
			// or no resource is kept.
			if (fromPath != null && !fromPath.equals(""))
			{
				ContentResolver resolver = context.getContentResolver();
				if (resolver != null)
				{
					// 放入文件大小
					DispatchUtils.fileLength.clear();
					// Only the first length is stored, so resLength needs at least one element.
					DispatchUtils.fileLength.add(resLength[0]);

					// 在这里做文件拷贝
					// API 24 and above copies through the content resolver; older versions copy
					// the listed files directly.
					if(GetAndroidSDKVersion() >= Build.VERSION_CODES.N)
					{
						CopyTaskByResolver task = new CopyTaskByResolver(context, DispatchUtils.OPPO);
						// Copies a single file: the first name with its first checksum.
						task.execute(fromPath, desPath, resNames[0], md5s[0]);
					}
					else
					{
						CopyTaskByFile task = new CopyTaskByFile(context, DispatchUtils.OPPO);
						task.execute(Arrays.asList(resNames), Arrays.asList(md5s));
					}

					return 0;
				}
				else
				{
					UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception null == resolver");
					return -1;
				}
			}
			else
			{
				UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "-1###No packages found!");
				Log.e("bp3PreDownload",  "OppoDispatch FindResourceAndCopy Fail, ResourcePath Get Failed! md5= " + md5);
				return -1;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "GetDispatchResResult", "Java Exception");
		}

		return -1;
	}
	
	/**
	 * Static, so a true from an earlier call is returned again if a later query cannot reach the
	 * provider.
	 */
	private static boolean isSupportDispatch = false;
	private static boolean IsSupportDispatch(Context context)
	{
		ContentProviderClient client = null;
		try
		{
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return isSupportDispatch;

			client = resolver.acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"));
			if (client!=null) //判空
			{
				JSONObject extrasJson = new JSONObject();
				extrasJson.put("type", 1);
				// A null reply throws into the catch, leaving the previous value in place.
				isSupportDispatch = client.call("dispatchResource", extrasJson.toString(), null).getBoolean("isSupportDispatch");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (client!=null) {
				client.close();
			}
		}
		return isSupportDispatch;
	}
	
	/**
	 * Returns an empty string on every failure, which the caller treats as no package found.
	 */
	private static String GetResourcePath(Context context)
	{
		ContentProviderClient client = null;
		try
		{
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
			{
				return "";
			}
			client = resolver.acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"));
			if (null == client)
				return "";
			
			JSONObject extrasJson = new JSONObject();
			extrasJson.put("type", 2);
			// 该字段可以通知OPPO是拷贝那个游戏，根据实际留包情况填写。内容为MD5值。
			extrasJson.put("md5", md5);
			return client.call("dispatchResource", extrasJson.toString(), null).getString("resourcePath");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			if (client!=null) {
				client.close();
			}
		}
		return "";
	}

	/**
	 * Sends success and message as given in a type 3 request; any failure is printed and otherwise
	 * ignored.
	 */
	public static void NotifyDispatch(Context context, boolean success, String message)
	{
		ContentProviderClient client = null;
		try
		{
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return;

			client = resolver.acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"));
			if (null == client)
				return;
			
			JSONObject extrasJson = new JSONObject();
			extrasJson.put("type", 3);
			// 游戏拷贝资源的MD5校验值
			extrasJson.put("md5", md5);
			// 该字段为下载资源结果，值true/false
			extrasJson.put("result", success);
			// 错误消息描述
			extrasJson.put("message", message);
			client.call("dispatchResource", extrasJson.toString(), null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} finally {
			if (client!=null) {
				client.close();
			}
		}
	}

	/**
	 * Reads SDK_INT directly; the result is 0 only if that read throws.
	 */
	public static int GetAndroidSDKVersion()
	{
		int version = 0;
		try
		{
			version = Build.VERSION.SDK_INT;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return version;
	}
}
