package com.example.xget.ui.screens.payment;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PaymentViewModel_HiltModules {
  /**
   * Only holds the nested modules and is never instantiated.
   */
  private PaymentViewModel_HiltModules() {
  }

  /**
   * Contributes the class name of {@link PaymentViewModel} to the set of ViewModel keys.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must match the map key in BindsModule exactly, or the view model cannot be
      // found.
      return "com.example.xget.ui.screens.payment.PaymentViewModel";
    }
  }

  /**
   * Binds {@link PaymentViewModel} into the {@link ViewModel} map under its class name.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.example.xget.ui.screens.payment.PaymentViewModel")
    public abstract ViewModel binds(PaymentViewModel vm);
  }
}
