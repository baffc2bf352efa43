/*
 * Backs a RecyclerView with its own list of question beans. setData empties the list, copies the
 * given items in and redraws everything, and each bound row shows one bean's problem and answer.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.QuestionBean

/** The common questions of a series' introduction (IntroductionView): each question and its answer. */
class QuestionAdapter(private val context: Context) : RecyclerView.Adapter<QuestionAdapter.Holder>() {
    private val questions = ArrayList<QuestionBean>()

    /**
     * Both text views are looked up once, when the row is created, so binding only sets text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val problem: TextView = view.findViewById(R.id.mQuestionProblem)
        val answer: TextView = view.findViewById(R.id.mQuestionAnswer)
    }

    /**
     * Copies the items into its own list, so later changes to the caller's list do not reach the
     * adapter until setData is called again.
     */
    fun setData(list: List<QuestionBean>) {
        questions.clear()
        questions.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.problem.text = questions[position].problem
        holder.answer.text = questions[position].answer
    }

    override fun getItemCount() = questions.size
}
