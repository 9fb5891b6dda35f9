/*
 * Shows the user's past test attempts. Each time the view is created, it reads every row of the
 * attempts table, newest first, and turns each row into an AttemptModel. The list is handed to a
 * PastTestsAdapter on a ListView, and a placeholder frame is shown instead when no rows exist. The
 * database is closed once reading finishes, before any view work.
 */
package com.draleno.UPSCPRE

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import java.text.SimpleDateFormat

class PastTestsFragment : Fragment() {
    /**
     * Emptied and refilled on every load, and passed to the adapter as its data.
     */
    var testsList = ArrayList<AttemptModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =  inflater.inflate(R.layout.fragment_pasttest, container, false)
        // Runs on every view creation, so the list reflects the table's current contents and the
        // views can be looked up from the freshly inflated layout.
        loadPastTestList(v)
        return v
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        fun newInstance() = PastTestsFragment()
    }

    fun loadPastTestList(v: View){
        val attemptsTable = TableAttempts.tableName
        // Clearing first avoids duplicated rows when the view is recreated while this fragment
        // instance survives.
        testsList.clear()
        // Needs the fragment to be attached, otherwise the !! throws.
        val dbManager = DBManager(context!!)
        val cols = arrayOf(TableAttempts.colAttemptId,TableAttempts.colUID,TableAttempts.colAttemptScore,TableAttempts.colMaxScore,TableAttempts.colAttemptDate,TableAttempts.colAttemptYear)
        // A LIKE with "%" matches every non-null id. Dates stored as "yyyy-MM-dd HH:mm:ss" sort
        // lexically in time order, so DESC puts the newest attempt first.
        var c = dbManager.query(attemptsTable,cols,TableAttempts.colAttemptId +" LIKE ?", arrayOf("%"),TableAttempts.colAttemptDate + " DESC")
        if(c.moveToFirst()) {
            do {
                val res = AttemptModel()
                res.attemptId = c.getInt(c.getColumnIndex(TableAttempts.colAttemptId))
                res.attemptScore = c.getDouble(c.getColumnIndex(TableAttempts.colAttemptScore))
                res.maxscore = c.getDouble(c.getColumnIndex(TableAttempts.colMaxScore))
                res.attemptYear = c.getInt(c.getColumnIndex(TableAttempts.colAttemptYear))
                res.UID = c.getString(c.getColumnIndex(TableAttempts.colUID))
                val dateSt = c.getString(c.getColumnIndex(TableAttempts.colAttemptDate))
                var sdfDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // Throws ParseException if a stored date string does not match the pattern above.
                val sdate = sdfDate.parse(dateSt)
                res.attemptDate = sdate
                testsList.add(res)
            } while (c.moveToNext())
        }
        c.close()
        // The cursor is closed before the database it reads from.
        dbManager.sqlDB!!.close()
        val adapter = PastTestsAdapter(context!!,testsList)
        val lView = v.findViewById<ListView>(R.id.lvPastTest)
        val frameLNoList = v.findViewById<FrameLayout>(R.id.fLnoList)
        lView.setAdapter(adapter)
        // Show the placeholder view when there are no past attempts
        if(adapter.isEmpty()){
            frameLNoList.visibility = View.VISIBLE
            lView.visibility = View.GONE
        }else{
            frameLNoList.visibility = View.GONE
            lView.visibility = View.VISIBLE
        }


    }

    interface OnListFragmentInteractionListener {
    }
}
