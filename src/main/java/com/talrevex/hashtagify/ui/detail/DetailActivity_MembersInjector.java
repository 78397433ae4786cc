/*
 * Fills the presenter field of an existing DetailActivity from a Provider held since construction,
 * implementing dagger's MembersInjector; the provider is asked for a value on each injectMembers
 * call.
 */
package com.talrevex.hashtagify.ui.detail;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailActivity_MembersInjector implements MembersInjector<DetailActivity> {
  private final Provider<DetailPresenter> mDetailPresenterProvider;

  public DetailActivity_MembersInjector(Provider<DetailPresenter> mDetailPresenterProvider) {
    this.mDetailPresenterProvider = mDetailPresenterProvider;
  }

  public static MembersInjector<DetailActivity> create(
      Provider<DetailPresenter> mDetailPresenterProvider) {
    return new DetailActivity_MembersInjector(mDetailPresenterProvider);
  }

  @Override
  public void injectMembers(DetailActivity instance) {
    // A null target is rejected up front, so the provider is never consulted for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDetailPresenter = mDetailPresenterProvider.get();
  }
}
