/*
 * Holds the Attempts table name and its six column names as companion values that any code can
 * read but only this class can reassign, so SQL built elsewhere uses one spelling of each name.
 */
package com.draleno.UPSCPRE

import android.provider.BaseColumns

class TableAttempts: BaseColumns {

    companion object {
        var tableName= "Attempts"
            private set
        var colAttemptId = "AttemptId"
            private set
        var colUID = "UID"
            private set
        var colAttemptScore = "AttemptScore"
            private set
        var colMaxScore = "MaxScore"
            private set
        var colAttemptYear = "AttemptYear"
            private set
        var colAttemptDate = "AttemptDate"
            private set
    }
}
