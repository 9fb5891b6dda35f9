/*
 * Holds one answer from a past attempt: attempt, question, chosen option and correctness, each a
 * nullable Int.
 */
package com.draleno.UPSCPRE

class PastAnswerModel{
    var AttemptId:Int?
    var QuestionId:Int?
    var SelectedOption:Int?
    var IsCorrect:Int?

    constructor(AttemptId:Int?,QuestionId:Int?,SelectedOption:Int?,IsCorrect:Int?){
        this.AttemptId=AttemptId
        this.QuestionId=QuestionId
        this.SelectedOption=SelectedOption
        this.IsCorrect=IsCorrect
    }

    /**
     * The no-argument form sets every field to 0 rather than null.
     */
    constructor(){
        this.AttemptId=0
        this.QuestionId=0
        this.SelectedOption=0
        this.IsCorrect=0
    }
}
