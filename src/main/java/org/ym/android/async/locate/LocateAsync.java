/*
 * Wraps a Baidu LocationClient set up for one high-accuracy fix in bd09ll coordinates, with no
 * address or direction. getLocation queues a task that carries a Handler and a message code,
 * starts the client if needed, and asks for a fix. mListener then fills every queued task with the
 * same longitude, latitude and timestamp, or zeros when the fix fails, and sends each task to its
 * handler. If the request is not accepted, getLocation returns the task at once with zero
 * coordinates.
 */
package org.ym.android.async.locate;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashSet;
import java.util.Set;

public class LocateAsync {

  private static final String TAG = "LocateAsync";
  private static final int MAX_USABLE_TIME = 10 * 60 * 1000;    // 允许最大可用定位数据时间

  static boolean DEBUG = false;

  public LocationClient mLocationClient = null;
  public BDLocationListener mListener = new BDLocationListener() {
    @Override
    public void onReceiveLocation(BDLocation location) {
      // A fix counts only when it is non-null and its type passes isSuccess. Each waiting task
      // gets the same coordinates and time, and is posted to its own handler as the message object
      // under its own what code.
      if (location != null && isSuccess(location)) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        long time = System.currentTimeMillis();
        for (LocateAsyncTask task : mTaskQueue) {
          task.longitude = longitude;
          task.latitude = latitude;
          task.time = time;
          if (task.handler != null) {
            task.handler.obtainMessage(task.what, task).sendToTarget();
          }
        }
        // The client is stopped only after a usable fix. After a failed fix it is left running.
        mLocationClient.stop();
      } else {
        for (LocateAsyncTask task : mTaskQueue) {
          task.longitude = 0;
          task.latitude = 0;
          task.time = System.currentTimeMillis();
          if (task.handler != null) {
            task.handler.obtainMessage(task.what, task).sendToTarget();
          }
        }
      }
      mTaskQueue.clear();    // 每个任务只回复一次
    }
  };

  /**
   * Tasks waiting for the next fix. getLocation adds to it, and mListener fills and then empties
   * it.
   */
  private final Set<LocateAsyncTask> mTaskQueue = new HashSet<>();

  public LocateAsync(Context context) {
    mLocationClient = new LocationClient(context);
    LocationClientOption option = new LocationClientOption();    // 只获取经纬度信息
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    option.setCoorType("bd09ll");
    // A scan span of 0 asks for a one-off fix rather than periodic updates.
    option.setScanSpan(0);
    option.setIsNeedAddress(false);
    option.setNeedDeviceDirect(false);
    mLocationClient.setLocOption(option);
    mLocationClient.registerLocationListener(mListener);    //注册监听函数
    mLocationClient.start();
  }

  // 定位结果类型 61、65、161 视为成功
  private boolean isSuccess(BDLocation location) {
    switch (location.getLocType()) {
      case 61:
      case 65:
      case 161:
        return true;
    }
    return false;
  }

  public LocateAsyncTask getLocation(Handler handler, int what) {
    LocateAsyncTask task = new LocateAsyncTask();
    task.handler = handler;
    task.what = what;

    if (!mTaskQueue.contains(task)) {
      mTaskQueue.add(task);
    }

    if (!mLocationClient.isStarted()) {
      mLocationClient.start();
    }
    if (mLocationClient.isStarted()) {
      // When the result is 0, the caller gets null and the answer arrives later only through the
      // task's handler.
      int flag = mLocationClient.requestLocation();
      if (flag == 0) return null;
    }

    // Reached when the client could not be started or the request was refused. The task is
    // returned directly with zero coordinates and the current time, the same values mListener uses
    // for a failed fix.
    mLocationClient.stop();
    task.longitude = 0;
    task.latitude = 0;
    task.time = System.currentTimeMillis();

    return task;
  }
}
