/*
 * Runs a timed multiple-choice test screen that loads its questions from a web service, lets the
 * user move between them, and grades each answer on request. onCreate checks connectivity, takes
 * the next attempt number and fetches the questions off the main thread. It then writes an attempt
 * row and one unanswered record per question, reveals the content, starts the countdown and shows
 * the first question. The per-question arrays answerSelectedIndex and doneCompleted, indexed by
 * curRec, carry each question's state between LoadNextQuestion, displayRevisedButtons,
 * OptionSelected and VerifyPressed. Moving past the last question or choosing Stop leads to
 * proceedToResult, which stores the totals and opens ResultActivity.
 */
package com.draleno.UPSCPRE

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_question.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class QuestionActivity : AppCompatActivity() {
    /**
     * Count of loaded questions. It stays 0 until loading finishes, so every curRec < recCount
     * guard is false before then.
     */
    var recCount: Int = 0
    /**
     * Index of the question on screen. Next and Back move it, and a value equal to recCount makes
     * LoadNextQuestion end the test.
     */
    var curRec: Int = 0
    var curQuestionId: Int = 0
    /**
     * isCorrect, selectedIndex and curQuestionId are the inputs AddToTestScore reads, so each must
     * be set before that call.
     */
    var isCorrect: Boolean = false
    /**
     * Gains 2.0 per correct answer and loses 2/3 per wrong one. For example, 3 correct and 3 wrong
     * give 6.0 - 2.0 = 4.0.
     */
    var totalScore: Double = 0.0
    var totalCorrect: Int = 0
    var totalWrong: Int = 0
    var totSeconds: Long = 0
    var remainingSeconds: Long = 0
    var answeredBool: Boolean = false
    var curAttempt: Int = 0
    var questionYear: Int = 0
    private var timer: CountDownTimer? = null
    private var loadJob: Job? = null
    var questions = listOf<QuestionBase>()
    /**
     * Index of the option marked correct in the question last loaded by LoadNextQuestion.
     * VerifyPressed and displayRevisedButtons compare the selection against it.
     */
    var correctOption = -1
    var selectedIndex: Int = -1
    /**
     * Holds one entry per question, added in onCreate, where -1 means no option chosen.
     * doneCompleted runs in parallel and becomes true once that question has been verified.
     */
    var answerSelectedIndex = mutableListOf<Int>()
    var doneCompleted = mutableListOf<Boolean>()
    enum class TimerStatus {
        Stopped,
        Running
    }
    /**
     * Running only from startTimer until FinishCountDown or proceedToResult. VerifyPressed changes
     * the score only while it is Running.
     */
    private var timerStatus = TimerStatus.Stopped

    override fun onCreate(savedInstanceState: Bundle?) {
        var context = this
        val dbManager = DBManager(context)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        // When offline, the dialog offers only Settings and Quit, and nothing is loaded.
        if (!isNetworkAvailable(context)) {
            displayAlert("No Connectivity", "Connect to Internet to continue...", false, false, false, false, true, true)
        } else {
            // The screen must be started with extras, because the !! throws if there are none. A
            // missing QuestionYear key reads as 0, which means no specific year.
            val bundle: Bundle = intent.extras!!
            questionYear = bundle.getInt("QuestionYear")
            title = getTitleTest()
            if (questionYear != 0)
                title = "Question Year: $questionYear"
            showActivityIndicator()
            // Has a side effect: it advances the stored attempt counter, which cycles from 1 to
            // 10.
            curAttempt = getNewAttempt()
            // await suspends, without holding the main thread, until job2 completes, so questions
            // is filled before it is counted below.
            loadJob = GlobalScope.launch(Dispatchers.Main) {
                val webService = WebService(getcontext())
                val job1 = SupervisorJob()
                // The web call runs on the Default dispatcher, so the network work stays off the
                // main thread while the outer coroutine waits on the main thread.
                val job2 = GlobalScope.async(context = Dispatchers.Default + job1) {
                    questions = webService.GetQuestions(
                        getcontext(),
                        curAttempt,
                        questionYear,
                        getUniqueId(getcontext()),
                        false
                    )
                }
                job2.await()
                if (questions.isNotEmpty()) {
                    recCount = questions.count()
                    // Records the attempt with score 0 and a maximum of two points per question,
                    // so 25 questions give 50.0. proceedToResult calls addNewAttempt again with
                    // the same attempt id and the final score.
                    dbManager.addNewAttempt(curAttempt, getUniqueId(getcontext()), 0.0, (recCount * 2).toDouble(), questionYear)
                    // Stores an unanswered entry for every question. With selectedIndex -1 and
                    // isCorrect false, AddToTestScore writes result 0. Each question needs a
                    // non-null id here.
                    for (rec in questions) {
                        answerSelectedIndex.add(-1)
                        doneCompleted.add(false)
                        curQuestionId = rec.id!!
                        selectedIndex = -1
                        isCorrect = false
                        AddToTestScore()
                    }
                    val mainV: ScrollView = findViewById(R.id.mainView)
                    mainV.visibility = View.VISIBLE
                    val lL1: LinearLayout = findViewById(R.id.LL1)
                    lL1.visibility = View.VISIBLE
                    val lL2: LinearLayout = findViewById(R.id.LL2)
                    lL2.visibility = View.VISIBLE
                    val rAct: ProgressBar = findViewById(R.id.pbActivity)
                    rAct.visibility = View.GONE
                    val frm1: RelativeLayout = findViewById(R.id.frame1)
                    frm1.visibility = View.GONE
                    // The countdown starts before the first question is drawn, so the time covers
                    // the whole test.
                    startTimer()
                    LoadNextQuestion()
                } else {
                    val rAct: ProgressBar = findViewById(R.id.pbActivity)
                    rAct.visibility = View.GONE
                    val frm1: RelativeLayout = findViewById(R.id.frame1)
                    frm1.visibility = View.GONE
                    val mainV: ScrollView = findViewById(R.id.mainView)
                    mainV.visibility = View.VISIBLE
                    val lL1: LinearLayout = findViewById(R.id.LL1)
                    lL1.visibility = View.VISIBLE
                    val lL2: LinearLayout = findViewById(R.id.LL2)
                    lL2.visibility = View.VISIBLE
                    displayAlert("No Questions available", "Please try again later", false, false, false, false, false, true)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.questions_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Stop opens a confirmation dialog. The test ends only if the user picks Stop there.
        if (item?.itemId == R.id.itmStop) {
            StopPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * No upper bound is checked here. Once curRec equals recCount, LoadNextQuestion ends the test,
     * and displayRevisedButtons does nothing because its guard fails. LoadNextQuestion must run
     * first so that correctOption matches the new question before the buttons are repainted.
     */
    fun NextPressed(view: View) {
        ++curRec
        LoadNextQuestion()
        displayRevisedButtons()
    }

    /**
     * Grades the current question. It needs a stored answer for curRec and compares selectedIndex,
     * which OptionSelected or displayRevisedButtons has synced with that answer. After this,
     * displayRevisedButtons disables Check and the options, so a question can be verified only
     * once through the UI.
     */
    fun VerifyPressed(view: View) {
        if (answerSelectedIndex[curRec] < 0)
            displayAlert("Answer not Selected", "Please select an answer or touch forward to skip", true)
        else {
            doneCompleted[curRec] = true
            when (correctOption) {
                0 -> buOption0.setBackgroundResource(R.drawable.rounded_correct)
                1 -> buOption1.setBackgroundResource(R.drawable.rounded_correct)
                2 -> buOption2.setBackgroundResource(R.drawable.rounded_correct)
                3 -> buOption3.setBackgroundResource(R.drawable.rounded_correct)
            }
            isCorrect = true
            if (selectedIndex != correctOption) {
                isCorrect = false
                when (selectedIndex) {
                    0 -> buOption0.setBackgroundResource(R.drawable.rounded_wrong)
                    1 -> buOption1.setBackgroundResource(R.drawable.rounded_wrong)
                    2 -> buOption2.setBackgroundResource(R.drawable.rounded_wrong)
                    3 -> buOption3.setBackgroundResource(R.drawable.rounded_wrong)
                }
            }
            // After time runs out, the answer is still recorded and coloured but the totals no
            // longer change.
            if (timerStatus == TimerStatus.Running) {
                if (isCorrect) {
                    totalScore += 2.0
                    totalCorrect += 1
                } else {
                    // 2.0 / 3 is floating-point, about 0.667. Written as 2 / 3 it would be integer
                    // division and give 0.
                    totalScore -= 2.0 / 3
                    totalWrong += 1
                }
            }
            AddToTestScore()
            displayRevisedButtons()
        }
    }

    /**
     * LoadNextQuestion disables Back when curRec <= 0, so the UI cannot push curRec below 0.
     */
    fun BackPressed(view: View) {
        --curRec
        LoadNextQuestion()
        displayRevisedButtons()
    }

    protected fun StopPressed() {
        displayAlert("Stop Requested", "Do you want to stop the test and Grade?", false, false, true, true, false, false)
    }

    /**
     * Maps the pressed button to its index and stores it for the current question. It then
     * repaints all four buttons so that only the chosen one is highlighted. The score is not
     * touched until VerifyPressed.
     */
    fun OptionSelected(view: View) {
        val b: Button = view as Button
        selectedIndex = -1
        when (b) {
            buOption0 -> selectedIndex = 0
            buOption1 -> selectedIndex = 1
            buOption2 -> selectedIndex = 2
            buOption3 -> selectedIndex = 3
        }
        answeredBool = true
        answerSelectedIndex[curRec] = selectedIndex
        buOption0.setBackgroundResource(R.drawable.rounded_normal)
        buOption1.setBackgroundResource(R.drawable.rounded_normal)
        buOption2.setBackgroundResource(R.drawable.rounded_normal)
        buOption3.setBackgroundResource(R.drawable.rounded_normal)

        when (selectedIndex) {
            0 -> buOption0.setBackgroundResource(R.drawable.rounded_info)
            1 -> buOption1.setBackgroundResource(R.drawable.rounded_info)
            2 -> buOption2.setBackgroundResource(R.drawable.rounded_info)
            3 -> buOption3.setBackgroundResource(R.drawable.rounded_info)
        }
    }

    /**
     * Restores how the current question looks from its stored state. An answered and verified
     * question gets locked options, a disabled Check and correct and wrong colours. An answered
     * but unverified question shows its highlighted selection. An unanswered question keeps the
     * neutral look that LoadNextQuestion set.
     */
    fun displayRevisedButtons() {
        if (curRec < recCount) {
            val ibCheck: Button = findViewById(R.id.ibCheck)
            ibCheck.isEnabled = true
            if (answerSelectedIndex[curRec] >= 0) {
                selectedIndex = answerSelectedIndex[curRec]
                buOption0.setBackgroundResource(R.drawable.rounded_normal)
                buOption1.setBackgroundResource(R.drawable.rounded_normal)
                buOption2.setBackgroundResource(R.drawable.rounded_normal)
                buOption3.setBackgroundResource(R.drawable.rounded_normal)
                if (doneCompleted[curRec]) {
                    buOption0.isEnabled = false
                    buOption1.isEnabled = false
                    buOption2.isEnabled = false
                    buOption3.isEnabled = false
                    ibCheck.isEnabled = false
                    when (correctOption) {
                        0 -> buOption0.setBackgroundResource(R.drawable.rounded_correct)
                        1 -> buOption1.setBackgroundResource(R.drawable.rounded_correct)
                        2 -> buOption2.setBackgroundResource(R.drawable.rounded_correct)
                        3 -> buOption3.setBackgroundResource(R.drawable.rounded_correct)
                    }
                    isCorrect = true
                    if (selectedIndex != correctOption) {
                        isCorrect = false
                        when (selectedIndex) {
                            0 -> buOption0.setBackgroundResource(R.drawable.rounded_wrong)
                            1 -> buOption1.setBackgroundResource(R.drawable.rounded_wrong)
                            2 -> buOption2.setBackgroundResource(R.drawable.rounded_wrong)
                            3 -> buOption3.setBackgroundResource(R.drawable.rounded_wrong)
                        }
                    }
                } else {
                    when (selectedIndex) {
                        0 -> buOption0.setBackgroundResource(R.drawable.rounded_info)
                        1 -> buOption1.setBackgroundResource(R.drawable.rounded_info)
                        2 -> buOption2.setBackgroundResource(R.drawable.rounded_info)
                        3 -> buOption3.setBackgroundResource(R.drawable.rounded_info)
                    }
                }
            }
        }
    }

    /**
     * Resets the screen for questions[curRec]: question text, a counter such as "Questions: 1 of
     * 25" for curRec 0, enabled buttons and option texts. Forward stays enabled on the last
     * question, so pressing it leads here with curRec == recCount and on to the results.
     */
    fun LoadNextQuestion() {
        answeredBool = false
        val ibBackward: Button = findViewById(R.id.ibBackward)
        ibBackward.isEnabled = true
        val ibForward: Button = findViewById(R.id.ibForward)
        ibForward.isEnabled = true
        if (curRec <= 0) {
            ibBackward.isEnabled = false
        }
        if (curRec < recCount) {
            val rec: QuestionBase = questions[curRec]
            curQuestionId = rec.id!!
            var tVQ: TextView = findViewById(R.id.tvQuestion)
            tVQ.text = rec.questionText
            var tVQNo: TextView = findViewById(R.id.tvQNo)
            tVQNo.text = "Questions: " + (curRec + 1).toString() + " of " + recCount
            var ibCheck: Button = findViewById(R.id.ibCheck)
            ibCheck.isEnabled = true
            var qOptions = rec.options
            val cnt = qOptions.count() - 1
            // Only indexes 0 to 3 map to buttons. A question with more than four options would
            // leave the lateinit button unassigned, and reading it then throws.
            for (ndx in 0..cnt) {
                lateinit var button: Button
                when (ndx) {
                    0 -> button = buOption0
                    1 -> button = buOption1
                    2 -> button = buOption2
                    3 -> button = buOption3
                }
                button.isEnabled = true
                button.setBackgroundResource(R.drawable.rounded_normal)
                button.setTextColor(resources.getColor(R.color.black))
                button.text = qOptions[ndx].optionText

                if (qOptions[ndx].isCorrect == true) {
                    // correct option
                    correctOption = ndx
                }
            }
        } else
            proceedToResult()
    }

    /**
     * Shows the tinted spinner and hides the content with INVISIBLE, which keeps its layout space,
     * until the load finishes in onCreate.
     */
    fun showActivityIndicator() {
        val rAVLoading: ProgressBar = findViewById(R.id.pbActivity)
        rAVLoading.isIndeterminate = true
        findViewById<ProgressBar>(R.id.pbActivity).indeterminateDrawable.setColorFilter(
            resources.getColor(R.color.ligh_gray), android.graphics.PorterDuff.Mode.SRC_IN
        )
        rAVLoading.visibility = View.VISIBLE
        val frm1: RelativeLayout = findViewById(R.id.frame1)
        frm1.visibility = View.VISIBLE
        val mainV: ScrollView = findViewById(R.id.mainView)
        mainV.visibility = View.INVISIBLE
        val lL1: LinearLayout = findViewById(R.id.LL1)
        lL1.visibility = View.INVISIBLE
        val lL2: LinearLayout = findViewById(R.id.LL2)
        lL2.visibility = View.INVISIBLE
    }

    /**
     * Sets up a countdown that ticks once a second. Each tick updates remainingSeconds and the
     * display, and the finish goes to FinishCountDown.
     */
    fun startTimer() {
        // The test allows two minutes per question, so 10 questions give 1200 s. remainingSeconds
        // is multiplied by 1000 for CountDownTimer.
        totSeconds = (recCount * 2 * 60).toLong()
        // This raw second count is only the starting value. The first tick replaces it with a
        // percentage in updateTime.
        findViewById<ProgressBar>(R.id.progressBar).progress = totSeconds.toInt()
        remainingSeconds = totSeconds
        timerStatus = TimerStatus.Running
        timer = object : CountDownTimer(remainingSeconds * 1000, 1000) {
            override fun onFinish() {
                FinishCountDown()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, so 119500 ms left shows as 119 s.
                remainingSeconds = (millisUntilFinished / 1000)
                updateTime()
            }
        }.start()
    }

    /**
     * Stops scoring by setting the status to Stopped. The dialog offers Continue, which only
     * dismisses it so answering can go on, or Stop, which goes to the results.
     */
    fun FinishCountDown() {
        findViewById<ProgressBar>(R.id.progressBar).progress = 0
        timerStatus = TimerStatus.Stopped
        timer?.cancel()
        val alertMsg = "Allotted time elapsed. You can still Continue to answer or STOP. Questions answered after allowed time will not be counted to grade"
        displayAlert("Times Up", alertMsg, false, false, true, true, false, false)
    }

    fun updateTime() {
        // For example, remainingSeconds = 3725 gives 3725/3600 = 1, (3725 - 3600)/60 = 2 and
        // 125 - 120 = 5, so the display reads 01:02:05.
        val hours = (remainingSeconds / 3600)
        val minutes = (remainingSeconds - (hours * 3600)) / 60
        val seconds = remainingSeconds - (hours * 3600) - (minutes * 60)
        val tVProgress: TextView = findViewById(R.id.tvProgress)
        tVProgress.text =
            "Remaining Time: ${String.format("%02d", hours)}:${String.format("%02d",minutes)}:${String.format("%02d",seconds)}"
        // With 1200 s in total and 600 s left it is 50, which shows yellow.
        val percentRemaining = (remainingSeconds.toDouble() / totSeconds.toDouble()) * 100
        findViewById<ProgressBar>(R.id.progressBar).progress = percentRemaining.toInt()
        // The bar is green above 60 %, yellow from 30 % to 60 % and red below 30 %.
        if (percentRemaining > 60)
            findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(
                resources.getColor(R.color.green),
                android.graphics.PorterDuff.Mode.DARKEN
            )
        else if ((percentRemaining >= 30) && (percentRemaining <= 60))
            findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(
                resources.getColor(R.color.yellow),
                android.graphics.PorterDuff.Mode.DARKEN
            )
        else
            findViewById<ProgressBar>(R.id.progressBar).progressDrawable.setColorFilter(
                resources.getColor(R.color.red),
                android.graphics.PorterDuff.Mode.DARKEN
            )
    }

    /**
     * Cancels the timer first, so its finish dialog cannot appear after the results open. The same
     * totals go to shared preferences and to the intent extras, though the maximum score is a
     * Float in the preferences and an Int in the intent. finish() keeps the back stack from
     * returning to this test.
     */
    fun proceedToResult() {
        var context = this
        var dbManager = DBManager(context)
        timerStatus = TimerStatus.Stopped
        timer?.cancel()
        val sharedPreferences =
            AppPref(context).sharedPref
        with(sharedPreferences!!.edit()) {
            putInt(getTotalQuestions(), recCount)
            putFloat(getMaxScore(), (recCount * 2).toFloat())
            putFloat(getTotalScore(), totalScore.toFloat())
            putInt(getTotalCorrect(), totalCorrect)
            putInt(getTotalWrong(), totalWrong)
            apply()
        }
        dbManager.addNewAttempt(curAttempt, getUniqueId(context), totalScore, (recCount * 2).toDouble(), questionYear)
        val intent = Intent(context, ResultActivity::class.java)
        intent.putExtra(getTotalQuestions(), recCount)
        intent.putExtra(getTotalScore(), totalScore)
        intent.putExtra(getMaxScore(), recCount * 2)
        intent.putExtra(getTotalCorrect(), totalCorrect)
        intent.putExtra(getTotalWrong(), totalWrong)
        startActivity(intent)
        finish()
    }

    /**
     * Reads the stored counter (0 if none), adds 1 and wraps after 10, so 10 becomes 11 and then
     * 1. Attempt ids are therefore reused every ten tests. apply() writes the new value
     * asynchronously. The local curAttempt hides the field of the same name.
     */
    fun getNewAttempt(): Int {
        var appPref = AppPref(this)
        val sharedPrefs = appPref.sharedPref
        var curAttempt = sharedPrefs?.getInt(getCurAttempt(), 0)!!
        curAttempt += 1
        if (curAttempt > 10)
            curAttempt = 1
        with(sharedPrefs!!.edit()) {
            putInt(getCurAttempt(), curAttempt)
            apply()
        }
        return curAttempt
    }

    /**
     * Updates or inserts two records. The first is a per-question record in TablePastQuestions
     * holding the latest result. The second is a per-attempt answer record in TablePastAnswers
     * keyed by attempt and question id. Each is looked up first and updated if present, otherwise
     * inserted. A curQuestionId of 0 skips both.
     */
    fun AddToTestScore() {
        var dbManager = DBManager(this)
        var values = ContentValues()
        val pastQAnswered = TablePastQuestions.tableName

        // 1 means correct, -1 answered wrong and 0 unanswered. For example, selectedIndex 2 that
        // is not correct gives -1, and the initial pass in onCreate with selectedIndex -1 gives 0.
        val result: Int = if (isCorrect) 1
                            else if (selectedIndex >= 0) -1
                            else 0
        if (curQuestionId != 0) {
            values.put(TablePastQuestions.colAnswered, result)
            val pastQuestionCheck: PastQuestionModel? = dbManager.getPastQuestionById(curQuestionId)
            val whereArg = arrayOf(curQuestionId.toString())
            if (pastQuestionCheck != null) dbManager.update(pastQAnswered, values, "${TablePastQuestions.colQuestionId}=?", whereArg )
            else {
                // Only a new row needs the question id, because an update finds the row through
                // the where clause.
                values.put(TablePastQuestions.colQuestionId, curQuestionId)
                dbManager.insert(pastQAnswered, values)
            }
        }
        var values1 = ContentValues()
        if (curQuestionId != 0) {
            val pastQAnsweredTable = TablePastAnswers.tableName

            val isCorrectInt: Int = if (isCorrect) 1 else 0
            values1.put(TablePastAnswers.colSelected_Option, selectedIndex)
            values1.put(TablePastAnswers.colIsCorrect, isCorrectInt)
            values1.put(TablePastAnswers.colAttemptId, curAttempt)
            values1.put(TablePastAnswers.colQuestionId, curQuestionId)

            val pastQACheck: PastAnswerModel? = dbManager.getPastAnswersById(curAttempt, curQuestionId)

            val whereArgs = arrayOf(curAttempt.toString(), curQuestionId.toString())
            if (pastQACheck != null)
                dbManager.update(
                    pastQAnsweredTable, values1,
                    " ${TablePastAnswers.colAttemptId}=? AND ${TablePastAnswers.colQuestionId}=?", whereArgs)
            else {
                dbManager.insert(pastQAnsweredTable, values1)
            }
        }

    }

    /**
     * Each flag adds a button to one of the dialog's two slots, positive or negative. A later
     * setter in the same slot replaces an earlier one: Continue replaces Settings, which replaces
     * OK, and Stop replaces Cancel, which replaces Quit. Callers here set at most one flag per
     * slot.
     */
    fun displayAlert(
        title: String,
        message: String,
        oKButton: Boolean = false,
        cancelButton: Boolean = false,
        continueButton: Boolean = false,
        stopButton: Boolean = false,
        settingsButton: Boolean = false,
        quitButton: Boolean = false
    ) {
        var selectedVal = 0
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        if (oKButton)
            builder.setPositiveButton("OK") { dialog, _ ->
            }
        if (settingsButton)
            builder.setPositiveButton("Settings") { dialog, _ ->
                proceedToSettings()
            }
        if (quitButton)
            builder.setNegativeButton("Quit") { dialog, _ ->
                finish()
            }
        if (cancelButton)
            builder.setNegativeButton("Cancel") { dialog, _ ->
                selectedVal = -1 // user clicked Cancel
            }
        if (continueButton)
            builder.setPositiveButton("Continue") { dialog, _ ->
                selectedVal = 2 // user option to continue
            }
        if (stopButton)
            builder.setNegativeButton("Stop") { dialog, _ ->
                proceedToResult()
            }
        var dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Opens the system settings and closes this screen, so the test has to be started again
     * afterwards.
     */
    fun proceedToSettings () {
    val intent = Intent(Settings.ACTION_SETTINGS)
    startActivityForResult(intent, 0)
        finish()
    }

    /**
     * Returns the activity for use inside the coroutine lambdas in onCreate, where this refers to
     * the coroutine scope and not the activity.
     */
    fun getcontext(): QuestionActivity {
        return this
    }

    override fun onBackPressed() {
        // back navigation is disabled while the test runs
    }

    /**
     * Cancels the loading coroutine and the countdown, so neither touches views or shows dialogs
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        loadJob?.cancel()
        timer?.cancel()
        super.onDestroy()
    }

}
