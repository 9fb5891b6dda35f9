/*
 * Holds one attempt record: an id, a UID, a score against a maximum score, a year and a date.
 */
package com.draleno.UPSCPRE

import java.util.Date

class AttemptModel (AttemptId: Int? = 0, UID: String? = null, AttemptScore: Double? = 0.0, Maxscore: Double? = 0.0, AttemptYear: Int? = 0, AttemptDate: Date? = null) {

    var attemptId: Int? = 0
    var UID: String? = null
    var attemptScore: Double? = 0.0
    var maxscore: Double? = 0.0
    var attemptYear: Int? = 0
    var attemptDate: Date? = null


    /**
     * Copies each constructor argument into the matching mutable property, so omitted arguments
     * leave 0, 0.0 or null.
     */
    init {
        this.attemptId = AttemptId
        this.UID = UID
        this.attemptScore = AttemptScore
        this.maxscore = Maxscore
        this.attemptYear = AttemptYear
        this.attemptDate = AttemptDate
    }


}
