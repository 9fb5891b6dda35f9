/*
 * A mutable holder for one question, with every field defaulted so it can be built empty and
 * filled in later.
 */
package com.draleno.UPSCPRE

data class QuestionBase(
    var id: Int? = 0,
    var code: String? = null,
    var codeNumber: Int? = 0,
    var questionText: String? = null,
    var year: Int? = 0,
    var test: Test? = null,
    var type: Type? = null,
    var hint: String? = null,
    var options: List<Option> = ArrayList()
)
