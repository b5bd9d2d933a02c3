package com.example.xget.ui.screens.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class VideoPlayerViewModel_HiltModules {
  /**
   * Only holds the nested modules and is never instantiated.
   */
  private VideoPlayerViewModel_HiltModules() {
  }

  /**
   * Contributes the class name of {@link VideoPlayerViewModel} to the set of ViewModel keys.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must match the map key in BindsModule exactly, or the view model cannot be
      // looked up.
      return "com.example.xget.ui.screens.player.VideoPlayerViewModel";
    }
  }

  /**
   * Binds {@link VideoPlayerViewModel} into the {@link ViewModel} map under its class name.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key is the fully qualified class name, so renaming or moving the class means changing
     * both strings.
     */
    @Binds
    @IntoMap
    @StringKey("com.example.xget.ui.screens.player.VideoPlayerViewModel")
    public abstract ViewModel binds(VideoPlayerViewModel vm);
  }
}
