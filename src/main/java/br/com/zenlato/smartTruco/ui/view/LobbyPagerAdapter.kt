/*
 * Supplies the lobby's two ViewPager pages by finding views already present in the pager's layout
 * instead of creating them: position 0 is the public list, 1 the private list.
 */
package br.com.zenlato.smartTruco.ui.view

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import br.com.zenlato.smartTruco.R

class LobbyPagerAdapter : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, i: Int): Any {
        val resId: Int = when (i) {
            0 -> R.id.public_list_page
            1 -> R.id.private_list_page
            else -> 0
        }
        return collection.findViewById<View>(resId)!!
    }

    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, page: Any): Boolean {
        return view === page
    }
}
