/*
 * Declares the Dagger assisted factory that builds DownloadWorker instances for hilt-work.
 */
package com.example.xget.service;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DownloadWorker_AssistedFactory extends WorkerAssistedFactory<DownloadWorker> {
}
