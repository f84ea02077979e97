/*
 * Describes one onboarding question stage: its text resources, input rule, suggestions and
 * defaults.
 */
package ai.over.messages.ui.onboarding

open class OnBoardingStageData(
		var questionResId: Int?,
		var hintResId: Int?,
		var validator: Validator,
		var suggestions: Array<Any>?,
		var defaultAnswer: String?,
		var buttonText:String?,
		var animateNext:Boolean?)
