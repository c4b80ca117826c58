/*
 * Builds a SendAnswerRequestFactory from a QuestionsApi for Dagger: get() takes the API from the
 * stored provider and hands it to newInstance, which calls the constructor, so each get() call
 * yields a new object.
 */
package com.m360.android.player.courseelements.data.api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendAnswerRequestFactory_Factory implements Factory<SendAnswerRequestFactory> {
  private final Provider<QuestionsApi> questionsApiProvider;

  public SendAnswerRequestFactory_Factory(Provider<QuestionsApi> questionsApiProvider) {
    this.questionsApiProvider = questionsApiProvider;
  }

  @Override
  public SendAnswerRequestFactory get() {
    // The provider is asked on every call, not once when the factory is constructed.
    return newInstance(questionsApiProvider.get());
  }

  public static SendAnswerRequestFactory_Factory create(
      Provider<QuestionsApi> questionsApiProvider) {
    return new SendAnswerRequestFactory_Factory(questionsApiProvider);
  }

  public static SendAnswerRequestFactory newInstance(QuestionsApi questionsApi) {
    return new SendAnswerRequestFactory(questionsApi);
  }
}
