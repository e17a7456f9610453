/*
 * Runs the search screen: it shows paged search results in a list and lets the user edit search
 * filters in a sliding-up panel. One mutable searchBody holds every filter, sort and page value;
 * the checkboxes, dialogs and menu write into it, and it is sent to the presenter, whose replies
 * arrive in onSearchResultsReceived or the two onSearchResultsEmpty overloads. onActivityReady
 * sends the first request in "init" mode. The first reply that carries non-empty country and
 * language lists builds the filter controls and clears that mode. Page 1 replies replace
 * searchResults and later pages append to it, while the loading flag stops the scroll listener
 * from asking for more than one page at a time.
 */
package com.prisavik.ipalsmessenger.ui.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.AdapterItemListener
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.Theme
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.City
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResult
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.adapter.SearchAdapter
import com.prisavik.ipalsmessenger.ui.base.BaseMvpActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import kotlinx.android.synthetic.main.activity_search.*

class SearchView : BaseMvpActivity<ISearchView, ISearchPresenter>(), ISearchView, AdapterItemListener {

    // Kept as a field so the scroll listener can ask for the last visible position. It is assigned
    // in onActivityReady before that listener is attached.
    private lateinit var llm: LinearLayoutManager
    override var presenter: ISearchPresenter = SearchPresenter()

    // Paging gate: the scroll listener asks for a new page only while this is false. Only
    // onSearchResultsReceived sets it to false, so after an empty reply, scroll paging stays off
    // until a new request returns results.
    var loading = true
    // Given to SearchAdapter as the same list object, so every change here must be followed by
    // notifyDataSetChanged for the list to update.
    val searchResults = ArrayList<SearchResult>()
    // Built from the current user's sessionBody, so a user must be logged in when the activity is
    // created, or the !! throws. onActivityReady replaces it with the saved parameters when there
    // are any.
    var searchBody = SearchBody(Prefs.currentUser()!!.sessionBody)

    override val layoutId = R.layout.activity_search

    // Sets up the list, loads saved filters, sends the first page-1 request in "init" mode,
    // attaches the listeners and then applies the theme colours.
    override fun onActivityReady() {
        // Kept hidden until a reply arrives, because every result handler shows it again.
        fabFilters.hide()

        llm = LinearLayoutManager(this)
        recyclerViewSearch.layoutManager = llm
        recyclerViewSearch.adapter = SearchAdapter(this, searchResults, this)
        recyclerViewSearch.addItemDecoration(DividerItemDecoration(recyclerViewSearch.context, llm.orientation))

        // Saved parameters replace the session-based body entirely, so a restored search keeps its
        // earlier filters and sort.
        Prefs.searchParameters()?.let {
            searchBody = it
        }

        searchBody.mode = "init"
        searchBody.page = 1
        // Requests for "init" and for applied filters pass true as the second argument, while sort
        // changes and scroll paging pass false.
        presenter.requestSearch(searchBody, true)

        initListeners()

        val theme = Prefs.theme()
        // Only the DARK and LIGHT themes recolour the panel; any other theme value leaves the
        // colours from the layout.
        if (theme == Theme.DARK.theme) {
            paramsScrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.darkColorBackground))
            filterCity.setTextColor(ContextCompat.getColor(this, R.color.darkColorText))
            paramsDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.darkColorPrimary))
        } else if (theme == Theme.LIGHT.theme) {
            paramsScrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.blueColorBackground))
            filterCity.setTextColor(ContextCompat.getColor(this, R.color.blueColorText))
            paramsDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.blueColorPrimary))
        }
    }

    override fun onBackPressed() {
        // With the filter panel open, Back only collapses the panel and does not leave the screen.
        if (layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    private fun initListeners() {

        // Keeps slidr and the FAB in step with the panel: slidr is unlocked and the FAB shown only
        // when the panel is COLLAPSED, and every other state locks slidr and hides the FAB.
        layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {

            }

            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {

                when (newState) {

                    SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                        slidr.unlock()
                        fabFilters.show()
                        // The filter text fields can still hold focus after the panel closes, so
                        // the keyboard is hidden through whichever view has focus.
                        currentFocus?.let {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }

                    else -> {
                        slidr.lock()
                        fabFilters.hide()
                    }
                }
            }
        })

        fabFilters.setOnClickListener {
            fabFilters.hide()
            layout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }

        // Attaches the paging listener, which reads llm, so it must run after onActivityReady has
        // set llm.
        recyclerViewSearch.setOnScrollListener(onScrollListener)

        // Text fields are read only here, while checkboxes and dialogs write into searchBody as
        // soon as they change. Whatever is in searchBody at the moment of the tap is what gets
        // searched.
        btnApplyFilters.setOnClickListener {

            fabFilters.hide()

            // A new filter query always restarts at page 1, and no scroll pages on until it answers.
            searchBody.page = 1
            loading = true
            searchBody.username = filterUsername.text.toString()
            searchBody.keywords = filterKeywords.text.toString()
            // Clearing the city text removes the chosen city. Non-empty text keeps whatever id was
            // last picked from the dropdown, even if the text was edited afterwards.
            if (filterCity.text.isNullOrEmpty()) {
                searchBody.city = 0
                searchBody.cityString = ""
            }
            presenter.requestSearch(searchBody, true)

            layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED

            // Saved after the request is sent, so the next opening of the screen restores these
            // filters through onActivityReady.
            Prefs.setSearchParameters(searchBody)
        }
    }

    // Fills the filter controls from saved parameters or defaults, then attaches the listeners
    // that write each control into searchBody. The four lists come from a search reply, and each
    // list's order sets the order of items in its dialog.
    private fun initFiltersLayout(countries: List<NameValueTuple>,
                                  languages: List<NameValueTuple>,
                                  continents: List<NameValueTuple>,
                                  lookingFor: List<NameValueTuple>) {

        // Restored states are set before the checked-change listeners below are attached. If this
        // order were reversed, restoring a checked box would add "male" or "female" a second time
        // to a sex list that already holds it.
        Prefs.searchParameters()?.let {
            filterAge1.text = it.age1.toString()
            filterAge2.text = it.age2.toString()

            // This is element equality on the sex collection, so an entry "female" does not count
            // as "male".
            if (it.sex.contains("male")) {
                filterMale.isChecked = true
            }
            if (it.sex.contains("female")) {
                filterFemale.isChecked = true
            }

            filterPhoto.isChecked = it.photoOnly
            filterOnline.isChecked = it.onlineOnly
            filterCity.setText(it.cityString)
            filterNative.isChecked = it.nativeOnly
            filterLanguageSpeak.isChecked = it.learningKnown

            filterUsername.setText(it.username)
            filterKeywords.setText(it.keywords)

        } ?: run {
            // With no saved parameters, the 16 to 110 range is written to both the labels and
            // searchBody, so the request body matches what is shown.
            filterAge1.text = 16.toString()
            filterAge2.text = 110.toString()
            searchBody.age1 = 16
            searchBody.age2 = 110

            filterMale.isChecked = false
            filterFemale.isChecked = false
        }

        // Position in this list is age minus 13: for example, age 16 sits at index 3 and 110 at
        // index 97. The preselected index is therefore searchBody.age1 - 13.
        val ages = ArrayList<String>()
        (13..110).forEach { ages.add(it.toString()) }

        filterAge1.setOnClickListener {
            MaterialDialog.Builder(this@SearchView)
                    .items(ages)
                    .itemsCallbackSingleChoice(searchBody.age1 - 13, object : MaterialDialog.ListCallbackSingleChoice {
                        override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?): Boolean {
                            searchBody.age1 = ages[position].toInt()
                            filterAge1.text = ages[position]
                            // The dialog is dismissed here so one tap both picks an age and closes
                            // the picker.
                            dialog!!.dismiss()
                            return false
                        }
                    }).show()
        }

        filterAge2.setOnClickListener {
            MaterialDialog.Builder(this@SearchView)
                    .items(ages)
                    .itemsCallbackSingleChoice(searchBody.age2 - 13, object : MaterialDialog.ListCallbackSingleChoice {
                        override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?): Boolean {
                            searchBody.age2 = ages[position].toInt()
                            filterAge2.text = ages[position]
                            dialog!!.dismiss()
                            return false
                        }
                    }).show()
        }

        // Checking adds the value to searchBody.sex and unchecking removes it, so the list mirrors
        // the two checkboxes.
        filterMale.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                searchBody.sex.add("male")
            } else {
                searchBody.sex.removeAt(searchBody.sex.indexOf("male"))
            }
        }

        filterFemale.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                searchBody.sex.add("female")
            } else {
                searchBody.sex.removeAt(searchBody.sex.indexOf("female"))
            }
        }

        filterPhoto.setOnCheckedChangeListener { buttonView, isChecked ->
            searchBody.photoOnly = isChecked
        }

        filterOnline.setOnCheckedChangeListener { buttonView, isChecked ->
            searchBody.onlineOnly = isChecked
        }

        filterNative.setOnCheckedChangeListener { buttonView, isChecked ->
            searchBody.nativeOnly = isChecked
        }

        filterLanguageSpeak.setOnCheckedChangeListener { buttonView, isChecked ->
            searchBody.learningKnown = isChecked
        }

        // Names are kept in the same order as countries, so a dialog position maps straight back
        // to countries[position].value.
        val countriesList = ArrayList<String>()
        countries.forEach { country -> countriesList.add(country.name) }

        filterCountries.setOnClickListener {

            // Turns the stored country values back into dialog positions by comparing every stored
            // value with every option. A stored value that no longer appears in the options is
            // simply not preselected.
            val preSelectedItems = ArrayList<Int>()
            if (searchBody.countries.isNotEmpty()) {
                countries.withIndex().forEach { entry ->
                    searchBody.countries.forEach {
                        if (it == entry.value.value) {
                            preSelectedItems.add(entry.index)
                        }
                    }
                }
            }

            MaterialDialog.Builder(this@SearchView)
                    .items(countriesList)
                    .itemsCallbackMultiChoice(preSelectedItems.toTypedArray(), object : MaterialDialog.ListCallbackMultiChoice {
                        // Replaces the whole selection with the checked positions, so unchecking
                        // an item in the dialog also removes it from searchBody.
                        override fun onSelection(dialog: MaterialDialog?, which: Array<Int>?, text: Array<out CharSequence>?): Boolean {
                            searchBody.countries.clear()
                            which?.forEach {
                                searchBody.countries.add(countries[it].value)
                            }
                            return true
                        }
                    })
                    .positiveText(getString(R.string.select))
                    .negativeText(getString(R.string.clear))
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            // The "clear" button empties the filter whatever was checked in the
                            // dialog.
                            searchBody.countries.clear()
                        }
                    })
                    .show()
        }

        // Languages use the same name-list, preselect and replace pattern as countries, with
        // positions mapped back through languages.
        val languageList = ArrayList<String>()
        languages.forEach { lang -> languageList.add(lang.name) }
        filterLanguages.setOnClickListener {

            val preSelectedItems = ArrayList<Int>()
            if (searchBody.languages.isNotEmpty()) {
                languages.withIndex().forEach { entry ->
                    searchBody.languages.forEach {
                        if (it == entry.value.value) {
                            preSelectedItems.add(entry.index)
                        }
                    }
                }
            }

            MaterialDialog.Builder(this@SearchView)
                    .items(languageList)
                    .itemsCallbackMultiChoice(preSelectedItems.toTypedArray(), object : MaterialDialog.ListCallbackMultiChoice {
                        override fun onSelection(dialog: MaterialDialog?, which: Array<Int>?, text: Array<out CharSequence>?): Boolean {
                            searchBody.languages.clear()
                            which?.forEach {
                                searchBody.languages.add(languages[it].value)
                            }
                            return true
                        }
                    })
                    .positiveText(getString(R.string.select))
                    .negativeText(getString(R.string.clear))
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            searchBody.languages.clear()
                        }
                    })
                    .show()
        }

        // Continents follow the same pattern, mapped back through continents.
        val continentList = ArrayList<String>()
        continents.forEach { con -> continentList.add(con.name) }
        filterContinents.setOnClickListener {

            val preSelectedItems = ArrayList<Int>()
            if (searchBody.continents.isNotEmpty()) {
                continents.withIndex().forEach { entry ->
                    searchBody.continents.forEach {
                        if (it == entry.value.value) {
                            preSelectedItems.add(entry.index)
                        }
                    }
                }
            }

            MaterialDialog.Builder(this@SearchView)
                    .items(continentList)
                    .itemsCallbackMultiChoice(preSelectedItems.toTypedArray(), object : MaterialDialog.ListCallbackMultiChoice {
                        override fun onSelection(dialog: MaterialDialog?, which: Array<Int>?, text: Array<out CharSequence>?): Boolean {
                            searchBody.continents.clear()
                            which?.forEach {
                                searchBody.continents.add(continents[it].value)
                            }
                            return true
                        }
                    })
                    .positiveText(getString(R.string.select))
                    .negativeText(getString(R.string.clear))
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            searchBody.continents.clear()
                        }
                    })
                    .show()
        }

        // "Looking for" options follow the same pattern, mapped back through lookingFor.
        val lookingForList = ArrayList<String>()
        lookingFor.forEach { option -> lookingForList.add(option.name) }
        filterLookingFor.setOnClickListener {

            val preSelectedItems = ArrayList<Int>()
            if (searchBody.lookingFor.isNotEmpty()) {
                lookingFor.withIndex().forEach { entry ->
                    searchBody.lookingFor.forEach {
                        if (it == entry.value.value) {
                            preSelectedItems.add(entry.index)
                        }
                    }
                }
            }

            MaterialDialog.Builder(this@SearchView)
                    .items(lookingForList)
                    .itemsCallbackMultiChoice(preSelectedItems.toTypedArray(), object : MaterialDialog.ListCallbackMultiChoice {
                        override fun onSelection(dialog: MaterialDialog?, which: Array<Int>?, text: Array<out CharSequence>?): Boolean {
                            searchBody.lookingFor.clear()
                            which?.forEach {
                                searchBody.lookingFor.add(lookingFor[it].value)
                            }
                            return true
                        }
                    })
                    .positiveText(getString(R.string.select))
                    .negativeText(getString(R.string.clear))
                    .onNegative(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            searchBody.lookingFor.clear()
                        }
                    })
                    .show()
        }

        // These two lists run in parallel: cityAdapterValues[i] is the name of
        // cityAdapterValuesCities[i]. Each update clears and refills both together, so a dropdown
        // position indexes both lists.
        val cityAdapterValues = ArrayList<String>()
        val cityAdapterValuesCities = ArrayList<City>()
        filterCity.setOnItemClickListener { parent, view, position, id ->
            searchBody.city = cityAdapterValuesCities[position].id.toInt()
            searchBody.cityString = cityAdapterValues[position]
        }
        filterCity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Every non-empty edit sends a city query, and each reply builds a new adapter
                // from the lists. Emptying the field clears the lists but keeps the current
                // adapter.
                if (s != null && s.isNotEmpty()) {
                    RequestHelper.cityQuery(s.toString(), object : RequestCallback<List<City>> {
                        // On a failed query, the suggestions are emptied so stale cities cannot be
                        // picked.
                        override fun onError(message: String) {
                            cityAdapterValues.clear()
                            cityAdapterValuesCities.clear()
                            filterCity.setAdapter(ArrayAdapter<String>(this@SearchView, R.layout.dropdown_item_city, cityAdapterValues))
                        }

                        override fun onSuccess(data: List<City>?, message: String) {

                            // A null or empty reply also empties the suggestions rather than
                            // keeping the previous ones.
                            if (data != null && data.isNotEmpty()) {
                                cityAdapterValues.clear()
                                cityAdapterValuesCities.clear()
                                data.forEach {
                                    cityAdapterValues.add(it.name)
                                    cityAdapterValuesCities.add(it)
                                }
                                filterCity.setAdapter(ArrayAdapter<String>(this@SearchView, R.layout.dropdown_item_city, cityAdapterValues))
                            } else {
                                cityAdapterValues.clear()
                                cityAdapterValuesCities.clear()
                                filterCity.setAdapter(ArrayAdapter<String>(this@SearchView, R.layout.dropdown_item_city, cityAdapterValues))
                            }

                        }

                        override fun onCompleted() {}
                    })
                } else {
                    cityAdapterValues.clear()
                    cityAdapterValuesCities.clear()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onPictureClick(pos: Int) {}

    // Opens the profile of the tapped result, passing only its username as the "username" extra.
    override fun onClick(pos: Int) {
        val username = searchResults[pos].userInfo.username!!
        val uid = searchResults[pos].userInfo.uid!!

        val intent = Intent(this, ProfileView::class.java)
        intent.putExtra("username", username)
        startActivity(intent)
    }

    override fun onLongClick(pos: Int) {}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu!!)

        return super.onCreateOptionsMenu(menu)
    }

    // Every menu selection, including one that matches no sort item, resets to page 1, sends the
    // request and saves the parameters. An unmatched item leaves the sort as it was.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_sort_last_modified -> searchBody.sort = "modified"
            R.id.action_sort_last_online -> searchBody.sort = "last_login"
            R.id.action_sort_newest_first -> searchBody.sort = "id"
        }

        searchBody.page = 1
        loading = true
        presenter.requestSearch(searchBody, false)

        Prefs.setSearchParameters(searchBody)

        return super.onOptionsItemSelected(item)
    }

    // An empty page 1 clears the list and shows the empty state. An empty later page keeps the
    // results already shown. loading stays true, which ends scroll paging for this result set.
    override fun onSearchResultsEmpty() {

        if (searchBody.page == 1) {
            showNoData()
            searchResults.clear()
            recyclerViewSearch.adapter?.notifyDataSetChanged()
        }

        loading = true
        fabFilters.show()
    }

    // Same as the overload above, but the reply may also carry the filter lists used to build the
    // panel.
    override fun onSearchResultsEmpty(data: SearchResponse) {
        // Whenever countries and languages are non-empty, continents and lookingFor must be
        // non-null too, or the !! below throws.
        if (data.countries != null && data.languages != null && data.countries.isNotEmpty() && data.languages.isNotEmpty()) {
            val countries = data.countries
            val languages = data.languages
            val continents = data.continents!!
            val lookingFor = data.lookingFor!!
            initFiltersLayout(countries, languages, continents, lookingFor)

            // Clearing "init" mode means later requests, such as paging or re-filtering, are sent
            // with an empty mode.
            searchBody.mode = ""
        }

        if (searchBody.page == 1) {
            showNoData()
            searchResults.clear()
            recyclerViewSearch.adapter?.notifyDataSetChanged()
        }

        loading = true
        fabFilters.show()
    }

    override fun onSearchResultsReceived(data: SearchResponse) {
        if (data.countries != null && data.languages != null && data.countries.isNotEmpty() && data.languages.isNotEmpty()) {
            val countries = data.countries
            val languages = data.languages
            val continents = data.continents!!
            val lookingFor = data.lookingFor!!
            initFiltersLayout(countries, languages, continents, lookingFor)

            searchBody.mode = ""
        }

        // Any reply with results hides the empty state, even when it is a later page.
        hideNoData()

        // Page 1 replaces the list and later pages append to it. For example, page 2 adds its
        // results after those of page 1.
        if (searchBody.page == 1) {
            searchResults.clear()
        }

        searchResults.addAll(data.results)
        recyclerViewSearch.adapter?.notifyDataSetChanged()

        // Turns scroll paging back on now that this page is in the list.
        loading = false
        fabFilters.show()
    }

    // Loads the next page once the list is scrolled close to its end
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only downward scrolls can trigger a load, so scrolling up never requests a page.
            if (dy > 0) {
                val lastVisibleItem = llm.findLastVisibleItemPosition()
                if (!loading) {
                    // The trigger point is seven items before the end. With 20 results it fires
                    // once position 13 (20 - 1 - 6) is visible, and with 6 or fewer results any
                    // downward scroll fires it.
                    if (lastVisibleItem >= searchResults.size - 1 - 6) {
                        // The flag is set before the request so further scroll events cannot
                        // request the same page again while it loads.
                        loading = true
                        searchBody.page = searchBody.page + 1
                        presenter.requestSearch(searchBody, false)
                    }
                }
            }
        }
    }
}
