/*
 * Adapts a DataModel produced by a Resolver to a RecyclerView. getItemViewType asks the model for
 * the type index of each item's class, and onCreateViewHolder uses that index to pick a renderer
 * class. The renderer is built by reflection, wired to its holder, position resolver and the
 * shared selection model, and given a click handler. The adapter listens only to the current model
 * and turns its change, move, remove and state events into the matching notify calls. A nested
 * pager base class forwards page focus to renderers that its subclasses store by position.
 */
package com.nu.art.infra.android.core.infraApi;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.interfaces.Resolver;
import com.nu.art.infra.android.ui.IDataModelListener;
import com.nu.art.infra.android.ui.SelectionModel;

/**
 * Binds the DataModel of a Resolver to ItemRenderers. The renderer types are given in the order of
 * the data model's item types, and each item is drawn by the renderer at its type's index. The
 * model is resolved on first use after a resolver is set and again on every invalidateDataModel.
 */
public class GenericRecyclerAdapter<Item>
		extends RecyclerView.Adapter<GenericRecyclerAdapter.FinalViewHolder>
		implements IDataModelListener {

	/**
	 * Receives the adapter, the clicked root view and the adapter position read at click time.
	 */
	public interface OnRecyclerItemClickListener {

		void onItemClicked(RecyclerView.Adapter<?> adapter, View view, int position);
	}

	public interface PositionResolver {

		int getItemPosition();
	}

	/**
	 * Holds the renderer so onBindViewHolder can reach it. As a PositionResolver it reports
	 * getAdapterPosition, which can be NO_POSITION while the list is changing.
	 */
	public static final class FinalViewHolder
			extends RecyclerView.ViewHolder
			implements PositionResolver {

		private final RecyclerView.Adapter<?> adapter;

		private final ItemRenderer<?> renderer;

		private FinalViewHolder(RecyclerView.Adapter<?> adapter, ItemRenderer<?> renderer) {
			super(renderer.getRootView());
			this.adapter = adapter;
			this.renderer = renderer;
		}

		/**
		 * Redraws the whole list through the owning adapter without resolving the model again.
		 */
		public void invalidateDataModel() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition() {
			return getAdapterPosition();
		}
	}

	/**
	 * Index i must match type index i of the data model, because viewType is used directly as the
	 * array index.
	 */
	private final Class<? extends ItemRenderer<? extends Item>>[] rendererTypes;

	private Resolver<? extends DataModel<? extends Item>> dataModelResolver;

	private OnRecyclerItemClickListener itemClickedListener;

	/**
	 * Cached model: null until first resolved, and reset to null whenever a resolver is set.
	 */
	private DataModel<? extends Item> dataModel;

	private boolean animateChanges;

	private RecyclerView recyclerView;

	/**
	 * Forwards selection calls to the current model, which must be set, because dataModel is read
	 * without a null check.
	 */
	private final SelectionModel selectionModel = new SelectionModel() {
		@Override
		public boolean isSelected(int position) {
			return dataModel.isSelected(position);
		}

		@Override
		public void toggleSelection(int position) {
			dataModel.toggleSelection(position);
		}

		@Override
		public void clear() {
			dataModel.clearSelection();
		}

		@Override
		public boolean isSelectionMode() {
			return dataModel.isSelectionMode();
		}

		@Override
		public void unselectAll() {
			dataModel.unselectAll();
		}

		@Override
		public void selectAll() {
			dataModel.selectAll();
		}
	};

	/**
	 * Each renderer class needs a no-arg constructor, which may be private, because
	 * Tools.newInstance creates it.
	 */
	@SafeVarargs
	public GenericRecyclerAdapter(Class<? extends ItemRenderer<? extends Item>>... rendererTypes) {
		this.rendererTypes = rendererTypes;
	}

	public Resolver<? extends DataModel<? extends Item>> getDataModelResolver() {
		return dataModelResolver;
	}

	/**
	 * Drops the old model and its listener so that the next read resolves from the new resolver.
	 * The view is not notified.
	 */
	public void setDataModelResolver(Resolver<? extends DataModel<? extends Item>> dataModelResolver) {
		this.dataModelResolver = dataModelResolver;
		setDataModel(null);
	}

	public OnRecyclerItemClickListener getItemClickedListener() {
		return itemClickedListener;
	}

	public void setItemClickedListener(OnRecyclerItemClickListener itemClickedListener) {
		this.itemClickedListener = itemClickedListener;
	}

	/**
	 * The flag is stored so it also applies when the adapter is attached later.
	 */
	public void setAnimateChanges(boolean animateChanges) {
		this.animateChanges = animateChanges;
		applyAnimateChanges();
	}

	/**
	 * Runs the resolver again and redraws the list.
	 */
	public void invalidateDataModel() {
		// Needs a resolver. A model that is a different instance replaces the listener
		// registration.
		setDataModel(dataModelResolver.resolve());
		notifyDataSetChanged();
	}

	private void setDataModel(DataModel<? extends Item> dataModel) {
		// For the same instance, the listener stays registered once and is not added twice.
		if (this.dataModel == dataModel)
			return;

		if (this.dataModel != null)
			this.dataModel.removeListener(this);
		if (dataModel != null)
			dataModel.addListener(this);
		this.dataModel = dataModel;
	}

	private DataModel<? extends Item> getDataModel() {
		// Lazy resolve: the first read after a resolver is set runs it.
		if (dataModel == null && dataModelResolver != null)
			setDataModel(dataModelResolver.resolve());
		return dataModel;
	}

	private void applyAnimateChanges() {
		// Only a SimpleItemAnimator, the base of the default animator, has the change-animation
		// switch; other animators are left alone.
		if (recyclerView != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
			((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(animateChanges);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		applyAnimateChanges();
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = null;
	}

	@Override
	public int getItemCount() {
		DataModel<? extends Item> dataModel = getDataModel();
		// No resolver, or a null model, gives an empty list.
		return dataModel == null ? 0 : dataModel.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		DataModel<? extends Item> dataModel = getDataModel();
		// For example, an item whose class is the model's second type gets viewType 1 and is drawn
		// by rendererTypes[1].
		return dataModel.getTypeIndex(dataModel.getItemByIndex(position).getClass());
	}

	@Override
	public FinalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemRenderer<?> renderer = createRenderer(rendererTypes[viewType], parent);
		final FinalViewHolder holder = new FinalViewHolder(this, renderer);
		// The renderer gets its holder and position resolver before the first bind, so it can ask
		// for its position later.
		renderer.holder = holder;
		renderer.setPositionResolver(holder);
		renderer.setSelectionModel(selectionModel);
		renderer.applyInitialAnimation();
		renderer.getRootView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time, so moves and removals since the bind are
				// reflected. NO_POSITION during a layout change skips the click.
				int position = holder.getAdapterPosition();
				if (itemClickedListener != null && position != RecyclerView.NO_POSITION)
					itemClickedListener.onItemClicked(GenericRecyclerAdapter.this, view, position);
			}
		});
		return holder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(FinalViewHolder holder, int position) {
		// The cast lets any item reach the renderer. The item's class must suit the renderer
		// chosen by its view type.
		ItemRenderer<Object> renderer = (ItemRenderer<Object>) holder.renderer;
		renderer.setItem(getDataModel().getItemByIndex(position));
		renderer.render();
	}

	private static ItemRenderer<?> createRenderer(Class<? extends ItemRenderer<?>> rendererType, ViewGroup parent) {
		ItemRenderer<?> renderer = Tools.newInstance(rendererType);
		// _createView builds the renderer's root view, which the holder then wraps.
		renderer._createView(parent, LayoutInflater.from(parent.getContext()));
		return renderer;
	}

	/**
	 * Each model event maps one to one onto a RecyclerView notification.
	 */
	@Override
	public void onDataChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onItemMoved(int fromPosition, int toPosition) {
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void onItemRemoved(int position) {
		notifyItemRemoved(position);
	}

	@Override
	public void onItemStateChanged(int position) {
		notifyItemChanged(position);
	}

	/**
	 * Pager variant: tells the renderer of a page when its page gains or loses the focus.
	 */
	public abstract static class GenericPagerAdapter
			extends PagerAdapter {

		/**
		 * Renderers keyed by page position. This class only reads the map, so subclasses must fill
		 * it.
		 */
		protected final SparseArray<ItemRenderer<?>> renderers = new SparseArray<>();

		/**
		 * A position with no stored renderer is ignored.
		 */
		public void onFocusGained(int position) {
			ItemRenderer<?> renderer = renderers.get(position);
			if (renderer != null)
				renderer.onFocusGained();
		}

		public void onFocusLost(int position) {
			ItemRenderer<?> renderer = renderers.get(position);
			if (renderer != null)
				renderer.onFocusLost();
		}
	}
}
