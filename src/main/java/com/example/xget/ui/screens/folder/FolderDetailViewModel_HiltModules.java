package com.example.xget.ui.screens.folder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FolderDetailViewModel_HiltModules {
  /**
   * Only holds the nested modules and is never instantiated.
   */
  private FolderDetailViewModel_HiltModules() {
  }

  /**
   * Contributes the class name of {@link FolderDetailViewModel} to the set of ViewModel keys.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must match the map key below exactly, or the view model cannot be looked up.
      return "com.example.xget.ui.screens.folder.FolderDetailViewModel";
    }
  }

  /**
   * Binds {@link FolderDetailViewModel} into the {@link ViewModel} map under its class name.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.example.xget.ui.screens.folder.FolderDetailViewModel")
    public abstract ViewModel binds(FolderDetailViewModel vm);
  }
}
