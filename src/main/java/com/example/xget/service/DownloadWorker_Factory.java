/*
 * Builds DownloadWorker objects by combining the Context and WorkerParameters passed in on each
 * call with a DownloadDao and an OkHttpClient taken from the stored providers.
 */
package com.example.xget.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.example.xget.data.local.DownloadDao;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DownloadWorker_Factory {
  private final Provider<DownloadDao> downloadDaoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public DownloadWorker_Factory(Provider<DownloadDao> downloadDaoProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.downloadDaoProvider = downloadDaoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  /**
   * Calls get() on both providers every time, DAO first, then passes the results with the caller's
   * context and params to newInstance.
   */
  public DownloadWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, downloadDaoProvider.get(), okHttpClientProvider.get());
  }

  public static DownloadWorker_Factory create(Provider<DownloadDao> downloadDaoProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new DownloadWorker_Factory(downloadDaoProvider, okHttpClientProvider);
  }

  /**
   * Builds the worker directly when all four dependencies are already resolved.
   */
  public static DownloadWorker newInstance(Context context, WorkerParameters params,
      DownloadDao downloadDao, OkHttpClient okHttpClient) {
    return new DownloadWorker(context, params, downloadDao, okHttpClient);
  }
}
