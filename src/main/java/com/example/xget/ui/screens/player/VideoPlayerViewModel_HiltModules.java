package com.example.xget.ui.screens.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VideoPlayerViewModel_HiltModules {
  /**
   * Only holds the nested modules and is never instantiated.
   */
  private VideoPlayerViewModel_HiltModules() {
  }

  /**
   * Contributes the key of {@link VideoPlayerViewModel} to the set of ViewModel keys.
   */
  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VideoPlayerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // This key must match the map key in BindsModule, or the view model cannot be found.
      return true;
    }
  }

  /**
   * Binds {@link VideoPlayerViewModel} into the {@link ViewModel} map under its class.
   */
  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VideoPlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VideoPlayerViewModel vm);
  }
}
