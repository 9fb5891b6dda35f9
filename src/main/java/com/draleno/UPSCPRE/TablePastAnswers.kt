package com.draleno.UPSCPRE

import android.provider.BaseColumns

class TablePastAnswers: BaseColumns {

    /**
     * ColAttemptId holds the same string as TableAttempts.ColAttemptId. ColQuestionId holds the
     * same string as TablePastQuestions.ColQuestionId.
     */
    companion object {
        var TableName= "PastAnswers"
            private set
        var ColAttemptId = "AttemptId"
            private set
        var ColQuestionId = "QuestionId"
            private set
        var ColSelected_Option = "SelectedOption"
            private set
        var ColIsCorrect = "IsCorrect"
            private set
    }
}
