/*
 * Hosts the subject edition screens: start() stores the subject's theme in companion state and
 * launches the activity, and onCreate adds the grid fragment, which can later replace itself with
 * the edition fragment. Both fragments read the theme through getTheme(), so the static theme has
 * to be set before they are created. The subject name travels as the "__DATA" intent extra and is
 * copied into the fragment arguments.
 */
package com.midero.homeschool.main.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.R
import com.midero.homeschool.main.ui.SubjectTheme
import com.midero.homeschool.main.viewmodel.EditionSettingViewModel
import com.midero.homeschool.util.setStatusBarColor
import com.midero.homeschool.util.showToast

class SubjectEditionSettingActivity : BaseActivity() {
    companion object {
        /**
         * Held in the companion, so it is shared by every instance and is not saved with instance
         * state; onCreate re-derives it from the intent extra when the activity is recreated.
         */
        private var currentTheme = SubjectTheme.LANGUAGE

        fun start(activity: BaseActivity, subject: String?) {
            // A null or empty subject only shows a toast and launches nothing.
            if (subject.isNullOrEmpty()) {
                activity.showToast("subject is empty !")
                return
            }
            val theme = SubjectTheme.findByName(subject)
            // A name that findByName does not recognise falls back to LANGUAGE.
            setTheme(theme ?: SubjectTheme.LANGUAGE)
            val intent = Intent(activity, SubjectEditionSettingActivity::class.java)
            intent.putExtra("__DATA", subject)
            activity.startActivity(intent)
        }

        fun setTheme(theme: SubjectTheme) {
            currentTheme = theme
        }

        fun getTheme(): SubjectTheme {
            return currentTheme
        }
    }

    private val esViewModel: EditionSettingViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this).get(EditionSettingViewModel::class.java)
    }

    private val subjectExtra: String? by lazy {
        intent.getStringExtra("__DATA")
    }


    override fun handleBack() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_edition_setting)
        if (savedInstanceState != null) {
            // After recreation the static theme may no longer match this activity's subject, so it
            // is derived again from the extra; an unknown name keeps the current value.
            subjectExtra?.let { SubjectTheme.findByName(it) }?.let { setTheme(it) }
        }
        this.setStatusBarColor(currentTheme.backgroundColor)
        // On recreation the fragment manager restores the existing fragments, so adding the grid
        // again would duplicate it.
        if (savedInstanceState != null) return
        val setting = SubjectEditionGridFragment2()
        val args = Bundle()
        args.putString("__DATA", subjectExtra)
        setting.arguments = args
        val trans = supportFragmentManager.beginTransaction()
        // The first fragment is also placed on the back stack, with the same fade animations used
        // for the edition fragment.
        trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .add(
                R.id.fragmentView,
                setting,
                SubjectEditionGridFragment2::class.java.simpleName
            )
            .addToBackStack(null).commit()
    }
}
