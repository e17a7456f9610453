/*
 * Builds and shows the app's MaterialDialogs dialogs and a snackbar, all from one Context. Most
 * methods create a MaterialDialog.Builder, apply the dark or light library theme matching the
 * preference read at construction, and show the dialog. User choices leave a dialog only through
 * listener and callback objects that wrap the caller's DialogCallback, so results arrive after the
 * method has returned. The two album dialogs share one custom layout and keep their selection
 * indices in Ref.IntRef holders. The positive callback and the picker click listeners all receive
 * the same holders. The uploading progress dialog is the only dialog kept as state.
 */
package com.prisavik.ipalsmessenger.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.Config
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.data.prefs.UserbasedUri
import kotlin.jvm.internal.Ref

/**
 * Construction already builds a dialog from context, so an instance must be created where that
 * context can host dialogs. Every dialog it shows is tied to that same context.
 */
class DialogUtils(val context: Context) {
    /**
     * The theme preference is read once, so later changes to it do not affect dialogs from this
     * instance. A value matching neither Theme.DARK.theme nor Theme.LIGHT.theme leaves the
     * library's default theme in place.
     */
    val theme = Prefs.theme()
    /**
     * The true flag makes this an indeterminate spinner labelled with the uploading string. Unlike
     * the other dialogs it ignores the theme preference. Because it is built only once, every show
     * and hide call reuses this single instance.
     */
    private val uploadingDialog = MaterialDialog.Builder(context)
        .content(context.getString(R.string.uploading))
        .progress(true, 100)
        .build()

    /**
     * Pairs with showUploadingDialog; both act on the instance built in the constructor.
     */
    fun hideUploadingDialog() {
        uploadingDialog.dismiss()
    }

    //make a snackbar with white text
    fun makeSnackbar(view: View, text: String) {
        // The span runs from 0 to text.length, so every character is white whatever the snackbar's
        // own style. For example, "Saved" gets one span over indices 0 to 5.
        val spannable = SpannableStringBuilder()
            .append(text)
        spannable.setSpan(
            ForegroundColorSpan(Color.WHITE), 0, text.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Short duration. The view is used by Snackbar only to find a parent to attach to.
        Snackbar.make(view, spannable, Snackbar.LENGTH_SHORT)
            .show()
    }

    /**
     * Shows the create-album form and delivers its outcome through AddAlbumPositiveCallback or
     * AddAlbumCancelListener, not as a return value. perms must hold at least two entries, each
     * with a non-null label. The first entry is offered only for visibility, and the defaults pick
     * index 1 of the visibility list and index 0 of the comments list.
     */
    fun showAddAlbumDialog(
        perms: List<NameValueTuple>,
        callback: DialogCallback<AlbumEditOrCreateBody>
    ) {
        // selection indices shared with the click listeners and the positive callback
        val selectedVisibleTo = Ref.IntRef()
        // The default visibility is perms[1]; with perms [A, B, C] the label starts as B.
        selectedVisibleTo.element = 1
        val selectedCommentsBy = Ref.IntRef()
        // Comments index 0 also maps to perms[1], because the comments list built below drops
        // perms[0].
        selectedCommentsBy.element = 0

        // The positive callback gets the same IntRef objects that the picker listeners get later.
        // A selection stored through either one is therefore what the other sees when the user
        // confirms.
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.add_an_album))
            .cancelListener(AddAlbumCancelListener(callback))
            .customView(R.layout.dialog_add_or_edit_album, true)
            .positiveText(context.getString(R.string.create))
            .onPositive(AddAlbumPositiveCallback(callback, selectedVisibleTo, selectedCommentsBy))

        // Picks the library theme from the stored preference; any other value keeps the builder's
        // default.
        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build()
        // Views are looked up on the dialog returned by show, which is the one the picker
        // listeners below are bound to.
        val dialog = builder.show()
        // The text colors of the three inputs follow the same theme test. With an unrecognised
        // theme they keep the layout's colors.
        if (theme == Theme.DARK.theme) {
            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName)
                .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldDescription)
                .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldLocation)
                .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
        } else if (theme == Theme.LIGHT.theme) {
            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName)
                .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldDescription)
                .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldLocation)
                .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
        }

        // Two copies of perms are made, so the comments list can drop its first entry without
        // changing the caller's list.
        val nvtListVisibleTo = ArrayList<NameValueTuple>()
        nvtListVisibleTo.addAll(perms)
        val nvtListCommentsBy = ArrayList<NameValueTuple>()
        nvtListCommentsBy.addAll(perms)
        // This shifts comments indices by one, so index i here is perms[i + 1]. With perms [A, B,
        // C], visibility offers A, B, C and comments offers B, C. An empty perms throws here.
        nvtListCommentsBy.removeAt(0)

        val labelsListVisibleTo = ArrayList<String>()
        val labelsListCommentsBy = ArrayList<String>()

        // A null label throws NullPointerException here. By then the dialog is already on screen
        // but has no picker listeners.
        for (item in nvtListVisibleTo) {
            labelsListVisibleTo.add(item.label!!)
        }

        for (item in nvtListCommentsBy) {
            labelsListCommentsBy.add(item.label!!)
        }

        // Sets the initial labels. With fewer than two perms, the lookup at index 1 throws
        // IndexOutOfBoundsException.
        dialog.findViewById<AppCompatTextView>(R.id.labelVisibleTo)
            .text = labelsListVisibleTo[selectedVisibleTo.element]
        dialog.findViewById<AppCompatTextView>(R.id.labelAllowComments)
            .text = labelsListCommentsBy[selectedCommentsBy.element]

        // Each picker listener gets this DialogUtils, its own label list and IntRef, and the open
        // dialog. The IntRef is the one already handed to AddAlbumPositiveCallback.
        dialog.findViewById<AppCompatButton>(R.id.fieldVisibleTo)
            .setOnClickListener(
                AddAlbumVisibleToClickListener(
                    this, labelsListVisibleTo,
                    selectedVisibleTo, dialog
                )
            )
        dialog.findViewById<AppCompatButton>(R.id.fieldAllowComments)
            .setOnClickListener(
                AddAlbumCommentsClickListener(
                    this, labelsListCommentsBy,
                    selectedCommentsBy, dialog
                )
            )
    }

    /**
     * Asks for a username in one input field. The entered text reaches callback through
     * AddContactInputCallback, and backing out goes to AddContactCancelListener.
     */
    fun showAddContactDialog(callback: DialogCallback<String>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.add_contact))
            .cancelListener(AddContactCancelListener(callback))
            .input(context.getString(R.string.username), null, false, AddContactInputCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Same single-input pattern as showAddContactDialog, for comment text, with its own pair of
     * wrappers.
     */
    fun showCommentDialog(callback: DialogCallback<String>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.add_comment))
            .cancelListener(CommentCancelListener(callback))
            .input(context.getString(R.string.enter_comment_here), null, false, CommentInputCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Shows a per-user notification menu whose items and listener depend on the setting stored for
     * username. Position 0 is always the custom-tone entry. What later positions mean differs
     * between the four cases, so each case installs its own listener.
     */
    fun showCustomNotificationMenuForUserDialog(
        username: String,
        callback: DialogCallback<String>
    ) {
        val builder = MaterialDialog.Builder(context)
            .title(username)
            .cancelable(true)
            .cancelListener(CustomNotificationCancelListener(callback))
        // Null means no custom setting is stored for this user.
        val userUri: UserbasedUri? = Prefs.getCustomNotificationUriForUser(username)
        if (userUri != null) {
            // Muted is checked first, so a muted user who also has a stored tone still gets only
            // the two-item unmute menu.
            if (userUri.muted) {
                builder.items(
                    arrayListOf(
                        context.getString(R.string.set_a_custom_tone),
                        context.getString(R.string.unmute)
                    )
                )
                builder.itemsCallback(CustomNotificationUnmuteMenuListener(callback))
            } else {
                // Only a stored tone adds the third entry, which restores the default tone.
                if (userUri.uri != null) {
                    builder.items(
                        arrayListOf(
                            context.getString(R.string.set_a_custom_tone),
                            context.getString(R.string.mute),
                            context.getString(R.string.set_default_tone)
                        )
                    )
                    builder.itemsCallback(CustomNotificationRemoveToneMenuListener(callback))
                } else {
                    builder.items(
                        arrayListOf(
                            context.getString(R.string.set_a_custom_tone),
                            context.getString(R.string.mute)
                        )
                    )
                    builder.itemsCallback(CustomNotificationMuteMenuListener(callback))
                }
            }
        } else {
            // With no stored record the labels match the unmuted, no-tone case. The selection is
            // handled by CustomNotificationMuteAltMenuListener rather than
            // CustomNotificationMuteMenuListener.
            builder.items(
                arrayListOf(
                    context.getString(R.string.set_a_custom_tone),
                    context.getString(R.string.mute)
                )
            )
            builder.itemsCallback(CustomNotificationMuteAltMenuListener(callback))
        }
        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Shows the album form prefilled for editing album aid. A non-null selectedVisibleTo allows
     * full editing; null locks the form to the comments setting alone. selectedCommentsBy indexes
     * the comments list, which lacks perms[0], so it must be below perms.size - 1. Labels must be
     * non-null.
     */
    fun showEditAlbumDialog(
        aid: String,
        perms: List<NameValueTuple>, selectedVisibleTo: Int?, selectedCommentsBy: Int,
        albName: String, albDesc: String?, albLoc: String?,
        callback: DialogCallback<AlbumEditOrCreateBody>
    ) {
        // selection indices shared with the click listeners and the positive callback
        val currentVisibleTo = Ref.IntRef()
        // Null becomes 0 so the holder always contains an int. In the restricted mode that 0 is
        // never displayed, because the visibility controls are hidden.
        currentVisibleTo.element = selectedVisibleTo ?: 0
        val currentCommentsBy = Ref.IntRef()
        currentCommentsBy.element = selectedCommentsBy

        // Besides the two IntRefs and aid, EditAlbumPositiveCallback receives the raw nullable
        // selectedVisibleTo. That argument is the only way the dialog passes its mode on.
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.edit_album))
            .cancelListener(EditAlbumCancelListener(callback))
            .customView(R.layout.dialog_add_or_edit_album, true)
            .positiveText(context.getString(R.string.apply))
            .onPositive(
                EditAlbumPositiveCallback(
                    selectedVisibleTo, callback,
                    currentVisibleTo, currentCommentsBy, aid
                )
            )

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build()
        val dialog = builder.show()
        // Same theme-based input coloring as in showAddAlbumDialog.
        if (theme == Theme.DARK.theme) {
            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName)
                .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldDescription)
                .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldLocation)
                .setTextColor(ContextCompat.getColor(context, R.color.darkColorText))
        } else if (theme == Theme.LIGHT.theme) {
            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName)
                .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldDescription)
                .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
            dialog.findViewById<TextInputEditText>(R.id.fieldLocation)
                .setTextColor(ContextCompat.getColor(context, R.color.blueColorText))
        }

        val nvtListVisibleTo = ArrayList<NameValueTuple>()
        nvtListVisibleTo.addAll(perms)
        val nvtListCommentsBy = ArrayList<NameValueTuple>()
        nvtListCommentsBy.addAll(perms)
        // Same one-position shift as in the add dialog: currentCommentsBy = 0 selects perms[1];
        // for example, with perms [A, B, C] it shows B.
        nvtListCommentsBy.removeAt(0)

        val labelsListVisibleTo = ArrayList<String>()
        val labelsListCommentsBy = ArrayList<String>()

        for (item in nvtListVisibleTo) {
            labelsListVisibleTo.add(item.label!!)
        }

        for (item in nvtListCommentsBy) {
            labelsListCommentsBy.add(item.label!!)
        }

        // In full edit mode all three fields and both labels are filled, and visibility can be
        // changed. A null albDesc or albLoc passed to setText leaves that field empty.
        if (selectedVisibleTo != null) {
            dialog.findViewById<TextInputEditText>(R.id.fieldLocation)
                .setText(albLoc)
            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName)
                .setText(albName)
            dialog.findViewById<TextInputEditText>(R.id.fieldDescription)
                .setText(albDesc)
            // Throws IndexOutOfBoundsException unless selectedVisibleTo is below perms.size.
            dialog.findViewById<AppCompatTextView>(R.id.labelVisibleTo)
                .text = labelsListVisibleTo[currentVisibleTo.element]
            dialog.findViewById<AppCompatTextView>(R.id.labelAllowComments)
                .text = labelsListCommentsBy[currentCommentsBy.element]

            dialog.findViewById<AppCompatButton>(R.id.fieldVisibleTo)
                .setOnClickListener(
                    EditAlbumVisibleToClickListener(
                        this, labelsListVisibleTo,
                        currentVisibleTo, dialog
                    )
                )
        } else {
            // In restricted mode only the comments setting can change. The name is shown
            // read-only, and description, location and both visibility views are hidden.
            dialog.findViewById<AppCompatTextView>(R.id.labelAllowComments)
                .text = labelsListCommentsBy[currentCommentsBy.element]

            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName)
                .setText(albName)
            dialog.findViewById<TextInputEditText>(R.id.fieldAlbumName).isEnabled = false
            dialog.findViewById<TextInputEditText>(R.id.fieldDescription).visibility = View.GONE
            dialog.findViewById<TextInputEditText>(R.id.fieldLocation).visibility = View.GONE
            dialog.findViewById<AppCompatButton>(R.id.fieldVisibleTo).visibility = View.GONE
            dialog.findViewById<AppCompatTextView>(R.id.labelVisibleTo).visibility = View.GONE
        }

        // The comments picker is wired in both modes. It is bound to currentCommentsBy, which
        // EditAlbumPositiveCallback also holds.
        dialog.findViewById<AppCompatButton>(R.id.fieldAllowComments)
            .setOnClickListener(
                EditAlbumCommentsClickListener(
                    this, labelsListCommentsBy,
                    currentCommentsBy, dialog
                )
            )
    }

    /**
     * Asks for an e-mail address, with an explanatory content line above the input. As in the
     * other input dialogs, empty input is not accepted.
     */
    fun showForgotPasswordDialog(callback: DialogCallback<String>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.forgot_your_password))
            .content(context.getString(R.string.enter_email_below))
            .cancelListener(ForgotPasswordCancelListener(callback))
            .input(context.getString(R.string.e_mail_address), null, false, ForgotPasswordInputCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * An informational dialog with no callback. content is parsed as HTML, so tags such as <b>
     * render, and literal angle brackets or ampersands in plain text are read as markup unless
     * escaped.
     */
    fun showInfoDialog(title: String, content: String) {
        val builder = MaterialDialog.Builder(context)
            .title(title)
            .content(Html.fromHtml(content))
            .positiveText(context.getString(R.string.okay))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Not cancelable, so back presses and outside taps do not dismiss it. The user must pick okay
     * or logout, and each choice goes to its own wrapper around callback.
     */
    fun showNeedToActivateAccountDialog(callback: DialogCallback<Any?>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.warning))
            .content(context.getString(R.string.must_activate_account))
            .cancelable(false)
            .positiveText(context.getString(R.string.okay))
            .negativeText(context.getString(R.string.logout))
            .onNegative(NeedToActivateAccountNegativeCallback(callback))
            .onPositive(NeedToActivateAccountPositiveCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Config.productDetails is dereferenced three times with !!, so it must be non-null before
     * this is called. The positive label joins the buy string and the price; for example, "Buy"
     * and "1.99" give "Buy (1.99)". No callback is attached to the negative button, so choosing it
     * tells callback nothing.
     */
    fun showPaymentInfoDialog(callback: DialogCallback<Any?>) {
        val builder = MaterialDialog.Builder(context)
            .title(Config.productDetails!!.title)
            .content(Config.productDetails!!.description)
            .positiveText("${context.getString(R.string.buy)} (${Config.productDetails!!.priceText})")
            .negativeText(context.getString(R.string.no_thanks))
            .onPositive(PaymentInfoClickCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * List positions follow the array order: 0 for gallery, 1 for camera. The chosen position and
     * cancellation each reach callback through their own wrapper.
     */
    fun showPickImageDialog(callback: DialogCallback<Int>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.choose_an_option))
            .items(arrayListOf(context.getString(R.string.gallery), context.getString(R.string.camera)))
            .itemsCallback(PickImageSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(PickImageCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }


    /**
     * Album actions by position: 0 edits the album, 1 removes it.
     */
    fun showSomethingToDoWithAlbumDialog(albumName: String, callback: DialogCallback<Int>) {
        val builder = MaterialDialog.Builder(context)
            .title(albumName)
            .items(
                arrayListOf(
                    context.getString(R.string.edit_album),
                    context.getString(R.string.remove_album)
                )
            )
            .itemsCallback(AlbumSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(AlbumCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Position 0 views the profile; position 1 removes the bookmark.
     */
    fun showSomethingToDoWithBookmarkDialog(
        username: String,
        callback: DialogCallback<Int>
    ) {
        val builder = MaterialDialog.Builder(context)
            .title(username)
            .items(
                arrayListOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.remove_from_bookmarks)
                )
            )
            .itemsCallback(BookmarkSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(BookmarkCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * A one-item menu, so the only selectable position is 0.
     */
    fun showSomethingToDoWithCommentDialog(username: String, callback: DialogCallback<Int>) {
        val builder = MaterialDialog.Builder(context)
            .title(username)
            .items(arrayListOf(context.getString(R.string.remove_from_wall)))
            .itemsCallback(CommentSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(CommentCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Position 0 views the profile; position 1 removes the friend.
     */
    fun showSomethingToDoWithFriendDialog(username: String, callback: DialogCallback<Int>) {
        val builder = MaterialDialog.Builder(context)
            .title(username)
            .items(
                arrayListOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.remove_from_friends)
                )
            )
            .itemsCallback(FriendSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(FriendCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * An untitled menu: position 0 edits the photo, position 1 removes it.
     */
    fun showSomethingToDoWithPhotoDialog(callback: DialogCallback<Int>) {
        val builder = MaterialDialog.Builder(context)
            .items(arrayListOf(context.getString(R.string.edit_photo), context.getString(R.string.remove_photo)))
            .itemsCallback(PhotoSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(PhotoCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * One required text input for a new status message, wrapped like the other input dialogs.
     */
    fun showUpdateStatusDialog(callback: DialogCallback<String>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.update_status))
            .cancelListener(UpdateStatusCancelCallback(callback))
            .input(context.getString(R.string.enter_status_message), null, false, UpdateStatusInputCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * Shows the instance built in the constructor, so a later hideUploadingDialog dismisses
     * exactly this dialog.
     */
    fun showUploadingDialog() {
        uploadingDialog.show()
    }

    /**
     * The title puts the conversation_with string before username. Positions: 0 views the profile,
     * 1 deletes the thread, 2 deletes the thread and blocks the user.
     */
    fun showViewProfileAndDeleteOrBlockThreadDialog(
        username: String,
        callback: DialogCallback<Int>
    ) {
        val builder = MaterialDialog.Builder(context)
            .title("${context.getString(R.string.conversation_with)} $username")
            .items(
                arrayListOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.delete_this_thread),
                    context.getString(R.string.delete_this_thread_and_block_user)
                )
            )
            .itemsCallback(ViewProfileSelectionCallback(callback))
            .cancelable(true)
            .cancelListener(ViewProfileCancelCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }

    /**
     * The custom layout is not wrapped in a scroll view and shows the bitmap for confirmation.
     * Confirm goes to WarningForImageClickCallback, and cancel goes to
     * WarningForImageCancelCallback.
     */
    fun showWarningForImageDialog(image: Bitmap, callback: DialogCallback<Int>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.confirm_upload))
            .customView(R.layout.dialog_imageview, false)
            .cancelable(true)
            .cancelListener(WarningForImageCancelCallback(callback))
            .positiveText(context.getString(R.string.confirm))
            .onPositive(WarningForImageClickCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build()

        val dialog = builder.show()
        // The bitmap is not given to the builder. It is assigned to the image view of the dialog
        // after show returns.
        dialog.findViewById<ImageView>(R.id.image).setImageBitmap(image)
    }

    /**
     * Cancelable but with no cancel listener, so dismissing by back or an outside tap notifies
     * neither wrapper. callback hears only the yes and cancel presses.
     */
    fun showYesCancelDialog(message: String, callback: DialogCallback<Any?>) {
        val builder = MaterialDialog.Builder(context)
            .title(context.getString(R.string.warning))
            .content(message)
            .cancelable(true)
            .positiveText(context.getString(R.string.yes))
            .negativeText(context.getString(R.string.cancel))
            .onNegative(YesCancelNegativeCallback(callback))
            .onPositive(YesCancelPositiveCallback(callback))

        if (theme == Theme.DARK.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.DARK)
        } else if (theme == Theme.LIGHT.theme) {
            builder.theme(com.afollestad.materialdialogs.Theme.LIGHT)
        }

        builder.build().show()
    }
}
