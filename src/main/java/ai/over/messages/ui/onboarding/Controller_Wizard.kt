/*
 * Lists the messages held by CallLogsManager in a vertical RecyclerView, each row drawn by
 * Renderer_CallLog. The adapter gets its rows from CallLogResolver, which copies the messages
 * array captured in onCreate into one reused ArrayDataModel. The same resolver is registered as
 * the item click listener, and clicks do nothing.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.network.entities.Messages
import ai.over.messages.ui.calllog.Renderer_CallLog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel

class Controller_Wizard : Controller(R.layout.controller_inbox) {
	private var recyclerView: RecyclerView? = null
	private var adapter: GenericRecyclerAdapter<Any>? = null
	private lateinit var resolver: CallLogResolver
	private lateinit var messages: Array<Messages>

	override fun extractViews(rootView: View?) {
		recyclerView = rootView?.findViewById(R.id.recycler_view)
	}

	override fun onCreate() {
		super.onCreate()
		// The array is read once here; resolve later iterates this same reference.
		messages = getManager<CallLogsManager>(CallLogsManager::class.java).messages
		adapter = GenericRecyclerAdapter(Renderer_CallLog::class.java)
		resolver = CallLogResolver()
		adapter?.setDataModelResolver(resolver)
		adapter?.setItemClickedListener(resolver)
		recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
		recyclerView?.adapter = adapter
	}

	inner class CallLogResolver : Resolver<ArrayDataModel<Any>>,
			GenericRecyclerAdapter.OnRecyclerItemClickListener {

		val dataModel: ArrayDataModel<Any> = ArrayDataModel(Messages::class)

		override fun resolve(): ArrayDataModel<Any> {
			// Clearing first keeps repeated resolve calls from appending duplicates.
			dataModel.clear()
			for (message in messages) {
				// Null entries are skipped, so the model can hold fewer items than the array.
				message?.let {
					dataModel.add(message)
				}

			}
			return dataModel
		}

		override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {

		}
	}

}
