/*
 * Draws weather-front polylines token by token: the points of each token are stroked as a line,
 * and then a second filled shape is built from the same points plus an arc or triangle.
 * getPolylineTokenProcessor gets an AbstractTokenProcessor from a subclass and passes in the
 * render inputs through its setters. The processor's doProcessToken and
 * processTokenAdditionalGeometry then do the drawing. Both methods borrow Paint and Path objects
 * from shared pools and return them in finally blocks, and both stop early once the render
 * callback reports cancellation. Token lengths are read from the weather front's type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemDrawer extends AbstractTokenizedPolylineGeoOverlayItemDrawer {

    /*

        Angle direction constants declaration block.

     */


    private static final int ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE = -1;

    private static final int ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE = 1;

    /*

    Arc geometry drawing constants declaration block.

     */

    private static final int ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT = 100;

    /**
     * Holds the per-render drawing state and the drawing steps for one front; the outer class
     * fills the fields below through the setters as soon as it has the instance.
     */
    protected abstract static class AbstractTokenProcessor extends AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor {


        /*

        Initial state declaration block. Everything declared here must be cleaned at 'restoreInitialState()' call.

         */


        PolylineGeoOverlayItem mPolylineGeoOverlayItem;

        int mZoom;

        WSIMapProjection mMapProjection;

        RenderOverlayTaskCallback mRenderOverlayTaskCallback;

        /**
         * Target of both drawPath calls; it must be set before any token is drawn.
         */
        Canvas mCanvas;

        /**
         * Multiplier from token coordinates to canvas pixels; every path coordinate, stroke width
         * and arc point is multiplied by it, so token points and lineCenter are in unscaled units.
         */
        double mBitmapToScreenPixelsScaleFactor;

        WSIMapSettingsHolder mSettingsManager;

        Context mContext;



        /**
         * Subclass hook that appends the front-specific shape to a path that already runs, scaled,
         * through all token points and ends at the last one; the shape is appended before filling,
         * so it becomes part of the filled area.
         */
        protected abstract void addAdditionalGeometry(int tokenIndex, List<PointF> tokenPoints,
                                                    PointF lineCenter, PointF firstLinePoint, PointF lastLinePoint,
                                                    float lineHalfLength, Path additionalGeometryPath);



        /**
         * Appends an arc of radius lineHalfLength around lineCenter, from the last token point's
         * angle to the first token point's angle, on whichever side contains firstLinePoint's
         * angle, and then a line back to the first token point.
         */
        void addArcAdditionalGeometry(Path additionalGeometryPath, List<PointF> tokenPoints, PointF lineCenter, PointF firstLinePoint,
                                      float lineHalfLength) {

            // Obtain everything, which is necessary for arc drawing.


            final PointF arcTmpPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();

            try {

                final PointF endArcPoint = tokenPoints.get(tokenPoints.size() - 1);

                final PointF startArcPoint = tokenPoints.get(0);

                // The angle named for the start is measured to the last token point, where the
                // path currently ends, and the one named for the end is measured to the first
                // token point, so the arc runs from the path's end back toward its beginning.
                final double startArcPointSinCircleAngle = ServiceUtils.calculateASin(lineCenter, endArcPoint);

                final double endArcPointSinCircleAngle = ServiceUtils.calculateASin(lineCenter, startArcPoint);

                final double firstLinePointSinCircleAngle = ServiceUtils.calculateASin(lineCenter, firstLinePoint);

                final double startArcPointCircleAngle = ServiceUtils.convertToPositiveAngleIfNecessary(startArcPointSinCircleAngle);

                final double endArcPointCircleAngle = ServiceUtils.convertToPositiveAngleIfNecessary(endArcPointSinCircleAngle);

                final double firstLinePointCircleAngle = ServiceUtils.convertToPositiveAngleIfNecessary(firstLinePointSinCircleAngle);

                // The increasing sweep (1) is chosen when firstLinePoint's angle lies inside the
                // span from start up to end, wrapping past zero when end is not above start;
                // otherwise the opposite sweep (-1) is used, so the arc passes that angle either
                // way. Example: start 0.5, end 2.0, first 1.0 gives 1; first 3.0 gives -1.
                int arcAngleDirection = ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE;

                if ((endArcPointCircleAngle > startArcPointCircleAngle)
                        ? (!((firstLinePointCircleAngle > endArcPointCircleAngle)
                                || (firstLinePointCircleAngle < startArcPointCircleAngle)))
                        : !((firstLinePointCircleAngle > endArcPointCircleAngle)
                                && (firstLinePointCircleAngle < startArcPointCircleAngle))) {

                    arcAngleDirection = ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE;

                }

                // Size of the increasing sweep; a negative difference wraps, e.g. start 5.0, end
                // 1.0 gives -4.0, then 2π - 4.0 ≈ 2.28.
                double arcAngle = endArcPointCircleAngle - startArcPointCircleAngle;

                if (0 > arcAngle) {

                    // We don't need convertToPositiveAngleIfNecessary call because we know why arcAngle < 0.

                    arcAngle = 2 * Math.PI - Math.abs(arcAngle);

                }

                // A downward walk needs the complementary sweep: start 0.5, end 2.0 gives 1.5,
                // then 2π - 1.5 ≈ 4.78, ending at about -4.28, the same angle as 2.0. Equal start
                // and end angles select direction 1 above, so arcAngle stays 0 and all points
                // coincide.
                if (0 >= arcAngleDirection) {

                    arcAngle = 2 * Math.PI - arcAngle; // Angle from startArcPoint to endArcPoint in counterclockwise direction

                }

                final double arcSegmentAngle = arcAngle / ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT;

                // Add segments of the arc one by one.

                // Each arc point is obtained by rotating the start arc point around the line center.

                for (int i = 0; ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT > i;) {

                    i += 1;

                    ServiceUtils.calculatePointOnCircle(lineCenter,
                                                        startArcPointCircleAngle + (arcAngleDirection * i * arcSegmentAngle),
                                                        lineHalfLength,
                                                        arcTmpPoint);

                    // Circle points are computed in unscaled units and scaled only when they are
                    // added to the path.
                    additionalGeometryPath.lineTo((float) (arcTmpPoint.x * mBitmapToScreenPixelsScaleFactor),
                                                  (float) (arcTmpPoint.y * mBitmapToScreenPixelsScaleFactor));

                }

                // Final line to the first token point, so the outline ends where the token path
                // began.
                additionalGeometryPath.lineTo((float) (startArcPoint.x * mBitmapToScreenPixelsScaleFactor),
                                              (float) (startArcPoint.y * mBitmapToScreenPixelsScaleFactor));

            } finally {

                GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(arcTmpPoint);

            }

        }

        /**
         * From the last token point the path goes to lastLinePoint and then straight back to the
         * first token point; filling closes the outline into a solid shape.
         */
        void addTriangleAdditionalGeometry(Path additionalGeometryPath, List<PointF> tokenPoints, PointF lastLinePoint) {

            additionalGeometryPath.lineTo((float) (lastLinePoint.x * mBitmapToScreenPixelsScaleFactor),
                                          (float) (lastLinePoint.y * mBitmapToScreenPixelsScaleFactor));

            final PointF firstTokenPoint = tokenPoints.get(0);

            additionalGeometryPath.lineTo((float) (firstTokenPoint.x * mBitmapToScreenPixelsScaleFactor),
                                          (float) (firstTokenPoint.y * mBitmapToScreenPixelsScaleFactor));

        }

        /**
         * Clears the per-render state so that no canvas, context or overlay item stays referenced;
         * any field added to the state block must also be reset here. After this, stopProcessing
         * and the drawing methods cannot run until the callback and canvas are set again.
         */
        void restoreInitialState() {

            mPolylineGeoOverlayItem = null;

            mZoom = 0;

            mMapProjection = null;

            mRenderOverlayTaskCallback = null;

            mCanvas = null;

            mBitmapToScreenPixelsScaleFactor = 0;

            mSettingsManager = null;

            mContext = null;

        }

        /**
         * Strokes one token: the scaled points become a single open path, with moveTo at the first
         * point and lineTo through the rest, drawn with a round cap and the token's width, color
         * and path effect. An empty list draws an empty path.
         */
        @Override
        protected void doProcessToken(final List<PointF> tokenPoints, final int tokenIndex) {

            // This check runs before any pool instance is taken, so returning here leaves nothing
            // to release.
            if (stopProcessing()) {

                return;

            }

            // Prepare everything, which is necessary for the geometry drawing.


            final Paint geometryPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();

            geometryPaint.setAntiAlias(true);

            geometryPaint.setDither(true);

            geometryPaint.setStrokeCap(Paint.Cap.ROUND);

            geometryPaint.setStyle(Paint.Style.STROKE);

            // Width is scaled like the coordinates, e.g. 2 px at factor 1.5 becomes 3 px.
            geometryPaint.setStrokeWidth((float) (getTokenLineWidth(mContext.getResources(), tokenIndex) * mBitmapToScreenPixelsScaleFactor));

            geometryPaint.setColor(getTokenLineColor(mContext, tokenIndex));

            geometryPaint.setPathEffect(getTokenLineEffect(tokenIndex));

            final Path geometryPath = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();

            try {

                boolean firstPointInPathAdded = false;

                for (PointF tokenPoint : tokenPoints) {

                    // Returning here from inside try still runs finally, so both instances go back
                    // to their pools.
                    if (stopProcessing()) {

                        return;

                    }

                    if (!firstPointInPathAdded) {

                        firstPointInPathAdded = true;

                        geometryPath.moveTo((float) (tokenPoint.x * mBitmapToScreenPixelsScaleFactor),
                                            (float) (tokenPoint.y * mBitmapToScreenPixelsScaleFactor));

                        continue;

                    }

                    geometryPath.lineTo((float) (tokenPoint.x * mBitmapToScreenPixelsScaleFactor),
                                        (float) (tokenPoint.y * mBitmapToScreenPixelsScaleFactor));

                }

                if (stopProcessing()) {

                    return;

                }

                mCanvas.drawPath(geometryPath, geometryPaint);

            } finally {

                GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(geometryPaint);

                GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(geometryPath);

            }

        }

        /**
         * Builds the same point path as doProcessToken, lets addAdditionalGeometry append the
         * subclass shape, then paints the result in the style from
         * getTokenAdditionalGeometryPaintStyle.
         */
        @Override
        protected void processTokenAdditionalGeometry(final int tokenIndex, final List<PointF> tokenPoints,
                                                      final PointF lineCenter, final PointF firstLinePoint,
                                                      final PointF lastLinePoint, final float lineHalfLength) {

            if (stopProcessing()) {

                return;

            }

            // Prepare everything, which is necessary for the additional geometry drawing.


            final Paint additionalGeometryPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();

            additionalGeometryPaint.setAntiAlias(true);

            additionalGeometryPaint.setDither(true);

            additionalGeometryPaint.setStrokeCap(Paint.Cap.ROUND);

            additionalGeometryPaint.setStyle(getTokenAdditionalGeometryPaintStyle(tokenIndex));

            additionalGeometryPaint.setStrokeWidth((float) (getTokenLineWidth(mContext.getResources(), tokenIndex) * mBitmapToScreenPixelsScaleFactor));

            additionalGeometryPaint.setColor(getTokenLineColor(mContext, tokenIndex));

            final Path additionalGeometryPath = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();

            try {

                boolean firstPointInPathAdded = false;

                for (PointF tokenPoint : tokenPoints) {

                    if (stopProcessing()) {

                        return;

                    }

                    if (!firstPointInPathAdded) {

                        firstPointInPathAdded = true;

                        additionalGeometryPath.moveTo((float) (tokenPoint.x * mBitmapToScreenPixelsScaleFactor),
                                                      (float) (tokenPoint.y * mBitmapToScreenPixelsScaleFactor));

                        continue;

                    }

                    additionalGeometryPath.lineTo((float) (tokenPoint.x * mBitmapToScreenPixelsScaleFactor),
                                                  (float) (tokenPoint.y * mBitmapToScreenPixelsScaleFactor));

                }

                // Last cancellation check; once addAdditionalGeometry starts, the shape is drawn
                // regardless.
                if (stopProcessing()) {

                    return;

                }

                addAdditionalGeometry(tokenIndex, tokenPoints, lineCenter, firstLinePoint, lastLinePoint, lineHalfLength, additionalGeometryPath);

                mCanvas.drawPath(additionalGeometryPath, additionalGeometryPaint);

            } finally {

                GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(additionalGeometryPaint);

                GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(additionalGeometryPath);

            }

        }

        /**
         * Polled before drawing and between points; the callback is dereferenced without a null
         * check, so it must be set first.
         */
        @Override
        public boolean stopProcessing() {

            return mRenderOverlayTaskCallback.isCanceled();

        }

        void setPolylineGeoOverlayItem(PolylineGeoOverlayItem polylineGeoOverlayItem) {

            mPolylineGeoOverlayItem = polylineGeoOverlayItem;

        }

        void setZoom(int zoom) {

            mZoom = zoom;

        }

        void setMapProjection(WSIMapProjection mapProjection) {

            mMapProjection = mapProjection;

        }

        void setRenderOverlayTaskCallback(RenderOverlayTaskCallback renderOverlayTaskCallback) {

            mRenderOverlayTaskCallback = renderOverlayTaskCallback;

        }

        void setCanvas(Canvas canvas) {

            mCanvas = canvas;

        }

        void setBitmapToScreenPixelsScaleFactor(double bitmapToScreenPixelsScaleFactor) {

            mBitmapToScreenPixelsScaleFactor = bitmapToScreenPixelsScaleFactor;

        }

        void setSettingsManager(WSIMapSettingsHolder settingsManager) {

            mSettingsManager = settingsManager;

        }

        void setContext(Context context) {

            mContext = context;

        }
        
        /**
         * Per-token hooks: the defaults ignore tokenIndex and return the item-wide color, effect
         * and width, so every token looks the same unless a subclass overrides them.
         */
        int getTokenLineColor(Context context, int tokenIndex) {

            return mPolylineGeoOverlayItem.getLineColor(context);

        }

        PathEffect getTokenLineEffect(int tokenIndex) {

            return mPolylineGeoOverlayItem.getLineEffect();

        }

        float getTokenLineWidth(Resources res, int tokenIndex) {

            return mPolylineGeoOverlayItem.getLineWidth(res);

        }

        /**
         * FILL by default, so the token path plus its arc or triangle is painted as a solid shape.
         */
        Paint.Style getTokenAdditionalGeometryPaintStyle(int tokenIndex) {

            return Paint.Style.FILL;

        }

        @Override
        protected double getTokenAdditionalGeometrySegmentLength() {

            return mPolylineGeoOverlayItem.getGeoObject().asWeatherFront().getType().getLineTokenAdditionalGeometrySegmentLength();

        }

    }

    /**
     * Subclasses supply the concrete processor, which decides in addAdditionalGeometry which shape
     * each token gets.
     */
    protected abstract AbstractTokenProcessor getPolylineTokenProcessorInstance();

    /**
     * All eight setters run on the processor from getPolylineTokenProcessorInstance before it is
     * returned, so its state is complete when drawing starts.
     */
    @Override
    protected PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(
                                                                                                PolylineGeoOverlayItem polylineGeoOverlayItem, int zoom,
                                                                                                WSIMapProjection mapProjection, RenderOverlayTaskCallback renderOverlayTaskCallback,
                                                                                                Canvas canvas, double bitmapToScreenPixelsScaleFactor,
                                                                                                WSIMapSettingsHolder settingsManager, Context context) {

        final AbstractTokenProcessor tokenProcessor = getPolylineTokenProcessorInstance();

        tokenProcessor.setPolylineGeoOverlayItem(polylineGeoOverlayItem);

        tokenProcessor.setZoom(zoom);

        tokenProcessor.setMapProjection(mapProjection);

        tokenProcessor.setRenderOverlayTaskCallback(renderOverlayTaskCallback);

        tokenProcessor.setCanvas(canvas);

        tokenProcessor.setBitmapToScreenPixelsScaleFactor(bitmapToScreenPixelsScaleFactor);

        tokenProcessor.setSettingsManager(settingsManager);

        tokenProcessor.setContext(context);

        return tokenProcessor;

    }

    /**
     * Like the additional geometry segment length, this length comes from the weather front's type
     * rather than from the item itself.
     */
    @Override
    protected double getTokenEtalonLength(PolylineGeoOverlayItem polylineGeoOverlayItem) {

        return polylineGeoOverlayItem.getGeoObject().asWeatherFront().getType().getLineTokenEtalonLength();

    }

}
