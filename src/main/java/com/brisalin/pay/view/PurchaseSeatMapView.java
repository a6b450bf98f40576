/*
 * Draws a seat map as a grid of circles scaled to the view's width, and lets the user zoom, pan
 * and tap seats to toggle them. One drawMatrix holds the zoom and pan. The scale and gesture
 * listeners change it, onDraw clamps it and applies it to the canvas, and the tap handler inverts
 * it to turn a touch point back into seat-map units before hit-testing. Selected seats are kept in
 * order of choice in a list held by the application object, capped by a count read in setSeatMap.
 * setSeatMap must be called before the map is measured or drawn.
 */
package com.brisalin.pay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brisalin.R;
import com.brisalin.pay.bean.MapSeatMovieTimeBean;
import com.brisalin.pay.bean.SeatMap;

import java.util.List;

import pe.jalvedex.movil.Configuracion;

import timber.log.Timber;

public class PurchaseSeatMapView extends View {
    /**
     * Half the spacing between seat centers in seat-map units; seat column i is centered at 4.25 +
     * i*8.5, so column 2 sits at 21.25.
     */
    public static final float SEAT_RADIUS_NORMAL = 4.25f;
    /**
     * Zoom bounds for the matrix scale; at 1 the map spans exactly the measured width.
     */
    private static final float MAX_ZOOM = 5f;
    private static final float MIN_ZOOM = 1f;
    /**
     * Application object, cast in init; its currentPayBean holds the running list of selected
     * seats that drawing and tapping both use.
     */
    Configuracion principal;
    /**
     * Most seats that can be selected at once, read from the pay bean's prices in setSeatMap; it
     * stays 0 until then.
     */
    int limitSeats;
    private SeatMap seatMap;
    private Paint seatBrush;
    private Matrix drawMatrix;
    /**
     * Nine-value buffer reused by every matrix read and write instead of allocating an array per
     * call.
     */
    private float[] matrixValues;

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;

    public PurchaseSeatMapView(Context context) {
        super(context);
        init();
    }

    public PurchaseSeatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchaseSeatMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; the cast throws ClassCastException unless the application
     * context is a Configuracion.
     */
    private void init() {
        principal = (Configuracion) getContext().getApplicationContext();
        seatBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        drawMatrix = new Matrix();
        matrixValues = new float[9];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event: the gesture call sits first in the || so it still runs
        // when the scale detector already returned true.
        boolean retVal = scaleDetector.onTouchEvent(event);
        retVal = gestureDetector.onTouchEvent(event) || retVal;
        return retVal || super.onTouchEvent(event);
    }

    /**
     * Find the seat located on the given position.
     *
     * @param x the x coordinate on the seat map.
     * @param y the y coordinate on the seat map.
     * @return the seat found on the given coordinates.
     */
    @Nullable
    private MapSeatMovieTimeBean findSeatAt(float x, float y) {
        // Linear scan that returns the first seat in list order whose square contains the point.
        // Each square has side 8.5 around the seat center, so seat (1,0) covers x 8.5 to 17 and y
        // 0 to 8.5. Seats whose isV() is false still match here, and the tap handler filters them.
        for (MapSeatMovieTimeBean seat : seatMap.getSeats()) {
            float cx = SEAT_RADIUS_NORMAL + (seat.getX() * SEAT_RADIUS_NORMAL * 2);
            float cy = SEAT_RADIUS_NORMAL + (seat.getY() * SEAT_RADIUS_NORMAL * 2);
            RectF seatBounds = new RectF(cx - SEAT_RADIUS_NORMAL, cy - SEAT_RADIUS_NORMAL,
                    cx + SEAT_RADIUS_NORMAL, cy + SEAT_RADIUS_NORMAL);
            if (seatBounds.contains(x, y)) {
                return seat;
            }
        }

        return null;
    }

    /**
     * Inverse of seatMapCoordinateToViewCoordinate: a map 100 units wide in a 500 px view turns
     * 250 px into 50. The width ratio is used for y as well, because the map is drawn with one
     * uniform scale.
     */
    private float viewCoordinateToSeatMapCoordinate(float coordinates) {
        //Convert coordinates to original values (no scale relation)
        return (seatMap.getWidth() * coordinates) / getMeasuredWidth();
    }

    /**
     * Copies all nine matrix values into the shared buffer and returns the one at index, such as
     * Matrix.MSCALE_X.
     */
    private float getMatrixValue(@NonNull Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    /**
     * Read-modify-write of one entry; the other eight values are written back unchanged.
     */
    private void setMatrixValue(@NonNull Matrix matrix, int index, float value) {
        matrix.getValues(matrixValues);
        matrixValues[index] = value;
        matrix.setValues(matrixValues);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, then one side is adjusted to the map's proportions; without a
        // seat map the default measure stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (seatMap != null) {
            keepSeatMapAspectRatio(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Any mode other than EXACTLY counts as free. With width fixed at 500 px and height free, a
     * 100 by 40 map gives height 500/100*40 = 200 px. The reverse case derives width from height
     * the same way. If both or neither side is EXACTLY, the parent's measure is kept.
     */
    private void keepSeatMapAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isWidthUnspecified = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
        boolean isHeightUnspecified = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        if (!isWidthUnspecified && isHeightUnspecified) {
            //Width should match parent, height depends
            int width = getMeasuredWidth();
            int height = (int) ((width / seatMap.getWidth()) * seatMap.getHeight());
            setMeasuredDimension(width, height);
        } else if (isWidthUnspecified && !isHeightUnspecified) {
            //Height should match parent, width depends
            int height = getMeasuredHeight();
            int width = (int) ((height / seatMap.getHeight()) * seatMap.getWidth());
            setMeasuredDimension(width, height);
        }
    }

    public void setSeatMap(SeatMap seatMap) {
        // Reads the cap from the current pay bean, so that bean and its prices must be set before
        // this call.
        limitSeats= principal.currentPayBean.getPricesBean().getSeats().getTotalQuantity();
        this.seatMap = seatMap;
        invalidate();
        // Re-runs onMeasure so the view's size follows the new map's aspect ratio.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (seatMap != null) {
            long start = SystemClock.elapsedRealtime();
            // save and restore keep the zoom transform from carrying over to later drawing on the
            // same canvas.
            canvas.save();
            // Clamping happens here before each frame, so values that gestures push out of range
            // are pulled back at draw time rather than in the listeners.
            limitZoomAndPan(drawMatrix);
            canvas.concat(drawMatrix);
            drawSeatMap(canvas);
            canvas.restore();
            logOperationDuration("Seat map drawn", start);
        }
    }

    /**
     * Clamps scale to 1..5 and translation so the map edges cannot move inside the view. The
     * scaled map is scale*width wide, so at scale 2 in a 500 px view x may range from -500 to 0.
     * The vertical lower bound simplifies to height - scale*seatMapHeight, which aligns the map's
     * bottom with the view's bottom. When the scaled map is shorter than the view this bound is
     * positive, and limitValueToRange swaps the ends. Setting scale Y equal to scale X keeps the
     * zoom uniform.
     */
    private void limitZoomAndPan(@NonNull Matrix matrix) {
        float scale = limitValueToRange(getMatrixValue(matrix, Matrix.MSCALE_X), MIN_ZOOM, MAX_ZOOM);
        float translationX = limitValueToRange(getMatrixValue(matrix, Matrix.MTRANS_X),
                (MIN_ZOOM - scale) * getMeasuredWidth(), 0f);
        // Map height in view pixels at scale 1; a 100 by 40 map in a 500 px wide view is 200 px
        // tall.
        float seatMapHeight = (getMeasuredWidth() / seatMap.getWidth()) * seatMap.getHeight();
        float translationY = limitValueToRange(getMatrixValue(matrix, Matrix.MTRANS_Y),
                (MIN_ZOOM - scale) * getMeasuredHeight() - (seatMapHeight - getMeasuredHeight()) * scale, 0f);

        setMatrixValue(matrix, Matrix.MTRANS_X, translationX);
        setMatrixValue(matrix, Matrix.MTRANS_Y, translationY);
        setMatrixValue(matrix, Matrix.MSCALE_X, scale);
        setMatrixValue(matrix, Matrix.MSCALE_Y, scale);
    }

    /**
     * With min 0 and max -300 the bounds are swapped first, so 50 becomes 0 and -400 becomes -300.
     */
    private float limitValueToRange(float value, float min, float max) {
        if (min > max) {
            float temp = min;
            min = max;
            max = temp;
        }

        return Math.min(Math.max(value, min), max);
    }

    private void drawSeatMap(@NonNull Canvas canvas) {
        // Checked once before the loop. Only when the shared list is empty at the start of a draw
        // are seats whose isS() is true added to it, so it is seeded from the map and later draws
        // add nothing.
        boolean stackIsNew = false;
        if (principal.currentPayBean.getStackOfSeats().size() <= 0) {
            stackIsNew = true;
        }
        for (MapSeatMovieTimeBean seat : seatMap.getSeats()) {
            drawSeat(seat, canvas, seatBrush);
            if (seat.isS() && stackIsNew) {
                principal.currentPayBean.getStackOfSeats().add(seat);
            }
        }
    }

    /**
     * A half spacing of 4.25 in a 100-wide map on a 500 px view becomes 21.25 px.
     */
    private float seatMapCoordinateToViewCoordinate(float coordinate) {
        return getMeasuredWidth() * coordinate / seatMap.getWidth();
    }

    private void drawSeat(MapSeatMovieTimeBean seat, Canvas canvas, Paint paint) {
        // Seats whose isV() is false are not drawn, which leaves a gap in the grid.
        if (!seat.isV()) {
            return;
        }
        boolean showLabel = false;
        // Radius and cell origin are converted from map units, and x,y is the cell center.
        float radius = seatMapCoordinateToViewCoordinate(SEAT_RADIUS_NORMAL);
        float originX = seatMapCoordinateToViewCoordinate(seat.getX() * SEAT_RADIUS_NORMAL * 2);
        float originY = seatMapCoordinateToViewCoordinate(seat.getY() * SEAT_RADIUS_NORMAL * 2);
        float x = originX + radius;
        float y = originY + radius;

        // Color precedence: isB() wins over isO(), and among the rest isS() wins over isH(), which
        // wins over isP(); seat_available is used otherwise.
        int colorSeat = ContextCompat.getColor(getContext(), R.color.seat_available);
        if (seat.isB()) {
            colorSeat = ContextCompat.getColor(getContext(), R.color.seat_blocked);
        } else if (seat.isO()) {
            colorSeat = ContextCompat.getColor(getContext(), R.color.seat_occupied);
        } else {
            if (seat.isS()) {
                colorSeat = ContextCompat.getColor(getContext(), R.color.seat_selected);
            } else if (seat.isH()) {
                colorSeat = ContextCompat.getColor(getContext(), R.color.seat_handicapped);
            } else if (seat.isP()) {
                colorSeat = ContextCompat.getColor(getContext(), R.color.seat_puff);
            }
            //Blocked and occupied seats have no label
            showLabel = true;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorSeat);
        paint.setAntiAlias(true);

        // The circle fills 95% of the cell radius, leaving a small gap between neighbors.
        double seatSizeRatio = 0.95;
        float seatSize = (float) (radius * seatSizeRatio);

        canvas.drawCircle(x, y, seatSize, paint);

        if (showLabel) {
            // Text size shrinks with label length: a 2-character label on a circle of radius 20 px
            // gets size 40/2 = 20.
            Paint textPaint = new Paint();
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.new_seat_text));
            textPaint.setTextSize((seatSize * 2) / seat.getL().length());
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            // The baseline is lowered by a third of the radius so the text sits near the vertical
            // center of the circle.
            canvas.drawText(seat.getL(), x, y + (radius / 3), textPaint);
        }
    }

    private static void logOperationDuration(String operation, long start) {
        long end = SystemClock.elapsedRealtime();
        long duration = end - start;
        Timber.d("%s in %d ms", operation, duration);
    }

    /**
     * Keeps the last focal point between scale events so a pinch can also pan.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastFocusX;
        private float lastFocusY;

        /**
         * Every time multi-touch is started from a touch event.
         *
         * @param detector This contains the state of the detected gesture.
         * @return {@code true}.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            /* Store in object information about the focal point. */
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        /**
         * Every time a rescale is initiated from a touch event.
         *
         * @param detector This contains the state of the detected gesture.
         * @return {@code true}.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step translates the focus to the origin, scales, then translates back plus the
            // focus shift since the last event. It is post-concatenated, so it applies on top of
            // the current zoom and pan.
            Matrix transform = new Matrix();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            /* Apply scaling relative to the focal point. */
            float scaleFactor = detector.getScaleFactor();

            float currentZoom = getMatrixValue(drawMatrix, Matrix.MSCALE_X);
            float newZoom = currentZoom * scaleFactor;

            // A step is applied only when the new zoom lies strictly between 1 and 5; otherwise
            // neither its scale nor its pan is applied.
            if (MIN_ZOOM < newZoom && newZoom < MAX_ZOOM) {
                /* Translate to the origin*/
                transform.postTranslate(-focusX, -focusY);
                transform.postScale(scaleFactor, scaleFactor);

                /* Add gesture translation. */
                float focusShiftX = focusX - lastFocusX;
                float focusShiftY = focusY - lastFocusY;
                transform.postTranslate(focusX + focusShiftX, focusY + focusShiftY);
                drawMatrix.postConcat(transform);
            }

            // The focus is updated even for rejected steps, so the next shift is measured from
            // this point.
            lastFocusX = focusX;
            lastFocusY = focusY;

            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Inverts the draw matrix by subtracting the translation, dividing by the scale, then
            // converting pixels to map units. At scale 2 with translation -100, a tap at x 300
            // maps to 200 px. In a 100-wide map on a 500 px view that is 40 units, which falls in
            // column 4 (34 to 42.5).
            float viewX = getMatrixValue(drawMatrix, Matrix.MTRANS_X);
            float viewY = getMatrixValue(drawMatrix, Matrix.MTRANS_Y);
            float scale = getMatrixValue(drawMatrix, Matrix.MSCALE_X);
            float origX = (e.getX() - viewX) / (scale);
            float origY = (e.getY() - viewY) / (scale);
            float xPosition = viewCoordinateToSeatMapCoordinate(origX);
            float yPosition = viewCoordinateToSeatMapCoordinate(origY);

            MapSeatMovieTimeBean seat = findSeatAt(xPosition, yPosition);
            if (seat != null) {
                // Taps on seats with isO() or isB() true, or with isV() false, are consumed
                // without any change.
                if(seat.isO()){ return true; }
                if(seat.isB()){ return true; }
                if(!seat.isV()){ return true; }
                List<MapSeatMovieTimeBean> stackOfSeats = principal.currentPayBean.getStackOfSeats();
                // Deselecting removes the first list entry whose id equals the seat's id, matching
                // by id rather than by reference.
                if (seat.isS()) {
                    seat.setS(false);
                    for (int seatSelection = 0; seatSelection < stackOfSeats.size(); seatSelection++) {
                        if (stackOfSeats.get(seatSelection).getId().equals(seat.getId())) {
                            stackOfSeats.remove(seatSelection);
                            break;
                        }
                    }
                } else if (limitSeats > 0) {
                    // When the limit is reached, the oldest selection is dropped
                    // first-in-first-out, and the matching seat in the map is unflagged. With
                    // limitSeats at 0 no seat can be chosen, so the tap changes nothing.
                    if (stackOfSeats.size() >= limitSeats) {
                        // The dropped entry is unflagged through the map's own seat with the same
                        // id, which is the object drawn.
                        MapSeatMovieTimeBean seatToReset = stackOfSeats.remove(0);
                        for (MapSeatMovieTimeBean seatTmp : seatMap.getSeats()) {
                            if (seatTmp.getId().equals(seatToReset.getId())) {
                                seatTmp.setS(false);
                                break;
                            }
                        }
                    }
                    // The new seat is appended, so the list stays ordered oldest first.
                    seat.setS(true);
                    stackOfSeats.add(seat);
                }

                invalidate();
            }else{
                Log.i("PAPAYA","Nothing selected");
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the finger's movement reversed, so subtracting them moves the
            // map with the finger; the pan limits apply on the next draw.
            drawMatrix.postTranslate(-distanceX, -distanceY);
            invalidate();
            return true;
        }
    }
}
