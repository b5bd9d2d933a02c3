package com.example.xget.ui.screens.folder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FolderDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FolderDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails at once if the module returns null, rather than adding null to the key set.
    return Preconditions.checkNotNullFromProvides(FolderDetailViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder delays creating the single shared instance until create() is first called, with no
   * locking.
   */
  private static final class InstanceHolder {
    private static final FolderDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FolderDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
