package com.draleno.UPSCPRE

import java.util.Date

/**
 * Every argument is nullable and defaults to zero or null, so a model can be created with no
 * arguments.
 */
class AttemptModel (AttemptId: Int? = 0, UID: String? = null, AttemptScore: Double? = 0.0, Maxscore: Double? = 0.0, AttemptYear: Int? = 0, AttemptDate: Date? = null) {

    var AttemptId: Int? = 0
    var UID: String? = null
    var AttemptScore: Double? = 0.0
    var Maxscore: Double? = 0.0
    var AttemptYear: Int? = 0
    var AttemptDate: Date? = null


    init {
        this.AttemptId = AttemptId
        this.UID = UID
        this.AttemptScore = AttemptScore
        this.Maxscore = Maxscore
        this.AttemptYear = AttemptYear
        this.AttemptDate = AttemptDate
    }


}
