package com.draleno.UPSCPRE

import android.provider.BaseColumns

class TablePastAnswers: BaseColumns {

    /**
     * colAttemptId holds the same string as TableAttempts.colAttemptId. colQuestionId holds the
     * same string as TablePastQuestions.colQuestionId.
     */
    companion object {
        var tableName= "PastAnswers"
            private set
        var colAttemptId = "AttemptId"
            private set
        var colQuestionId = "QuestionId"
            private set
        var colSelected_Option = "SelectedOption"
            private set
        var colIsCorrect = "IsCorrect"
            private set
    }
}
