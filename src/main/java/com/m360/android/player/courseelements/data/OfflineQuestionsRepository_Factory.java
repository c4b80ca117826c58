/*
 * Dagger factory for OfflineQuestionsRepository: get resolves a QuestionsDao and then a
 * QuestionChecker from their providers and passes both to newInstance, which constructs a new
 * repository on each call.
 */
package com.m360.android.player.courseelements.data;

import com.m360.android.player.courseelements.data.dao.QuestionsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineQuestionsRepository_Factory implements Factory<OfflineQuestionsRepository> {
  private final Provider<QuestionsDao> questionsDaoProvider;

  private final Provider<QuestionChecker> questionCheckerProvider;

  public OfflineQuestionsRepository_Factory(Provider<QuestionsDao> questionsDaoProvider,
      Provider<QuestionChecker> questionCheckerProvider) {
    this.questionsDaoProvider = questionsDaoProvider;
    this.questionCheckerProvider = questionCheckerProvider;
  }

  @Override
  public OfflineQuestionsRepository get() {
    return newInstance(questionsDaoProvider.get(), questionCheckerProvider.get());
  }

  /**
   * Only stores the two providers; neither dependency is resolved until get runs.
   */
  public static OfflineQuestionsRepository_Factory create(
      Provider<QuestionsDao> questionsDaoProvider,
      Provider<QuestionChecker> questionCheckerProvider) {
    return new OfflineQuestionsRepository_Factory(questionsDaoProvider, questionCheckerProvider);
  }

  /**
   * Constructs the repository from already resolved dependencies, skipping the providers.
   */
  public static OfflineQuestionsRepository newInstance(QuestionsDao questionsDao,
      QuestionChecker questionChecker) {
    return new OfflineQuestionsRepository(questionsDao, questionChecker);
  }
}
