/*
 * Shows a sample photo behind an overlay and, when a single finger lifts off the overlay, moves
 * the overlay's point there and posts a random EV through the base class's setEV; the meter start
 * and stop hooks do nothing.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import camera.sunnysixteen.standalone.R;

import com.squareup.picasso.Picasso;

import java.util.Random;

public class MeterTutorialView extends MeterView {

	View rootView;
	public MeterTutorialView(Context context) {
		super(context);

		init();
	}

	ImageView imageView;

	private void init(){
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.part_tutorial, this);
		imageView = (ImageView) rootView.findViewById(R.id.preview_image);

		Picasso.with(getContext()).load(R.drawable.photo).fit().centerCrop().into(imageView);

		rootView.findViewById(R.id.cameraoverlay).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// on a single-finger release, set the new point and report a random EV value
				final int pointerCount = event.getPointerCount();
				if (pointerCount == 1 && event.getAction() == MotionEvent.ACTION_UP) {
					int x = (int) event.getX();
					int y = (int) event.getY();

						((CameraOverlay) v).setPoint(x, y);
						// nextDouble() lies in [0, 1), so the EV posted is in [0, 16); a draw of
						// 0.5 gives EV 8.
						setEV(rand.nextDouble()*16);
				}
				// Consuming every event, including ACTION_DOWN, is what lets this listener receive
				// the later ACTION_UP.
				return true;
			}

		});
	}
	Random rand = new Random();
	/**
	 * There is no sensor to register, so toggling or detaching the view only flips the base
	 * class's metering flag.
	 */
	@Override
	public void startMeter() {

	}

	@Override
	public void stopMeter() {

	}
}
