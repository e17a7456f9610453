/*
 * Dagger singleton component built from the app, network and view-model modules. It exposes the
 * application Context and the App instance, and it injects dependencies into App, MessagesFragment
 * and FriendsActivity.
 */
package com.prisavik.ipalsmessenger.di.component

import android.content.Context
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.di.module.AppModule
import com.prisavik.ipalsmessenger.di.module.NetworkModule
import com.prisavik.ipalsmessenger.di.module.ViewModelModule
import com.prisavik.ipalsmessenger.ui.friends.FriendsActivity
import com.prisavik.ipalsmessenger.ui.messages.MessagesFragment
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class, ViewModelModule::class])
interface AppComponent {
    fun context(): Context
    fun app(): App

    fun inject(target: App)
    fun inject(target: MessagesFragment)
    fun inject(target: FriendsActivity)
}
