/*
 * Drives the friends screen's expandable list from a map of profiles keyed by group name.
 * groupsNames fixes the number and order of groups and the keys used for lookup. titles only
 * changes the text on the group headers, so updateGroups never moves children. Child rows are
 * built fresh on every call. Rows in the first group get accept and decline buttons, and rows in
 * other groups react to a tap; every answer goes to the caller's callbacks.
 */
package br.com.zenlato.smartTruco.widget.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.persistence.database.FriendProfile
import br.com.zenlato.smartTruco.ui.view.FriendView

/**
 * The friends screen's list: group 0 holds the friendship requests received (each with accept and
 * decline), group 1 the friends. A tap on a friend hands it to onFriendClick.
 */
class FriendsListAdapter(
    private val groupsNames: List<String>,
    val childrenByGroup: HashMap<String, List<FriendProfile>>,
    private val onFriendClick: (FriendProfile?) -> Unit,
    private val onRequestAnswered: (FriendProfile, Boolean) -> Unit
) : BaseExpandableListAdapter() {

    /** The titles shown for the groups, in the groups' order. */
    private var titles: List<String> = groupsNames

    /**
     * Replaces only the header texts. A shorter list falls back to the group's key name in
     * getGroupView, and the group count still comes from groupsNames.
     */
    fun updateGroups(names: List<String>) {
        titles = names
        notifyDataSetChanged()
    }

    /** A friend renamed himself: the rows showing him show the new name. */
    fun updateFriendName(oldName: String, newName: String) {
        // Profiles are changed in place across all groups, so every profile with the old name is
        // renamed, including duplicates. notifyDataSetChanged then redraws the rows with the
        // changed profiles.
        childrenByGroup.values.flatten().filter { it.name == oldName }.forEach { it.name = newName }
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = groupsNames.size

    /**
     * A group name missing from the map counts as an empty group instead of failing.
     */
    override fun getChildrenCount(groupPosition: Int): Int = children(groupPosition).size

    override fun getGroup(groupPosition: Int): Any = groupsNames[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): FriendProfile =
        children(groupPosition)[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // Only a recycled TextView is reused as a header; anything else is replaced by a new
        // padded TextView.
        val view = convertView as? TextView ?: TextView(parent.context).apply {
            val padding = resources.getDimensionPixelSize(R.dimen.space_15)
            setPadding(padding, padding, padding, padding)
        }
        // Example: with titles of size 1, group 1 shows groupsNames[1].
        view.text = titles.getOrElse(groupPosition) { groupsNames[groupPosition] }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val friend = getChild(groupPosition, childPosition)
        // convertView is ignored and a new row is built every time, so listeners and profiles
        // never carry over from a recycled row.
        val row = LinearLayout(parent.context)
        val friendView = FriendView(parent.context)
        friendView.profile = friend
        // A width of 0 with weight 1 lets the friend view take whatever width the buttons leave.
        // Its height is twice space_35.
        row.addView(friendView, LinearLayout.LayoutParams(0, parent.resources.getDimensionPixelSize(R.dimen.space_35) * 2, 1f))
        // Group 0 is taken as the requests group by its position. Rows there get two buttons and
        // no row click; rows in other groups get only the row click.
        if (groupPosition == 0) {
            // true means accept and false means decline. The friend captured here is this row's
            // own profile.
            row.addView(answerButton(row, R.string.button_accept) { onRequestAnswered(friend, true) })
            row.addView(answerButton(row, R.string.dialog_btn_no) { onRequestAnswered(friend, false) })
        } else {
            row.setOnClickListener { onFriendClick(friend) }
        }
        return row
    }

    private fun answerButton(row: ViewGroup, text: Int, action: () -> Unit): Button =
        Button(row.context).apply {
            setText(text)
            setOnClickListener { action() }
        }

    /**
     * Children are looked up by the group's key in groupsNames, not by its displayed title.
     */
    private fun children(groupPosition: Int): List<FriendProfile> =
        childrenByGroup[groupsNames[groupPosition]] ?: emptyList()
}
