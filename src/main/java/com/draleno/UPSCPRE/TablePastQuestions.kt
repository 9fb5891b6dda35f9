package com.draleno.UPSCPRE

import android.provider.BaseColumns

class TablePastQuestions: BaseColumns {

    /**
     * The private setters keep these names read-only outside this companion object.
     */
    companion object {
        var TableName= "PastQuestions"
            private set
        var ColQuestionId = "QuestionId"
            private set
        var ColAnswered = "Answered"
            private set
    }
}
