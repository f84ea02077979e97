/*
 * Binds one CountryCodeItem to a list row. It shows the name with the calling code, a check mark
 * on the selected country, and a letter header above the first item of each initial-letter group.
 * The header depends on isFirstLatter having been set by the resolver before rendering.
 */
package ai.over.messages.ui.onboarding.renderers;

import ai.over.messages.R;
import ai.over.messages.ui.onboarding.CountryCodeItem;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nu.art.infra.android.core.infraApi.ItemRenderer;

public class RendererV1_CountryCodes
		extends ItemRenderer<CountryCodeItem> {

	private TextView country;

	private ImageView check;

	private LinearLayout lyFirstLatter;

	private TextView tvFirstLatter;

	private LinearLayout mContainer;

	protected RendererV1_CountryCodes() {
		super(R.layout.renderer_v1__country_codes);
	}

	@Override
	protected void extractViews(View view) {
		country = ((TextView) view.findViewById(R.id.tv_countryName));
		check = ((ImageView) view.findViewById(R.id.iv_check));
		lyFirstLatter = (LinearLayout) view.findViewById(R.id.ly_first_latter);
		tvFirstLatter = (TextView) view.findViewById(R.id.tv_first_letter);
		mContainer = (LinearLayout) view.findViewById(R.id.ly_container);
	}

	@Override
	protected void render(CountryCodeItem countryCodeItem) {
		// For example, "Germany    (49)", with four spaces before the parenthesis.
		country.setText(countryCodeItem.countryName + "    (" + countryCodeItem.countryCode + ")");
		// GONE rather than INVISIBLE, so an unchecked row reserves no space for the icon.
		if (countryCodeItem.isCheck)
			check.setVisibility(View.VISIBLE);
		else
			check.setVisibility(View.GONE);

		// Rows are recycled, so the header is hidden explicitly when the flag is false.
		if (countryCodeItem.isFirstLatter) {
			tvFirstLatter.setText(countryCodeItem.countryName.substring(0, 1));
			lyFirstLatter.setVisibility(View.VISIBLE);
		} else
			lyFirstLatter.setVisibility(View.GONE);

		// selectableItemBackground exists from API 11, hence the check. It is resolved from the
		// current theme on each render to give rows pressed-state feedback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			TypedValue outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			mContainer.setBackgroundResource(outValue.resourceId);
		}
	}
}
