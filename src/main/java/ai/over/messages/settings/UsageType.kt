/*
 * Groups, for each usage category, the string, drawable and color resource ids the UI uses to show
 * that category. Settings store a category as its ordinal (UserSettings stores
 * UsageType.Unknown.ordinal), so the declaration order is part of the stored format.
 */
package ai.over.messages.settings

import ai.over.messages.R

enum class UsageType(
	var nameResId: Int?,
	var drawableImgBgResId: Int?,
	var iconResId: Int?,
	var drawableColorResId: Int?,
	var colorResId: Int?,
	var colorResId2: Int?,
	var descriptionResId: Int?
) {

	/**
	 * Unknown is declared first, so its ordinal is 0, the default UserSettings writes. It shares
	 * Business's background and icon but uses gray colors.
	 */
	Unknown(
		nameResId = R.string.UsageTypeName_Unknown,
		drawableImgBgResId = R.drawable.img_template_abs,
		iconResId = R.drawable.ic_business,
		drawableColorResId = R.drawable.gradient_diagonal_intro,
		colorResId = R.color.gray3,
		colorResId2 = R.color.gray9,
		descriptionResId = R.string.UsageTypeDescription_General
	),

	Business(
		nameResId = R.string.UsageTypeName_Business,
		drawableImgBgResId = R.drawable.img_template_abs,
		iconResId = R.drawable.ic_business,
		drawableColorResId = R.drawable.gradient_diagonal_business,
		colorResId = R.color.blue1,
		colorResId2 = R.color.blue2,
		descriptionResId = R.string.UsageTypeDescription_General
	),
	Personal(
		nameResId = R.string.UsageTypeName_Personal,
		drawableImgBgResId = R.drawable.img_personal_abs,
		iconResId = R.drawable.ic_personal,
		drawableColorResId = R.drawable.gradient_diagonal_personal,
		colorResId = R.color.personal1,
		colorResId2 = R.color.personal2,
		descriptionResId = R.string.UsageTypeDescription_General
	);

}
