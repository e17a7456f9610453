/*
 * Dagger module that binds, as singletons, the App instance given to its constructor and that
 * App's application context.
 */
package com.prisavik.ipalsmessenger.di.module

import android.content.Context
import com.prisavik.ipalsmessenger.App
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(val app: App) {
    @Singleton
    @Provides
    fun provideApp(): App {
        return app
    }

    @Singleton
    @Provides
    fun provideContext(): Context {
        return app.applicationContext
    }
}
