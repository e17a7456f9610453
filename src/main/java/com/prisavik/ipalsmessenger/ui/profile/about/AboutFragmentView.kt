/*
 * Shows another user's profile details: it takes the profile held by the hosting ProfileView
 * activity, puts its fields into text views, flag images and language lists, and hides most views
 * whose field is null or empty. onFragmentReady does all the work. It first takes the profile,
 * then sets up the WebView and renders the profile's HTML through loadWebView, which wraps it in a
 * page styled for the current theme by getHtmlData. Any link tapped in that page goes to
 * ExternalLinkWebViewClient, which decodes the target and opens it with an ACTION_VIEW intent
 * instead of inside the WebView.
 */
package com.prisavik.ipalsmessenger.ui.profile.about

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat.getColor
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.ui.adapter.LanguageAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpFragment
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import kotlinx.android.synthetic.main.fragment_about.*
import java.net.URLDecoder

class AboutFragmentView : BaseMvpFragment<IAboutView, IAboutPresenter>(), IAboutView {
  /**
   * Null until onFragmentReady copies it from the activity, and it can stay null if the activity
   * has none.
   */
  var profile: Profile? = null
  override var presenter: IAboutPresenter = AboutPresenter()

  /**
   * Picks a head with inline CSS for the dark or light theme and changes midLayout's background to
   * match, so the page and the area around it share one colour. For any other theme value the head
   * stays empty and the background is left as it is. For example, "<p>Hi</p>" under the light
   * theme becomes "<html><head>…#e3e3e3…</head><body><p>Hi</p></body></html>".
   */
  private fun getHtmlData(bodyHTML: String): String {
    val theme = this.theme
    var head = ""

    if (theme == Theme.DARK.theme) {
      midLayout.setBackgroundColor(getColor(activity!!, R.color.darkColorBackground))
      head =
        "<head><style>img{max-width: 100%; width:auto; height: auto;} " +
            "h2{color:#457fdd;} body{background-color:#091920; color:#ffffff;}}</style></head>"
    } else if (theme == Theme.LIGHT.theme) {
      midLayout.setBackgroundColor(getColor(activity!!, R.color.blueColorBackground))
      head =
        "<head><style>img{max-width: 100%; width:auto; height: auto;} " +
            "h2{color:#457fdd;} body{background-color:#e3e3e3;}</style></head>"
    }

    return "<html>$head<body>$bodyHTML</body></html>"
  }

  @SuppressLint("NewApi")
  private fun loadWebView(data: String) {
    with(webViewAbout.settings) {
      layoutAlgorithm =
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
          else
            WebSettings.LayoutAlgorithm.NORMAL
    }
    webViewAbout.loadDataWithBaseURL("file:///android_asset/", getHtmlData(data),
      "", "utf-8", null)
  }

  override fun layoutId(): Int {
    return R.layout.fragment_about
  }

  @SuppressLint("SetTextI18n")
  override fun onFragmentReady() {
    // The activity is cast to ProfileView, so it must be one. finish() only asks the activity to
    // close and this method keeps running, which is why every later read goes through profile?.
    when {
      activity != null && (activity as ProfileView).profile != null -> profile = (activity as ProfileView).profile
      activity != null -> activity!!.finish()
      else -> return
    }

    if (profile == null && activity != null) {
      activity!!.finish()
    }

    with (webViewAbout) {
      // The about text is another user's HTML, so no script in it runs.
      settings.javaScriptEnabled = false
      // Each load skips the WebView cache, so the page is always rebuilt from the HTML passed in.
      settings.cacheMode = WebSettings.LOAD_NO_CACHE
      webViewClient = ExternalLinkWebViewClient(activity!!)
    }

    val htmlContent = profile?.htmlContent

    if (!htmlContent.isNullOrEmpty()) {
      webViewAbout.visibility = VISIBLE
      loadWebView(htmlContent)
    } else
      webViewAbout.visibility = GONE

    // The age is shown as a suffix such as ", 25", set right after the name.
    profile?.userInfo?.age?.let {
      age.text = ", $it"
      age.visibility = VISIBLE
    } ?: let {
      age.visibility = GONE
    }

    profile?.name?.let {
      if (it.isNotEmpty()) {
        name.visibility = VISIBLE
        name.text = it
      } else
        name.visibility = GONE
    } ?: let {
      name.visibility = GONE
    }

    // The status text and its update date are shown or hidden together, based only on whether the
    // status is empty.
    when (profile?.status.isNullOrEmpty()){
      false -> {
        statusText.text = profile?.status
        statusUpdateDate.text = profile?.statusUpdateDate
        statusText.visibility = VISIBLE
        statusUpdateDate.visibility = VISIBLE
      }
      else -> {
        statusText.visibility = GONE
        statusUpdateDate.visibility = GONE
      }
    }

    profile?.lookingFor?.let {
      if (it.isNotEmpty()) {
        var lookingFor = ""

        // Joins the items with newlines and no newline after the last, so ["Friends", "Chat"]
        // gives "Friends\nChat".
        for((index, item) in it.withIndex())
          lookingFor = when {
              index < it.size - 1 -> "$lookingFor$item\n"
              else -> "$lookingFor$item"
             }

        this.lookingFor.text = lookingFor
        this.lookingFor.visibility = VISIBLE
        // Appends a colon to whatever text the label shows at this moment.
        lookingForLabel.text = "${lookingForLabel.text}:"
        lookingForLabel.visibility = VISIBLE
      } else {
        this.lookingFor.visibility = GONE
        lookingForLabel.visibility = GONE
      }
    } ?: let {
        this.lookingFor.visibility = GONE
        lookingForLabel.visibility = GONE
      }

    profile?.userInfo?.sex?.let {
      // Only "male" and "female" change the name colour; any other value leaves it unchanged.
      when(it) {
        "male" -> name.setTextColor(getColor(activity!!, R.color.maleColor))
        "female" -> name.setTextColor(getColor(activity!!, R.color.femaleColor))
      }
    }

    // These views are never hidden here. A null location leaves them as the layout defines them,
    // and a non-null location assumes the flag is non-null because of the !!.
    profile?.userInfo?.location?.let {
      Glide.with(activity!!).load(profile?.userInfo?.flag!!).into(currentFlag)
      currentCity.text = it
    }

    profile?.homeLocation?.let {
      if (it.isNotEmpty()) {
        Glide.with(activity!!).load(profile?.homeFlag!!).into(homeFlag)
        homeCity.text = profile?.homeLocation
        homeCity.visibility = VISIBLE
        homeFlag.visibility = VISIBLE
      } else {
        homeCity.visibility = GONE
        homeFlag.visibility = GONE
      }
    } ?: let {
      homeCity.visibility = GONE
      homeFlag.visibility = GONE
    }

    profile?.speaking?.let {
      if (it.isNotEmpty()) {
        // Only the speakingText header is hidden when the list is missing or empty; the
        // RecyclerView itself is never hidden, it just gets no adapter.
        val adapter = LanguageAdapter(activity!!, it)
        val layoutManager = LinearLayoutManager(activity!!)
        recyclerViewSpeaking.layoutManager = layoutManager
        recyclerViewSpeaking.adapter = adapter
        speakingText.visibility = VISIBLE
      } else
        speakingText.visibility = GONE
    } ?: let {
      speakingText.visibility = GONE
    }

    profile?.learning?.let {
      if (it.isNotEmpty()) {
        val adapter = LanguageAdapter(activity!!, it)
        val layoutManager = LinearLayoutManager(activity!!)
        recyclerViewLearning.layoutManager = layoutManager
        recyclerViewLearning.adapter = adapter
        learningText.visibility = VISIBLE
      } else
        learningText.visibility = GONE
    } ?: let {
        learningText.visibility = GONE
      }

    profile?.mapInfo?.let {
      if (it.isNotEmpty())
        // A non-empty value sets the text without changing visibility, so the view keeps the
        // visibility the layout gives it.
        mapInfo.text = profile?.mapInfo
      else
        mapInfo.visibility = GONE
    } ?: let {
      mapInfo.visibility = GONE
    }

    profile?.joinedOnAndLastUpdated?.let {
      if (it.isNotEmpty()) {
        joinedOn.text = profile?.joinedOnAndLastUpdated
        joinedOn.visibility = VISIBLE
      } else
        joinedOn.visibility = GONE
    } ?: let {
        joinedOn.visibility = GONE
      }

    profile?.restrictions?.let {
      if (it.isNotEmpty()) {
        restrictions.text = profile?.restrictions
        restrictions.visibility = VISIBLE
      } else
        restrictions.visibility = GONE

    } ?: let {
        restrictions.visibility = GONE
      }

    profile?.relationshipStatus?.let {
      if (it.isNotEmpty()) {
        relationshipStatus.text = profile?.relationshipStatus
        relationshipStatus.visibility = VISIBLE
      } else
        relationshipStatus.visibility = GONE

    } ?: let {
        relationshipStatus.visibility = GONE
      }

    profile?.occupation?.let {
      if (it.isNotEmpty()) {
        // The text is the localized label, a space, and then the value.
        occupationStatus.text = "${getString(R.string.occupation)} ${profile?.occupation}"
        occupationStatus.visibility = VISIBLE
      } else
        occupationStatus.visibility = GONE

    } ?: let {
        occupationStatus.visibility = GONE
      }

    profile?.education?.let {
      if (it.isNotEmpty()) {
        educationStatus.text = "${getString(R.string.education)} ${profile?.education}"
        educationStatus.visibility = VISIBLE
      } else
        educationStatus.visibility = GONE

    } ?: let {
        educationStatus.visibility = GONE
      }

    // The post runs after layout, when extraContent has been measured, so the gap view takes that
    // measured height instead of zero.
    if (extraContent != null) {
      // Once laid out, size the gap view to the measured height of the extra content
      layout.post {
        gapView.layoutParams.height = extraContent.measuredHeight
      }
    }
  }

  // Opens links from the about page in an external viewer
  private class ExternalLinkWebViewClient(val activity: Context) : WebViewClient() {

    /**
     * Always returns true, so the WebView never navigates by itself and each tapped link leaves
     * the app. The redirect prefix is removed before URL-decoding, so an escaped target such as
     * "a%2Fb" becomes "a/b" before it is parsed into a Uri.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
      val newUrl = url!!.replace("file:///app/redir?href=", "")
      val uri = URLDecoder.decode(newUrl, "UTF-8")

      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
      // A link that no installed app can open is ignored.
      try {
        // The context given here is the fragment's activity, so the viewer opens from an activity
        // context.
        activity.startActivity(intent)
      } catch (e: ActivityNotFoundException) {
      }

      return true
    }
  }
}
