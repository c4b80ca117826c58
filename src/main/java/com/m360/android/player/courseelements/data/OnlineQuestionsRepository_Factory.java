/*
 * Dagger factory for OnlineQuestionsRepository: get resolves a SendAnswerRequestFactory and then a
 * QuestionsDao from their providers and passes them to newInstance, which constructs a new
 * repository each time it is called.
 */
package com.m360.android.player.courseelements.data;

import com.m360.android.player.courseelements.data.api.SendAnswerRequestFactory;
import com.m360.android.player.courseelements.data.dao.QuestionsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlineQuestionsRepository_Factory implements Factory<OnlineQuestionsRepository> {
  private final Provider<SendAnswerRequestFactory> sendAnswerRequestFactoryProvider;

  private final Provider<QuestionsDao> questionsDaoProvider;

  public OnlineQuestionsRepository_Factory(
      Provider<SendAnswerRequestFactory> sendAnswerRequestFactoryProvider,
      Provider<QuestionsDao> questionsDaoProvider) {
    this.sendAnswerRequestFactoryProvider = sendAnswerRequestFactoryProvider;
    this.questionsDaoProvider = questionsDaoProvider;
  }

  @Override
  public OnlineQuestionsRepository get() {
    // Arguments are evaluated left to right, so the request factory is resolved before the DAO.
    return newInstance(sendAnswerRequestFactoryProvider.get(), questionsDaoProvider.get());
  }

  /**
   * Only stores the two providers; neither dependency is resolved until get runs.
   */
  public static OnlineQuestionsRepository_Factory create(
      Provider<SendAnswerRequestFactory> sendAnswerRequestFactoryProvider,
      Provider<QuestionsDao> questionsDaoProvider) {
    return new OnlineQuestionsRepository_Factory(sendAnswerRequestFactoryProvider, questionsDaoProvider);
  }

  /**
   * Constructs the repository from already resolved dependencies without going through the
   * providers.
   */
  public static OnlineQuestionsRepository newInstance(
      SendAnswerRequestFactory sendAnswerRequestFactory, QuestionsDao questionsDao) {
    return new OnlineQuestionsRepository(sendAnswerRequestFactory, questionsDao);
  }
}
