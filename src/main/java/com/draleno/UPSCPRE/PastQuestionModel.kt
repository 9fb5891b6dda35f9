/*
 * Pairs a question id with an answered value; the no-argument constructor sets both to 0.
 */
package com.draleno.UPSCPRE

class PastQuestionModel{
    var QuestionId:Int?
    var Answered:Int?

    constructor(QuestionId:Int?,Answered:Int?){
        this.QuestionId=QuestionId
        this.Answered=Answered
    }

    constructor(){
        QuestionId=0
        Answered=0
    }
}
