/*
 * Creates DownloadViewModel instances from a VideoRepository provider, either through get() or
 * directly with newInstance when the repository is already in hand.
 */
package com.example.xget.ui.screens.download;

import com.example.xget.data.repository.VideoRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadViewModel_Factory implements Factory<DownloadViewModel> {
  private final Provider<VideoRepository> repositoryProvider;

  public DownloadViewModel_Factory(Provider<VideoRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DownloadViewModel get() {
    // Asks the provider for the repository on every call before constructing the view model.
    return newInstance(repositoryProvider.get());
  }

  public static DownloadViewModel_Factory create(Provider<VideoRepository> repositoryProvider) {
    return new DownloadViewModel_Factory(repositoryProvider);
  }

  public static DownloadViewModel newInstance(VideoRepository repository) {
    return new DownloadViewModel(repository);
  }
}
