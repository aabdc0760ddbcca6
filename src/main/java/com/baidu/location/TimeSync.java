/*
 * Estimates how far the server clock is from the local clock. markStart must run before the
 * request and syncTime on the reply. While paused is true, both calls do nothing.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;

/*
 * 时间更新模块
*/
class TimeSync implements TimeSource{
	
	/*
	 * 私用的实例定义
	*/
	private static TimeSync instance = null;
	
	private TimeSync(){
		offset = 0;
		startTime = 0;
		syncReceived = 0;
	}
	
	/*
	 * 提供获取实例的方法
	 * @return TimeSync, 返回唯一实例对象
	*/
	public static TimeSync getInstance(){
		if( instance == null ){
			instance = new TimeSync();
		}
		return instance;
	}
	
	/*
	 * 为 true 时不再进行时间同步
	*/
	public boolean paused = false;
	
	/*
	 * 服务端时间与本地时间的偏移（毫秒）
	 * 以请求往返时间的一半估算传输延迟
	*/
	public long offset;
	
	/*
	 * 请求开始时刻
	*/
	private long startTime;
	
	/*
	 * 同步服务接收到时间
	*/
	private long syncReceived;
	
	/*
	 * 标记开始
	*/
	public void markStart(){
		if (paused)
			return;
		startTime = System.currentTimeMillis();
	}
	
	/*
	 * 解析时间格式
	 * @String timeStemp 时间字符串
	 * @return long 解析为毫秒数，失败时返回 -1
	*/
	public long parseTime( String timeStemp ){
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format.parse( timeStemp).getTime();
		}catch(Exception e){
		}
		return -1;
	}
	
	/*
	 * 同步时间
	 * @String time 获得的服务端时间，并计算偏移量
	*/
	public void syncTime( String time ){
		
		if (paused)
			return;
		
		syncReceived = System.currentTimeMillis();
		
		// Half the round trip is taken as transit delay: a start of 1000 and a reply at 1400 give
		// 200 ms. A value above 3000 or below 0 drops the sample, as when startTime is still 0.
		long serverOffset = ( syncReceived - startTime ) / 2;
		
		if( serverOffset > 3000 || serverOffset < 0 ){
			return;
		}
		
		long t = parseTime(time);
		
		if( t > 0 ){
			// Adding offset to local time approximates server time. A parse failure (-1) never
			// gets here.
			offset = ( serverOffset + t ) - System.currentTimeMillis();
			paused = false;
		}
	}
}
