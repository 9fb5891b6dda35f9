/*
 * Names the PastQuestions table and its QuestionId and Answered columns; other code can read these
 * values but cannot reassign them.
 */
package com.draleno.UPSCPRE

import android.provider.BaseColumns

class TablePastQuestions: BaseColumns {

    companion object {
        var tableName= "PastQuestions"
            private set
        var colQuestionId = "QuestionId"
            private set
        var colAnswered = "Answered"
            private set
    }
}
