/*
 * Populates two fields of an existing EditHashtagGroupActivity, its presenter and its
 * ApiInterface, from providers captured at construction, following dagger's MembersInjector
 * contract; the static create method is a factory that just calls the constructor.
 */
package com.talrevex.hashtagify.ui.edit;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.talrevex.hashtagify.shared.ApiInterface;

public final class EditHashtagGroupActivity_MembersInjector
    implements MembersInjector<EditHashtagGroupActivity> {
  private final Provider<EditHashtagsPresenter> mEditHashtagsPresenterProvider;

  private final Provider<ApiInterface> mAPIProvider;

  public EditHashtagGroupActivity_MembersInjector(
      Provider<EditHashtagsPresenter> mEditHashtagsPresenterProvider,
      Provider<ApiInterface> mAPIProvider) {
    this.mEditHashtagsPresenterProvider = mEditHashtagsPresenterProvider;
    this.mAPIProvider = mAPIProvider;
  }

  public static MembersInjector<EditHashtagGroupActivity> create(
      Provider<EditHashtagsPresenter> mEditHashtagsPresenterProvider,
      Provider<ApiInterface> mAPIProvider) {
    return new EditHashtagGroupActivity_MembersInjector(
        mEditHashtagsPresenterProvider, mAPIProvider);
  }

  @Override
  public void injectMembers(EditHashtagGroupActivity instance) {
    // The null check comes before both provider calls, so a null target leaves the providers
    // untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter is assigned before the API; if the presenter provider throws, mAPI is not
    // assigned.
    instance.mEditHashtagsPresenter = mEditHashtagsPresenterProvider.get();
    instance.mAPI = mAPIProvider.get();
  }
}
