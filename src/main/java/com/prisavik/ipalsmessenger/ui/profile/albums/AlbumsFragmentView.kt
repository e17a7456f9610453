/*
 * Shows a profile's albums in a list and lets the profile's owner add, edit and remove them
 * through dialogs. Once the fragment is ready it asks the presenter for albums. The presenter
 * answers through the IAlbumsView callbacks, which refill the albums list that backs the adapter.
 * Each successful add, edit or removal requests the full list again. albumsPage keeps the last
 * loaded page, and the edit dialog takes its viewPermissions from there, so onAlbumDetailsLoaded
 * depends on an earlier onAlbumsLoaded.
 */
package com.prisavik.ipalsmessenger.ui.profile.albums

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.DialogCallback
import com.prisavik.ipalsmessenger.data.network.model.request.AlbumEditOrCreateBody
import com.prisavik.ipalsmessenger.data.network.model.response.Album
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.adapter.AlbumAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpFragment
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.prisavik.ipalsmessenger.ui.profile.albumPhotos.AlbumPhotosView

class AlbumsFragmentView : BaseMvpFragment<IAlbumsView, IAlbumsPresenter>(), IAlbumsView,
    AdapterItemListener {

    override var presenter: IAlbumsPresenter = AlbumsPresenter()
    /**
     * Set only in onAlbumsLoaded, and because it is lateinit, reading it before the first
     * successful load throws.
     */
    private lateinit var albumsPage: AlbumsPage

    /**
     * The adapter receives this list by reference, so callbacks change it in place and then notify
     * the adapter; replacing the list would leave the adapter showing the old one.
     */
    private val albums = ArrayList<Album>()


    override fun onFragmentReady() {
        // The add button stays hidden until onAlbumsLoaded confirms that the viewer owns this
        // profile.
        view!!.findViewById<FloatingActionButton>(R.id.btnAddAlbum).hide()

        view!!.findViewById<RecyclerView>(R.id.recyclerViewAlbums).layoutManager =
            LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewAlbums).adapter =
            AlbumAdapter(activity!!, albums, this)

        // The safe cast and null-safe chain yield null when the activity is not a ProfileView or
        // has no profile yet, and that null uid is passed on as is.
        val uid = (activity!! as? ProfileView)?.profile?.userInfo?.uid

        presenter.requestAlbums(uid, true)
    }

    override fun layoutId(): Int = R.layout.fragment_albums

    override fun onAlbumsLoaded(data: AlbumsPage) {
        this.albumsPage = data

        albums.clear()
        albums.addAll(data.albums!!)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewAlbums).adapter?.notifyDataSetChanged()
        hideNoData()

        // Ownership check that ignores case, so a profile username "Ana" matches a signed-in "ana"
        // and the add button is shown.
        if ((activity!! as ProfileView).username.toLowerCase() == Prefs.currentUser()!!.username.toLowerCase()) {
            view!!.findViewById<FloatingActionButton>(R.id.btnAddAlbum).show()
            view!!.findViewById<FloatingActionButton>(R.id.btnAddAlbum).setOnClickListener {
                // The add dialog gets the page's viewPermissions, and a positive result goes
                // straight to requestAddAlbum; the outcome comes back in onAlbumAdded or
                // onAlbumAddFailed.
                dialogUtils.showAddAlbumDialog(
                    data.viewPermissions!!,
                    object : DialogCallback<AlbumEditOrCreateBody> {
                        override fun onDialogPositive(callbackData: AlbumEditOrCreateBody) {
                            presenter.requestAddAlbum(callbackData)
                        }

                        override fun onDialogNegative() {

                        }

                    }
                )
            }
        } else {
            view!!.findViewById<FloatingActionButton>(R.id.btnAddAlbum).hide()
        }
    }

    override fun onAlbumsEmptyOrError(error: String) {
        // The old rows are dropped too, so removing the last album leaves none listed.
        albums.clear()
        view!!.findViewById<RecyclerView>(R.id.recyclerViewAlbums).adapter?.notifyDataSetChanged()
        showNoData()
        // A snackbar appears only for a non-empty message, so an empty string just shows the
        // no-data state.
        if (error.isNotEmpty()) makeSnackbar(error)
    }

    override fun onPictureClick(pos: Int) {

    }

    /**
     * Opens AlbumPhotosView for the tapped album, passing its aid and title and the profile
     * owner's uid under the keys "aid", "title" and "uid".
     */
    override fun onClick(pos: Int) {
        val album = albums.get(pos)

        val i = Intent(activity!!, AlbumPhotosView::class.java)
        i.putExtra("aid", album.aid)
        i.putExtra(
            "uid",
            (activity!! as ProfileView).profile!!.userInfo.uid!!)
        i.putExtra("title", album.title)
        startActivity(i)
    }


    /**
     * Only the profile owner gets the manage dialog; for anyone else a long press does nothing.
     */
    override fun onLongClick(pos: Int) {
        if ((activity!! as ProfileView).username.toLowerCase() == Prefs.currentUser()!!.username.toLowerCase()) {
            val album = albums[pos]

            dialogUtils.showSomethingToDoWithAlbumDialog(
                album.title,
                object : DialogCallback<Int> {

                    override fun onDialogNegative() {}

                    override fun onDialogPositive(callbackData: Int) {
                        // Choice 0 fetches the album's details, which arrive in
                        // onAlbumDetailsLoaded and open the edit dialog; choice 1 removes the
                        // album; any other value is ignored.
                        when (callbackData) {
                            0 -> {
                                presenter.requestAlbumDetails(album.aid)
                                //edit
                            }
                            1 -> {
                                presenter.requestAlbumRemoval(album.aid)
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * The whole list is reloaded instead of inserting the new album locally, so the rows match
     * what the server returns.
     */
    override fun onAlbumAdded() {
        presenter.requestAlbums((activity!! as ProfileView).profile!!.userInfo.uid!!, true)
        makeSnackbar(getString(R.string.added_album))
    }

    override fun onAlbumAddFailed(error: String) {
        makeSnackbar(error)
    }

    override fun onAlbumRemoved() {
        presenter.requestAlbums((activity!! as ProfileView).profile!!.userInfo.uid!!, true)
        makeSnackbar(getString(R.string.removed_album))
    }

    override fun onAlbumEdited() {
        presenter.requestAlbums((activity!! as ProfileView).profile!!.userInfo.uid!!, true)
        makeSnackbar(getString(R.string.edited_album))
    }

    /**
     * Prefills the edit dialog with the fetched values and the permission choices from the last
     * loaded albumsPage, and passes the same aid through so the positive callback edits this
     * album.
     */
    override fun onAlbumDetailsLoaded(data: AlbumEdit, aid: String) {
        dialogUtils.showEditAlbumDialog(
            aid,
            albumsPage.viewPermissions!!,
            data.viewableBy,
            data.allowCommentsBy,
            data.title,
            data.description,
            data.location,
            object : DialogCallback<AlbumEditOrCreateBody> {
                override fun onDialogPositive(callbackData: AlbumEditOrCreateBody) {
                    presenter.requestAlbumEdit(
                        aid,
                        callbackData
                    )
                }

                override fun onDialogNegative() {
                }
            }
        )
    }
}
