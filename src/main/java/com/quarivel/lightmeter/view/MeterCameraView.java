/*
 * Meters light through the phone camera: Otto bus events start the preview and size its wrapper,
 * and then either a background timer requests a JPEG every refreshTime milliseconds (live mode) or
 * the toggle button takes one on demand. Each JPEG reaches cameraJPEGCallback, which turns the
 * values PictureParse reads from it into an EV and passes it to setEV. A tapped spot becomes a
 * hardware metering area, or, when the camera offers none, it is measured by averaging bitmap
 * pixels around it. The parseReady flag keeps the timer from requesting a capture while the
 * previous one is still being parsed, and statePreview records whether the user switched the meter
 * off.
 */
package com.quarivel.lightmeter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import camera.sunnysixteen.standalone.R;

import com.squareup.otto.Subscribe;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.PictureParse;
import com.quarivel.lightmeter.model.EV;
import com.quarivel.lightmeter.model.Shutter;
import com.quarivel.lightmeter.utils.Dialog;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MeterCameraView extends MeterView {

    private final String METER = "Camera";

    CameraPreview cameraPreview;
    View rootView;

    /**
     * Set in updateUI when the camera reports at least one metering area; when false, spot
     * readings come from pixel averaging in parseNoSpotMeter instead.
     */
    boolean hasMeter = false;
    VerticalSeekBar zoom;
    boolean spotMeterOn = true;
    ImageView cameraSelect, toggle;
    Context context;
    CameraTimer cameraTimer;
    /**
     * Last zoom bar position, kept across camera switches so a newly opened camera is set to the
     * same zoom.
     */
    int zoomProgress;
    boolean liveCameraStop = true;
    /**
     * Cleared while a JPEG is parsed and set again once its EV is delivered; the timer only
     * requests a picture while it is true.
     */
    boolean parseReady = true;
    CameraOverlay co;
    Bitmap bmp;
    int maxZoom = 0;
    /**
     * In live mode the timer drives captures and the toggle starts and stops the preview;
     * otherwise the toggle takes a single picture and the EV is also shown in a toast.
     */
    boolean liveCamera = true;
    /**
     * Milliseconds between capture requests from CameraTimer; init replaces it with the
     * cameradelay preference.
     */
    long refreshTime = 300;
    PictureParse pp = new PictureParse();
    Display display;
    boolean letterbox;

    public MeterCameraView(Context context) {
        super(context);
        init();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes only while attached to a window, so surfaceReady and previewSizeUpdated
        // arrive only then; onDetachedFromWindow undoes it.
        LightMeterTools.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LightMeterTools.getBus().unregister(this);
    }

    private void init() {
        context = getContext();
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.part_camera_preview, this, true);

        cameraPreview =  (CameraPreview) rootView.findViewById(R.id.cameraview);
        // The trial check runs on every construction; trialExpired is called only when the app is
        // neither paid nor within its trial.
        if(!LightMeterTools.isPaid()&&!LightMeterTools.checkTrial()) LightMeterTools.trialExpired(context);

        co =  (CameraOverlay) rootView.findViewById(R.id.cameraoverlay);
        cameraSelect = (ImageView) rootView.findViewById(R.id.cameraselect);
        toggle = (ImageView) rootView.findViewById(R.id.toggle);
        zoom = (VerticalSeekBar) rootView.findViewById(R.id.zoomseek);
        display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The delay is stored as a string, and a value that is not a whole number makes parseInt
        // throw here; without the key the current 300 is used.
        String mDelay = prefs.getString("cameradelay", ""+refreshTime);
        refreshTime = Integer.parseInt(mDelay);

        // On first run the live default depends on the API level (14 and up) and is saved with
        // commit so later reads find the key.
        if(!prefs.contains("livecamerameter")){
            liveCamera = Build.VERSION.SDK_INT >= 14; //live on newer phones, off for older
            editor.putBoolean("livecamerameter", liveCamera);
            editor.commit();
        }

        // Read only when the key exists, so letterbox stays false until that preference has been
        // saved.
        if (prefs.contains("letterbox"))
            letterbox = prefs.getBoolean("letterbox", true);

        liveCamera = prefs.getBoolean("livecamerameter", true);

        liveCameraStop = prefs.getBoolean("livecamerastop", true);
        spotMeterOn = prefs.getBoolean("spotmeter", true);

    }

    /**
     * Otto delivers this for every posted Surface, so each new surface tries to start the meter;
     * startMeter ignores it while statePreview is false.
     */
    @Subscribe
    public void surfaceReady(Surface holder){
        startMeter();
    }

    @Subscribe
    public void previewSizeUpdated(Camera.Size size){
        // With letterboxing on, the wrapper around the preview is resized to the preview's aspect
        // ratio and centred. Example: a 1080 by 1920 root and a 1920 by 1080 preview size give
        // ratio 0.5625, so the wrapper becomes 1080 by 607.
        if(letterbox) {
            double ratio = (double)size.height/size.width;
            Point p = recurseRectangles(rootView.getWidth(), rootView.getHeight(), size.width, size.height, ratio);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(p.x, p.y);
            params.gravity = Gravity.CENTER;
            rootView.findViewById(R.id.wrapper).setLayoutParams(params);
        }
    }

    //recursively build two rectangles to determine the size of camera preview and the subsequent overlay
    private Point recurseRectangles(int x1, int y1, int x2, int y2, double ratio){
        // Fits the widest box of the given ratio into x1 by y1: the full width is tried first, and
        // if the resulting height overflows, the height is pinned to y1 and the width derived from
        // it.
        int x = x1;
        int y = (int) (x*ratio);

        // Example: a 1000 by 500 box with ratio 0.75 first gives height 750, which overflows, so
        // the height becomes 500 and the width 666.
        if(y>y1){
            y = y1;
            x = (int) (y/ratio);
        }

        if(x>x1 || y>y1){
            return recurseRectangles(x1, y1, x, y, ratio);
        }else{
            return (new Point(x, y));
        }
    }

    @Override
    public void startMeter(){
        // Does nothing until the preview reports it is initialised and the user has not switched
        // the meter off; the JPEG callback is attached before any capture can be requested.
        if(cameraPreview.isInit() && statePreview) {
            cameraPreview.setCameraJPEGCallback(cameraJPEGCallback);
        }else
            return;
        // Opens a camera only when none is held, so a restart after stopMeter, which releases it,
        // opens one again.
        if (!cameraPreview.hasCamera())
            loadDefaultCamera();
        if (liveCamera){
            // A fresh timer is made on each start because an AsyncTask instance can be executed
            // only once; stopMeter ends the previous one's loop.
            cameraTimer = new CameraTimer();
            cameraTimer.execute();
        }
        cameraPreview.startPreview();
        toggle.setBackgroundResource(R.drawable.buttontoggleon);

    }

    boolean statePreview = true;


    @Override
    public void stopMeter(){
        // The timer's loop ends at its next check of running; a capture it has already posted
        // still checks isCameraReady and isPreviewOn before taking a picture.
        if(cameraTimer!=null)cameraTimer.setRunning(false);
        cameraPreview.releaseCamera();
        toggle.setBackgroundResource(R.drawable.buttontoggleoff);

    }

    private void setCamera(Camera camera, int id){
        // Null cameras are ignored; otherwise the preview takes the camera and updateUI wires
        // parameters and controls to it.
        if(camera!=null) {
            cameraPreview.setCamera(camera, id);
            updateUI(camera);
        }
    }

    //load the default camera by quickly accessing each camera and seeing which throws an error or not
    private void loadDefaultCamera(){
        boolean error = true;
        //if we already have a camera loaded, hand it back to the preview first
        if(cameraPreview != null && cameraPreview.getCamera() != null){
            setCamera(cameraPreview.getCamera(), cameraPreview.getCameraID());
        }
        // Camera ids run from 0 to the count minus 1 and the first one that opens is kept; with no
        // cameras the loop is skipped and error stays true.
        int number = Camera.getNumberOfCameras();
        for(int i = 0; i<number; i++){
            error = !loadCamera(i);
            if(!error)
                return; //we've got it, we can stop now
        }

        //if no camera could be opened and we don't have a preview, tell the user
        if(error&&!cameraPreview.isPreviewOn())
            Dialog.showMessage(context, null, context.getString(R.string.dialog_error_camera_in_use));

    }

    //helper method to actually load up a given camera ID
    private boolean loadCamera(int i){
        boolean worked = true;
        try {
            // Camera.open throws when the id cannot be opened, for example while another client
            // holds it; that is reported as false so the caller tries the next id.
            Camera camera = Camera.open(i);
            setCamera(camera, i);
        } catch (Exception e) {
            e.printStackTrace();
            worked = false;
        }
        return worked;
    }

    //do all the appropriate setups necessary for this camera
    private void updateUI(final Camera camera) {
        final Camera.Parameters params;
        try{
            // Without parameters none of the zoom, toggle, overlay or camera-select listeners are
            // installed for this camera.
            params = camera.getParameters();
        } catch (RuntimeException e){
            e.printStackTrace();
            return;
        }

        // Metering areas need API 14; below that hasMeter keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                System.out.println("Meter areas: "+params.getMaxNumMeteringAreas());
                hasMeter = params.getMaxNumMeteringAreas() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                hasMeter = false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            try {
                // A failure here, such as an unsupported focus mode, is logged and the rest of the
                // setup continues.
                params.setFocusMode("continuous-picture");
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        try {
            if (params.isZoomSupported()) {
                maxZoom = params.getMaxZoom();

                // The listener keeps this params object and reuses it for every zoom change,
                // writing it back to the same camera.
                zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            zoomProgress = progress;
                            // Progress is treated as a percentage of the camera's maximum zoom,
                            // with integer division: progress 50 with a maximum of 30 sets zoom
                            // 15.
                            params.setZoom(zoomProgress * maxZoom / 100);
                            camera.setParameters(params);
                        } catch (RuntimeException e) {
                        }
                    }
                });
                // Reapplies the remembered position to the newly opened camera.
                zoom.setProgress(zoomProgress);
                zoom.setVisibility(View.VISIBLE);
            } else {
                zoom.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            zoom.setVisibility(View.GONE);
        }
        toggle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on touch down only and consumes every event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (liveCamera) {
                        if(cameraPreview.isPreviewOn()) {
                            // statePreview false keeps later surfaceReady events from restarting
                            // the meter until the user turns it back on.
                            statePreview = false;
                            stopMeter();
                        }
                        else {
                            statePreview = true;
                            startMeter();
                        }

                    } else {
                        // Manual mode takes one picture per press, and only when the camera
                        // reports ready.
                        if (cameraPreview.isCameraReady())
                            cameraPreview.takePicture();
                    }
                }
                return true;
            }
        });
        co.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a single finger lifted over a running preview, with spot metering enabled,
                // places a spot.
                if(event.getPointerCount() == 1)
                    if(event.getAction() == MotionEvent.ACTION_UP)
                        if(cameraPreview.isPreviewOn() & spotMeterOn)
                            setFocus(v, event);
                return true;
            }
        });
        int number = 1;
        // Before API 9 the count stays 1, which hides the selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            number = Camera.getNumberOfCameras();
        //only show camera select if there are multiple cameras
        if (number < 2)
            cameraSelect.setVisibility(View.GONE);
        final int cameraCount = number;
        cameraSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> cameras = new ArrayList<String>();
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Labels are numbered from 1 and name the facing when getCameraInfo succeeds;
                // otherwise the generic camera title is used.
                for (int i = 1; i <= cameraCount; i++) {
                    try {
                        String title = context.getString(R.string.dialog_camera);
                        try {
                            Camera.getCameraInfo(i - 1, info);
                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                title = context.getString(R.string.dialog_camera_back);
                            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                title = context.getString(R.string.dialog_camera_face);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cameras.add(title + " (" + i + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Dialog.SpinnerSelect(getContext(), LightMeterTools.getInstance().getString(R.string.dialog_select_camera), cameras, 0, new Dialog.SetValueCallback() {
                    @Override
                    public void setValue(int number) {
                        // The value from the dialog is used directly as the camera id. The old
                        // camera is released first because a camera can be opened by only one
                        // client, and the spot area and overlay point are cleared because they
                        // belong to the previous camera.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            try {

                                cameraPreview.releaseCamera();
                                Camera camera = Camera.open(number);
                                setCamera(camera, number);
                                cameraPreview.clearSpotMeter();
                                co.setPoint(null);
                            } catch (Exception e) {
                                Toast.makeText(context, "Unable to open that camera for metering.", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        });
    }

    @SuppressLint("NewApi")
    private void setFocus(View v, MotionEvent e) {
        int current = 0;
        int width = v.getWidth();
        int height = v.getHeight();

        int x = (int) e.getX();
        int y = (int) e.getY();

        // The marker size is one twenty-fifth of the overlay's longer side, for example 76 pixels
        // for 1920.
        if (width > height) {
            current = width;
            co.setSize(current / 25);
        } else {
            current = height;
            co.setSize(current / 25);
        }
        co.setPoint(x,y);

        int mDegrees = 0;
        try{
            // The display rotation constants 0 to 3 are turned into degrees below; if the context
            // is not an Activity, the exception is logged and 0 degrees is assumed.
            mDegrees = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation();
        }catch(Exception err){err.printStackTrace();}

        switch (mDegrees) {
            case 0:
                mDegrees = 0;
                break;
            case 1:
                mDegrees = 90;
                break;
            case 2:
                mDegrees = 180;
                break;
            case 3:
                mDegrees = 270;
                break;
        }
        //map the touch point into the camera's -1000..1000 area coordinates
        int x1 = x*100/width-50;
        // Both axes become percent offsets from the centre, from -50 to 49; for example x 810 of
        // width 1080 gives 25.
        int y1 = y*100/height-50;
        // The sensor axes differ from the screen's: at 0 degrees the axes are swapped with a sign
        // change, at 270 both are negated, at 180 only x is, and at 90 they are left as they are.
        if(mDegrees==0){
            int b = x1;
            x1 = y1;
            y1 = b*-1;
        }
        if(mDegrees==270){
            x1 = x1*-1;
            y1 = y1*-1;
        }
        if(mDegrees==180){

            x1 = x1*-1;
        }
        // Scaling by 20 maps the offsets onto about -1000..980, and clamping to ±950 keeps the
        // square's 25-unit margin inside the -1000..1000 area range. Example: in portrait, a tap
        // at (810, 480) on a 1080 by 1920 overlay gives offsets 25 and -25, which rotate to -25
        // and -25 and scale to -500, so the area spans -525..-475 on both axes.
        x1 = x1 * 20;
        y1 = y1 * 20;
        if(x1<-950) x1 = -950;
        if(y1<-950) y1 = -950;
        if(x1>950) x1 = 950;
        if(y1>950) y1 = 950;

        // Metering areas exist only from API 14, so older devices get only the marker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Rect rect = new Rect(x1-25,y1-25,x1+25,y1+25);
            cameraPreview.setSpotMeter(rect);
        }
    }

    /**
     * Shared by the JPEG callback, parseNoSpotMeter and the toast runnable; it holds the EV of the
     * picture most recently parsed.
     */
    double tempEV;

    CameraPreview.CameraJPEGCallback cameraJPEGCallback = new CameraPreview.CameraJPEGCallback() {
        @Override
        public void jpeg(final byte[] data) {
            // Blocks timer captures until this picture's EV has been delivered.
            parseReady = false;
            boolean parsed = pp.loadPicture(data);
            if(!parsed){
                // The UI work is posted to the main looper so the dialog and stopPreview run on
                // the UI thread, whichever thread delivers the callback; an unparseable picture
                // sets EV 0.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Dialog.notCompatible(context);
                        cameraPreview.stopPreview();
                    }
                });
                setEV(0);
                return;
            }

            tempEV = EV.calc(Shutter.value(pp.mF), Integer.parseInt(pp.mISO), new Shutter(pp.mShutter));
            Point pos = co.getPoint();
            // Pixel averaging is used only when the camera lacks metering areas, a point with a
            // positive x has been placed, and spot metering is on.
            if (!hasMeter&&pos!=null&&pos.x>0) {
                if(spotMeterOn) tempEV = parseNoSpotMeter(pos, data);
            }

            if (!liveCamera) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "EV:" + tempEV, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            setEV(tempEV);
            parseReady = true;
        }
    };

    private double parseNoSpotMeter(Point pos, byte[] data) {
        // Measures a small window of the decoded picture around the tapped point and scales the
        // exposure's EV by its brightness.
        int offsetPercent = 2;
        int overscan = 4;
        int pixel = 1;
        int i,j;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at one eighth of each side keeps memory use and the pixel loop small.
        options.inSampleSize = 8;
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Rotated so that the bitmap's axes match the overlay on screen before the tap is mapped
        // onto it.
        bmp = rotate(bmp, cameraPreview.getCameraRotation());
        int rheight=bmp.getHeight();
        int rwidth=bmp.getWidth();

        int cwidth = co.getWidth();
        int cheight = co.getHeight();

        int h = (pos.y * 100 / cheight);
        int w = (pos.x * 100 / cwidth);

        // Percentages below 2 or above 98 are pulled in, so the window, which starts 2 percent
        // before the point and spans 4 percent, stays inside the bitmap.
        if (w > 98) w = 97;
        if (w < 2)	w = 3;
        if (h > 98) h = 97;
        if (h < 2)	h = 3;


        int startWidth = w-offsetPercent;
        startWidth = startWidth * rwidth/100 ;
        // Example: a 240-pixel-wide bitmap and w of 50 give start 115 and end 124, so 9 columns
        // are read.
        int endWidth = startWidth + overscan*rwidth/100;
        int startHeight = (h-offsetPercent);
        startHeight = startHeight * rheight/100 ;
        int endHeight = startHeight + overscan*rheight/100;
        int p=0;
        double red=0;
        double blue=0;
        double green=0;

        for(i=startWidth; i<endWidth; i+=pixel){
            for(j=startHeight; j<endHeight; j+=pixel){
                p++;
                int clr=  bmp.getPixel(i, j);
                red +=  Color.red(clr);
                green +=  Color.green(clr);
                blue += Color.blue(clr);
            }
        }
        int myRed = (int)(red/p);
        int myBlue = (int)(blue/p);
        int myGreen = (int)(green/p);
        // Rec. 709 luma weights give a brightness from 0 to 1 for the averaged colour.
        float luminance = ((0.2126f*myRed)+(0.7152f*myGreen)+(0.0722f*myBlue))/(255f);
        // The EV is converted to lux, scaled by twice the luminance and converted back, so a
        // luminance of 0.5 multiplies the lux by exactly 1 and brighter spots raise it.
        tempEV = EV.luxToEV(EV.EVtoLux(tempEV)*luminance*2);
        // Recycled at once because a new bitmap is decoded for every picture.
        bmp.recycle();
        bmp = null;
        return tempEV;
    }
    public Bitmap rotate(Bitmap b, int degrees) {
        // Returns the input unchanged for 0 degrees or null; otherwise the original is recycled
        // once a distinct rotated copy exists, so callers must use only the returned bitmap.
        // Out-of-memory errors are logged and rethrown.
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return b;
    }

    /**
     * Runs on a background thread but only posts capture requests to the main thread; each request
     * checks camera readiness, a running preview and parseReady before taking a picture.
     */
    private class CameraTimer extends AsyncTask<Void, Void, Void> {
        long currentTime = 0;
        /**
         * Volatile so that a setRunning(false) from the main thread is seen by the loop, which
         * exits after its current sleep.
         */
        private volatile boolean running = true;

        @Override
        protected Void doInBackground(Void... params) {
            while (running) {
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (cameraPreview.isCameraReady() && cameraPreview.isPreviewOn()&&parseReady)
                                cameraPreview.takePicture();
                        }
                    });
                    Thread.sleep(refreshTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentTime = 0;

            return null;
        }

        public void setRunning(boolean bool) {
            running = bool;
        }


    }



}
