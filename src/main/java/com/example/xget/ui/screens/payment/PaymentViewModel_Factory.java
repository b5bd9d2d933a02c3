/*
 * Creates PaymentViewModel instances, resolving the AuthRepository from a provider in get() or
 * taking it directly in newInstance.
 */
package com.example.xget.ui.screens.payment;

import com.example.xget.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentViewModel_Factory implements Factory<PaymentViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public PaymentViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public PaymentViewModel get() {
    // Each call asks the provider for the repository, so the view model receives whatever instance
    // that provider's binding supplies.
    return newInstance(authRepositoryProvider.get());
  }

  public static PaymentViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new PaymentViewModel_Factory(authRepositoryProvider);
  }

  public static PaymentViewModel newInstance(AuthRepository authRepository) {
    return new PaymentViewModel(authRepository);
  }
}
