/*
 * Holds one answer choice: its id, text and whether it is correct.
 */
package com.draleno.UPSCPRE

data class Option(
        var id: Int? = 0,
        var optionText: String? = null,
        var isCorrect: Boolean? = false
)
