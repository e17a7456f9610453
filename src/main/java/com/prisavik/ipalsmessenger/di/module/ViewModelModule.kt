/*
 * Dagger module that builds FriendsViewModel and MessagesViewModel from the App binding. Because
 * both are scoped @Singleton in the singleton component, every injection within that component
 * shares one instance of each.
 */
package com.prisavik.ipalsmessenger.di.module

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.ui.friends.FriendsViewModel
import com.prisavik.ipalsmessenger.ui.messages.MessagesViewModel
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ViewModelModule {
    @Singleton
    @Provides
    fun provideFriendsViewModel(app: App): FriendsViewModel {
        return FriendsViewModel(app)
    }

    @Singleton
    @Provides
    fun provideMessagesViewModel(app: App): MessagesViewModel {
        return MessagesViewModel(app)
    }
}
