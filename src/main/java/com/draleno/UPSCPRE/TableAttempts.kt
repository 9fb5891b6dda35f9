package com.draleno.UPSCPRE

import android.provider.BaseColumns

class TableAttempts: BaseColumns {

    /**
     * Column names for the Attempts table. The setters are private, so other classes can read
     * these names but cannot reassign them.
     */
    companion object {
        var TableName= "Attempts"
            private set
        var ColAttemptId = "AttemptId"
            private set
        var ColUID = "UID"
            private set
        var ColAttemptScore = "AttemptScore"
            private set
        var ColMaxScore = "MaxScore"
            private set
        var ColAttemptYear = "AttemptYear"
            private set
        var ColAttemptDate = "AttemptDate"
            private set
    }
}
