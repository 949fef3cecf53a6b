/*
 * Component contract: the Builder takes the Application, then builds a component that injects
 * BaseApplication.
 */
package com.tapadoo.mydublinbus.lib.api.dagger

import android.app.Application
import com.tapadoo.mydublinbus.lib.api.BaseApplication

interface BaseAppComponent {

    interface Builder {
        fun application(application: Application): Builder

        fun build(): BaseAppComponent
    }

    fun inject(app: BaseApplication)
}
