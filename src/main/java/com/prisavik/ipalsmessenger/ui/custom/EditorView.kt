/*
 * A formatting text editor whose buttons wrap the current selection in BB-code tags, and whose
 * preview tab renders that text as HTML in a WebView. init must run first: it inflates the layout
 * into this view, fills in the starting text and wires every button. Each edit is mirrored into
 * content through a TextWatcher, so getContentText returns it without reading the EditText.
 * Preview runs the BB-to-HTML conversion on an IO thread and loads the result on the main thread.
 * Pending conversions are held in one CompositeDisposable and cleared when the view leaves the
 * window.
 */
package com.prisavik.ipalsmessenger.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.ScrollableGestureListener
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.prefs.Prefs

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.kefirsf.bb.BBProcessorFactory
import org.kefirsf.bb.TextProcessor

class EditorView : LinearLayout {
    var fieldName = ""
    lateinit var view: View
    /**
     * Optional; when set, it is told to show or hide the format buttons instead of the built-in
     * focus listener doing so.
     */
    private var scrollableGestureListener: ScrollableGestureListener? = null
    /**
     * Holds preview conversions still running so onDetachedFromWindow can cancel them before they
     * touch a detached view.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Copy of the editor text, kept in step by the watcher added in init; in HTML mode it holds
     * the plain text left after Html.fromHtml.
     */
    var content: String = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Wraps an HTML fragment in a full page whose CSS caps images at the page width and keeps
     * their aspect ratio, so large images do not force sideways scrolling.
     */
    private fun getHtmlData(bodyHTML: String): String {
        return ("<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>"
                + bodyHTML + "</body></html>")
    }

    /**
     * Inserts beginning before the selection and ending after it, then moves the cursor. Nothing
     * happens unless the EditText has focus. Example: "hello world" with 0..5 selected and
     * [b]/[/b] gives "[b]hello[/b] world": the second insert lands at 5+3=8 because the first one
     * shifted the text, and the cursor ends at (5+4)+3=12, just after "[/b]". With no selection,
     * say cursor 3 in "abc", the result is "abc[b][/b]" and the cursor sits at 6, between the
     * tags. setText replaces the whole text, which also fires the watcher that updates content.
     */
    private fun insertBeginningAndEnding(beginning: String, ending: String) {
        if (view.findViewById<EditText>(R.id.content).isFocused) {
            val start = view.findViewById<EditText>(R.id.content).selectionStart
            val end = view.findViewById<EditText>(R.id.content).selectionEnd
            val retString = StringBuilder(view.findViewById<EditText>(R.id.content).text.toString())
            retString.insert(start, beginning)
            retString.insert(end + beginning.length, ending)
            view.findViewById<EditText>(R.id.content).setText(retString.toString())
            if (start == end) {
                view.findViewById<EditText>(R.id.content).setSelection(start + beginning.length)
            } else {
                view.findViewById<EditText>(R.id.content)
                    .setSelection((end + ending.length) + beginning.length)
            }
        }
    }

    /**
     * Picks the text-autosizing layout on KitKat and later, then shows the preview pane and hides
     * the editor. It sets the tab button colours to the same values init uses.
     */
    @SuppressLint("NewApi")
    private fun loadWebView(data: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.findViewById<WebView>(R.id.previewWebView).settings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        } else {
            view.findViewById<WebView>(R.id.previewWebView).settings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.NORMAL
        }
        // The asset base URL makes relative references in the HTML resolve against the app's
        // assets. The MIME type is passed as an empty string.
        view.findViewById<WebView>(R.id.previewWebView)
            .loadDataWithBaseURL("file:///android_asset/", getHtmlData(data), "", "utf-8", null)
        view.findViewById<LinearLayout>(R.id.textEditLayout).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.previewLayout).visibility = View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btnShowEditLayout)
            .setTextColor(ContextCompat.getColor(context, R.color.md_red_500))
        view.findViewById<AppCompatButton>(R.id.btnShowPreviewLayout)
            .setTextColor(ContextCompat.getColor(context, R.color.md_blue_500))
    }

    /**
     * Tries to turn off the WebView cache by reflection, then enables JavaScript and no-cache
     * loading before passing the HTML to loadWebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun prepareWebview(content: String) {
        // Any reflection failure is caught and only logged, so the preview still loads when the
        // lookup or call does not succeed.
        try {
            val cacheManager = Class.forName("android.webkit.CacheManager")
            val setCacheDisabledMethod = cacheManager.getDeclaredMethod("setCacheDisabled\u200c\u200b", Boolean::class.java)
            setCacheDisabledMethod.isAccessible = true
            setCacheDisabledMethod.invoke(null, true)
        } catch (e: Throwable) {
            Log.i("myapp", "Reflection failed", e)
        }
        view.findViewById<WebView>(R.id.previewWebView).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.previewWebView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        loadWebView(content)
    }

    /**
     * Wires each format button to insertBeginningAndEnding with its tag pair. Buttons that need a
     * value first open a dialog and insert when it returns.
     */
    private fun setTextFormatButtonBehaviors() {
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatBold).setOnClickListener { insertBeginningAndEnding("[b]", "[/b]") }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatItalic).setOnClickListener { insertBeginningAndEnding("[i]", "[/i]") }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatUnderline).setOnClickListener { insertBeginningAndEnding("[u]", "[/u]") }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatSize).setOnClickListener {
            val builder = MaterialDialog.Builder(context)
                .items(R.array.text_size_format)
                .itemsCallback { dialog, itemView, which, text ->
                    when (which) {
                        0 -> insertBeginningAndEnding("[size=9]", "[/size]")
                        1 -> insertBeginningAndEnding("[size=12]", "[/size]")
                        2 -> insertBeginningAndEnding("[size=24]", "[/size]")
                    }
                }
            // Only the dark and light theme values style the dialog; any other value leaves the
            // builder's default theme.
            when (Prefs.theme()) {
                Theme.DARK.theme -> builder.theme(com.afollestad.materialdialogs.Theme.DARK)
                Theme.LIGHT.theme -> builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
            }
            val dialog = builder.build()
            dialog.show()
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatColor).setOnClickListener {
            val colorPicker = ColorPickerDialogBuilder
                .with(context)
                .setTitle(context.resources.getString(R.string.choosecolor))
                .initialColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .lightnessSliderOnly()
                .density(6)
                .setPositiveButton(context.resources.getString(R.string.pick)) { dialog, selectedColor, allColors ->
                    insertBeginningAndEnding("[color=#" + Integer.toHexString(selectedColor).substring(2).toUpperCase() + "]", "[/color]")
                }
                .setNegativeButton(context.resources.getString(R.string.cancel)) { dialog, which -> }
                .build()
            colorPicker.show()
            // The buttons exist only after show(), so their colours are set after that call.
            colorPicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
            colorPicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.hintColorText))
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatInsertPhotoUrl).setOnClickListener {
            // The whole tag goes in as beginning with an empty ending. Any selected text therefore
            // stays after the inserted tag, and the cursor moves past it.
            val builder = MaterialDialog.Builder(context)
                .input(context.getString(R.string.insert_image_url), null, false) { dlg, input ->
                    insertBeginningAndEnding("[img]" + input.toString() + "[/img]", "")
                    dlg.dismiss()
                }
            when (Prefs.theme()) {
                Theme.DARK.theme -> builder.theme(com.afollestad.materialdialogs.Theme.DARK)
                Theme.LIGHT.theme -> builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
            }
            val dialog = builder.build()
            dialog.show()
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatInsertLink).setOnClickListener {
            val builder = MaterialDialog.Builder(context)
                .input(context.getString(R.string.insert_url_here), null, false) { dlg, input ->
                    insertBeginningAndEnding("[url=" + input.toString() + "] Url Description [/url]", "")
                    dlg.dismiss()
                }
            when (Prefs.theme()) {
                Theme.DARK.theme -> builder.theme(com.afollestad.materialdialogs.Theme.DARK)
                Theme.LIGHT.theme -> builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
            }
            val dialog = builder.build()
            dialog.show()
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatInsertYoutubeLink).setOnClickListener {
            val builder = MaterialDialog.Builder(context)
                .input(context.getString(R.string.insert_ytb_code), null, false) { dlg, input ->
                    insertBeginningAndEnding("[youtube]" + input.toString() + "[/youtube]", "")
                    dlg.dismiss()
                }
            when (Prefs.theme()) {
                Theme.DARK.theme -> builder.theme(com.afollestad.materialdialogs.Theme.DARK)
                Theme.LIGHT.theme -> builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
            }
            val dialog = builder.build()
            dialog.show()
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatCreateList).setOnClickListener {
            insertBeginningAndEnding("[list]", "[/list]")
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatAddListItem).setOnClickListener {
            insertBeginningAndEnding("[*]", "")
        }
        view.findViewById<AppCompatImageButton>(R.id.mBtnFormatAddQuote).setOnClickListener {
            insertBeginningAndEnding("[quote]", "[/quote]")
        }
    }

    /**
     * Adds a caller's listener next to the one init registers; init must have run first, because
     * view is lateinit.
     */
    fun addTextWatcher(textWatcher: TextWatcher) {
        view.findViewById<EditText>(R.id.content).addTextChangedListener(textWatcher)
    }

    /**
     * Returns the mirrored copy, not a fresh read of the EditText.
     */
    fun getContentText(): String {
        return content
    }

    /**
     * Tells the gesture listener about the change, when one is set, before hiding the button row.
     */
    fun hideEditButtons() {
        scrollableGestureListener?.onActionUp()
        view.findViewById<HorizontalScrollView>(R.id.editFormatButtons).visibility = View.GONE
    }

    /**
     * Must run before any other method that uses view. htmlMode converts the incoming HTML to
     * styled text for the EditText and to plain text for content. A null text leaves both the
     * editor and content unchanged.
     */
    fun init(text: String?, scrollableGestureListener: ScrollableGestureListener? = null, htmlMode: Boolean = false) {
        view = View.inflate(context, R.layout.editor_view, this)
        this.scrollableGestureListener = scrollableGestureListener
        when (Prefs.theme()) {
            Theme.DARK.theme -> {
                view.findViewById<AppCompatButton>(R.id.btnShowPreviewLayout)
                    .supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.darkColorBackground)
                view.findViewById<EditText>(R.id.content)
                    .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
            }
            Theme.LIGHT.theme -> {
                view.findViewById<AppCompatButton>(R.id.btnShowPreviewLayout)
                    .supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.blueColorBackground)
                view.findViewById<EditText>(R.id.content)
                    .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
            }
        }
        if (text != null) {
            if (htmlMode) {
                this.content = Html.fromHtml(text).toString()
                view.findViewById<EditText>(R.id.content).setText(Html.fromHtml(text))
            } else {
                this.content = text
                view.findViewById<EditText>(R.id.content).setText(text)
            }
        }
        // Added after the initial setText, so that first fill does not fire the watcher; content
        // is assigned by hand above instead. The !! assumes Editable is never null here.
        view.findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                this@EditorView.content = s!!.toString()
            }
        })
        view.findViewById<AppCompatButton>(R.id.btnShowEditLayout)
            .setTextColor(ContextCompat.getColor(context, R.color.md_red_500))
        view.findViewById<AppCompatButton>(R.id.btnShowPreviewLayout)
            .setTextColor(ContextCompat.getColor(context, R.color.md_blue_500))
        // Edit tab: hides the preview, shows the editor, restores the tab colours and focuses the
        // text field.
        view.findViewById<AppCompatButton>(R.id.btnShowEditLayout).setOnClickListener {
            view.findViewById<FrameLayout>(R.id.previewLayout).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.textEditLayout).visibility = View.VISIBLE
            view.findViewById<AppCompatButton>(R.id.btnShowEditLayout)
                .setTextColor(ContextCompat.getColor(context, R.color.md_red_500))
            view.findViewById<AppCompatButton>(R.id.btnShowPreviewLayout)
                .setTextColor(ContextCompat.getColor(context, R.color.md_blue_500))
            view.findViewById<EditText>(R.id.content).requestFocus()
        }
        // Reads the text on the main thread, converts the BB code on the IO scheduler, and calls
        // prepareWebview on the main thread. A failed conversion only shows a short toast.
        view.findViewById<AppCompatButton>(R.id.btnShowPreviewLayout).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.content).text.toString()
            val disposable = Single.fromCallable {
                val processor: TextProcessor = BBProcessorFactory.getInstance().create()
                processor.process(text)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s ->
                    prepareWebview(s)
                }) {
                    Toast.makeText(context, context.getString(R.string.error_preview), Toast.LENGTH_SHORT).show()
                }
            compositeDisposable.add(disposable)
        }
        // Without a gesture listener, focus alone decides whether the format buttons show; with
        // one, the caller is expected to call showEditButtons and hideEditButtons itself.
        if (scrollableGestureListener == null) {
            view.findViewById<EditText>(R.id.content).onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) showEditButtons() else hideEditButtons()
                }
        }
        setTextFormatButtonBehaviors()
    }

    fun lockContentEditing() {
        view.findViewById<EditText>(R.id.content).isEnabled = false
    }

    /**
     * clear cancels pending previews but leaves the composite usable if the view is attached
     * again.
     */
    override fun onDetachedFromWindow() {
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Goes through the EditText, so the watcher also updates content.
     */
    fun setContentText(text: String) {
        view.findViewById<EditText>(R.id.content).setText(text)
    }

    fun setTabsLayoutGone() {
        view.findViewById<LinearLayout>(R.id.tabsLayout).visibility = View.GONE
    }

    /**
     * Tells the gesture listener about the change, when one is set, before showing the button row.
     */
    fun showEditButtons() {
        scrollableGestureListener?.onActionDown()
        view.findViewById<HorizontalScrollView>(R.id.editFormatButtons).visibility = View.VISIBLE
    }

    /**
     * Turns input back on after lockContentEditing has disabled it.
     */
    fun unlockContentEditing() {
        view.findViewById<EditText>(R.id.content).isEnabled = true
    }
}
