/*
 * Sets up process-wide state when the application starts. It stores this instance in a static
 * field, builds the dependency graph from a module given this application, plants a logging tree,
 * and registers an image loader for the drawer library. That loader always shows one fixed
 * drawable as its placeholder and loads images through Glide with the application context.
 * Injection into the application runs last, after the component exists.
 */
package com.prisavik.ipalsmessenger

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.bumptech.glide.Glide
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.prisavik.ipalsmessenger.di.component.AppComponent
import com.prisavik.ipalsmessenger.di.component.DaggerAppComponent
import com.prisavik.ipalsmessenger.di.module.AppModule
import com.prisavik.ipalsmessenger.utils.LoggingTree
import timber.log.Timber

class App : MultiDexApplication() {
    lateinit var appComponent: AppComponent

    companion object {
        /**
         * Set first in onCreate; reading it before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appInstance: App
    }

    override fun onCreate() {
        super.onCreate()
        appInstance = this
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()

        Timber.plant(LoggingTree())

        DrawerImageLoader.init(object : DrawerImageLoader.IDrawerImageLoader {
            override fun placeholder(ctx: Context?): Drawable {
                // Both placeholder overloads ignore the given context and tag; the !! throws if
                // getDrawable returns null.
                return ContextCompat.getDrawable(this@App, R.drawable.ic_forum)!!
            }

            override fun placeholder(ctx: Context?, tag: String?): Drawable {
                return ContextCompat.getDrawable(this@App, R.drawable.ic_forum)!!
            }

            override fun set(imageView: ImageView?, uri: Uri?, placeholder: Drawable?) {
                if (imageView != null)
                    // A null image view skips loading, while a null uri throws at the !! before
                    // Glide is called.
                    Glide.with(appInstance.applicationContext)
                        .load(uri!!)
                        .into(imageView)
            }

            override fun set(imageView: ImageView?, uri: Uri?, placeholder: Drawable?, tag: String?) {
                if (imageView != null)
                    Glide.with(appInstance.applicationContext)
                        .load(uri!!)
                        .into(imageView)
            }

            override fun cancel(imageView: ImageView?) {
            }
        })

        appComponent.inject(this)
    }
}
