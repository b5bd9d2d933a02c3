/*
 * Registers the DownloadWorker assisted factory in a singleton-installed map keyed by a string.
 */
package com.example.xget.service;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
@InstallIn(SingletonComponent.class)
public interface DownloadWorker_HiltModule {
  /**
   * The key is the worker's fully qualified class name, so it must change if DownloadWorker is
   * renamed or moved.
   */
  @Binds
  @IntoMap
  @StringKey("com.example.xget.service.DownloadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      DownloadWorker_AssistedFactory factory);
}
