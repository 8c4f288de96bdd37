package com.tw.pelrarix.extra;

import android.app.Application;
import android.content.Context;
import android.support.d.a;

import com.google.android.exoplayer2.f.b;
import com.google.android.exoplayer2.f.c;
import com.google.android.exoplayer2.f.d;
import com.google.android.exoplayer2.f.e;
import com.google.android.exoplayer2.f.f;
import com.google.android.exoplayer2.g.i;

import java.util.concurrent.ConcurrentHashMap;

/**
 * appName stays null until onCreate runs, so factories created before then receive a null name.
 */
public class DemoApplication extends Application {

  protected String appName;
  private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

  public b.a createDataSourceFactory(c listener) {
    return new d(this, listener, createHttpDataSourceFactory(listener));
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // This runs right after the base context is attached, before onCreate.
    a.a(newBase);
  }

  public f.b createHttpDataSourceFactory(c listener) {
    return new e(appName, listener);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appName = i.a(this, "Max Player");

  }
}
