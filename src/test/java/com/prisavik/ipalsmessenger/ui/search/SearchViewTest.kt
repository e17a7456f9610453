/*
 * Runs the member search screen against the stub site. Each test starts the activity, waits for
 * the filters button to show and reads usernames from the activity's searchResults. The tests
 * cover paging on scroll, saved parameters, the filter panel, the city autocomplete and the sort
 * menu, and they check that the chosen filters and sort are written to Prefs. One test starts a
 * new query while the old one is still paging, and checks that a late page of the old query is not
 * mixed into the new list.
 */
package com.prisavik.ipalsmessenger.ui.search

import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import com.prisavik.ipalsmessenger.ui.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** J60–J63: anna searches the site's members. */
class SearchViewTest : SignedInTest() {

    private lateinit var a: SearchView
    /**
     * Usernames in the order the app holds them.
     */
    private fun found() = a.searchResults.map { it.userInfo.username!! }

    private fun start() {
        a = Robolectric.buildActivity(SearchView::class.java).setup().get()
        waitUntil { a.findViewById<View>(R.id.fabFilters).visibility == View.VISIBLE }
    }

    @Test
    fun defaultSearchThenMoreOnScrolling() {
        // 25 extra members make the first answer a full page of 20; scrolling brings the total to
        // 36, so 11 fixture members also match the default search.
        addPenPals(25)
        start()
        assertEquals(20, found().size)
        // Scrolling far past the end asks for the next page.
        a.findViewById<RecyclerView>(R.id.recyclerViewSearch).scrollBy(0, 20000)
        waitUntil { found().size == 36 }
        // No member appears twice across the two pages.
        assertEquals(36, found().toSet().size)
    }

    @Test
    fun savedParametersAreUsedOnStart() {
        // Saved before start, so the first search uses these values instead of the default.
        Prefs.setSearchParameters(SearchBody(Prefs.currentUser()!!.sessionBody, sex = arrayListOf("male"), countries = arrayListOf("DE", "IT")))
        start()
        assertEquals(setOf("ben", "filip"), found().toSet())
    }

    @Test
    fun filtersApplyEveryChosenValueAndAreSaved() {
        start()
        a.findViewById<View>(R.id.fabFilters).performClick()
        a.findViewById<View>(R.id.filterFemale).performClick()
        a.findViewById<View>(R.id.filterCountries).performClick()
        // Both countries are ticked in the multi-choice list before it is confirmed.
        tapItem("Germany"); tapItem("Japan"); positive()
        a.findViewById<View>(R.id.btnApplyFilters).performClick()
        waitUntil { found().toSet() == setOf("greta", "emi") }
        val saved = Prefs.searchParameters()!!
        assertEquals(setOf("DE", "JP"), saved.countries.toSet())
        assertEquals(listOf("female"), saved.sex)
    }

    @Test
    fun cityFromTheAutocompleteNarrowsTheSearch() {
        start()
        val city = a.findViewById<AutoCompleteTextView>(R.id.filterCity)
        city.setText("Ma")
        // Suggestions come back from the site, so this waits until exactly one matches "Ma".
        waitUntil { city.adapter?.count == 1 }
        assertEquals("Madrid, Spain", city.adapter.getItem(0))
        city.showDropDown(); idle()
        // Clicks the suggestion through the popup's list as a tap would, so the app takes the
        // city's id from the chosen item.
        shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.listView!!.let { it.performItemClick(it.getChildAt(0), 0, 0) }
        a.findViewById<View>(R.id.btnApplyFilters).performClick()
        waitUntil { found() == listOf("carla") }
        assertEquals(3117735, Prefs.searchParameters()!!.city)
    }

    @Test
    fun aNewQueryReplacesTheListWhenScrolledBeforeItAnswers() {
        addPenPals(25)
        start()
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewSearch)
        // The sort change and the scroll both happen while the site lock is held, so the site
        // answers neither until both requests are under way.
        onSite {
            shadowOf(a).clickMenuItem(R.id.action_sort_newest_first)
            list.scrollBy(0, 20000)
        }
        // "pal25" is the newest member, so the new sort has answered.
        waitUntil { found().firstOrNull() == "pal25" }
        runFor(1000)
        // Only the first page of the new order; the page the scroll asked for under the old query
        // must not be appended.
        assertEquals(20, found().size)

        row(list, 0)
        a.findViewById<View>(R.id.fabFilters).performClick()
        a.findViewById<View>(R.id.filterFemale).performClick()
        // Same race as above, with a filter change in place of the sort.
        onSite {
            a.findViewById<View>(R.id.btnApplyFilters).performClick()
            list.scrollBy(0, 20000)
        }
        // The pen pals are all male, so none may be left under the female filter.
        waitUntil { found().none { it.startsWith("pal") } }
        runFor(1000)
        assertTrue(found().isNotEmpty() && found().none { it.startsWith("pal") })
    }

    @Test
    fun sortMenuReordersAndIsSaved() {
        start()
        assertEquals("carla", found().first())
        shadowOf(a).clickMenuItem(R.id.action_sort_newest_first)
        waitUntil { found().first() == "kaito" }
        // Choosing newest first saves "id" as the sort.
        assertEquals("id", Prefs.searchParameters()!!.sort)
    }
}
