/*
 * Injects a PopularityFragment's presenter and ApiInterface fields from two providers held since
 * construction, following dagger's MembersInjector contract; the static create method just wraps
 * the constructor.
 */
package com.talrevex.hashtagify.ui.popularity;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.talrevex.hashtagify.shared.ApiInterface;

public final class PopularityFragment_MembersInjector
    implements MembersInjector<PopularityFragment> {
  private final Provider<PopularityPresenter> mPopularityPresenterProvider;

  private final Provider<ApiInterface> mAPIProvider;

  public PopularityFragment_MembersInjector(
      Provider<PopularityPresenter> mPopularityPresenterProvider,
      Provider<ApiInterface> mAPIProvider) {
    this.mPopularityPresenterProvider = mPopularityPresenterProvider;
    this.mAPIProvider = mAPIProvider;
  }

  public static MembersInjector<PopularityFragment> create(
      Provider<PopularityPresenter> mPopularityPresenterProvider,
      Provider<ApiInterface> mAPIProvider) {
    return new PopularityFragment_MembersInjector(mPopularityPresenterProvider, mAPIProvider);
  }

  @Override
  public void injectMembers(PopularityFragment instance) {
    // Throwing here means neither provider is asked for a value when there is no fragment to
    // receive it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The two fields are set in sequence; if the presenter provider throws, mAPI stays unassigned.
    instance.mPopularityPresenter = mPopularityPresenterProvider.get();
    instance.mAPI = mAPIProvider.get();
  }
}
