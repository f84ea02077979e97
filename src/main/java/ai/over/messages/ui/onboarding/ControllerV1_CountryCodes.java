/*
 * Shows a searchable list of the country calling codes that libphonenumber supports and reports
 * the country the user picks. onCreate builds one item per supported region, with its calling code
 * and its name in the device's default locale. It marks the item whose name equals the passed
 * parameter's name, sorts the items by name and hands them to a one-column RecyclerView through a
 * resolver. Each search edit swaps in a new resolver over a filtered subset. A click dispatches a
 * CountryCodesListener event, sets the onboarding stage to VerifyNumber and goes back.
 */
package ai.over.messages.ui.onboarding;

import ai.over.messages.R;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.ui.onboarding.renderers.RendererV1_CountryCodes;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nu.art.infra.android.core.infraApi.Controller;
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter;
import com.nu.art.infra.android.interfaces.Resolver;
import com.nu.art.infra.android.ui.ArrayDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public class ControllerV1_CountryCodes
		extends Controller
		implements TextWatcher {

	private RecyclerView mRecyclerView;

	private GenericRecyclerAdapter<CountryCodeItem> adapter;

	/**
	 * Full sorted list, built once in onCreate. Filtering never changes its contents; it only
	 * builds subsets that share the same item objects.
	 */
	private ArrayList<CountryCodeItem> countryCodeItems;

	/**
	 * Reassigned on every search edit. onItemClicked reads this field rather than its own
	 * instance, so a click position indexes into the subset now on screen.
	 */
	private CountryCodeDataModelResolver resolver;

	protected ControllerV1_CountryCodes() {
		super(R.layout.controller_v1_country_codes);
	}

	@Override
	protected void extractViews(
			View view) {
		mRecyclerView = findViewById(R.id.recycler_view);
		EditText search = findViewById(R.id.search);
		final TextView tvCancel = findViewById(R.id.tv_cancel);
		// Cancel behaves exactly like the back key.
		tvCancel.setOnClickListener(v -> activity.onBackPressed());
		// The controller is its own watcher; only afterTextChanged does any work.
		search.addTextChangedListener(this);
	}

	@Override
	public void onCreate() {
		OnBoardingManager manager = getManager(OnBoardingManager.class);
		manager.setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, false);
		super.onCreate();

		hideKeyboard();
		// A placeholder with a non-null name stands in when no item was passed, so the equality
		// check below always has a name to compare.
		CountryCodeItem param = getParam();
		if (param == null) {
			param = new CountryCodeItem();
			param.countryName = "";
		}

		countryCodeItems = new ArrayList<>();

		// Each supported region code becomes one row; for example region "US" gives calling code
		// "1".
		Set<String> regionCodes = PhoneNumberUtil.getInstance().getSupportedRegions();
		String[] countryCodes = regionCodes.toArray(new String[regionCodes.size()]);
		for (int i = 0; i < countryCodes.length; i++) {
			String code = countryCodes[i];
			String countryCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(code));

			Locale locale = new Locale("", code);
			// The name comes from the device's default locale, so both the sort order and search
			// matching follow that language.
			String countryName = locale.getDisplayCountry().isEmpty() ? "" : locale.getDisplayCountry();
			boolean isCheck = false;
			// An item is checked only on exact equality with the passed name, so that name must
			// come from the same locale.
			if (countryName != null && param != null && param.countryName != null)
				isCheck = param.countryName.equals(countryName);

			// The first-letter flag starts false; the resolver's setFirstLetter sets it on every
			// resolve.
			countryCodeItems.add(new CountryCodeItem(countryName, countryCode, isCheck, code, false));

		}
		adapter = new GenericRecyclerAdapter<>(RendererV1_CountryCodes.class);
		// A vertical grid with a span count of 1 lays the rows out as a plain list.
		this.mRecyclerView.setLayoutManager(new GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false));
		// String.compareTo orders by UTF-16 code units and is case-sensitive, not locale
		// collation. The sort must happen before any resolver runs, because setFirstLetter assumes
		// that names sharing an initial sit next to each other.
		Collections.sort(countryCodeItems, (itemA, itemB) -> {
			try {
				return itemA.countryName.compareTo(itemB.countryName);
			} catch (Exception e) {
				logWarning("Failed to sorting");
			}
			return 0;
		});
		resolver = new CountryCodeDataModelResolver(countryCodeItems);
		adapter.setDataModelResolver(resolver);
		// The click listener stays this first instance even after filtering replaces the data
		// model resolver.
		adapter.setItemClickedListener(resolver);
		mRecyclerView.setAdapter(adapter);
	}

	@Override
	public void beforeTextChanged(
			CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(
			CharSequence s, int start, int before,
			int count) {

	}

	@Override
	public void afterTextChanged(
			Editable s) {
		String text = s.toString();
		// An empty query restores the full list and recomputes the letter headers over all items.
		if (TextUtils.isEmpty(text)) {
			resolver = new CountryCodeDataModelResolver(countryCodeItems);
			adapter.setDataModelResolver(resolver);
			adapter.invalidateDataModel();
		} else {
			ArrayList<CountryCodeItem> suggestions = new ArrayList<>();
			for (CountryCodeItem item : countryCodeItems) {
				// This is a case-insensitive substring match, not a prefix match: "ger" matches
				// "Algeria", "Germany", "Niger" and "Nigeria".
				if (item.countryName.toLowerCase().contains(text.toLowerCase())) {
					suggestions.add(item);
				}
			}
			// The subset keeps the sorted order, so resolve can compute letter headers for it
			// directly.
			resolver = new CountryCodeDataModelResolver(suggestions);
			adapter.setDataModelResolver(resolver);
			adapter.invalidateDataModel();
		}
	}

	/**
	 * Supplies the adapter's data model from a given list and handles row clicks.
	 */
	public class CountryCodeDataModelResolver
			implements Resolver<ArrayDataModel<CountryCodeItem>>,
			GenericRecyclerAdapter.OnRecyclerItemClickListener {

		/**
		 * One model instance is reused and refilled on each resolve.
		 */
		private ArrayDataModel<CountryCodeItem> mDataModel = new ArrayDataModel<>(CountryCodeItem.class);

		private ArrayList<CountryCodeItem> codeItems;

		CountryCodeDataModelResolver(
				ArrayList<CountryCodeItem> countryCodeItems) {
			// Stores the given list itself, so later changes to that list show up on the next
			// resolve.
			this.codeItems = countryCodeItems;
		}

		@Override
		public ArrayDataModel<CountryCodeItem> resolve() {
			// Resolving also rewrites the isFirstLatter flags on the shared item objects. A
			// filtered view therefore changes flags that the full list also sees until it is
			// resolved again.
			mDataModel.clear();
			setFirstLetter(codeItems);
			for (CountryCodeItem item : codeItems) {
				if (item != null)
					mDataModel.add(item);
			}
			return mDataModel;
		}

		@Override
		public void onItemClicked(
				RecyclerView.Adapter<?> adapter, View view, int position) {
			// Reads the outer resolver field so the position matches whatever list was resolved
			// last.
			final CountryCodeItem country = resolver.mDataModel.getItemByIndex(position);
			dispatchEvent("Chose Country code", CountryCodesListener.class, countryCodesListener ->
					countryCodesListener.OnChooseCountryCode(country)
			);
			// The event goes to listeners before the stage changes and the screen closes.
			getManager(OnBoardingManager.class).setCurrentStage(OnBoardingManager.Stage.VerifyNumber);
			activity.onBackPressed();
		}

		/**
		 * Marks an item as a group start when its first character differs from the previous
		 * item's. For example, "Albania", "Algeria", "Bahamas" give true, false, true. Every name
		 * needs at least one character, because substring(0, 1) requires it.
		 */
		private void setFirstLetter(
				ArrayList<CountryCodeItem> countryCodeItems) {
			String formerStartLatter = null;
			for (CountryCodeItem item : countryCodeItems) {
				String curStartLetter = item.countryName.substring(0, 1);

				if (formerStartLatter == null)
					item.isFirstLatter = true;
				else if (formerStartLatter.equals(curStartLetter))
					item.isFirstLatter = false;
				else
					item.isFirstLatter = true;

				formerStartLatter = curStartLetter;
			}
		}
	}
}
