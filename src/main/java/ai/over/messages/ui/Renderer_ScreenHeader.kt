/*
 * Renders the inbox header: a title, then either an unheard counter with a play button or a
 * welcome line, and a dropdown of inbox filters. extractViews must run before render, because it
 * finds the views and builds one filter row per InboxFilter into filterContainer, keeping each row
 * in filterViews. Clicking a row dispatches that filter to FilterListener, restyles the rows so
 * only the chosen one is highlighted, and hides the dropdown. The play button dispatches to
 * PlayUnheardListener.
 */
package ai.over.messages.ui

import ai.over.messages.FilterListener
import ai.over.messages.PlayUnheardListener
import ai.over.messages.R
import com.nu.art.infra.android.ui.FontUtil

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer
import com.nu.art.infra.android.interfaces.Processor

class Renderer_ScreenHeader : ItemRenderer<Renderer_ScreenHeader.ScreenHeaderItem>(R.layout.renderer_inbox_header) {
	private var title1: TextView? = null
	private var welcomeTitle: TextView? = null
	private var title2: TextView? = null
	private var filterLayout: View? = null
	private var line: View? = null
	private var lyContainer: LinearLayout? = null
	private var counter: TextView? = null
	private var filterContainer: LinearLayout? = null
	private var imgFilter: ImageView? = null
	private var imgPlay: ImageView? = null
	private var filterButton: View? = null
	private var leftFilterTitle: TextView? = null
	/**
	 * Maps each filter to its inflated row so that selection can restyle the rows later;
	 * addFilters fills it on each extractViews call.
	 */
	private val filterViews: HashMap<InboxFilter, View> = HashMap()

	/**
	 * The declaration order sets the row order in the dropdown, because addFilters iterates
	 * values().
	 */
	enum class InboxFilter(val title: Int, val iconResId: Int, val filterString: String) {
		All(R.string.Text_All, R.drawable.ic_all_mail, "all"),
		Unheard(R.string.Text_Unheard, R.drawable.ic_unheard, "unheard"),
		Starred(R.string.Text_Starred, R.drawable.ic_favorite, "starred");
	}

	override fun extractViews(rootView: View?) {
		title1 = rootView?.findViewById(R.id.title1)
		welcomeTitle = rootView?.findViewById(R.id.welcome_title)
		title2 = rootView?.findViewById(R.id.title2)
		filterLayout = rootView?.findViewById(R.id.filter_layout)
		line = rootView?.findViewById(R.id.line)
		lyContainer = rootView?.findViewById(R.id.container)
		counter = rootView?.findViewById(R.id.counter)

		filterContainer = rootView?.findViewById(R.id.filter_container)
		imgFilter = rootView?.findViewById(R.id.img_filter)
		imgPlay = rootView?.findViewById(R.id.img_play)
		filterButton = rootView?.findViewById(R.id.filter)

		leftFilterTitle = rootView?.findViewById(R.id.leftTitleFilter)

		addFilters()
	}

	private fun addFilters() {
		for (filter in InboxFilter.values()) {
			// Rows are inflated without a parent, so the addView call below attaches them; each
			// row starts in the unselected style.
			val filterView = LayoutInflater.from(context)
				.inflate(R.layout.custom_filter, null)
			(filterView.findViewById<View>(R.id.title) as TextView).setText(filter.title)
			(filterView.findViewById<View>(R.id.icon) as ImageView).setImageResource(filter.iconResId)
			resetFilterView(filterView)
			filterView.setOnClickListener {
				dispatchOnFilterClick(filter)
				filterContainer?.visibility = View.GONE
			}
			filterContainer?.addView(filterView)
			filterViews[filter] = filterView
		}
	}

	override fun render(item: ScreenHeaderItem?) {
		title1?.text = item?.title1

		// item must be non-null: the !! throws on a null item, and later lines dereference item
		// directly. A positive counter, such as 3, shows title2 beside the count and the play
		// button; 0 or less shows title2 as the welcome text instead.
		if (item?.counter!! > 0) {
			welcomeTitle?.visibility = View.GONE
			lyContainer?.visibility = View.VISIBLE
			title2?.text = item?.title2
			counter?.text = "" + item.counter
			imgPlay?.visibility = View.VISIBLE
		} else {
			lyContainer?.visibility = View.GONE
			imgPlay?.visibility = View.GONE
			welcomeTitle?.visibility = View.VISIBLE
			welcomeTitle?.text = item?.title2
		}

		// These click listeners are reassigned on every render, replacing the previous ones.
		imgPlay?.setOnClickListener {
			dispatchEvent("on play button click", PlayUnheardListener::class.java, Processor {
				it.PlayUnheard()
			})
		}

		// toggles the filter list
		filterButton?.setOnClickListener {
			filterContainer?.visibility =
				if (filterContainer != null && filterContainer!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
		}

		leftFilterTitle?.text = item.filter1

		// The filter bar is hidden only when both filter1 and filter2 are null or empty, though
		// only filter1 is shown as text.
		if (item.filter1.isNullOrEmpty() && item.filter2.isNullOrEmpty()) {
			filterLayout?.visibility = View.GONE
		} else
			filterLayout?.visibility = View.VISIBLE
	}

	private fun dispatchOnFilterClick(button: InboxFilter) {
		dispatchEvent("on filter button click", FilterListener::class.java, Processor {
			it.OnFilterdMessages(button)
		})

		// Every row is reset first and then the chosen one is styled, so at most one row looks
		// selected.
		for (entry in filterViews.entries)
			resetFilterView(entry.value)

		// Selected style uses FontUtil.SHARP_SANS_SEMIBOLD and blue3, against
		// FontUtil.SHARP_SANS_MEDIUM and gray3 in resetFilterView.
		filterViews[button]?.findViewById<TextView>(R.id.title)?.typeface = FontUtil.get(context, FontUtil.SHARP_SANS_SEMIBOLD)
		filterViews[button]?.findViewById<ImageView>(R.id.icon)?.setColorFilter(getColor(R.color.blue3))
		filterViews[button]?.findViewById<TextView>(R.id.title)?.setTextColor(getColor(R.color.blue3))


	}

	/**
	 * Applies the unselected style: the medium font, with gray3 text and a gray3 icon tint.
	 */
	private fun resetFilterView(filterView: View) {
		(filterView.findViewById<View>(R.id.title) as TextView).typeface = FontUtil.get(context, FontUtil.SHARP_SANS_MEDIUM)
		(filterView.findViewById<View>(R.id.title) as TextView).setTextColor(getColor(R.color.gray3))
		(filterView.findViewById<View>(R.id.icon) as ImageView).setColorFilter(getColor(R.color.gray3))
	}

	class ScreenHeaderItem(var title1: String, var title2: String, var filter1: String?, var filter2: String?, var counter: Long)
}
