/*
 * Estimates bytes per second against a stored size and time, which move halfway forward once they
 * are older than the window.
 */
package com.fx.download;

//记录最近xx秒的下载大小和时间，用于计算下载速度
public class SpeedBuilder {

	private long lastSize = -1;
	private long lastTime = 0;
	private int windowDuration = 0;
	
	public SpeedBuilder(int duration){
		windowDuration = duration;
	}
	
	public void Init(){
		lastTime = GetNowTimeInSecond();
		lastSize = -1;
	}
	
	private long GetNowTimeInSecond(){
		return System.currentTimeMillis() / 1000;
	}
	
	//得到xx秒内的平均下载速度（byte/s）
	public float GetSpeed(long downloadedSize) {
		if(downloadedSize <= 0){
			return 0;
		}
		long now_time = GetNowTimeInSecond();
		
		if(lastSize == -1 && downloadedSize > 0){
			lastSize = downloadedSize;
			lastTime = now_time;
			return 1;
		}
		long duration = now_time - lastTime;
		if(duration <= 0){
			return 1;
		}
		// With window 10, a reference of 1000 B at 100 s and 3400 B at 112 s, speed is 2400/12 =
		// 200, and the reference then moves to 2200 B at 106 s.
		float speed = (downloadedSize - lastSize) / duration;
		if(duration > windowDuration){
			lastSize = (downloadedSize + lastSize) / 2;
			lastTime = (now_time + lastTime) / 2;
		}
        return speed;
	}
}
