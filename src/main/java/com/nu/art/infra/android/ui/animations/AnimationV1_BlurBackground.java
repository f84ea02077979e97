/*
 * Fades a controller layer in over a blurred, downscaled snapshot of viewToBlur, and fades layers
 * back out on exit. animateIn captures viewToBlur's drawing cache and passes it through blur and
 * then addGradient. It sets the result as the background of the blurBgResId child of the incoming
 * root, then fades that root from alpha 0 to 1. animateFadeOut and animateFadeIn act on the
 * blurBgResId child when a layer has one, and on the layer root otherwise. Every animation here
 * runs for the fixed DURATION rather than the layer's own duration.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import com.nu.art.infra.android.core.implementors.AnimatorListenerImpl;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

/**
 * Fades the incoming layer in over a blurred snapshot of viewToBlur. The snapshot is set as the
 * background of the child with id blurBgResId inside the incoming root.
 */
public class AnimationV1_BlurBackground
		implements BaseTransition {

	private final View viewToBlur;

	private int blurBgResId;

	/**
	 * Milliseconds for every fade in this class; the layers' duration values are not used here.
	 */
	private static final long DURATION = 300;

	/**
	 * The snapshot is shrunk before blurring, so a 1080x1920 capture is blurred at 324x576 and
	 * then drawn stretched as the background drawable.
	 */
	private static final float BITMAP_SCALE = 0.3f;
	/**
	 * Blur radius in pixels of the scaled bitmap; ScriptIntrinsicBlur accepts radii up to 25.
	 */
	private static final float BLUR_RADIUS = 23.5f;

	public AnimationV1_BlurBackground(int imageViewIdToChange, View viewToBlur) {
		blurBgResId = imageViewIdToChange;

		this.viewToBlur = viewToBlur;
	}

	@Override
	public void animateIn(final BaseActivity.ControllerLayer moveToBack, final BaseActivity.ControllerLayer bringToFront, final Animation.AnimationListener animationListener) {

		View rootView = bringToFront.getController().getRootView();
		// The root starts fully transparent so the new background is not seen until the fade
		// begins.
		rootView.setAlpha(0);
		// The drawing cache is destroyed right after use because addGradient always draws into a
		// new bitmap, so the background does not depend on the cache.
		viewToBlur.buildDrawingCache();
		Bitmap bitmap = viewToBlur.getDrawingCache();
		Bitmap blurredBitmap = blur(viewToBlur.getContext(), bitmap);
		blurredBitmap = addGradient(blurredBitmap);
		viewToBlur.destroyDrawingCache();

		// The incoming root must contain a view with blurBgResId, or setBackground is called on
		// null.
		View view = rootView.findViewById(blurBgResId);
		view.setBackground(new BitmapDrawable(viewToBlur.getResources(), blurredBitmap));

		// ViewPropertyAnimator instances are reused per view, so the listener clears itself on
		// end; otherwise it would fire again for later animations of the same root.
		final ViewPropertyAnimator fadeIn = rootView.animate().alpha(1F);
		fadeIn.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeIn.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});
		// With no layer behind, only the incoming root fades, and the end callback follows fadeIn
		// alone.
		if (moveToBack != null)
			animateFadeOut(moveToBack.getController().getRootView()).setDuration(DURATION).start();
		fadeIn.setDuration(DURATION).start();
	}

	@Override
	public void animateOut(final BaseActivity.ControllerLayer bringToFront, BaseActivity.ControllerLayer moveToBack, final Animation.AnimationListener animationListener) {
		// Completion is reported from the outgoing fade only; the fade-in of moveToBack starts
		// just after it and is not awaited.
		final ViewPropertyAnimator fadeOut = animateFadeOut(bringToFront.getController().getRootView());
		fadeOut.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOut.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});
		fadeOut.setDuration(DURATION).start();

		if (moveToBack == null)
			return;

		animateFadeIn(moveToBack.getController().getRootView()).setDuration(DURATION).start();
	}

	private ViewPropertyAnimator animateFadeOut(View view) {
		// Fades the blurBgResId child when the layer has one, otherwise the whole view.
		return view.findViewById(blurBgResId) == null ? view.animate().alpha(0F) : view.findViewById(blurBgResId).animate().alpha(0F);
	}

	private ViewPropertyAnimator animateFadeIn(View view) {
		return view.findViewById(blurBgResId) == null ? view.animate().alpha(1F) : view.findViewById(blurBgResId).animate().alpha(1F);
	}

	@SuppressLint("NewApi")
	public Bitmap blur(Context context, Bitmap image) {
		// Below Jelly Bean the snapshot is returned unblurred and RenderScript is not used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return image;
		}

		int width = Math.round(image.getWidth() * BITMAP_SCALE);
		int height = Math.round(image.getHeight() * BITMAP_SCALE);

		Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
		// blurred sets the size of the output allocation and receives the result through copyTo.
		Bitmap blurred = Bitmap.createBitmap(inputBitmap);

		// The intrinsic reads tmpIn and writes tmpOut, and copyTo moves the pixels into blurred;
		// all four RenderScript objects are destroyed afterwards because each call creates its own
		// context.
		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
		Allocation tmpOut = Allocation.createFromBitmap(rs, blurred);
		theIntrinsic.setRadius(BLUR_RADIUS);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(blurred);

		tmpIn.destroy();
		tmpOut.destroy();
		theIntrinsic.destroy();
		rs.destroy();

		return blurred;
	}

	/**
	 * Draws originalBitmap into a new ARGB_8888 bitmap of the same size, so the result is always a
	 * separate bitmap with an alpha channel.
	 */
	public Bitmap addGradient(Bitmap originalBitmap) {
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(updatedBitmap);
		canvas.drawBitmap(originalBitmap, 0, 0, null);

		Paint paint = new Paint();
		// Vertical gradient at x = width / 2, from opaque white at y 0 to transparent at y 20,
		// clamped to those colours beyond; with DST_IN, drawn pixels keep their colour scaled by
		// the paint's alpha.
		LinearGradient shader = new LinearGradient(originalBitmap.getWidth() / 2, 0, originalBitmap.getWidth() / 2, 20, 0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, height, paint);

		return updatedBitmap;
	}
}
