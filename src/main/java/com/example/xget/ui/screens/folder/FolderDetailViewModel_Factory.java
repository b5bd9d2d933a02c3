/*
 * Creates FolderDetailViewModel instances from two providers, a VideoRepository and a FolderDao;
 * get() resolves both and passes them to newInstance, which can also be called with ready values.
 */
package com.example.xget.ui.screens.folder;

import com.example.xget.data.local.FolderDao;
import com.example.xget.data.repository.VideoRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FolderDetailViewModel_Factory implements Factory<FolderDetailViewModel> {
  private final Provider<VideoRepository> repositoryProvider;

  private final Provider<FolderDao> folderDaoProvider;

  public FolderDetailViewModel_Factory(Provider<VideoRepository> repositoryProvider,
      Provider<FolderDao> folderDaoProvider) {
    this.repositoryProvider = repositoryProvider;
    this.folderDaoProvider = folderDaoProvider;
  }

  @Override
  public FolderDetailViewModel get() {
    // Both providers are queried on every call, repository first, matching the constructor's
    // argument order.
    return newInstance(repositoryProvider.get(), folderDaoProvider.get());
  }

  public static FolderDetailViewModel_Factory create(Provider<VideoRepository> repositoryProvider,
      Provider<FolderDao> folderDaoProvider) {
    return new FolderDetailViewModel_Factory(repositoryProvider, folderDaoProvider);
  }

  /**
   * Argument order follows the FolderDetailViewModel constructor: repository, then DAO.
   */
  public static FolderDetailViewModel newInstance(VideoRepository repository,
      FolderDao folderDao) {
    return new FolderDetailViewModel(repository, folderDao);
  }
}
