/*
 * Builds the object graph for the screens that take injected members. There is one provider per
 * AppModule method, and DoubleCheck makes each module method run once, on first use. Each inject
 * overload builds the screen's MembersInjector from those providers and fills its fields. As a
 * result, a recreated HomeFragment receives the same HomePresenter as before for as long as this
 * injector lives. An injector comes from builder().appModule(...).build().
 */
package com.talrevex.hashtagify.shared;

import com.talrevex.hashtagify.ui.detail.DetailActivity;
import com.talrevex.hashtagify.ui.detail.DetailActivity_MembersInjector;
import com.talrevex.hashtagify.ui.detail.DetailPresenter;
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity;
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity_MembersInjector;
import com.talrevex.hashtagify.ui.edit.EditHashtagsPresenter;
import com.talrevex.hashtagify.ui.favorites.FavoritesFragment;
import com.talrevex.hashtagify.ui.favorites.FavoritesFragment_MembersInjector;
import com.talrevex.hashtagify.ui.favorites.FavoritesPresenter;
import com.talrevex.hashtagify.ui.home.HomeFragment;
import com.talrevex.hashtagify.ui.home.HomeFragment_MembersInjector;
import com.talrevex.hashtagify.ui.home.HomePresenter;
import com.talrevex.hashtagify.ui.popularity.PopularityFragment;
import com.talrevex.hashtagify.ui.popularity.PopularityFragment_MembersInjector;
import com.talrevex.hashtagify.ui.popularity.PopularityPresenter;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The AppInjector component, written as Dagger generates it (the *_MembersInjector classes are
 * already in the sources, so no annotation processing runs). Each @Singleton provider of AppModule
 * is held double-checked, so every injection gets the same instance.
 */
public final class DaggerAppInjector implements AppInjector {
  private final Provider<HomePresenter> providesHomePresenterProvider;

  private final Provider<FavoritesPresenter> providesFavoritesPresenterProvider;

  private final Provider<DetailPresenter> providesDetailPresenterProvider;

  private final Provider<EditHashtagsPresenter> providesEditHashtagsPresenterProvider;

  private final Provider<PopularityPresenter> providesPopularityPresenterProvider;

  private final Provider<ApiInterface> provideApiInterfaceProvider;

  /**
   * Builder.appModule must be called before build. With a null module, creating the first bound
   * method reference throws NullPointerException.
   */
  private DaggerAppInjector(final AppModule appModule) {
    // The cast gives the method reference its Provider type, which DoubleCheck.provider takes as
    // its argument.
    this.providesHomePresenterProvider =
        DoubleCheck.provider((Provider<HomePresenter>) appModule::providesHomePresenter);
    this.providesFavoritesPresenterProvider =
        DoubleCheck.provider((Provider<FavoritesPresenter>) appModule::providesFavoritesPresenter);
    this.providesDetailPresenterProvider =
        DoubleCheck.provider((Provider<DetailPresenter>) appModule::providesDetailPresenter);
    this.providesEditHashtagsPresenterProvider =
        DoubleCheck.provider(
            (Provider<EditHashtagsPresenter>) appModule::providesEditHashtagsPresenter);
    this.providesPopularityPresenterProvider =
        DoubleCheck.provider(
            (Provider<PopularityPresenter>) appModule::providesPopularityPresenter);
    // Created once and passed to two inject methods, so the edit activity and the popularity
    // fragment share one ApiInterface.
    this.provideApiInterfaceProvider =
        DoubleCheck.provider((Provider<ApiInterface>) appModule::provideApiInterface);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * AppDelegate has no injected members.
   */
  @Override
  public void inject(AppDelegate appDelegate) {}

  /**
   * A new MembersInjector is made on each call, but it reads the shared provider, so repeated
   * injections still get one presenter.
   */
  @Override
  public void inject(HomeFragment fragment) {
    HomeFragment_MembersInjector.create(providesHomePresenterProvider).injectMembers(fragment);
  }

  @Override
  public void inject(FavoritesFragment fragment) {
    FavoritesFragment_MembersInjector.create(providesFavoritesPresenterProvider)
        .injectMembers(fragment);
  }

  @Override
  public void inject(DetailActivity activity) {
    DetailActivity_MembersInjector.create(providesDetailPresenterProvider).injectMembers(activity);
  }

  @Override
  public void inject(EditHashtagGroupActivity activity) {
    // The arguments follow create's order: presenter provider first, then the ApiInterface
    // provider.
    EditHashtagGroupActivity_MembersInjector.create(
            providesEditHashtagsPresenterProvider, provideApiInterfaceProvider)
        .injectMembers(activity);
  }

  @Override
  public void inject(PopularityFragment fragment) {
    PopularityFragment_MembersInjector.create(
            providesPopularityPresenterProvider, provideApiInterfaceProvider)
        .injectMembers(fragment);
  }

  /**
   * Holds the module until build; a second appModule call replaces the first.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = appModule;
      return this;
    }

    public AppInjector build() {
      // Each build makes a new injector with its own providers, so these single instances are per
      // injector, not per process.
      return new DaggerAppInjector(appModule);
    }
  }
}
