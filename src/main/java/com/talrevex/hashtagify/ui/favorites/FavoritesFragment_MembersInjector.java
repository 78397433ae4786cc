/*
 * Sets the presenter field of a FavoritesFragment instance from a Provider captured at
 * construction, implementing dagger's MembersInjector; create is a static factory that simply
 * calls the constructor.
 */
package com.talrevex.hashtagify.ui.favorites;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoritesFragment_MembersInjector implements MembersInjector<FavoritesFragment> {
  private final Provider<FavoritesPresenter> mFavoritesPresenterProvider;

  public FavoritesFragment_MembersInjector(
      Provider<FavoritesPresenter> mFavoritesPresenterProvider) {
    this.mFavoritesPresenterProvider = mFavoritesPresenterProvider;
  }

  public static MembersInjector<FavoritesFragment> create(
      Provider<FavoritesPresenter> mFavoritesPresenterProvider) {
    return new FavoritesFragment_MembersInjector(mFavoritesPresenterProvider);
  }

  @Override
  public void injectMembers(FavoritesFragment instance) {
    // A null fragment triggers a NullPointerException with a clear message before the provider is
    // queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mFavoritesPresenter = mFavoritesPresenterProvider.get();
  }
}
