package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_pastquestion.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PastQuestionActivity : AppCompatActivity() {

    var attemptId = 0
    var questionYear = 0
    var newAttempt = 0

    lateinit var questions: List<QuestionBase>
    var curQuestionId = 0

    var curRec = 0

    var recCount = 0

    var selectedIndex = -1

    private var timer: CountDownTimer? = null
    private var loadJob: Job? = null

    var remainingSeconds: Long = 0

    var isCorrect = false
    var answerSelectedIndex = mutableListOf<Int>()
    var doneCompleted = mutableListOf<Boolean>()
    var uniqueId = ""

    var answered = false

    var totalCorrect = 0.0
    var totalWrong = 0
    var totSeconds: Long = 0
    var totalScore = 0

    var correctOption = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pastquestion)

        var ws = WebService(this)

        // Offline, onCreate returns before reading the extras, so only the dialog with Settings
        // and Quit is left to act on.
        if (!isNetworkAvailable(this)) {
            displayAlert("No Connectivity",
                    "Network connection missing. Please allow network connection to continue...",
                    settingsButton = true, quitButton = true)
            return
        }


        // Get the passed parameters
        val extras = intent.extras
        questionYear = extras.getInt("AttemptYear")
        attemptId = extras.getInt("AttemptId")
        uniqueId = extras.getString("UID")

        // Any AttemptYear of 0 or less, including a missing extra that getInt reads as 0, loads
        // past questions.
        var isPast = true
        if (questionYear > 0)
            isPast = false

        showActivityIndicator()
        // join suspends, without holding the main thread, until job1 is done, so the lateinit
        // questions is always assigned before it is read below.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            val job1 = GlobalScope.launch {
                questions = ws.GetQuestions(this@PastQuestionActivity, attemptId, questionYear, uniqueId, isPast)
            }
            job1.join()

            if (questions.size > 0) {
                recCount = questions.size

                // One entry per question is added to each list, so both lists share the same
                // indexes as questions.
                for (q in questions) {
                    answerSelectedIndex.add(0)
                    doneCompleted.add(false)
                    curQuestionId = q.id!!
                    selectedIndex = 0
                    isCorrect = false
                }
                // Both branches undo showActivityIndicator, so the main views show even when the
                // alert is displayed.
                pbActivity1.visibility = View.GONE
                frame1.visibility = View.GONE
                mainView.visibility = View.VISIBLE
                LL1.visibility = View.VISIBLE
                LL2.visibility = View.VISIBLE
                LoadNextQuestion()
            } else {
                pbActivity1.visibility = View.GONE
                frame1.visibility = View.GONE
                mainView.visibility = View.VISIBLE
                LL1.visibility = View.VISIBLE
                LL2.visibility = View.VISIBLE

                displayAlert("Missing History in Server", "Please try another test", quitButton=true)
            }

        }

    }

    /**
     * Back is ignored, so the screen is left only through Stop, Quit, Settings or moving past the
     * last question.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }

    fun NextPressed(view: View) {
        curRec++
        LoadNextQuestion()
    }

    fun BackPressed(view: View) {
        curRec--

        LoadNextQuestion()
    }

    fun stopPressed(view: View) {
        finish()
    }

    fun LoadNextQuestion() {

        val dbManager = DBManager(this)

        answered = false

        ibBackward.isEnabled = true
        ibForward.isEnabled = true

        // For example, with recCount 10, curRec 9 disables forward and curRec 0 disables backward.
        if (curRec >= recCount - 1) {
            ibForward.isEnabled = false
        }

        if (curRec <= 0) {
            ibBackward.isEnabled = false
        }


        // A curRec at or past recCount closes the screen instead of indexing past the list.
        if (curRec < recCount) {

            val q = questions[curRec]

            curQuestionId = q.id!!

            val tvQuestion = findViewById<TextView>(R.id.tvQuestion)

            tvQuestion.text = q.questionText
            // For example, curRec 2 of 10 shows "Questions: 3 of 10".
            tvQNo.text = "Questions: " + (curRec + 1) + " of " + recCount

            var tAnswer = dbManager.getPastAnswersById(attemptId, curQuestionId)

            var button: Button? = null
            // Only option indexes 0 to 3 have a button.
            for (i1 in 0..q.options.size - 1) {
                val optionButton = when (i1) {
                    0 -> findViewById<Button>(R.id.buOption0)
                    1 -> findViewById<Button>(R.id.buOption1)
                    2 -> findViewById<Button>(R.id.buOption2)
                    3 -> findViewById<Button>(R.id.buOption3)
                    else -> null
                }

                // Options are shown disabled, for review only, and the correct one is painted
                // before any saved answer is checked.
                optionButton!!.isEnabled = false
                optionButton.setBackgroundResource(R.drawable.rounded_normal)
                optionButton.setTextColor(resources.getColor(R.color.black))
                optionButton.text = q.options[i1].optionText


                if (q.options[i1].isCorrect == true)
                {
                    correctOption = i1
                    optionButton.setBackgroundResource(R.drawable.rounded_correct)
                }

            }

            // See if there is submitted answers
            if (tAnswer != null) {
                // A negative saved option counts as skipped, like having no saved answer at all.
                if (tAnswer.SelectedOption!! >= 0) {
                    when (tAnswer.SelectedOption) {
                        0 -> button = findViewById<Button>(R.id.buOption0)
                        1 -> button = findViewById<Button>(R.id.buOption1)
                        2 -> button = findViewById<Button>(R.id.buOption2)
                        3 -> button = findViewById<Button>(R.id.buOption3)
                    }

                    // On a wrong answer the chosen button turns to the wrong style, while the
                    // correct one keeps its highlight from the loop above.
                    if (correctOption == tAnswer.SelectedOption) {
                        tvState.text = "Correct"
                        tvState.setTextColor(resources.getColor(R.color.green))
                        tvState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0)
                    } else {
                        if (tAnswer.SelectedOption!! >= 0) {
                            button!!.setBackgroundResource(R.drawable.rounded_wrong)
                            tvState.text = "Wrong"
                            tvState.setTextColor(resources.getColor(R.color.red))
                            tvState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.incorrect, 0, 0, 0)
                        }
                    }
                } else {
                    tvState.text = "Skipped"
                    tvState.setTextColor(resources.getColor(R.color.yellow))
                    tvState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionmark, 0, 0, 0)
                }
            }
            else
            {
                tvState.text = "Skipped"
                tvState.setTextColor(resources.getColor(R.color.yellow))
                tvState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionmark, 0, 0, 0)
            }

        } else {
            finish()
        }
    }

    fun showActivityIndicator() {

        pbActivity1.setIndeterminate(true)
        pbActivity1.indeterminateDrawable.setColorFilter(
                resources.getColor(R.color.ligh_gray),
                PorterDuff.Mode.SRC_IN)
        pbActivity1.visibility = View.VISIBLE
        frame1.visibility = View.VISIBLE

        mainView.visibility = View.INVISIBLE
        LL1.visibility = View.INVISIBLE
        LL2.visibility = View.INVISIBLE
    }

    fun displayAlert(title: String,
                     message: String,
                     oKButton: Boolean = false,
                     cancelButton: Boolean = false,
                     continueButton: Boolean = false,
                     stopButton: Boolean = false,
                     settingsButton: Boolean = false,
                     quitButton: Boolean = false) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)

        var selectedVal = 0

        // The builder holds one positive and one negative button, so when several flags of the
        // same kind are set, the last call wins.
        if (oKButton) builder.setPositiveButton("OK") { dialog, id -> }
        if (cancelButton) builder.setNegativeButton("Cancel") { dialog, id -> selectedVal = -1 }
        if (continueButton) builder.setPositiveButton("Continue") { dialog, id -> selectedVal = 2 }
        if (stopButton) builder.setPositiveButton("Stop") { dialog, id -> }
        if (settingsButton) builder.setPositiveButton("Settings") { dialog, id -> proceedToSettings() }
        // Quit removes this attempt's row before closing, so the attempt is not kept.
        if (quitButton) builder.setNegativeButton("Quit") { dialog, id ->
            deleteCurAttempt()

            finish()
        }

        // Create the AlertDialog
        val dialog = builder.create()

        dialog.show()
    }

    fun deleteCurAttempt() {
        val dbManager = DBManager(this)
        val selectionArgs = arrayOf(attemptId.toString())

        dbManager.delete(TableAttempts.tableName, TableAttempts.colAttemptId + "=?", selectionArgs)
    }

    fun proceedToSettings() {
        // Open the system settings screen
        val intent = Intent(Settings.ACTION_SETTINGS)
        // This activity finishes right after opening settings, so coming back needs a new launch.
        startActivityForResult(intent, 0)
        finish()
    }
}
