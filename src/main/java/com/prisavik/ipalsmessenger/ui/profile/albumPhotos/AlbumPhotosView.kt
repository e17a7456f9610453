/*
 * Shows one album's photos in a three-column grid and, when the album belongs to the signed-in
 * user, lets that user add photos, edit a description, delete a photo and pick the cover. The
 * activity reads uid, aid and title from its intent and asks the presenter for the photos. The
 * presenter answers through the IAlbumPhotosView callbacks, which refill the albumPhotos list that
 * the adapter shares. Gallery and camera results come in through onActivityResult, are written to
 * a cache file, compressed and passed on for upload. After a successful upload, edit or delete,
 * the album is requested again so the grid and coverId are rebuilt from the new list.
 */
package com.prisavik.ipalsmessenger.ui.profile.albumPhotos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.adapter.AlbumPhotoAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity
import com.prisavik.ipalsmessenger.ui.profile.fullScreenImage.FullScreenImageView
import com.prisavik.ipalsmessenger.utils.findViewById
import id.zelory.compressor.Compressor
import kotlinx.android.synthetic.main.activity_album_photos.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class AlbumPhotosView : BaseMvpActivity<IAlbumPhotosView, IAlbumPhotosPresenter>(), IAlbumPhotosView,
        AdapterItemListener {

    override var presenter: IAlbumPhotosPresenter = AlbumPhotosPresenter()

    override val layoutId = R.layout.activity_album_photos

    /**
     * The album owner's id from the intent; comparing it with the current user's uid decides
     * whether the add button and long-press actions are available.
     */
    lateinit var uid: String
    lateinit var aid: String
    private lateinit var albumTitle: String
    /**
     * Set from the first photo of each non-empty loaded list, so the first photo is treated as the
     * cover; it stays unset until such a list arrives.
     */
    lateinit var coverId: String

    /**
     * Two distinct request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    val requestCodeGallery = 1202
    val requestCodeCamera = 1201

    /**
     * The adapter is given this same instance, so the callbacks clear and refill it in place and
     * then call notifyDataSetChanged.
     */
    private val albumPhotos = arrayListOf<AlbumPhoto>()

    override fun onActivityReady() {
        // Hidden by default; only the owner check below shows it again.
        btnAddPhoto.hide()

        // The !! turns a missing extra into a crash at startup, so callers must put aid, uid and
        // title into the intent.
        aid = intent.getStringExtra("aid")!!
        
        uid = intent.getStringExtra("uid")!!

        albumTitle = intent.getStringExtra("title")!!
        setSupportActionBar(toolbar)

        toolbar.title = albumTitle
        title = albumTitle

        val layoutManager = GridLayoutManager(this, 3)
        recyclerViewAlbumPhotos.layoutManager = layoutManager
        recyclerViewAlbumPhotos.adapter = AlbumPhotoAdapter(this, albumPhotos, this)

        // The first load passes true; every later reload after an upload, edit or delete passes
        // false.
        presenter.requestAlbumPhotos(uid, aid, true)
        
        if (uid == Prefs.currentUser()!!.uid) {
            btnAddPhoto.show()
            btnAddPhoto.setOnClickListener { v ->
                dialogUtils.showPickImageDialog(object : DialogCallback<Int> {
                    override fun onDialogPositive(callbackData: Int) {
                        // The choice index from the pick dialog: 0 opens the gallery, 1 opens the
                        // camera, and any other value does nothing.
                        when (callbackData) {
                            0 -> {
                                val pickPhoto = Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(pickPhoto, requestCodeGallery)
                            }
                            1 -> {
                                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                startActivityForResult(takePicture, requestCodeCamera)
                            }
                        }
                    }

                    override fun onDialogNegative() {

                    }

                })
            }
        }

        // Toolbar decoration
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { v -> finish() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeGallery) {
            if (resultCode == Activity.RESULT_OK) {
                // The gallery returns a content URI, which is decoded here into a full Bitmap for
                // the preview dialog.
                val selectedImage = data!!.data
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)

                dialogUtils.showWarningForImageDialog(bitmap, object : DialogCallback<Int> {
                    override fun onDialogPositive(callbackData: Int) {
                        dialogUtils.showUploadingDialog()
                        // Each upload reuses one cache file named temp and rewrites its bytes. PNG
                        // is lossless, so the quality value of 100 has no effect here, and
                        // Compressor then makes the smaller file that is passed to the presenter.
                        val tempFile = File(cacheDir, "temp")
                        tempFile.createNewFile()
                        val bos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                        val bitmapData = bos.toByteArray()

                        val fos = FileOutputStream(tempFile)
                        fos.write(bitmapData)
                        fos.flush()
                        fos.close()

                        val compressedFile = Compressor(this@AlbumPhotosView).compressToFile(tempFile)
                        // The uploading dialog stays open until onPhotoUploaded or
                        // onPhotoUploadFailed hides it.
                        presenter.requestPhotoToBeUploaded(aid, compressedFile)
                    }

                    override fun onDialogNegative() {

                    }

                })
            }
        } else if (requestCode == requestCodeCamera) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                // The camera result is read as the Bitmap stored in the extras under the key data,
                // not from a file URI.
                val bitmap = extras!!.get("data") as Bitmap

                dialogUtils.showWarningForImageDialog(bitmap, object : DialogCallback<Int> {

                    override fun onDialogPositive(callbackData: Int) {
                        dialogUtils.showUploadingDialog()
                        val tempFile = File(cacheDir, "temp")
                        tempFile.createNewFile()
                        val bos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                        val bitmapData = bos.toByteArray()

                        val fos = FileOutputStream(tempFile)
                        fos.write(bitmapData)
                        fos.flush()
                        fos.close()

                        val compressedFile = Compressor(this@AlbumPhotosView).compressToFile(tempFile)
                        presenter.requestPhotoToBeUploaded(aid, compressedFile)
                    }

                    override fun onDialogNegative() {

                    }

                })
            }
        }
    }

    /**
     * Clears the grid and shows the empty state. A snackbar appears only when error is not empty,
     * so an empty string just means there is nothing to show.
     */
    override fun onAlbumPhotosEmpty(error: String) {
        showNoData()
        albumPhotos.clear()
        recyclerViewAlbumPhotos.adapter?.notifyDataSetChanged()

        if (error.isNotEmpty()) {
            makeSnackbar(error)
        }
    }

    override fun onAlbumPhotosLoaded(data: List<AlbumPhoto>) {
        hideNoData()
        albumPhotos.clear()
        albumPhotos.addAll(data)

        // Skips an empty list, so coverId keeps its previous value.
        if (albumPhotos.size > 0) {
            coverId = albumPhotos.first().pid
        }
        recyclerViewAlbumPhotos.adapter?.notifyDataSetChanged()
    }

    /**
     * Passes the tapped grid position as index, together with aid and uid, to the full-screen
     * viewer.
     */
    override fun onClick(pos: Int) {
        val intent = Intent(this, FullScreenImageView::class.java)
        intent.putExtra("index", pos)
        intent.putExtra("aid", aid)
        intent.putExtra("uid", uid)
        startActivity(intent)
    }

    override fun onPictureClick(pos: Int) {

    }

    /**
     * Only the owner gets the action dialog. Choice 0 requests the photo's description, and choice
     * 1 requests its deletion. Both requests are built from the session, owner, album and photo
     * id.
     */
    override fun onLongClick(pos: Int) {
        if (uid == Prefs.currentUser()!!.uid) {
            val photo = albumPhotos[pos]

            dialogUtils.showSomethingToDoWithPhotoDialog(object : DialogCallback<Int> {
                override fun onDialogPositive(callbackData: Int) {
                    when (callbackData) {
                        0 -> {
                            presenter.requestPhotoDescription(TargetPhotoBody(
                                    Prefs.currentUser()!!.sessionBody, uid, aid, photo.pid
                            ))
                        }
                        1 -> {
                            presenter.requestPhotoToBeDeleted(TargetPhotoBody(
                                    Prefs.currentUser()!!.sessionBody, uid, aid, photo.pid
                            ))
                        }
                    }
                }

                override fun onDialogNegative() {

                }

            })
        }
    }

    /**
     * Reloads the album so the grid and coverId reflect the removal.
     */
    override fun onPhotoDeleted() {
        makeSnackbar(getString(R.string.deleted_photo))
        presenter.requestAlbumPhotos(uid, aid, false)
    }

    override fun onPhotoDescriptionEdited() {
        presenter.requestAlbumPhotos(uid, aid, false)
        makeSnackbar(getString(R.string.edited_photo))
    }

    /**
     * Receives the PhotoEdit and pid of the photo to edit, and opens a dialog prefilled with its
     * description and a checkbox for making it the cover.
     */
    override fun onPhotoInfoLoaded(data: PhotoEdit, pid: String) {
        // The cover ticked in this dialog is sent only when the dialog is applied.
        var chosenCoverId = coverId
        val dialogBuilder = MaterialDialog.Builder(this)
                .title(getString(R.string.edit_photo))
                .customView(R.layout.dialog_photo_edit, true)
                .positiveText(getString(R.string.apply))
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        val editTextDescription = dialog.findViewById<EditText>(R.id.fieldDescription)!!

                        val description = editTextDescription.text.toString()

                        // The cover is sent with every edit, so the cover choice is applied together
                        // with the description.
                        presenter.requestPhotoToBeEdited(TargetPhotoEditBody(
                                Prefs.currentUser()!!.sessionBody, uid,
                                aid, pid, chosenCoverId,
                                description
                        ))

                        // Hides the soft keyboard left open by the description field.
                        currentFocus?.apply {
                            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                                    as InputMethodManager
                            inputManager.hideSoftInputFromWindow(windowToken, 0)
                        }
                    }
                })

        dialogBuilder.build()
        val dialog = dialogBuilder.show()
        // Fields are looked up on the dialog returned by show(), which is the one on screen.
        val editTextDescription = dialog.findViewById<EditText>(R.id.fieldDescription)!!

        editTextDescription.setText(data.description)

        // If this photo is already the cover, the checkbox is hidden, and chosenCoverId can only
        // stay equal to coverId.
        if (coverId == pid) {
            dialog.findViewById<CheckBox>(R.id.fieldAlbumCover)!!.visibility = View.GONE
        }

        // For example, with coverId p1 and pid p5, ticking the box sets chosenCoverId to p5.
        // Unticking it sets chosenCoverId to the first photo's pid, which is p1 while the list is
        // unchanged.
        dialog.findViewById<CheckBox>(R.id.fieldAlbumCover)!!.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            chosenCoverId = if (isChecked) {
                pid
            } else {
                albumPhotos.first().pid
            }
        }
    }

    /**
     * Hides the uploading dialog that was opened before the upload started.
     */
    override fun onPhotoUploadFailed(error: String) {
        makeSnackbar(error)
        dialogUtils.hideUploadingDialog()
    }

    /**
     * Reloads the album and closes the uploading dialog after a successful upload.
     */
    override fun onPhotoUploaded() {
        makeSnackbar(getString(R.string.photo_uploaded))
        presenter.requestAlbumPhotos(uid, aid, false)
        dialogUtils.hideUploadingDialog()
    }
}
