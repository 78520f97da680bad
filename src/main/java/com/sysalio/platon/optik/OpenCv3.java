package com.sysalio.platon.optik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.SnackBar;
import com.sysalio.platon.R;
import com.sysalio.platon.util.MTCameraView;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class OpenCv3 extends Activity implements View.OnTouchListener, CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * Last rendered overlay bitmap: renderResult creates it, the tap handler redraws into it, and
     * SaveResultTask writes it to a file, so it holds the most recent marking shown.
     */
    Bitmap resultBitmap;
    /**
     * Set when a capture starts in onCameraFrame; renderResult logs the time elapsed since then.
     */
    long startTime;
    ImageView imageView;
    private List<Camera.Size> resolutions;
    private ProgressBarCircularIndeterminate progressBar;
    private MenuItem[] focusItems;
    private MenuItem[] flashItems;
    private MenuItem[] resolutionItems;
    private MenuItem[] previewItems;
    private SubMenu resolutionMenu;
    private SubMenu focusMenu;
    private SubMenu flashMenu;
    private SubMenu previewMenu;
    private SubMenu templateMenu;
    private MTCameraView mOpenCvCameraView;
    /**
     * Allocated at the frame size on each camera start and released in onCameraViewStopped.
     */
    private Mat frameBuffer;
    /**
     * Pixel area of a full camera frame. findSquares keeps only quads between 10% and 90% of it,
     * and DetectSquaresTask also requires less than 80%.
     */
    private int frameArea;
    /**
     * While liveView is false, a true value makes the next camera frame be captured and handed to
     * DetectSquaresTask; onCameraFrame clears it at once, so each request starts one task.
     */
    private boolean processRequested = true;
    /**
     * True while the camera feed is shown. False freezes the display on frame while a sheet is
     * read or its result is on screen.
     */
    private boolean liveView = true;
    /**
     * At most one snackbar is kept; each new one cancels the previous one after detaching its
     * dismiss listener.
     */
    SnackBar snackBar;
    FrameLayout rootLayout;
    /**
     * Container for the current result view, placed at the 10% margins; it is recreated for each
     * result and emptied by resetOverlay.
     */
    FrameLayout overlayLayout;

    DatabaseHelper database;
    /**
     * This exam's questions, one row per question in order. Position i is read as question i + 1,
     * with its expected answer in "dogrucevap" and its points in "puan".
     */
    Cursor questionCursor;

    // kamera yakalama çözünürlüğünü al
    int cameraWidth;
    int cameraHeight;
    // iç kısımda kamera görünümü çözünürlüğü
    int innerWidth;
    int innerHeight;
    // iç kısımda bulunan cevap izgarasındaki her hücrenin boyutları
    int columnWidth;
    int rowHeight;
    // başlangıç noktası
    int marginX;
    int marginY;
    // optik alanın sütunsayısı ve cevap işaretleyici seçeneklerin sayısı
    int columnCount;
    /**
     * Row count of questionCursor; it sizes answers and caps how many grid rows renderResult
     * reads.
     */
    int questionCount;
    int optionCount;
    // karenin köşe açıları için izin verilen en büyük kosinüs değeri
    double maxAngleCosine = 0.3;
    /**
     * Font scale for labels drawn on the overlay, set from screen density in onCameraViewStarted.
     */
    double textScale;
    /**
     * Used by showSaveDialog for the total and stored with each question it inserts.
     */
    int pointsPerQuestion;
    /**
     * When true, live frames are searched for the sheet outline and the biggest one is drawn. It
     * is set from the menu and held true while the quick preview button is pressed.
     */
    boolean previewEnabled;
    /**
     * Chooses RGBA or gray frames for the live display and for preview detection; captures for
     * DetectSquaresTask are always gray.
     */
    boolean colorMode;
    /**
     * When true, read answers are offered for saving as the exam's key instead of being graded.
     */
    boolean answerKeyMode = false;
    /**
     * Saved template code 20, 30, 25 or 35; each code maps to a columnCount and optionCount.
     */
    int templateType;
    String examId, examCode, examName, courseCode;
    /**
     * Digit characters read from the sheet's four number columns, rebuilt by renderResult and by
     * each tap.
     */
    String studentDigits;
    String studentNumber;
    /**
     * One header row plus ten mark rows, so each block holds ten answers and each number column
     * holds digits 0 to 9.
     */
    int rowCount = 11;
    /**
     * One entry per question: "0" for blank or a letter A to E. Index i is question i + 1.
     */
    String[] answers;
    /**
     * Current display frame. In live preview the outline is drawn on it; while liveView is false
     * it is the frozen captured image, returned to the view and read by DetectSquaresTask.
     */
    Mat frame;
    /**
     * Copy of the last preview frame that held an outline, taken without the drawing;
     * ProcessFrameTask reads it.
     */
    Mat quickFrame;
    /**
     * Scratch list that findSquares refills on each call, shared by preview frames and
     * DetectSquaresTask.
     */
    List<MatOfPoint> detectedSquares = new ArrayList<MatOfPoint>();
    /**
     * Holds at most one quad, the largest found by the last search.
     */
    List<MatOfPoint> bestSquares = new ArrayList<MatOfPoint>();
    /**
     * Outline belonging to quickFrame. It is cleared when the preview button is pressed, so a
     * release acts only on a sheet seen during that press.
     */
    List<MatOfPoint> quickSquares = new ArrayList<MatOfPoint>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Set for one second after a tap triggers autofocus, so taps within that second are ignored.
     */
    private boolean touchLocked = false;
    /**
     * On SUCCESS this starts the camera view and applies the saved focus, flash and resolution
     * settings; any other status goes to the base class handler.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case BaseLoaderCallback.SUCCESS: {
                    Log.i("OCVSample::Activity", "OpenCV loaded successfully");
                    mOpenCvCameraView.setFocusable(true);
                    // OpenCV 4 opens the camera only once told that the permission is granted
                    // (ExamActionsFragment asked for it before starting this activity).
                    mOpenCvCameraView.setCameraPermissionGranted();
                    mOpenCvCameraView.enableView();
                    mOpenCvCameraView.setOnTouchListener(OpenCv3.this);
                    // Saved focus and flash values are menu item ids stored by
                    // onOptionsItemSelected; 5 and 1 are used when nothing has been saved.
                    int focusType = prefs.getInt("focusType", 5);
                    mOpenCvCameraView.applyFocusMode(OpenCv3.this, focusType);

                    int flashType = prefs.getInt("flashType", 1);
                    mOpenCvCameraView.applyFlashMode(OpenCv3.this, flashType);

                    // The saved value is an index into the camera's resolution list, as stored
                    // from the resolution menu; 0 picks the first entry.
                    int resindex = prefs.getInt("resolution", 0);
                    Camera.Size res = mOpenCvCameraView.getResolutionList().get(resindex);
                    mOpenCvCameraView.setResolution(res);
                    // setResolution reconnects the camera without the view's start callback, so the
                    // frame sizes (frameArea bounds the sheet search) follow the new size here.
                    onCameraViewStarted(res.width, res.height);
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    // y satırında x'ten x + w'ye kadar beyaz pikselleri sayar
    private float countVerticalMarks(Mat img, float x, float y, float w) {
        // Walks row round(y) from column round(x) while x1 < x + w and counts pixels whose first
        // channel is 255, the ink value after preprocess. Pixels past the right or bottom edge are
        // skipped, so the scan may run past the edge. For example, the right-marker call on a
        // 700-wide image with a half cell of 25 only covers columns 675 to 699.
        float count = 0;
        for (int x1 = Math.round(x); x1 < x + w; x1++) {
            if (y < img.rows()) {
                if (x1 < img.cols()) {
                    double pixel[] = img.get(Math.round(y), x1);
                    if (pixel[0] == 255) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    // (x, y) merkezli dikey ve yatay çizgi boyunca beyaz pikselleri sayar
    private int countCrossMarks(Mat img, float x, float y, float w, float h) {
        // Counts 255 pixels on a vertical segment of about 2h pixels at column round(x) and on a
        // horizontal segment of about 2w pixels at row round(y), both centred on (x, y); the
        // centre pixel counts twice. For centre (100, 60) with w = h = 20 it checks rows 40 to 79
        // and columns 80 to 119, for at most 80 hits.
        int count = 0;

        for (int y1 = Math.round(y - h); y1 < y + h; y1++) {
            if (y1 < img.rows()) {
                if (x < img.cols()) {
                    double pixel[] = img.get(y1, Math.round(x));
                    if (pixel[0] == 255) {
                        count++;
                    }
                }
            }
        }
        for (int x1 = Math.round(x - w); x1 < x + w; x1++) {
            if (y < img.rows()) {
                if (x1 < img.cols()) {
                    double pixel[] = img.get(Math.round(y), x1);
                    if (pixel[0] == 255) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Clears the result overlay and resumes live frames. Snackbar dismissals and actions call it,
     * and so does the cancel button.
     */
    private void resetOverlay() {
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
        }
        liveView = true;
    }

    /**
     * Returns the cosine of the angle at pt0 between the rays to pt1 and pt2: their dot product
     * over the product of their lengths. The 1e-10 keeps the division finite when points coincide.
     * A right angle gives 0, and with maxAngleCosine 0.3 findSquares accepts corners between about
     * 72.5 and 107.5 degrees.
     */
    double angleCosine(Point pt1, Point pt2,
                       Point pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * Reads the four corners of the first quad only and returns them as top-left, bottom-left,
     * bottom-right, top-right, the order warpToRect maps to. Image y grows downward, so the
     * top-left corner is the one left of and above its opposite corner. The next point is the one
     * left of and below its own opposite. If no corner passes the first test the list stays empty,
     * warpDocument's lookups throw, and the tasks catch the exception.
     */
    public List<Point> sortCorners(List<MatOfPoint> squares) {
        double buffer[];
        buffer = squares.get(0).get(0, 0);
        Point p1 = new Point(buffer[0], buffer[1]);
        buffer = squares.get(0).get(1, 0);
        Point p2 = new Point(buffer[0], buffer[1]);
        buffer = squares.get(0).get(2, 0);
        Point p3 = new Point(buffer[0], buffer[1]);
        buffer = squares.get(0).get(3, 0);
        Point p4 = new Point(buffer[0], buffer[1]);
        List<Point> buf = new ArrayList<Point>();
        if (p1.x < p3.x && p1.y < p3.y) {
            buf.add(p1);
            if (p2.x < p4.x && p2.y > p4.y) {
                System.out.println("1,2,3,4 ");
                buf.add(p2);
                buf.add(p3);
            } else {
                System.out.println("1,4,3,2 ");
                buf.add(p4);
                buf.add(p3);
                buf.add(p2);
                return buf;
            }
        } else if (p2.x < p4.x && p2.y < p4.y) {
            buf.add(p2);
            if (p3.x < p1.x && p3.y > p1.y) {
                System.out.println("2,3,4,1 ");
                buf.add(p3);
                buf.add(p4);
                buf.add(p1);
                return buf;
            } else {
                System.out.println("2,1,4,3 ");
                buf.add(p1);
                buf.add(p4);
                buf.add(p3);
                return buf;
            }
        } else if (p3.x < p1.x && p3.y < p1.y) {
            buf.add(p3);
            if (p4.x < p2.x && p4.y > p2.y) {
                System.out.println("3,4,1,2 ");
                buf.add(p4);
                buf.add(p1);
                buf.add(p2);
                return buf;
            } else {
                System.out.println("3,2,1,4 ");
                buf.add(p2);
                buf.add(p1);
            }
        } else if (p4.x < p2.x && p4.y < p2.y) {
            buf.add(p4);
            if (p1.x < p3.x && p1.y > p3.y) {
                System.out.println("4,1,2,3 ");

                buf.add(p1);
                buf.add(p2);
                buf.add(p3);
                return buf;
            } else {
                System.out.println("4,3,2,1 ");

                buf.add(p3);
                buf.add(p2);
                buf.add(p1);
                return buf;
            }
        } else {
            return buf;
        }

        // Reached only from the "1,2,3,4" and "3,2,1,4" cases, which add three points and leave p4
        // as the last corner.
        buf.add(p4);
        return buf;
    }

    /**
     * Runs for every camera frame and returns what the view shows. In live view with preview, the
     * sheet is detected and outlined; in live view without preview, the frame passes through.
     * Otherwise, the first frame after a request is captured in gray and DetectSquaresTask is
     * started, and later frames return the captured frame so the display stays frozen.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        if (liveView) {
            if (previewEnabled) {
                if (frame != null) {
                    frame.release();
                }
                Mat input;
                if (colorMode)
                    input = inputFrame.rgba();
                else
                    input = inputFrame.gray();

                // Detection works on a clone because findSquares smooths its input in place and
                // the outline is drawn on it, so the camera's own matrix is left as delivered.
                frame = input.clone();
                // find biggest square
                double largest_area = 0;
                bestSquares.clear();
                findSquares(frame, detectedSquares);

                for (int i = 0; i < detectedSquares.size(); i++) {
                    // With >= the last of equally large quads wins. Each larger quad replaces the
                    // list's content, so bestSquares ends with one quad or none.
                    if (Math.abs(Imgproc.contourArea(detectedSquares.get(i))) >= largest_area) {
                        largest_area = Math.abs(Imgproc.contourArea(detectedSquares.get(i)));
                        bestSquares.clear();
                        bestSquares.add(detectedSquares.get(i));
                    }
                }
                // draw biggest square
                if (bestSquares.size() > 0) {
                    if (quickFrame != null) {
                        quickFrame.release();
                    }
                    // quickFrame is taken before the outline is drawn onto frame, so
                    // ProcessFrameTask warps an image without the red contour.
                    quickFrame = frame.clone();
                    System.out.println("hizli squares2.size():" + bestSquares.size());
                    quickSquares.clear();
                    quickSquares.add(bestSquares.get(0));
                    System.out.println("hizli squares3.size():" + quickSquares.size());
                    Imgproc.drawContours(frame, bestSquares, -1, new Scalar(255, 0, 0, .3), 5);
                }
                // Returned with the red outline when a quad was found.
                return frame;
            } else {
                if (colorMode)
                    return inputFrame.rgba();
                else
                    return inputFrame.gray();
            }
        } else {
            // The capture button sets processRequested. Clearing it here means one task per press,
            // and later frames fall through to returning the captured frame.
            if (processRequested) {
                startTime = System.currentTimeMillis();
                liveView = false;
                processRequested = false;
                // Captures are gray whatever colorMode says, since renderResult converts the
                // warped image with GRAY2BGR, which needs one channel.
                frame = inputFrame.gray().clone();
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                // Detection runs off the camera thread. The progress bar is shown through
                // runOnUiThread because views may only be changed on the UI thread.
                new DetectSquaresTask(frame).execute(new String[0]);
            }
            // Until the task posts its result, this frame keeps the view frozen on the capture.
            return frame;
        }
    }

    /**
     * Maps srcimageQuad, given as top-left, bottom-left, bottom-right, top-right, onto an upright
     * image width wide and height tall with a perspective transform and bilinear sampling. The
     * corner order must match targetCorners, or the sheet comes out mirrored or rotated.
     */
    public Mat warpToRect(Mat image, Mat srcimageQuad, int width, int height) {
        // hedef görüntü ve köşe noktaları
        Mat outputQuad = new Mat(width, height, CvType.CV_8UC4);

        Point targetTopLeft = new Point(0, 0);
        Point targetBottomLeft = new Point(0, height);
        Point targetBottomRight = new Point(width, height);
        Point targetTopRight = new Point(width, 0);

        List<Point> targetCorners = new ArrayList<Point>();

        targetCorners.add(targetTopLeft);
        targetCorners.add(targetBottomLeft);
        targetCorners.add(targetBottomRight);
        targetCorners.add(targetTopRight);
        Mat targetQuad = Converters.vector_Point2f_to_Mat(targetCorners);
        // getPerspectiveTransform pairs the four source and four target points by position, so
        // both lists must use the same order.
        Mat m = Imgproc.getPerspectiveTransform(srcimageQuad, targetQuad);
        Imgproc.warpPerspective(image, outputQuad, m, new Size(width, height), Imgproc.INTER_LINEAR);

        return outputQuad;
    }

    public Mat preprocess(Mat inputImage, boolean blurImg) {
        // The clone leaves the caller's image unchanged. When blurImg is set, a 3 by 3 Gaussian
        // blur is applied first so isolated speckles don't survive thresholding.
        Mat result = inputImage.clone();
        if (blurImg)
            Imgproc.GaussianBlur(result, result, new Size(3, 3), 0, 0);
        // Otsu eşiği ile ters ikili eşikleme
        Mat intermediateMat = result;
        // The inner call, with THRESH_OTSU, computes and returns Otsu's threshold. The outer call
        // applies THRESH_BINARY_INV at that value, so ink becomes 255 and paper 0, which is what
        // the mark counters look for. Both calls write in place, since intermediateMat is the same
        // object as result.
        Imgproc.threshold(result, intermediateMat, Imgproc.threshold(result, intermediateMat, 0, 255, Imgproc.THRESH_OTSU), 255, Imgproc.THRESH_BINARY_INV);

        return result;
    }

    /**
     * Simplifies a contour with approxPolyDP at tolerance delta. The points are converted to
     * MatOfPoint2f and back because approxPolyDP takes floating-point points.
     */
    MatOfPoint approximatePolygon(MatOfPoint contour, double delta, boolean closed) {
        MatOfPoint2f approximatedCurve = new MatOfPoint2f();

        MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());
        Imgproc.approxPolyDP(contour2f, approximatedCurve, delta, closed);

        // convert back to MatOfPoint
        return new MatOfPoint(approximatedCurve.toArray());
    }

    @Override
    public void onCameraViewStopped() {
        // Frees the matrix allocated in onCameraViewStarted; each start allocates a new one.
        frameBuffer.release();
    }

    /**
     * Derives layout sizes from the frame size: an inner area of 80% with a 10% margin on each
     * side, grid cells from columnCount and rowCount, and the frame area used by the square
     * search. For 1280 by 720 with 14 columns this gives inner 1024 by 576, margins 128 and 72,
     * cells 73 by 52, and frameArea 921600. columnCount must be nonzero first, as onCreate
     * ensures.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;

        innerWidth = (int) Math.round(cameraWidth * 0.8);
        innerHeight = (int) Math.round(cameraHeight * 0.8);
        marginX = (int) Math.round((cameraWidth * 0.1));
        marginY = (int) Math.round((cameraHeight * 0.1));
        columnWidth = innerWidth / columnCount;
        rowHeight = innerHeight / rowCount;
        frameArea = cameraWidth * cameraHeight;
        frameBuffer = new Mat(height, width, CvType.CV_8UC4);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // At 480 dpi this gives 480 / 240 * 0.8 = 1.6.
        textScale = (dm.densityDpi / 240.0) * 0.8;
    }

    /**
     * Fills squares with every convex four-cornered contour whose area lies between 10% and 90% of
     * frameArea and whose tested corners are near right angles. Contours are taken from two binary
     * images, at thresholds 102 and 153 for l = 1 and 2. The list is cleared first, so it holds
     * only this call's results, and the input image is overwritten with a smoothed copy.
     */
    void findSquares(Mat image, List<MatOfPoint> squares) {
        squares.clear();
        Mat small = new Mat(new Size(image.cols() / 2, image.rows() / 2), image.type());
        Mat gray0 = new Mat(image.size(), image.type());
        Mat gray = new Mat(image.size(), CvType.CV_8UC1);

        // Downsampling and then upsampling back into image blurs away fine noise, so the contours
        // follow the sheet's outline rather than print detail.
        Imgproc.pyrDown(image, small, small.size());
        Imgproc.pyrUp(small, image, image.size());

        // grayscale seçilmiş kanal
        extractChannel(image, gray0, 0);

        // birkaç eşik seviyesi dene
        for (int l = 1; l < 3; l++) {
            // degerleri thresholdlevel cinsinden hesaplayın.
            int threshold = ((l + 1) * 255) / 5;
            // görüntüyü eşik değerine göre ikili hale getir
            Imgproc.threshold(gray0, gray, threshold, 255, Imgproc.THRESH_BINARY);

            // ikili görüntüdeki çevreleri bul
            List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
            // RETR_LIST returns every contour without hierarchy, so the sheet's edge is found even
            // when it lies inside another shape. CHAIN_APPROX_SIMPLE keeps only segment endpoints.
            Imgproc.findContours(gray, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
            // yaklaşık çevrenin içerisine bakın, 4 köseleri bul, dışbükey mi ona bak.
            for (int i = 0; i < contours.size(); i++) {
                // The tolerance is 2% of the contour's perimeter, so a slightly bent sheet edge
                // still reduces to four points.
                MatOfPoint approx = approximatePolygon(contours.get(i), Imgproc.arcLength(new MatOfPoint2f(contours.get(i).toArray()), true) * 0.02, true);
                // The vertex count, the area bounds and the convexity test reject triangles, small
                // marks, near-full-frame contours and self-crossing shapes before the angle test.
                if (approx.toArray().length == 4 && Math.abs(Imgproc.contourArea(approx)) > frameArea * 0.1 &&
                        Math.abs(Imgproc.contourArea(approx)) < frameArea * 0.9 && Imgproc.isContourConvex(approx)) {
                    double maxCosine = 0;

                    // j runs from 2 to 4, so the tested corners are vertices 1, 2 and 3, each
                    // taken between its neighbours j - 2 and j % 4. The largest absolute cosine is
                    // kept.
                    for (int j = 2; j < 5; j++) {
                        // k kosesinin kosinüsünü bul.
                        double cosine = Math.abs(angleCosine(approx.toArray()[j % 4], approx.toArray()[j - 2], approx.toArray()[j - 1]));
                        maxCosine = Math.max(maxCosine, cosine);
                    }

                    // Kept only if every tested corner's cosine is below maxAngleCosine.
                    if (maxCosine < maxAngleCosine) {
                        squares.add(approx);
                    }
                }
            }
        }
    }

    /**
     * Reads the sheet from binaryImage (ink is 255) and draws the result over warpedImage; both
     * are already warped to the sheet. Cell sizes come from the image size, columnCount and
     * rowCount, shifted right by the left marker band. Each grid cell is scored with
     * countCrossMarks at its centre, and the strongest cell above a threshold wins. The method
     * fills studentDigits and answers, shows the blended overlay, installs the tap-to-correct
     * handler, and then evaluates or offers the key. It creates views, so it must run on the UI
     * thread.
     */
    public void renderResult(Mat binaryImage, Mat warpedImage) {
        // retImage is the plain sheet and test is the copy that gets the filled marks; blending
        // them 50/50 later makes the marks translucent.
        Mat retImage = new Mat(warpedImage.size(), CvType.CV_8UC3);
        Imgproc.cvtColor(warpedImage, retImage, Imgproc.COLOR_GRAY2BGR);

        Mat test = new Mat(warpedImage.size(), CvType.CV_8UC3);
        Imgproc.cvtColor(warpedImage, test, Imgproc.COLOR_GRAY2BGR);

        // Sized to binaryImage, which every caller gives the same size as warpedImage, because
        // matToBitmap needs matching sizes.
        resultBitmap = Bitmap.createBitmap(binaryImage.width(), binaryImage.height(), Bitmap.Config.ARGB_8888);

        // Drops any earlier result view, so only this result is shown.
        overlayLayout.removeAllViews();
        studentDigits = "";

        ImageView resultView = new ImageView(this);
        overlayLayout.addView(resultView);
        // rows holds the four number columns and cells holds one entry per read question, in
        // question order; the tap handler relies on a cell's index matching its answers index.
        List<QuestionRow> rows = new ArrayList<QuestionRow>();
        List<AnswerCell> cells = new ArrayList<AnswerCell>();

        // The integer division happens before the float conversion: 700 columns over 14 gives
        // exactly 50, so markThreshold then requires more than 50 ink pixels on an answer cross.
        float birimx = binaryImage.cols() / columnCount;
        System.out.println("sonuc.width(): " + binaryImage.cols());
        System.out.println("sutunsayisi: " + columnCount);
        System.out.println("birimx: " + birimx);
        int markThreshold = Math.round(birimx);
        System.out.println("sg: " + markThreshold);
        float birimx2 = birimx / 2;
        // Also integer division: 440 rows over 11 gives 40, and border = 20 puts the marker scans
        // at mid height of the header row.
        float birimy = binaryImage.rows() / rowCount;
        int border = (int) birimy / 2;
        // leftMarkerWidth counts ink pixels along the row at half a row height, in the first half
        // cell. It is used below as the left offset of the grid.
        float leftMarkerWidth = countVerticalMarks(binaryImage, 0, border, birimx2);
        // sağdaki dikey işaretecileri bul (kontrol etmek için topla).
        float rightMarkerWidth = countVerticalMarks(binaryImage, binaryImage.cols() - birimx2, border, binaryImage.cols());
        System.out.println("sol: " + leftMarkerWidth);
        System.out.println("sag: " + rightMarkerWidth);
        // Cell width after removing the left and right marker bands. For example, width 700,
        // marker widths 20 and 20 and 14 columns give 47.14.
        float birimx3 = ((float) binaryImage.cols() - rightMarkerWidth - leftMarkerWidth) / columnCount;
        // Float division this time, giving 40.0 for 440 rows.
        float birimy2 = (float) binaryImage.rows() / rowCount;
        System.out.println("birimx: " + birimx3);
        System.out.println("birimy: " + birimy2);
        System.out.println("sg: " + markThreshold);

        // From here birimx2 and birimy are half a cell, used both as cross arm lengths and as
        // centre offsets: 23.57 and 20 in the example.
        birimx2 = birimx3 / 2;
        birimy = birimy2 / 2;

        /* Tum imlecleri bul.*/
        for (int x = 0; x < 4; x++) {
            // Columns 0 to 3 are the number columns, and in each of them rows 1 to 10 stand for
            // digits 0 to 9. A digit needs more than half a cell width of ink on its cross, 23 in
            // the example; if no row reaches that, the digit is 0.
            int bestMarkCount = (int) birimx3 / 2;
            // xs is the column's left edge without the marker offset; adding birimx2 gives its
            // centre.
            float xs = birimx3 * x;
            float xsc = xs + birimx2;
            int marknum = 0;
            for (int y = 1; y < 11; y++) {
                float yl = y * birimy2;
                // The cross is centred on the cell. For column 1, row 3 of the example that is x =
                // 47.14 + 23.57 + 20 = 90.71 and y = 120 + 20 = 140.
                int markcount = countCrossMarks(binaryImage, xsc + leftMarkerWidth, yl + birimy, birimx2, birimy);
                if (markcount > bestMarkCount) {
                    bestMarkCount = markcount;
                    marknum = y - 1;
                }
            }
            // Digits are appended left to right, so studentDigits has four characters here.
            studentDigits = studentDigits + (marknum);
            // Kept for drawing the chosen digit and for tap correction.
            QuestionRow row = new QuestionRow(xs + leftMarkerWidth, birimy2, birimx3, birimy2, marknum);
            rows.add(row);
        }
        float birimx4 = birimx3;
        // First answer block: grid rows 1 to 10 are questions 1 to 10. The loop stops once the
        // questions run out, so an exam of 7 questions reads 7 rows.
        for (int y = 1; y < 11; y++) {

            if (y > questionCount)
                break;
            float yl = y * birimy2;
            // An answer needs more than markThreshold ink pixels, 50 in the example against 23 for
            // digits.
            int bestMarkCount = markThreshold;
            int num = 0;
            // Column 4 is the question number column, and options occupy columns 5 to 4 +
            // optionCount; num = x - 4 gives 1 for A. With no column above markThreshold, num stays
            // 0 and the answer is "0", meaning blank.
            for (int x = 5; x < optionCount + 4 + 1; x++) {
                float xl = x * birimx3;
                int markcount = countCrossMarks(binaryImage, xl + birimx2 + leftMarkerWidth, yl + birimy, birimx2, birimy);
                if (markcount > bestMarkCount) {
                    bestMarkCount = markcount;
                    num = x - 4;
                }
            }
            // The letter chain covers five options; with optionCount 4, num never exceeds 4.
            String result = "0";
            if (num == 1)
                result = "A";
            if (num == 2)
                result = "B";
            if (num == 3)
                result = "C";
            if (num == 4)
                result = "D";
            if (num == 5)
                result = "E";
            // Question y is stored at index y - 1.
            answers[y - 1] = "" + result;
            AnswerCell cell;
            if (!answerKeyMode) {
                // The cursor is moved to the same question so its trimmed expected answer can be
                // passed to the cell.
                questionCursor.moveToPosition(y - 1);
                String correctAnswer = questionCursor.getString(questionCursor.getColumnIndex("dogrucevap")).trim();
                // The cell spans the question number column plus the option columns, birimx4 *
                // (optionCount + 1). A touch in the number column maps to index 0, which is
                // blank.
                cell = new AnswerCell(birimx4 * 4 + leftMarkerWidth, yl, birimx4 * (optionCount + 1), birimy2, birimx4, num, result, correctAnswer);

            } else {
                // In answer key mode the detected answer is passed as its own expected answer.
                cell = new AnswerCell(birimx4 * 4 + leftMarkerWidth, yl, birimx4 * (optionCount + 1), birimy2, birimx4, num, result, result);
            }
            cells.add(cell);
        }
        // Second block, questions 11 to 20, which starts one column after the first block's
        // options. With optionCount 4, column 9 is its number column and columns 10 to 13 its
        // options, so num = x - 9; with optionCount 5 the columns are 10 and 11 to 15. The loop
        // stops at once when the exam has 10 or fewer questions.
        for (int y = 1; y < 11; y++) {
            if (y + 10 > questionCount)
                break;
            float yl = y * birimy2;
            int bestMarkCount = markThreshold;
            int num = 0;
            for (int x = (optionCount + 1) + 4 + 1; x < (optionCount + 1) * 2 + 4; x++) {
                float xl = x * birimx3;
                int markcount = countCrossMarks(binaryImage, xl + birimx2 + leftMarkerWidth, yl + birimy, birimx2, birimy);
                if (markcount > bestMarkCount) {
                    bestMarkCount = markcount;
                    num = x - ((optionCount + 1) + 4);
                }
            }
            String result = "0";
            if (num == 1)
                result = "A";
            if (num == 2)
                result = "B";
            if (num == 3)
                result = "C";
            if (num == 4)
                result = "D";
            if (num == 5)
                result = "E";
            // Question y + 10 lands at index y + 9, right after the first block, so answers stays
            // in question order.
            answers[y + 10 - 1] = "" + result;
            AnswerCell cell;
            if (!answerKeyMode) {
                questionCursor.moveToPosition(y + 10 - 1);
                String correctAnswer = questionCursor.getString(questionCursor.getColumnIndex("dogrucevap")).trim();
                // The cell's left edge is the second block's number column, (optionCount + 1) + 4
                // cells in from the marker band.
                cell = new AnswerCell(birimx4 * ((optionCount + 1) + 4) + leftMarkerWidth, yl, birimx4 * (optionCount + 1), birimy2, birimx4, num, result, correctAnswer);
            } else {
                cell = new AnswerCell(birimx4 * ((optionCount + 1) + 4) + leftMarkerWidth, yl, birimx4 * (optionCount + 1), birimy2, birimx4, num, result, result);
            }
            cells.add(cell);
        }
        // Third block, questions 21 to 30, read only with the 19- and 22-column templates. With 4
        // options its number column is 14 and its options 15 to 18; with 5 options they are 16 and
        // 17 to 21. This is why the template column counts are 14, 16, 19 and 22.
        if (columnCount > 16) {
            System.out.println("sutunsayisi: " + columnCount);
            for (int y = 1; y < 11; y++) {
                System.out.println("y: " + y);
                if (y + 20 > questionCount)
                    break;
                float yl = y * birimy2;
                int bestMarkCount = markThreshold;
                int num = 0;
                for (int x = (optionCount + 1) * 2 + 4 + 1; x < (optionCount + 1) * 3 + 4; x++) {
                    float xl = x * birimx3;
                    int markcount = countCrossMarks(binaryImage, xl + birimx2 + leftMarkerWidth, yl + birimy, birimx2, birimy);
                    if (markcount > bestMarkCount) {
                        bestMarkCount = markcount;
                        num = x - ((optionCount + 1) * 2 + 4);
                    }
                }
                String result = "0";
                if (num == 1)
                    result = "A";
                if (num == 2)
                    result = "B";
                if (num == 3)
                    result = "C";
                if (num == 4)
                    result = "D";
                if (num == 5)
                    result = "E";
                answers[y + 20 - 1] = "" + result;
                System.out.println("cevaplar[y + 20 - 1]: " + answers[y + 20 - 1]);
                AnswerCell cell;
                if (!answerKeyMode) {
                    questionCursor.moveToPosition(y + 20 - 1);
                    String correctAnswer = questionCursor.getString(questionCursor.getColumnIndex("dogrucevap")).trim();
                    cell = new AnswerCell(birimx4 * ((optionCount + 1) * 2 + 4) + leftMarkerWidth, yl, birimx4 * (optionCount + 1), birimy2, birimx4, num, result, correctAnswer);
                } else {
                    cell = new AnswerCell(birimx4 * ((optionCount + 1) * 2 + 4) + leftMarkerWidth, yl, birimx4 * (optionCount + 1), birimy2, birimx4, num, result, result);
                }
                cells.add(cell);
            }
        }
        // Each number column gets a filled red ellipse (BGR 0, 0, 255), rotated 90 degrees so its
        // birimy axis runs vertically, labelled with the chosen digit.
        for (QuestionRow row : rows) {
            Imgproc.ellipse(test, row.getCenter(), new Size(birimy, row.width / 2), 90, 0, 360, new Scalar(0, 0, 255), Imgproc.FILLED, Imgproc.LINE_8, 0);
            Imgproc.putText(test, "" + row.index, row.getLabelPoint(), Imgproc.FONT_HERSHEY_SIMPLEX, textScale, new Scalar(255, 255, 255), 2);
        }
        // Answer marks take their colour from the cell, which holds both the read answer and the
        // expected one.
        for (AnswerCell cell : cells) {
            Imgproc.ellipse(test, cell.getCenter(), new Size(birimy, cell.cellSize / 2), 90, 0, 360, cell.getColor(), Imgproc.FILLED, Imgproc.LINE_8, 0);
            Imgproc.putText(test, "" + cell.answer, cell.getLabelPoint(), Imgproc.FONT_HERSHEY_SIMPLEX, textScale, new Scalar(255, 255, 255), 2);
        }
        // Copied into a final local so the tap handler can use the half row height.
        final float halfRowHeight = birimy;
        // Blends test and retImage half and half and stores the result in retImage.
        Core.addWeighted(test, 0.5, retImage, 0.5, 0.0, retImage);
        Utils.matToBitmap(retImage, resultBitmap);
        resultView.setImageBitmap(resultBitmap);
        // A tap does not re-read the image. It changes the digit or answer under the finger,
        // redraws all marks on a fresh copy, and runs the evaluation or key prompt again.
        resultView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is handled; returning false leaves the event unconsumed.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    Point pointTouched;
                    pointTouched = new Point(event.getX(), event.getY());
                    Mat test2 = new Mat(warpedImage.size(), CvType.CV_8UC3);

                    Imgproc.cvtColor(warpedImage, test2, Imgproc.COLOR_GRAY2BGR);
                    // studentDigits is rebuilt from all four rows, so a tap in one column keeps
                    // the other digits.
                    studentDigits = "";
                    for (QuestionRow row : rows) {
                        if (pointTouched.x >= row.originX && pointTouched.x <= row.originX + row.width) {
                            // The digit is the touched row: touch height over the row's cellSize,
                            // minus one for the header row, matching marknum = y - 1 above.
                            row.index = (int) (pointTouched.y / row.cellSize) - 1;
                        }
                        studentDigits = studentDigits + row.index;
                        Imgproc.ellipse(test2, row.getCenter(), new Size(halfRowHeight, row.width / 2), 90, 0, 360, new Scalar(0, 0, 255), Imgproc.FILLED, Imgproc.LINE_8, 0);
                        Imgproc.putText(test2, "" + row.index, row.getLabelPoint(), Imgproc.FONT_HERSHEY_SIMPLEX, textScale, new Scalar(255, 255, 255), 2);
                    }
                    System.out.println("okulno: " + studentDigits);
                    for (int i = 0; i < cells.size(); i++) {
                        AnswerCell cell = cells.get(i);
                        // The overlay is laid out at the image's pixel size, so touch coordinates
                        // are compared directly with cell bounds in image pixels.
                        if (pointTouched.x >= cell.originX && pointTouched.x <= cell.originX + cell.width && pointTouched.y >= cell.originY && pointTouched.y <= cell.originY + cell.height) {

                            // The option is the number of whole cell widths from the cell's left
                            // edge: 0 for the question number column, then 1 for A onward.
                            cell.index = (int) ((pointTouched.x - cell.originX) / cell.cellSize);
                            if (cell.index == 0)
                                cell.answer = "0";
                            if (cell.index == 1)
                                cell.answer = "A";
                            if (cell.index == 2)
                                cell.answer = "B";
                            if (cell.index == 3)
                                cell.answer = "C";
                            if (cell.index == 4)
                                cell.answer = "D";
                            if (cell.index == 5)
                                cell.answer = "E";

                            // Uses the list index, which equals the answer index because cells
                            // were added in question order.
                            answers[i] = "" + cell.answer;
                        }

                        Imgproc.ellipse(test2, cell.getCenter(), new Size(halfRowHeight, cell.cellSize / 2), 90, 0, 360, cell.getColor(), Imgproc.FILLED, Imgproc.LINE_8, 0);
                        Imgproc.putText(test2, "" + cell.answer, cell.getLabelPoint(), Imgproc.FONT_HERSHEY_SIMPLEX, textScale, new Scalar(255, 255, 255), 2);
                    }
                    // Starts from a fresh copy of the plain sheet so earlier marks don't pile up.
                    Mat retImage2 = new Mat(warpedImage.size(), CvType.CV_8UC3);

                    Imgproc.cvtColor(warpedImage, retImage2, Imgproc.COLOR_GRAY2BGR);
                    Core.addWeighted(test2, 0.5, retImage2, 0.5, 0.0, retImage2);
                    Utils.matToBitmap(retImage2, resultBitmap);
                    resultView.setImageBitmap(resultBitmap);
                    // Every tap reruns this, which replaces the current snackbar.
                    if (answerKeyMode)
                        showSaveDialog();
                    else
                        evaluate();
                }
                return false;
            }
        });
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        System.out.println("sure: " + totalTime);
        // The first evaluation runs as soon as the result is drawn.
        if (answerKeyMode)
            showSaveDialog();
        else
            evaluate();
        rootLayout.setFocusable(true);
    }

    /**
     * Copies channel channelNum of source into out as a one-channel image: split, mixChannels to
     * route that channel to the single output, then merge. For gray frames channel 0 is the image
     * itself; for RGBA frames it is the red channel.
     */
    void extractChannel(Mat source, Mat out, int channelNum) {
        List<Mat> sourceChannels = new ArrayList<Mat>();
        List<Mat> outChannel = new ArrayList<Mat>();
        Core.split(source, sourceChannels);
        outChannel.add(new Mat(sourceChannels.get(0).size(), sourceChannels.get(0).type()));
        Core.mixChannels(sourceChannels, outChannel, new MatOfInt(channelNum, 0));

        Core.merge(outChannel, out);
    }

    /**
     * Orders the first quad's corners, measures the sheet's top and left edges to size the output,
     * and warps the sheet upright. The output size follows the sheet's size in the frame, not
     * innerWidth and innerHeight, which are only logged.
     */
    Mat warpDocument(Mat image, List<MatOfPoint> squares) {
        List<Point> approxp = sortCorners(squares);
        // warpWidth is the length of the edge from corner 0 to corner 3 (top-left to top-right),
        // warpHeight the edge from corner 0 to corner 1 (top-left to bottom-left). For example,
        // corners (10,20) and (310,20) give a width of 300.
        int warpWidth = (int) Math.sqrt(((approxp.get(3).x - approxp.get(0).x) * (approxp.get(3).x - approxp.get(0).x)) + ((approxp.get(3).y - approxp.get(0).y) * (approxp.get(3).y - approxp.get(0).y)));
        int warpHeight = (int) Math.sqrt(((approxp.get(1).x - approxp.get(0).x) * (approxp.get(1).x - approxp.get(0).x)) + ((approxp.get(1).y - approxp.get(0).y) * (approxp.get(1).y - approxp.get(0).y)));
        System.out.println("enn: " + warpWidth);
        System.out.println("boyy: " + warpHeight);
        System.out.println("en: " + innerWidth);
        System.out.println("boy: " + innerHeight);
        // The corner list becomes the source quad in the order sortCorners gave.
        Mat m = Converters.vector_Point2f_to_Mat(approxp);

        return warpToRect(image, m, warpWidth, warpHeight);
    }

    /**
     * Grades the first questionCount answers against the cursor's expected answers and shows a
     * snackbar with the counts and the score; in answer key mode it goes to showSaveDialog
     * instead.
     */
    public void evaluate() {
        System.out.println("Degerlendir()");
        if (answerKeyMode) {
            showSaveDialog();
        } else {

            try {
                // Parsing drops leading zeros, so the digits "0042" become "42", the form used for
                // the student lookup. A string that does not parse shows a toast and returns
                // before any grading.
                studentNumber = "" + Integer.parseInt(studentDigits);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this, "Okul No tespit edilemedi", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("sorusayisi: " + questionCount);
            System.out.println("cevaplar: " + answers.length);
            int correctNumber = 0;
            int wrongNumber = 0;
            int emptyNumber = 0;
            String correctAnswer;
            int totalScore = 0;
            // A blank "0" counts as empty. Any other answer is correct when it equals the trimmed
            // expected answer, adding that question's "puan" points; otherwise it is wrong.
            for (int i = 0; i < questionCount; i++) {
                System.out.println("i: " + i);
                questionCursor.moveToPosition(i);

                String answer = answers[i].toString();
                correctAnswer = questionCursor.getString(questionCursor.getColumnIndex("dogrucevap")).trim();
                System.out.println(i + " " + "dogrucevap: " + correctAnswer);
                if (answer.equals("0")) {
                    emptyNumber++;
                } else {
                    if (answer.equals(correctAnswer)) {
                        correctNumber++;
                        totalScore += questionCursor.getInt(questionCursor.getColumnIndex("puan"));
                    }
                    if (!answer.equals(correctAnswer)) {
                        wrongNumber++;
                    }
                }

            }
            // The name is looked up through the student record found by the parsed number.
            String studentName = database.getStudentName(database.getStudentTcByNo(studentNumber));
            // The old snackbar's dismiss listener is removed before cancelling, so the cancel
            // doesn't clear the overlay the new result is shown on.
            if (snackBar != null) {
                snackBar.setOnDismissListener(null);
                snackBar.cancel();
            }
            // When the name lookup yields "0", the snackbar has no save button, and dismissing it
            // only returns to live view.
            if (studentName.equals("0")) {
                snackBar = new SnackBar(this, (studentNumber + " - " + studentName + ": " + correctNumber + " doğru - " + wrongNumber + " yanlış - " + emptyNumber + " boş Puan:" + (totalScore)), "#88333333");
                // 1500000 ms keeps it up for 25 minutes, in effect until the user acts on it.
                snackBar.setDismissTimer(1500000);
                snackBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resetOverlay();
                    }
                });
            } else {
                // Final copy so the click handler can read the score.
                final int finalTotalScore = totalScore;
                snackBar = new SnackBar(this, (studentNumber + " - " + studentName + ": " + correctNumber + " doğru - " + wrongNumber + " yanlış - " + emptyNumber + " boş Puan:" + (totalScore)), studentName, "#88333333", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving runs in a background task, and the overlay is cleared for the
                        // next sheet.
                        new SaveResultTask(studentNumber, studentName, "" + finalTotalScore).execute(new String[0]);
                        resetOverlay();
                    }
                });
                snackBar.setDismissTimer(1500000);
                snackBar.setButtonColor("#33B5E5");
                snackBar.setButtonTextColor("#ffffff");
                snackBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resetOverlay();
                    }
                });
            }
            snackBar.show();
        }
    }

    /**
     * Lists the answers as "1A, 2B, ..." and offers to save them as the exam's key. Any blank
     * answer replaces the save button with a prompt to fill every answer.
     */
    public void showSaveDialog() {
        String cevaplar = "";
        boolean bosvar = false;
        String harfi;
        for (int i = 0; i < answers.length; i++) {
            harfi = answers[i].toString();
            if (harfi.equals("0"))
                bosvar = true;
            if (i == 0)
                cevaplar = (i + 1) + harfi;
            else
                cevaplar += ", " + (i + 1) + harfi;
        }
        // The total is the answer count times pointsPerQuestion.
        int toplampuan = answers.length * pointsPerQuestion;
        if (snackBar != null) {
            snackBar.setOnDismissListener(null);
            snackBar.cancel();
        }
        if (bosvar) {
            snackBar = new SnackBar(this, "Tüm cevapları doldurunuz!\nToplam Puan:" + toplampuan + " Cevaplar:" + cevaplar);
            snackBar.setDismissTimer(1500000);
            snackBar.setButtonColor("#33B5E5");
            snackBar.setButtonTextColor("#ffffff");
            snackBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetOverlay();
                }
            });
        } else {
            snackBar = new SnackBar(this, "Toplam Puan:" + toplampuan + " Cevaplar:" + cevaplar, "Kaydet", "#88333333", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each question, numbered from 1, is updated when it already exists for this
                    // exam and inserted otherwise; the activity then closes.
                    for (int i = 0; i < answers.length; i++) {
                        String harfi = answers[i].toString();
                        if (database.hasQuestion(examId, i + 1)) {
                            database.updateCorrectAnswer(examId, i + 1, harfi);
                        } else {
                            database.insertQuestion(examId, i + 1, "", harfi, pointsPerQuestion + "", "A");
                        }
                    }
                    OpenCv3.this.finish();
                }
            });
            snackBar.setDismissTimer(1500000);
            snackBar.setButtonColor("#33B5E5");
            snackBar.setButtonTextColor("#ffffff");
            snackBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetOverlay();
                }
            });
        }
        snackBar.show();
    }

    /**
     * Lets the user pick one of four sheet layouts. OK saves the template code and sets
     * columnCount and optionCount with the same mapping as onCreate and the template menu; Cancel
     * falls back to the 20-question, 14-column layout.
     */
    public void showTemplateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OpenCv3.this);

        alertDialogBuilder.setTitle("Şablon türü");
        alertDialogBuilder
                .setMessage("Şablon türü seçiniz. \n Şablon türünü daha sonra ayarlar menüsünden değiştirebilirsiniz. Gerekli şablonları uygulamamızın GOOGLE PLAY sayfasından temin edebilirsiniz.");
        LinearLayout dialogLayout = new LinearLayout(this);
        final RadioGroup myRadioGroup = new RadioGroup(this);
        myRadioGroup.setOrientation(RadioGroup.VERTICAL);
        final RadioButton[] radioButtons = new RadioButton[4];
        radioButtons[0] = new RadioButton(this);
        radioButtons[1] = new RadioButton(this);
        radioButtons[2] = new RadioButton(this);
        radioButtons[3] = new RadioButton(this);
        radioButtons[0].setText("4 Seçenek 20 Soruluk");
        radioButtons[1].setText("4 Seçenek 30 Soruluk");
        radioButtons[2].setText("5 Seçenek 20 Soruluk");
        radioButtons[3].setText("5 Seçenek 30 Soruluk");
        radioButtons[0].setChecked(true);

        myRadioGroup.addView(radioButtons[0]);
        myRadioGroup.addView(radioButtons[1]);
        myRadioGroup.addView(radioButtons[2]);
        myRadioGroup.addView(radioButtons[3]);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.addView(myRadioGroup);

        alertDialogBuilder.setView(dialogLayout);
        // The mapping must match renderResult's block layout: 14 and 16 columns hold two blocks of
        // 4 or 5 options, and 19 and 22 hold three.
        alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (radioButtons[0].isChecked()) {
                    prefsEditor.putInt("sablon", 20);
                    prefsEditor.commit();
                    columnCount = 14;
                    optionCount = 4;
                }
                if (radioButtons[1].isChecked()) {
                    prefsEditor.putInt("sablon", 30);
                    prefsEditor.commit();
                    columnCount = 19;
                    optionCount = 4;
                }
                if (radioButtons[2].isChecked()) {
                    prefsEditor.putInt("sablon", 25);
                    prefsEditor.commit();
                    columnCount = 16;
                    optionCount = 5;
                }
                if (radioButtons[3].isChecked()) {
                    prefsEditor.putInt("sablon", 35);
                    prefsEditor.commit();
                    columnCount = 22;
                    optionCount = 5;
                }

            }
        });
        alertDialogBuilder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                templateType = 20;
                columnCount = 14;
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

    /**
     * Sets up the full-screen layout, reads the exam extras and the exam's questions, restores
     * saved settings and template, and wires the four buttons. The camera itself starts later,
     * from onResume's loader callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("OCVSample::Activity", "called onCreate");
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.opencv_layout);
        rootLayout = (FrameLayout) findViewById(R.id.layout);
        mOpenCvCameraView = (MTCameraView) findViewById(R.id.color_blob_detection_activity_surface_view);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar);
        imageView = (ImageView) findViewById(R.id.img);
        mOpenCvCameraView.setCvCameraViewListener(this);
        progressBar.setVisibility(android.view.View.GONE);

        final ImageButton btnPic = (ImageButton) findViewById(R.id.cek);
        final ImageButton btnSet = (ImageButton) findViewById(R.id.ayarlar);
        final ImageButton btnDel = (ImageButton) findViewById(R.id.iptal);
        final ImageButton btnPrev = (ImageButton) findViewById(R.id.hizli);

        examId = getIntent().getStringExtra("sinavid");
        examName = getIntent().getStringExtra("sinavadi");
        courseCode = getIntent().getStringExtra("derskodu");
        examCode = getIntent().getStringExtra("sinavkodu");
        System.out.println("sinavid: " + examId);
        prefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        try {
            database = new DatabaseHelper(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The cursor stays open for the activity's lifetime; renderResult, evaluate and
        // SaveResultTask all move it by question index.
        questionCursor = database.getQuestionsForExam(examId);
        questionCount = questionCursor.getCount();
        System.out.println("sorusayisi: " + questionCount);
        // Every answer starts blank ("0").
        answers = new String[questionCount];
        for (int i = 0; i < answers.length; i++)
            answers[i] = "0";
        // These sizes are overwritten by onCameraViewStarted when the camera starts.
        cameraWidth = prefs.getInt("pw", 0);
        cameraHeight = prefs.getInt("ph", 0);
        innerWidth = prefs.getInt("en", 0);
        innerHeight = prefs.getInt("boy", 0);
        columnWidth = prefs.getInt("capx", 0);
        rowHeight = prefs.getInt("capy", 0);
        templateType = prefs.getInt("sablon", 0);
        previewEnabled = prefs.getBoolean("onizleme", false);
        colorMode = prefs.getBoolean("renkli", false);

        // With no saved "sablon" the layout starts as 20 questions: 14 columns and 4 options, so
        // the dialog branch below is not reached.
        if (templateType == 0)
            templateType = 20;
        if (templateType == 0) {
            columnCount = 14;
            showTemplateDialog();


        }
        // Template code to grid shape: 20 is 14 columns and 4 options, 30 is 19 and 4, 25 is 16
        // and 5, 35 is 22 and 5.
        if (templateType == 20) {
            columnCount = 14;
            optionCount = 4;

        }
        if (templateType == 30) {
            columnCount = 19;
            optionCount = 4;
        }

        if (templateType == 25) {
            columnCount = 16;
            optionCount = 5;
        }
        if (templateType == 35) {
            columnCount = 22;
            optionCount = 5;
        }

        // Toggles between live view and capture. Turning live view off with processRequested set
        // makes onCameraFrame capture the next frame.
        btnPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 14-column sheet holds only 20 answers, so exams with more questions need
                // another template first.
                if (questionCount > 20 && columnCount == 14) {
                    Toast.makeText(OpenCv3.this, "Lütfen ayarlar menüsünden soru sayısına uygun şablon seçiniz.", Toast.LENGTH_SHORT).show();
                } else {
                    if (liveView) {
                        liveView = false;
                        processRequested = true;
                    } else {
                        liveView = true;
                    }
                }
            }

        });
        // Press-and-hold preview: pressing turns on outline detection, and releasing reads the
        // last outlined preview frame without a new capture.
        btnPrev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    System.out.println("hizli DOWN onizleme:" + previewEnabled);
                    // Cleared on press so that a release uses only an outline seen during this
                    // press.
                    quickSquares.clear();
                    if (previewEnabled == false) {
                        previewEnabled = true;
                    }
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {

                    System.out.println("hizli onizleme:" + previewEnabled);

                    if (previewEnabled) {

                        System.out.println("hizli squares3.size():" + quickSquares.size());
                        if (quickSquares.size() > 0) {

                            // Freezes the view; processRequested false stops onCameraFrame from
                            // also starting DetectSquaresTask.
                            liveView = false;
                            processRequested = false;
                            progressBar.setVisibility(View.VISIBLE);
                            new ProcessFrameTask().execute(new String[0]);
                        }
                    }
                    // Releasing always turns preview off, even when it was turned on from the
                    // menu.
                    previewEnabled = false;

                }
                return true;

            }
        });
        // Abandons the current result and returns to live view.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveView = true;
                imageView.setImageBitmap(null);
                // The listener is removed first so that cancelling doesn't also call resetOverlay
                // through the dismissal.
                if (snackBar != null) {
                    snackBar.setOnDismissListener(null);
                    snackBar.cancel();
                }
                resetOverlay();

            }

        });
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }

        });
        // Long press reads the bundled template image for the current templateType instead of a
        // camera frame, scaled so its height is 80% of the camera height, and runs it through
        // renderResult.
        btnPic.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {


                runOnUiThread(new Runnable() {
                    public void run() {
                        Mat eval2 = new Mat();
                        Mat scaledEval2 = new Mat();
                        try {
                            if (templateType == 20)
                                eval2 = Utils.loadResource(OpenCv3.this, R.drawable.cevap20, CvType.CV_8UC1);
                            if (templateType == 30)
                                eval2 = Utils.loadResource(OpenCv3.this, R.drawable.cevap30, CvType.CV_8UC1);
                            if (templateType == 25)
                                eval2 = Utils.loadResource(OpenCv3.this, R.drawable.cevap20x5, CvType.CV_8UC1);
                            if (templateType == 35)
                                eval2 = Utils.loadResource(OpenCv3.this, R.drawable.cevap30x5, CvType.CV_8UC1);
                            // For a 720-pixel-high camera the image is scaled to 576 rows.
                            float scale = (cameraHeight * 0.8f) / eval2.rows();
                            Imgproc.resize(eval2, scaledEval2, new Size(0, 0), scale, scale, Imgproc.INTER_LINEAR);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The scaled image is binarized the same way as captured sheets.
                        Mat scaledEval = preprocess(scaledEval2, true);
                        overlayLayout = new FrameLayout(OpenCv3.this);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaledEval.width(), scaledEval.height());

                        // Offsets match the 10% margins from onCameraViewStarted.
                        params.leftMargin = (int) Math.round((cameraWidth * 0.1));
                        params.topMargin = (int) Math.round((cameraHeight * 0.1));

                        overlayLayout.setLayoutParams(params);
                        renderResult(scaledEval, scaledEval2);
                        rootLayout.addView(overlayLayout);

                    }
                });
                // Returning false leaves the long click unconsumed, so the button's click handler
                // also runs on release.
                return false;
            }
        });


    }

    /**
     * Builds five submenus. The group id tells onOptionsItemSelected which setting an item belongs
     * to (1 resolution, 2 focus, 3 flash, 4 template, 5 preview), and the item id is the item's
     * position in its list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        List<String> previewTxt = new LinkedList<String>();
        previewMenu = menu.addSubMenu("Önizleme");
        previewTxt.add("Çerçeve göster");
        previewTxt.add("Çerçeveyi gizle");
        previewTxt.add("Renkli");
        previewTxt.add("Siyah Beyaz");
        previewItems = new MenuItem[previewTxt.size()];
        ListIterator<String> itp = previewTxt.listIterator();
        int ip = 0;
        while (itp.hasNext()) {
            String element = itp.next();
            previewItems[ip] = previewMenu.add(5, ip, 0, element);
            ip++;
        }

        List<String> templateTxt = new LinkedList<String>();
        templateMenu = menu.addSubMenu("Şablon");
        templateTxt.add("4 Seçenek 20 Soruluk");
        templateTxt.add("4 Seçenek 30 Soruluk");
        templateTxt.add("5 Seçenek 20 Soruluk");
        templateTxt.add("5 Seçenek 30 Soruluk");
        previewItems = new MenuItem[templateTxt.size()];
        ListIterator<String> itt = templateTxt.listIterator();
        int it = 0;
        while (itt.hasNext()) {
            String element = itt.next();
            previewItems[it] = templateMenu.add(4, it, 0, element);
            it++;
        }
        List<String> focusTxt = new LinkedList<String>();
        focusMenu = menu.addSubMenu("Odaklama");
        focusTxt.add("Otomatik");
        focusTxt.add("Sürekli Video");
        focusTxt.add("EDOF");
        focusTxt.add("Fixed");
        focusTxt.add("Sonsuz");
        focusTxt.add("Makro");
        focusTxt.add("Sürekli Resim");
        focusItems = new MenuItem[focusTxt.size()];
        ListIterator<String> itf = focusTxt.listIterator();
        int ifoc = 0;
        while (itf.hasNext()) {
            String element = itf.next();
            focusItems[ifoc] = focusMenu.add(2, ifoc, 0, element);
            ifoc++;
        }
        List<String> flashTxt = new LinkedList<String>();
        flashMenu = menu.addSubMenu("Flaş");
        flashTxt.add("Otomatik");
        flashTxt.add("Kapalı");
        flashTxt.add("Açık");
        flashTxt.add("Kırmızı Göz");
        flashTxt.add("Sürekli");
        flashItems = new MenuItem[flashTxt.size()];
        ListIterator<String> itfla = flashTxt.listIterator();
        int ifla = 0;
        while (itfla.hasNext()) {
            String element = itfla.next();
            flashItems[ifla] = flashMenu.add(3, ifla, 0, element);
            ifla++;
        }
        resolutionMenu = menu.addSubMenu("Çözünürlük");
        // Resolution items follow the camera's list order, so the saved index selects the same
        // entry at the next start.
        resolutions = mOpenCvCameraView.getResolutionList();
        resolutionItems = new MenuItem[resolutions.size()];
        ListIterator<Camera.Size> itr = resolutions.listIterator();
        int ir = 0;
        while (itr.hasNext()) {
            Camera.Size element = itr.next();
            resolutionItems[ir] = resolutionMenu.add(1, ir, 0,
                    Integer.valueOf(element.width).toString() + "x" + Integer.valueOf(element.height).toString());
            ir++;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    /**
     * Applies a menu choice by its group id and saves it to preferences, so the choice is restored
     * next time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("OCVSample::Activity", "called onOptionsItemSelected; selected item: " + item);
        if (item.getGroupId() == 1) {
            int id = item.getItemId();
            // The size is read back after setting it, and the layout sizes are recomputed from
            // that value as in onCameraViewStarted.
            Camera.Size resolution = resolutions.get(id);
            mOpenCvCameraView.setResolution(resolution);
            resolution = mOpenCvCameraView.getResolution();
            cameraWidth = resolution.width;
            cameraHeight = resolution.height;
            int capwidth = (int) Math.round(cameraWidth * 0.8);
            int capheight = (int) Math.round(cameraHeight * 0.8);
            innerWidth = capwidth;
            innerHeight = capheight;
            frameArea = cameraWidth * cameraHeight;
            columnWidth = innerWidth / columnCount;
            rowHeight = innerHeight / rowCount;

            prefsEditor.putInt("resolution", id);
            prefsEditor.commit();
            String caption = Integer.valueOf(resolution.width).toString() + "x"
                    + Integer.valueOf(resolution.height).toString();
            Log.e("test", "test");
            Toast.makeText(this, caption, Toast.LENGTH_SHORT).show();
            return true;
        } else if (item.getGroupId() == 2) {
            int id = item.getItemId();
            prefsEditor.putInt("focusType", id);
            prefsEditor.commit();
            mOpenCvCameraView.applyFocusMode(this, id);
            return true;
        } else if (item.getGroupId() == 3) {
            int id = item.getItemId();
            prefsEditor.putInt("flashType", id);
            prefsEditor.commit();
            mOpenCvCameraView.applyFlashMode(this, id);
            return true;
        } else if (item.getGroupId() == 4) {
            int id = item.getItemId();
            if (id == 0) {
                prefsEditor.putInt("sablon", 20);
                prefsEditor.commit();
                columnCount = 14;
                optionCount = 4;
            }
            if (id == 1) {
                prefsEditor.putInt("sablon", 30);
                prefsEditor.commit();
                columnCount = 19;
                optionCount = 4;
            }
            if (id == 2) {
                prefsEditor.putInt("sablon", 25);
                prefsEditor.commit();
                columnCount = 16;
                optionCount = 5;
            }
            if (id == 3) {
                prefsEditor.putInt("sablon", 35);
                prefsEditor.commit();
                columnCount = 22;
                optionCount = 5;
            }
            return true;
        } else if (item.getGroupId() == 5) {
            int id = item.getItemId();
            if (id == 0) {
                prefsEditor.putBoolean("onizleme", true);
                prefsEditor.commit();
                previewEnabled = true;
            }
            if (id == 1) {
                prefsEditor.putBoolean("onizleme", false);
                prefsEditor.commit();
                previewEnabled = false;
            }
            if (id == 2) {
                prefsEditor.putBoolean("renkli", true);
                prefsEditor.commit();
                colorMode = true;
            }
            if (id == 3) {
                prefsEditor.putBoolean("renkli", false);
                prefsEditor.commit();
                colorMode = false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onPause() {
        // Stops the camera view whenever the activity leaves the foreground; onResume starts it
        // again through the loader.
        super.onPause();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads OpenCV asynchronously; the camera starts only in openCvLoaderCallback once loading
        // succeeds.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, this, openCvLoaderCallback);
    }

    /**
     * Tap-to-focus in live view, at most once per second: the lock is set, a Handler releases it
     * after 1000 ms, and autofocus runs. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!touchLocked) {
            if (liveView) {
                touchLocked = true;
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                touchLocked = false;

                            }
                        },
                        1000);
                mOpenCvCameraView.autoFocus();
                return false;

            }
        }
        return false;
    }

    /**
     * Background task for the quick preview path. It warps and binarizes the saved preview frame
     * off the UI thread, then posts renderResult, which builds views, to the UI thread.
     */
    public class ProcessFrameTask extends AsyncTask {
        private Mat processedFrame;
        private Mat warpedFrame;

        /**
         * Exceptions, such as sortCorners yielding no corners, are printed and no overlay is
         * added.
         */
        protected String warpAndRender(String... params) {
            try {
                // Uses quickFrame and quickSquares from the last preview frame, not a new
                // capture.
                warpedFrame = warpDocument(quickFrame, quickSquares);

                processedFrame = preprocess(warpedFrame, true);
                runOnUiThread(new Runnable() {
                    public void run() {
                        overlayLayout = new FrameLayout(OpenCv3.this);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(processedFrame.width(), processedFrame.height());

                        params.leftMargin = (int) Math.round((cameraWidth * 0.1));
                        params.topMargin = (int) Math.round((cameraHeight * 0.1));

                        overlayLayout.setLayoutParams(params);
                        renderResult(processedFrame, warpedFrame);
                        rootLayout.addView(overlayLayout);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work, even when that work failed, so the
         * progress bar always hides.
         */
        protected void onDetectFinished(String result) {
            super.onPostExecute(result);
            processRequested = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(android.view.View.GONE);
                }
            });
        }

        /**
         * The raw AsyncTask passes Object arrays; execute is called with a String array, so the
         * cast holds.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return warpAndRender((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDetectFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Background task for the capture path. It finds quads in the captured gray frame, keeps the
     * largest below 80% of the frame, and warps and renders it as ProcessFrameTask does. When no
     * quad is found, the view stays frozen with no overlay.
     */
    public class DetectSquaresTask extends AsyncTask {
        private Mat processedFrame;
        private Mat warpedFrame;
        private Mat sourceFrame;

        /**
         * The source is the activity's frame field at capture time, so sourceFrame and frame refer
         * to the same image.
         */
        public DetectSquaresTask(Mat source) {
            sourceFrame = source;
        }

        protected String detectAndRender(String... params) {
            // Shares detectedSquares with the preview path; findSquares also smooths the source in
            // place.
            findSquares(sourceFrame, detectedSquares);
            double largest_area = 0;
            for (int i = 0; i < detectedSquares.size(); i++) {
                // This 80% cap is tighter than the 90% bound inside findSquares.
                if (Math.abs(Imgproc.contourArea(detectedSquares.get(i))) >= largest_area && Math.abs(Imgproc.contourArea(detectedSquares.get(i))) < frameArea * 0.8) {
                    largest_area = Math.abs(Imgproc.contourArea(detectedSquares.get(i)));
                    bestSquares.clear();
                    bestSquares.add(detectedSquares.get(i));
                }
            }
            // use biggest square
            if (bestSquares.size() > 0) {
                try {
                    warpedFrame = warpDocument(frame, bestSquares);
                    processedFrame = preprocess(warpedFrame, true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            overlayLayout = new FrameLayout(OpenCv3.this);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(processedFrame.width(), processedFrame.height());
                            params.leftMargin = (int) Math.round((cameraWidth * 0.1));
                            params.topMargin = (int) Math.round((cameraHeight * 0.1));
                            overlayLayout.setLayoutParams(params);
                            renderResult(processedFrame, warpedFrame);
                            rootLayout.addView(overlayLayout);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Clears processRequested and hides the progress bar whether or not a sheet was found.
         */
        protected void onDetectFinished(String result) {
            super.onPostExecute(result);
            processRequested = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(android.view.View.GONE);
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return detectAndRender((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDetectFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background search fills it.
            bestSquares.clear();
        }
    }

    /**
     * Background task that stores a graded sheet: it writes the overlay bitmap to external storage
     * and records the grade and every answer in the database.
     */
    public class SaveResultTask extends AsyncTask {
        private String studentNumber;
        private String studentName;
        private String score;

        /**
         * studentName goes into the file name.
         */
        public SaveResultTask(String studentNumber, String studentName, String score) {
            this.studentNumber = studentNumber;
            this.studentName = studentName;
            this.score = score;
        }

        protected String saveResult(String... params) {
            // The folder is named after the exam under the storage root, and the file after the
            // number, name and exam id.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/NotVer/Sinavlar/" + examName);
            myDir.mkdirs();
            String fname = studentNumber + "_" + studentName + "_" + examId + ".jpg";
            // A failed write is caught and ignored, and the database steps below still run.
            try {
                FileOutputStream out = new FileOutputStream(myDir + "/" + fname);
                // The bitmap is PNG-encoded, and the quality argument has no effect for PNG.
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
            }
            // The student is looked up by the activity's studentNumber field.
            String studentTc = database.getStudentTcByNo(OpenCv3.this.studentNumber);
            String branchCode = database.getBranchCodeForStudent(studentTc);
            // Exams whose code is "OZEL" are saved with saveGrade and the exam id, and others with
            // saveGradeNoSms; the period value comes from the "donem" setting parsed as an
            // integer.
            if (examCode.equals("OZEL"))
                database.saveGrade(studentTc, branchCode, courseCode, examCode, score + "", "0", Integer.valueOf(database.getSetting("donem")), examId);
            else
                database.saveGradeNoSms(studentTc, branchCode, courseCode, examCode, score + "", "0", Integer.valueOf(database.getSetting("donem")));
            String correctAnswer;
            String answer;
            int pointsPerQuestion;
            // One answer record per question: a blank is stored as "0" with 0 points, a matching
            // answer as "D" with the question's points, and any other answer as "Y" with 0.
            for (int i = 0; i < questionCount; i++) {
                questionCursor.moveToPosition(i);

                answer = answers[i].toString();
                correctAnswer = questionCursor.getString(questionCursor.getColumnIndex("dogrucevap")).trim();
                pointsPerQuestion = questionCursor.getInt(questionCursor.getColumnIndex("puan"));
                if (answer.equals("0")) {
                    database.saveAnswer(studentTc, examId, i + 1, "0", "0", 0);
                } else {
                    if (answer.equals(correctAnswer)) {
                        database.saveAnswer(studentTc, examId, i + 1, answer, "D", pointsPerQuestion);
                    }
                    if (!answer.equals(correctAnswer)) {
                        database.saveAnswer(studentTc, examId, i + 1, answer, "Y", 0);
                    }
                }

            }
            return null;
        }

        protected void onPostResult(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveResult((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
