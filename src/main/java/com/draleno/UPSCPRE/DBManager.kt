/*
 * Wraps one SQLite database that holds three tables: attempts, past questions, and past answers
 * keyed by attempt and question. Building a DBManager opens the database through the inner helper.
 * The helper creates the tables on first open. When the stored version differs from
 * DATABASE_VERSION, up or down, it drops and recreates all three, so their rows are lost. The
 * generic insert, query, aggregate, delete and update methods pass straight to the shared sqlDB
 * handle, while the getters and addNewAttempt build on query, insert and update.
 */
package com.draleno.UPSCPRE

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder

import java.text.SimpleDateFormat
import java.util.Calendar

class DBManager{

    /**
     * Changing this number makes the helper's onUpgrade or onDowngrade run on the next open, and
     * both of those wipe every table.
     */
    val DATABASE_VERSION : Int = 2
    val DATABASE_NAME : String = "TUPSCP01.db"
    /**
     * The attempt id is the integer primary key, which is why addNewAttempt can look a row up by
     * id before choosing between insert and update.
     */
    private val SQlCREATE_ATTEMPTS = "CREATE TABLE  IF NOT EXISTS " + TableAttempts.tableName + " (" +
                                                          TableAttempts.colAttemptId  + " INTEGER PRIMARY KEY, " +
                                                          TableAttempts.colUID + " TEXT, " +
                                                          TableAttempts.colAttemptScore + " DECIMAL(5.2), " +
                                                          TableAttempts.colMaxScore + " DECIMAL(5.2), " +
                                                          TableAttempts.colAttemptDate + " DATETIME, " +
                                                          TableAttempts.colAttemptYear + " INTEGER)"
    private val SQlDELETE_ATTEMPTS = "DROP TABLE IF EXISTS " + TableAttempts.tableName
    private val SQlCREATE_PAST_QUESTIONS = "CREATE TABLE IF NOT EXISTS " + TablePastQuestions.tableName + " (" +
                                                                           TablePastQuestions.colQuestionId  + " INTEGER PRIMARY KEY, " +
                                                                           TablePastQuestions.colAnswered + " INTEGER)"
    private val SQlDELETE_PASTQUESTIONS = "DROP TABLE IF EXISTS " + TablePastQuestions.tableName
    /**
     * The composite primary key allows at most one answer row per attempt and question pair, so a
     * second insert of the same pair is rejected by SQLite.
     */
    private val SQlCREATE_PAST_ANSWERS = "CREATE TABLE IF NOT EXISTS  " + TablePastAnswers.tableName + " (" +
                                                                          TablePastAnswers.colAttemptId + " INTEGER, " +
                                                                          TablePastAnswers.colQuestionId + " INTEGER, " +
                                                                          TablePastAnswers.colSelected_Option + " INTEGER, " +
                                                                          TablePastAnswers.colIsCorrect + " INTEGER, " +
                                                                          "PRIMARY KEY (" + TablePastAnswers.colAttemptId + "," + TablePastAnswers.colQuestionId + ")" +
                                                                          ")"
    private val SQlDELETE_PASTANSWERS = "DROP TABLE IF EXISTS " + TablePastAnswers.tableName
    /**
     * This is set once in the constructor and read with !! everywhere else, so every method relies
     * on the constructor having opened the database.
     */
    var sqlDB: SQLiteDatabase? = null

    constructor(context: Context){
        var databaseHelper  = DatabaseHelper(context)
        sqlDB = databaseHelper.writableDatabase
    }

    fun insert(TableName:String, values:ContentValues) : Long {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be written, for
        // example on a duplicate primary key.
        val ID = sqlDB!!.insert(TableName,"",values)
        return ID;
    }

    /**
     * No grouping or having clause is applied. The returned cursor stays open, so the caller must
     * close it, as the getters do with use.
     */
    fun query(TableName: String,projection: Array<String>,selection:String,selectionArgs:Array<String>,sorOrder: String): Cursor{
        var qb:SQLiteQueryBuilder = SQLiteQueryBuilder()
        qb.tables = TableName
        val cursor:Cursor = qb.query(sqlDB,projection,selection,selectionArgs,null,null,sorOrder)
        return cursor
    }

    // Runs SELECT function(column) on a table, with an optional WHERE clause
    fun aggregate(TableName: String,function: String,column: String,selection: String? = null): Cursor{
            // The function, column and table text go into the statement exactly as given, with no
            // bound arguments. For example, ("t", "MAX", "c") yields SELECT MAX(c) FROM t.
            var statement : String = "SELECT $function($column) FROM $TableName"
            // The WHERE clause is added only when a selection is passed, and that selection must
            // already be complete SQL because no arguments are bound.
            selection?.let { statement  += " WHERE $selection" }
            val cursor:Cursor = sqlDB!!.rawQuery(statement,null)
            return cursor
    }

    fun delete(TableName: String,selection: String,selectionArgs: Array<String>): Int{
        // Returns the number of rows removed, which is 0 when nothing matched.
        val count = sqlDB!!.delete(TableName,selection,selectionArgs)
        return count;
    }

    fun update(TableName: String,values:ContentValues,selection:String,selectionArgs:Array<String>): Int{
        val count = sqlDB!!.update(TableName,values,selection,selectionArgs)
        return count
    }


    /**
     * Returns null when no row has this id. Otherwise only the id, score and year are copied, and
     * the other model fields keep whatever AttemptModel starts with.
     */
    fun getAttemptById(attemptId: Int): AttemptModel?{
        val attempt = AttemptModel()
        val tableName = TableAttempts.tableName
        val selections = arrayOf(TableAttempts.colAttemptId, TableAttempts.colAttemptScore,
            TableAttempts.colAttemptDate, TableAttempts.colAttemptYear)
        val selectionArgs = arrayOf(attemptId.toString())
        val selection = TableAttempts.colAttemptId + "=?"
        val sort = TableAttempts.colAttemptId
        // The use block closes the cursor even when the return inside it exits the method early.
        query(tableName,selections,selection,selectionArgs,sort).use { cursor ->
        if (cursor.moveToFirst()) {
            attempt.attemptId = cursor.getInt(cursor.getColumnIndex(TableAttempts.colAttemptId))
            attempt.attemptScore = cursor.getDouble(cursor.getColumnIndex(TableAttempts.colAttemptScore))
            attempt.attemptYear = cursor.getInt(cursor.getColumnIndex(TableAttempts.colAttemptYear))
            return attempt;
        }
        }
        return null
    }

    fun getPastQuestionById(questionId: Int): PastQuestionModel? {
        val pastQuestion = PastQuestionModel()
        val tableName = TablePastQuestions.tableName
        val selections = arrayOf(TablePastQuestions.colQuestionId, TablePastQuestions.colAnswered)
        val selectionArgs = arrayOf(questionId.toString())
        val selection = TablePastQuestions.colQuestionId + "=?"
        val sort = TablePastQuestions.colQuestionId
        // The primary key means at most one row can match, so reading the first row is enough.
        query(tableName,selections,selection,selectionArgs,sort).use { cursor ->
        if (cursor.moveToFirst()) {
            pastQuestion.QuestionId = cursor.getInt(cursor.getColumnIndex(TablePastQuestions.colQuestionId))
            pastQuestion.Answered = cursor.getInt(cursor.getColumnIndex(TablePastQuestions.colAnswered))
            return pastQuestion;
        }
        }
        return null
    }

    fun getPastAnswersById(attemptId: Int,questionId: Int): PastAnswerModel?{
        val pastAnswer = PastAnswerModel()
        val tableName = TablePastAnswers.tableName
        val selections = arrayOf(TablePastAnswers.colQuestionId, TablePastAnswers.colAttemptId,
            TablePastAnswers.colSelected_Option, TablePastAnswers.colIsCorrect)
        // The arguments follow the placeholder order in the selection, question id first and
        // attempt id second. Swapping them would match the wrong pair.
        val selectionArgs = arrayOf(questionId.toString(),attemptId.toString())
        val selection = TablePastAnswers.colQuestionId + "=? AND " + TablePastAnswers.colAttemptId + "=?"
        val sort = TablePastAnswers.colQuestionId
        query(tableName,selections,selection,selectionArgs,sort).use { cursor ->
        if (cursor.count > 0){
            if (cursor.moveToFirst()) {
                pastAnswer.QuestionId = cursor.getInt(cursor.getColumnIndex(TablePastAnswers.colQuestionId))
                pastAnswer.AttemptId = cursor.getInt(cursor.getColumnIndex(TablePastAnswers.colAttemptId))
                pastAnswer.SelectedOption = cursor.getInt(cursor.getColumnIndex(TablePastAnswers.colSelected_Option))
                pastAnswer.IsCorrect = cursor.getInt(cursor.getColumnIndex(TablePastAnswers.colIsCorrect))
                return pastAnswer;
            }
        }
        }
        return null
    }

    /**
     * Writes an attempt as an upsert keyed on attemptId, and stamps it with the current local time
     * in yyyy-MM-dd HH:mm:ss form.
     */
    public fun addNewAttempt(attemptId: Int,uniqueId : String,attemptScore: Double,maxScore: Double,attemptYear: Int){
        val calendar = Calendar.getInstance()
        val simpleFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val datetime = simpleFormat.format(calendar.time)

        val tableName = TableAttempts.tableName
        val values = ContentValues()
        values.put(TableAttempts.colAttemptId,attemptId)
        values.put(TableAttempts.colAttemptScore,attemptScore)
        values.put(TableAttempts.colMaxScore,maxScore)
        values.put(TableAttempts.colAttemptDate,datetime)
        values.put(TableAttempts.colAttemptYear,attemptYear)
        values.put(TableAttempts.colUID,uniqueId)

        val selectionArgs = arrayOf(attemptId.toString())
        val where = "${TableAttempts.colAttemptId}=?"
        // An attemptId of 0 writes nothing at all.
        if (attemptId != 0){
             // The lookup and the write are two separate statements. An existing row gets every
             // column overwritten, the date included.
             if ( getAttemptById(attemptId) == null){
                 insert(tableName,values)
             }else{
                 update(tableName,values,where,selectionArgs)
             }
        }
    }


    /**
     * This is an inner class so that it can read the outer instance's database name, version and
     * SQL strings.
     */
    inner class DatabaseHelper : SQLiteOpenHelper {
        var context : Context? = null
        constructor(context: Context):super(context,DATABASE_NAME,null,DATABASE_VERSION){
            this.context = context
        }

        /**
         * SQLiteOpenHelper calls this only when the database file has no schema yet. The IF NOT
         * EXISTS clauses also make it harmless when onUpgrade calls it after dropping the tables.
         */
        override fun onCreate(db: SQLiteDatabase?) {
            db!!.execSQL(SQlCREATE_ATTEMPTS)
            db.execSQL(SQlCREATE_PAST_ANSWERS)
            db.execSQL(SQlCREATE_PAST_QUESTIONS)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            // Every table is dropped on any version change, regardless of oldVersion and
            // newVersion, and onCreate then rebuilds them empty.
            db!!.execSQL(SQlDELETE_ATTEMPTS)
            db.execSQL(SQlDELETE_PASTANSWERS)
            db.execSQL(SQlDELETE_PASTQUESTIONS)
            onCreate(db)
        }

        override fun onDowngrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            // SQLiteOpenHelper's default onDowngrade throws. Reusing onUpgrade here means that
            // opening an older-version database wipes and recreates it instead of failing.
            onUpgrade(database, oldVersion, newVersion)
        }

    }

}
