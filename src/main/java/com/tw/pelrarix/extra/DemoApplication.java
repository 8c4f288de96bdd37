/*
 * Sets up the app process: it installs MultiDex as the base context attaches, builds a user agent
 * string in onCreate, and hands out ExoPlayer data source factories that report to one bandwidth
 * meter.
 */
package com.tw.pelrarix.extra;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.ConcurrentHashMap;

public class DemoApplication extends Application {

  protected String appName;
  private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

  /**
   * Local and content URIs are read by the default factory, and network URIs go to the wrapped
   * HTTP factory, both reporting to the same meter.
   */
  public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter listener) {
    return new DefaultDataSourceFactory(this, listener, createHttpDataSourceFactory(listener));
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    MultiDex.install(newBase);
  }

  /**
   * Relies on onCreate having set appName; called earlier, the user agent would be null.
   */
  public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter listener) {
    return new DefaultHttpDataSourceFactory(appName, listener);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appName = Util.getUserAgent(this, "Max Player");

  }
}
