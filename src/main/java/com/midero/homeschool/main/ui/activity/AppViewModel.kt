/*
 * An AndroidViewModel bound to the Application that adds no state or methods of its own.
 */
package com.midero.homeschool.main.ui.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class AppViewModel(application: Application) : AndroidViewModel(application)
