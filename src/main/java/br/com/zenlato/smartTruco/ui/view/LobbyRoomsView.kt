/*
 * Shows the lobby's rooms in two swipeable lists, public and private, under one shared
 * pull-to-refresh layout and a tab bar. setRooms stores the full room list and reapplies the
 * current filter. applyRoomFilter then splits the rooms into the two lists, sorts them and
 * refreshes the adapters. The scroll, page and tab listeners enable refresh only while the visible
 * list sits at its top, and they keep the tab and the page in step. Room taps and refresh pulls go
 * out through listener.
 */
package br.com.zenlato.smartTruco.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.model.FilterState
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper
import br.com.zenlato.smartTruco.util.analytics.ClickTracker
import br.com.zenlato.smartTruco.widget.adapters.LobbyListAdapter
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo

class LobbyRoomsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Records a click just before each room selection is forwarded.
     */
    private val analytics = ClickTracker.getInstance()
    /**
     * Unfiltered copy of the last list passed to setRooms, kept so a new filter can be applied
     * without refetching rooms.
     */
    private val allRooms = mutableListOf<RoomInfo>()
    /**
     * publicRooms and privateRooms are handed to the adapters once in initViews, so they are
     * cleared and refilled in place, never reassigned.
     */
    private val publicRooms = mutableListOf<RoomInfo>()
    private val privateRooms = mutableListOf<RoomInfo>()

    /**
     * Current filter; setRooms reapplies it to every new room list.
     */
    private var roomFilter = FilterState()
    /**
     * Last at-top state of each list, stored per page so a page switch can restore the right
     * enabled state on the shared refresh layout.
     */
    private var publicRefreshEnabled = true
    private var privateRefreshEnabled = true

    /**
     * Backs get; a stored null entry makes get look the id up again.
     */
    private val viewCache = HashMap<Int, View?>()

    var listener: RoomSelectionListener? = null

    init {
        // Inflation must run first because bindListeners and initViews find their child views in
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_lobby_rooms, this)
        bindListeners()
        initViews()
    }

    private fun bindListeners() {
        get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { listener?.onRefresh() }

        // Click positions index the same lists that back the adapters, so a position maps straight
        // to its RoomInfo.
        get<ListView>(R.id.publicListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                notifyRoomSelected(publicRooms, position)
            }
        }
        get<ListView>(R.id.privateListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                notifyRoomSelected(privateRooms, position)
            }
        }
        get<ListView>(R.id.publicListView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Only the list on the current page updates the refresh layout, so scrolling the
                // off-screen list cannot enable or disable it.
                if (get<ViewPager>(R.id.roomListViewPager).currentItem == 0) {
                    publicRefreshEnabled = isListAtTop(get(R.id.publicListView), firstVisibleItem)
                    get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = publicRefreshEnabled
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) { }

        })
        get<ListView>(R.id.privateListView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (get<ViewPager>(R.id.roomListViewPager).currentItem == 1) {
                    privateRefreshEnabled = isListAtTop(get(R.id.privateListView), firstVisibleItem)
                    get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = privateRefreshEnabled
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) { }

        })
        get<ViewPager>(R.id.roomListViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Refresh is turned off while pages are dragged, so a sideways swipe cannot start
                // a refresh. Once the pager settles, the saved state of the current page is
                // restored.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (get<ViewPager>(R.id.roomListViewPager).currentItem == 0) {
                        get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = publicRefreshEnabled
                    }
                    if (get<ViewPager>(R.id.roomListViewPager).currentItem == 1) {
                        get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = privateRefreshEnabled
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Keeps the tab bar in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> get<LobbyTabView>(R.id.lobbyTabView).setSelectedTab(LobbyTabView.LobbyTab.PUBLIC)
                    1 -> get<LobbyTabView>(R.id.lobbyTabView).setSelectedTab(LobbyTabView.LobbyTab.PRIVATE)
                }
            }

        })
        get<LobbyTabView>(R.id.lobbyTabView).setListener(object : LobbyTabView.OnTabSelectedListener {
            override fun onTabSelected(tab: LobbyTabView.LobbyTab) {
                // Any tab other than PUBLIC maps to page 1.
                get<ViewPager>(R.id.roomListViewPager).currentItem = if (tab == LobbyTabView.LobbyTab.PUBLIC) 0 else 1
            }

        })
    }

    private fun initViews() {
        get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.lobby_background_green, R.color.lobby_background_light_green)
        get<ListView>(R.id.publicListView).adapter = LobbyListAdapter(context, publicRooms)
        get<ListView>(R.id.privateListView).adapter = LobbyListAdapter(context, privateRooms)
        // Restores the saved tab, defaulting to PUBLIC, so that the tab bar and the pager open on
        // the same page.
        val lobbyTab: LobbyTabView.LobbyTab = SharedPrefsWrapper.getInstance().getEnum("lobby_tab_view_state", LobbyTabView.LobbyTab.PUBLIC)
        get<LobbyTabView>(R.id.lobbyTabView).setSelectedTab(lobbyTab)
        // The adapter is set before currentItem so the pager has pages to move to.
        get<ViewPager>(R.id.roomListViewPager).adapter = LobbyPagerAdapter()
        get<ViewPager>(R.id.roomListViewPager).currentItem = if (lobbyTab == LobbyTabView.LobbyTab.PUBLIC) 0 else 1
    }

    private fun matchesDeckType(room: RoomInfo): Boolean {
        // A null deck type in the filter accepts every deck.
        return roomFilter.deckType == null || roomFilter.deckType == room.deckType
    }

    private fun isSupportedPlayerCount(room: RoomInfo): Boolean {
        // Rooms with any other player count are dropped whatever the filter says.
        return room.numberOfPlayers == NumberOfPlayers.TWO || room.numberOfPlayers == NumberOfPlayers.FOUR || room.numberOfPlayers == NumberOfPlayers.SIX
    }

    private fun matchesNumberOfMatches(room: RoomInfo): Boolean {
        // NONE means no limit on the number of matches.
        return roomFilter.numberOfMatches == NumberOfMatches.NONE || roomFilter.numberOfMatches == room.numberOfMatches
    }

    private fun matchesNumberOfPlayers(room: RoomInfo): Boolean {
        // NONE means no limit on the number of players.
        return roomFilter.numberOfPlayers == NumberOfPlayers.NONE || roomFilter.numberOfPlayers == room.numberOfPlayers
    }

    // True when the list is scrolled to its very top, so pull-to-refresh may start.
    private fun isListAtTop(view: ListView, firstVisiblePosition: Int): Boolean {
        // With no rows there is nothing to scroll, so top counts as 0. A negative top means the
        // first row is partly scrolled off, so position 0 with a top of -12 gives false.
        val top: Int = if (view.childCount == 0) 0 else view.getChildAt(0).top
        return firstVisiblePosition == 0 && top >= 0
    }

    private fun notifyRoomSelected(rooms: List<RoomInfo>, index: Int) {
        analytics.trackClick()
        // index is used directly, so it must be a valid position in rooms.
        listener?.onRoomSelected(rooms[index])
    }

    /**
     * Tells both adapters their lists changed. Each empty-state label shows only while its list
     * has no rooms.
     */
    private fun refreshLists() {
        (get<ListView>(R.id.publicListView).adapter as LobbyListAdapter).notifyDataSetChanged()
        (get<ListView>(R.id.privateListView).adapter as LobbyListAdapter).notifyDataSetChanged()
        get<CustomTextView>(R.id.emptyPublicListTextView).visibility = if (publicRooms.size > 0) View.GONE else View.VISIBLE
        get<CustomTextView>(R.id.emptyPrivateListTextView).visibility = if (privateRooms.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * Rebuilds both lists from allRooms and keeps a room only if it passes every check below.
     * Rooms with a password go to the private list and all others to the public list.
     */
    fun applyRoomFilter(roomFilter: FilterState) {
        this.roomFilter = roomFilter
        publicRooms.clear()
        privateRooms.clear()
        for (each in allRooms) {
            if (!matchesNumberOfPlayers(each) || !matchesNumberOfMatches(each) || !matchesDeckType(each) || !isSupportedPlayerCount(each))
                continue
            // Only rooms that are partly filled are kept. For example, a FOUR room with 2 players
            // seated stays, but one with 0 or 4 seated is skipped.
            if (each.currentNumberOfPlayers <= 0 || each.currentNumberOfPlayers >= each.numberOfPlayers.intValue())
                continue

            if (each.hasPassword) privateRooms.add(each)
            else publicRooms.add(each)
        }
        // Both lists are sorted by description, ignoring case.
        publicRooms.sortWith(RoomDescriptionComparator)
        privateRooms.sortWith(PrivateRoomDescriptionComparator)
        refreshLists()
    }

    /**
     * Reloads the empty-state and tab texts from resources, then redraws both lists.
     */
    fun refreshEmptyState() {
        get<CustomTextView>(R.id.emptyPublicListTextView).text = context.getString(R.string.lobby_public_list_empty)
        get<CustomTextView>(R.id.emptyPrivateListTextView).text = context.getString(R.string.lobby_private_list_empty)
        get<LobbyTabView>(R.id.lobbyTabView).updateTexts()
        refreshLists()
    }

    fun setRooms(newRooms: List<RoomInfo>) {
        // Stops the refresh spinner whenever new rooms arrive.
        get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        allRooms.clear()
        allRooms.addAll(newRooms)
        // Reapplies the filter already in effect, so a refresh does not reset it.
        applyRoomFilter(roomFilter)
    }

    /**
     * Starts the refresh spinner without calling onRefresh.
     */
    fun showRefreshing() {
        get<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    // Finds a child view by id, caching the lookup.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> get(id: Int): T {
        var view = viewCache[id]
        // The cast below is unchecked, so asking for the wrong view type fails at the caller
        // rather than here.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache[id] = view
        }
        return view as T
    }

    /**
     * Callbacks for the owner of this view: a room tapped in either list, or a pull-to-refresh
     * request.
     */
    interface RoomSelectionListener {
        fun onRoomSelected(room: RoomInfo)

        fun onRefresh()
    }
}
