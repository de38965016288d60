/*
 * Animation that moves a progress bar and its percent label from one value to another, starting
 * LoginActivity from the given context once the computed value equals the target.
 */
package fisheries.android.other

import android.content.Context
import android.content.Intent
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar
import android.widget.TextView
import fisheries.android.activity.LoginActivity

class ProgressBarAnimation(
    private val context: Context,
    private val progressBar: ProgressBar,
    private val textView: TextView,
    private val from: Float,
    private val to: Float
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // A linear step: from 0, to 100 and interpolatedTime 0.37 give 37.0, shown as "37 %".
        // toInt truncates, so 37.9 shows 37.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
        textView.text = "${value.toInt()} %"

        if (value == to) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
