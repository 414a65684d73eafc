/*
 * Renders a page-curl transition between the current and next page bitmaps on a Canvas, following
 * either a finger or an automatic flip. updateCornerState fixes the curled corner and foldState,
 * updateTouchPoint clamps the touch into a band near that corner, and computeControlPoints turns
 * touch and corner into the Bézier control, edge, mid and curve-start points. drawCurl then paints
 * the flat page, the curl's back, the fold shadows and the mirrored underside, in that order,
 * because later steps clip with curlPath and reuse rotation set by earlier ones. In automatic mode
 * updateAnimation steps touchX and, in foldState 1, takes touchY from a parabola fitted by
 * computeCurve.
 */
package com.zalratec.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewConfiguration;

import com.zalratec.ApiLevels;
import com.zalratec.ReaderApplication;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.view.HorizontalReaderView;
import com.utils.BitmapUtils;

/**
 * Touch, start, previous and view-size coordinates, direction, scrollStep and stepDivisor are not
 * declared here, so they are inherited from AnimationProvider; the methods below both read and
 * overwrite them.
 */
public class CurlAnimationProvider extends AnimationProvider {
    /**
     * Foldline width
     */
    private static final int mFoldWidth = 25;

    /**
     * a = (c2.x - c1.x) / (c2.y - c1.y)^2
     */
    private double curveA;

    /**
     * b = -2 * a * c1.y
     */
    private double curveB;

    /**
     * c = c1.x + b^2 / (4 * a)
     */
    private double curveC;

    Paint cachePaint = new Paint();
    Point cornerPoint = new Point(); // corner the curl starts from
    /**
     * Set by updateCornerState; picks which gradient of each mirrored pair the draw methods use,
     * and on which side of an edge point their strips lie.
     */
    boolean isDiagonalCorner;
    /**
     * Set by updateTouch; while false, getPageIndex picks the page from the side of the touch
     * alone. Cleared in onScrollEnd.
     */
    boolean hasMoved = false;

    /**
     * Control, mid, edge and curve start points of the curves bounding the curled part of the page
     */
    Point horizontalControl = new Point(), verticalControl = new Point(), horizontalMidPoint = new Point(), verticalMidPoint = new Point(), horizontalEdgePoint = new Point(), verticalEdgePoint = new Point(), horizontalCurveStart = new Point(), verticalCurveStart = new Point();

    /**
     * The RightToLeft/LeftToRight pair shades the mirrored underside in drawReflectedPage; the
     * Right/Left pair shades the back page in drawBackPageCurl.
     */
    GradientDrawable backShadowRightToLeft, backShadowLeftToRight, backShadowRight, backShadowLeft;
    int [] backShadowColors;
    GradientDrawable frontShadowLeft, frontShadowRight, topShadowDown, bottomShadowUp;
    int [] foldShadowColors;

    float diagonalLength;
    float curlLength;// length of fold
    float rotation;// current rotation angle of the page
    /**
     * Affine values for shadowMatrix; the translation and perspective entries stay 0 and the last
     * stays 1, while the four scale and skew entries are rewritten on every frame.
     */
    float [] matrixValues = new float [] { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };
    /**
     * 1: the corner travels a curved path and the touch stays in a band near the top or bottom
     * edge. 2: touch y is pinned to viewHeight, so the fold is a vertical line.
     */
    private int foldState = 1;
    /**
     * Scales each RGB channel by 0.55, adds 80 and keeps 30% of alpha, so white becomes about 220
     * and black becomes 80: the mirrored underside looks faded and partly transparent.
     */
    ColorMatrixColorFilter shadowColorFilter;
    Matrix shadowMatrix;
    /**
     * Outline of the curled-over area, rebuilt each frame by drawStaticPage and used as a clip by
     * the later draw steps.
     */
    private Path curlPath;
    private Path clipPath;
    Paint paint;

    private Bitmap cachedBitmap;

    Point touchPoint = new Point();
    Point midPoint = new Point();

    /**
     * Factor applied to scrollStep on each updateAnimation call, so the step grows or shrinks
     * geometrically.
     */
    private float speedScale = 1;

    // if we are rendering through an offscreen bitmap
    private volatile boolean softwareRenderOnly = false;
    /**
     * Raised by updateTouchPoint in automatic mode when the curl edge passes x = -20;
     * updateAnimation clears it and calls stopScroll.
     */
    private boolean pendingAutoFlip = false;
    // whether the curve starts at the upper edge
    private boolean isTopHalf = false;

    public CurlAnimationProvider(AnimationManager animationManager) {
        super(animationManager);

        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);

        ColorMatrix cm = new ColorMatrix();
        float a = 0.55f;
        float d = 80.0f;
        cm.set(new float[] { a, 0, 0, 0, d, 0, a, 0, 0, d, 0, 0, a, 0, d, 0, 0, 0, 0.3f, 0 });
        this.shadowColorFilter = new ColorMatrixColorFilter(cm);

        this.shadowMatrix = new Matrix();
        this.curlPath = new Path();
        this.clipPath = new Path();

        initShadows();
    }

    /**
     * Compute the coefficients of the parabola x = a * y^2 + b * y + c
     *
     * @param edgePoint    the page corner where the parabola has its vertex
     * @param controlPoint another point on the curve
     */
    private void computeCurve(PointF edgePoint, PointF controlPoint) {
        // Puts the parabola's vertex at edgePoint. With edge (1000,0) and control (0,300): a =
        // -1000/90000 ≈ -0.0111, b = 0, c = 1000, so x(0) = 1000 and x(300) = 0. controlPoint.y
        // must differ from edgePoint.y, or the division gives an infinite or NaN coefficient.
        this.curveA = (controlPoint.x - edgePoint.x) / ((controlPoint.y - edgePoint.y) * (controlPoint.y - edgePoint.y));
        this.curveB = -2.0 * this.curveA * edgePoint.y;
        this.curveC = edgePoint.x + (this.curveB * this.curveB) / (4.0 * this.curveA);
    }

    /**
     * Compute the next y position on the curved surface of the page
     *
     * @param x the last x position
     *
     * @return the new y position
     */
    private int solveCurveX(int x) {
        // Inverts the parabola with the quadratic formula, y = -b/(2a) ± sqrt(x/a + b²/(4a²) -
        // c/a). With a = -1/90, b = 0, c = 1000 and x = 500 the root is sqrt(45000) ≈ 212, so y is
        // 212 or -212. If x lies beyond the vertex the radicand is negative, sqrt returns NaN and
        // the int cast yields 0.
        double y1 = Math.sqrt(x / this.curveA + (this.curveB * this.curveB) / (4 * this.curveA * this.curveA) - this.curveC / this.curveA);
        double y2 = -y1 - this.curveB / (2 * this.curveA);
        y1 = y1 - this.curveB / (2 * this.curveA);

        // pick the branch of the parabola that matches the starting edge
        if (this.isTopHalf) {
            return (int) Math.max(y1, y2);
        }

        return (int) Math.min(y1, y2);
    }

    /**
     * Compute the new touch point based on the current position and direction
     */
    private void updateTouchPoint() {
        // Pinning the touch level with the bottom corner makes midY equal cornerPoint.y, which
        // triggers the -100000 case in computeControlPoints and gives a vertical fold.
        if (this.foldState == 2) {
            this.touchPoint.x = this.touchX;
            this.touchPoint.y = this.viewHeight;
        } else if (this.direction.IsHorizontal) {
            this.touchPoint.x = this.touchX;

            // A top corner keeps y in [1, viewHeight/3] and a bottom corner keeps it in [2/3
            // viewHeight, viewHeight-1]; with viewHeight 1500 and the corner at the top, touchY
            // 900 becomes 500.
            if (this.cornerPoint.y == 0) {
                this.touchPoint.y = Math.max(1, Math.min(this.viewHeight / 3, this.touchY));
            } else {
                this.touchPoint.y = Math.max(this.viewHeight * 2 / 3, Math.min(this.viewHeight - 1, this.touchY));
            }
        } else {
            this.touchPoint.y = this.touchY;

            if (this.cornerPoint.x == 0) {
                this.touchPoint.x = Math.max(1, Math.min(this.viewWidth / 2, this.touchX));
            } else {
                this.touchPoint.x = Math.max(this.viewWidth / 2, Math.min(this.viewWidth - 1, this.touchX));
            }
        }

        computeControlPoints();

        // keep the curl edge from moving too far past the left side
        if (this.horizontalEdgePoint.x < -20) {
            // In manual mode the touch point moves left 20 px at a time; the loop ends once the
            // edge is back at -20 or beyond, or as soon as a step moves the edge further left
            // instead of right.
            if (!this.getMode().Auto) {
                int currentX;
                do {
                    if (this.horizontalEdgePoint.x >= -20) {
                        break;
                    }

                    this.touchPoint.x = this.touchPoint.x - 20;
                    currentX = this.horizontalEdgePoint.x;
                    computeControlPoints();
                } while (this.horizontalEdgePoint.x >= currentX);
            } else {
                this.pendingAutoFlip = true;
            }
        }
    }

    /**
     * Determine the starting cornerPoint (where the curve starts from)
     * and set the fold state
     */
    private void updateCornerState() {
        if (this.startX == 0 && this.startY == 0) {
            this.foldState = 2;
            this.cornerPoint.x = this.viewWidth;
            this.cornerPoint.y = this.viewHeight;
        } else if (this.direction == HorizontalReaderView.Direction.rightToLeft && (this.startY < this.viewHeight / 4 || this.startY > this.viewHeight * 3 / 4)) {
            this.foldState = 1;
            this.cornerPoint.x = this.viewWidth;
            this.cornerPoint.y = this.startY > this.viewHeight / 2 ? this.viewHeight : 0;
        } else {
            this.foldState = 2;
            this.cornerPoint.x = this.viewWidth;
            this.cornerPoint.y = this.viewHeight;
        }

        // Every branch above puts cornerPoint.x at viewWidth, so this is true when the top-right
        // corner was chosen.
        this.isDiagonalCorner = (this.cornerPoint.x == 0 && this.cornerPoint.y == this.viewHeight) || (this.cornerPoint.x == this.viewWidth && this.cornerPoint.y == 0);
    }

    /**
     * Compute the control, edge and curve start points of the page curl
     * from the touch point and the corner point
     */
    private void computeControlPoints() {
        // mid point between corner cornerPoint and finger touchPoint
        int midX = (this.touchPoint.x + this.cornerPoint.x) / 2;
        int midY = (this.touchPoint.y + this.cornerPoint.y) / 2;
        this.midPoint.x = midX;
        this.midPoint.y = midY;
        // Keeps cornerPoint.x - midX non-zero for the integer divisions below; a touch at the
        // corner's x shifts the midpoint 10 px to the right.
        if (midX == this.cornerPoint.x) {
            midX = this.midPoint.x + 10;
            this.midPoint.x = midX;
        }

        // Where the perpendicular bisector of corner-to-touch meets the corner's horizontal edge:
        // x = midX - (cornerY - midY)² / (cornerX - midX). Corner (1000,0) and touch (600,200)
        // give mid (800,100) and x = 800 - 10000/200 = 750. Integer division truncates.
        int controlX = this.cornerPoint.x == 0 ? (this.cornerPoint.y - midY) * (this.cornerPoint.y - midY) / (this.cornerPoint.x - midX) : midX - (this.cornerPoint.y - midY) * (this.cornerPoint.y - midY) / (this.cornerPoint.x - midX);
        this.horizontalControl.x = controlX;
        this.horizontalControl.y = this.cornerPoint.y;

        // Where the same bisector meets the corner's vertical edge: y = midY - (cornerX - midX)² /
        // (cornerY - midY), here 100 + 40000/100 = 500. When midY equals cornerY the bisector is
        // vertical, so y becomes -100000, far above the view.
        this.verticalControl.x = this.cornerPoint.x;
        this.verticalControl.y = this.cornerPoint.y - midY == 0 ? -100000
                : midY - (this.cornerPoint.x - midX) * (this.cornerPoint.x - midX) / (this.cornerPoint.y - midY);

        // half distances from the control points to the touch point
        float radius = (float) Math.sqrt((this.verticalControl.x - this.touchPoint.x) * (this.verticalControl.x - this.touchPoint.x)
                + (this.verticalControl.y - this.touchPoint.y) * (this.verticalControl.y - this.touchPoint.y)) / 2.0f;
        // The squared terms are int products; with verticalControl.y at -100000 they overflow, and
        // if the sum turns negative sqrt returns NaN, in which case |verticalControl.y| is used.
        if (Float.isNaN(radius)) {
            radius = Math.abs(this.verticalControl.y);
        }
        // The sign pushes each edge point beyond its control point, away from the corner: the
        // example's radius 250 becomes -250, so verticalEdgePoint.y = 500 + 250 = 750, and
        // curveRadius 125 gives horizontalEdgePoint.x = 750 - 125 = 625.
        if (this.cornerPoint.y == 0) {
            radius = -radius;
        }
        float curveRadius = (float) Math.sqrt((this.horizontalControl.x - this.touchPoint.x) * (this.horizontalControl.x - this.touchPoint.x)
                + (this.horizontalControl.y - this.touchPoint.y) * (this.horizontalControl.y - this.touchPoint.y)) / 2.0f;
        if (this.cornerPoint.x == 0) {
            curveRadius = -curveRadius;
        }

        // Each mid point is halfway from the touch point to the opposite control point; they end
        // and start the two curves of curlPath.
        this.horizontalMidPoint.x = (this.touchPoint.x + this.cornerPoint.x) / 2;
        this.horizontalMidPoint.y = (this.touchPoint.y + this.verticalControl.y) / 2;
        this.verticalEdgePoint.x = this.cornerPoint.x;
        this.verticalEdgePoint.y = this.verticalControl.y - (int) radius;
        this.verticalMidPoint.x = (this.touchPoint.x + this.horizontalControl.x) / 2;
        this.verticalMidPoint.y = (this.touchPoint.y + this.cornerPoint.y) / 2;
        this.horizontalEdgePoint.x = this.horizontalControl.x - (int) (curveRadius);
        this.horizontalEdgePoint.y = this.cornerPoint.y;

        // A curve start lies 1/8 of the way from its control point toward the touch, shifted by a
        // quarter of the radius: (600 + 5250 - 250)/8 = 700, and verticalCurveStart.y = (200 +
        // 3500 + 500)/8 = 525.
        this.horizontalCurveStart.x = (int) (this.touchPoint.x + this.horizontalControl.x * 7 - curveRadius * 2) / 8;
        this.horizontalCurveStart.y = (this.touchPoint.y + this.cornerPoint.y * 7) / 8;
        this.verticalCurveStart.x = (this.touchPoint.x + this.cornerPoint.x * 7) / 8;
        this.verticalCurveStart.y = (int) (this.touchPoint.y + this.verticalControl.y * 7 - radius * 2) / 8;

        // Distance from corner to touch, about 447 in the example; drawBackPageCurl makes its
        // shadow a quarter of this wide.
        this.curlLength = (float) Math.hypot((this.touchPoint.x - this.cornerPoint.x), (this.touchPoint.y - this.cornerPoint.y));
    }

    /**
     * Each gradient is built once here; draws change only its bounds. Mirrored pairs differ only
     * in orientation, so either corner case can draw the same shadow.
     */
    private void initShadows() {
        int color = 0x33;

        int[] shadowColors = new int[] { Color.argb(0, color, color, color), Color.argb(0xb0, color, color, color) };

        this.backShadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        this.backShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.backShadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        this.backShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        color = 0x11;

        this.backShadowColors = new int[] { Color.argb(0xff, color, color, color), Color.argb(0, color, color, color) };

        this.backShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.backShadowColors);
        this.backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.backShadowColors);
        this.backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.foldShadowColors = new int[] { Color.argb(0x80, color, color, color), Color.argb(0, color, color, color) };
        this.frontShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.foldShadowColors);
        this.frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.frontShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.foldShadowColors);
        this.frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.topShadowDown = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.foldShadowColors);
        this.topShadowDown.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.bottomShadowUp = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.foldShadowColors);
        this.bottomShadowUp.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private void drawReflectedPage(Canvas canvas, Bitmap reflection) {
        // The smaller of the half distances from each edge point to its control point: (625 +
        // 750)/2 = 687 gives 63 and (750 + 500)/2 = 625 gives 125, so 63.
        float reflectionLength = (Math.min(Math.abs((this.horizontalEdgePoint.x + this.horizontalControl.x) / 2 - this.horizontalControl.x), Math.abs((this.verticalEdgePoint.y + this.verticalControl.y) / 2 - this.verticalControl.y)));

        // This polygon, intersected with curlPath, is the area where the page's underside shows.
        this.clipPath.reset();
        this.clipPath.moveTo(this.verticalCurveStart.x, this.verticalCurveStart.y);
        this.clipPath.lineTo(this.horizontalCurveStart.x, this.horizontalCurveStart.y);
        this.clipPath.lineTo(this.verticalMidPoint.x, this.verticalMidPoint.y);
        this.clipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        this.clipPath.lineTo(this.horizontalMidPoint.x, this.horizontalMidPoint.y);
        this.clipPath.close();

        int fromX = 0;
        int toX = 0;
        GradientDrawable shadow;

        if (this.isDiagonalCorner) {
            fromX = this.horizontalEdgePoint.x - 1;
            toX = (int) (this.horizontalEdgePoint.x + reflectionLength + 1);
            shadow = this.backShadowLeftToRight;
        } else {
            fromX = (int) (this.horizontalEdgePoint.x - reflectionLength - 1);
            toX = this.horizontalEdgePoint.x + 1;
            shadow = this.backShadowRightToLeft;
        }

        // Relies on curlPath from drawStaticPage and rotation from drawBackPageCurl of the same
        // frame, so drawCurl has to call those first.
        canvas.save();
        canvas.clipPath(this.curlPath);
        canvas.clipPath(this.clipPath, Region.Op.INTERSECT);

        this.paint.setColorFilter(this.shadowColorFilter);
        // Reflects across the fold line from horizontalControl to verticalControl: (sin, cos) is
        // that line's unit direction, and I - 2nnᵀ with normal n = (cos, -sin) gives the four
        // entries below. diff is the distance between the control points.
        float diff = (float) Math.hypot(this.cornerPoint.x - this.horizontalControl.x, this.verticalControl.y - this.cornerPoint.y);
        float sin = (this.cornerPoint.x - this.horizontalControl.x) / diff;
        float cos = (this.verticalControl.y - this.cornerPoint.y) / diff;
        this.matrixValues[Matrix.MSCALE_X] = 1 - 2 * cos * cos;
        this.matrixValues[Matrix.MSKEW_X] = 2 * cos * sin;
        this.matrixValues[Matrix.MSKEW_Y] = this.matrixValues[Matrix.MSKEW_X];
        this.matrixValues[Matrix.MSCALE_Y] = 1 - 2 * sin * sin;
        this.shadowMatrix.reset();
        this.shadowMatrix.setValues(this.matrixValues);
        // The translations move the origin to horizontalControl and back, so the mirror line
        // passes through that point instead of (0,0).
        this.shadowMatrix.preTranslate(-this.horizontalControl.x, -this.horizontalControl.y);
        this.shadowMatrix.postTranslate(this.horizontalControl.x, this.horizontalControl.y);
        canvas.drawBitmap(reflection, this.shadowMatrix, this.paint);
        this.paint.setColorFilter(null);

        // Rotates the band onto the fold edge; its height of diagonalLength covers the fold at any
        // angle.
        canvas.rotate(this.rotation, this.horizontalEdgePoint.x, this.horizontalEdgePoint.y);
        shadow.setBounds(fromX, this.horizontalEdgePoint.y, toX, (int) (this.horizontalEdgePoint.y + this.diagonalLength));
        shadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds curlPath, then draws the flat page everywhere outside the given clip. drawCurl
     * passes curlPath itself; the parameter hides the clipPath field.
     */
    private void drawStaticPage(Canvas canvas, Bitmap bitmap, Path clipPath) {
        this.curlPath.reset();
        // Horizontal edge point, curve bent by horizontalControl, straight run through the touch
        // point, curve bent by verticalControl to the vertical edge point, then the corner.
        this.curlPath.moveTo(this.horizontalEdgePoint.x, this.horizontalEdgePoint.y);
        this.curlPath.quadTo(this.horizontalControl.x, this.horizontalControl.y, this.verticalMidPoint.x, this.verticalMidPoint.y);
        this.curlPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        this.curlPath.lineTo(this.horizontalMidPoint.x, this.horizontalMidPoint.y);
        this.curlPath.quadTo(this.verticalControl.x, this.verticalControl.y, this.verticalEdgePoint.x, this.verticalEdgePoint.y);
        this.curlPath.lineTo(this.cornerPoint.x, this.cornerPoint.y);
        this.curlPath.close();

        canvas.save();
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    private void drawBackPageCurl(Canvas canvas, Bitmap bitmap) {
        int leftToRightLeft = 0, leftToRightRight = 0;
        GradientDrawable gradientDrawable;
        
        // From the edge points through the curve starts to the corner; intersected with curlPath
        // it bounds where the back bitmap shows.
        this.clipPath.reset();
        this.clipPath.moveTo(this.horizontalEdgePoint.x, this.horizontalEdgePoint.y);
        this.clipPath.lineTo(this.horizontalCurveStart.x, this.horizontalCurveStart.y);
        this.clipPath.lineTo(this.verticalCurveStart.x, this.verticalCurveStart.y);
        this.clipPath.lineTo(this.verticalEdgePoint.x, this.verticalEdgePoint.y);
        this.clipPath.lineTo(this.cornerPoint.x, this.cornerPoint.y);
        this.clipPath.close();

        // Fold-line angle in degrees from the corner-to-control offsets; the example gives
        // atan2(-250, 500) ≈ -26.6°. Kept in a field because drawReflectedPage reuses it.
        this.rotation = (float) Math.toDegrees(Math.atan2(this.horizontalControl.x - this.cornerPoint.x, this.verticalControl.y - this.cornerPoint.y));

        if (this.isDiagonalCorner) {
            leftToRightLeft = this.horizontalEdgePoint.x;
            leftToRightRight = (int) (this.horizontalEdgePoint.x + this.curlLength / 4);
            gradientDrawable = this.backShadowLeft;
        } else {
            leftToRightLeft = (int) (this.horizontalEdgePoint.x - this.curlLength / 4);
            leftToRightRight = this.horizontalEdgePoint.x;
            gradientDrawable = this.backShadowRight;
        }

        canvas.save();
        canvas.clipPath(this.curlPath);
        canvas.clipPath(this.clipPath, Region.Op.INTERSECT);
        canvas.drawBitmap(bitmap, 0, 0, null);//draw back page curl
        canvas.rotate(this.rotation, this.horizontalEdgePoint.x, this.horizontalEdgePoint.y);//rotate back page curl with angle
        gradientDrawable.setBounds(leftToRightLeft, this.horizontalEdgePoint.y, leftToRightRight, (int) (this.diagonalLength + this.horizontalEdgePoint.y));//bound shadow
        gradientDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws one thin strip outside the curl along each straight edge that runs from a control
     * point to the touch point, each clipped to a wedge ending at a tip near the touch so the
     * shadow tapers there.
     */
    public void drawFoldShadows(Canvas canvas) {
        double leftToRightAngle = 0;
        if (this.isDiagonalCorner) {
            leftToRightAngle = Math.PI / 4 - Math.atan2(this.horizontalControl.y - this.touchPoint.y, this.touchPoint.x - this.horizontalControl.x);
        } else {
            leftToRightAngle = Math.PI / 4 - Math.atan2(this.touchPoint.y - this.horizontalControl.y, this.touchPoint.x - this.horizontalControl.x);
        }

        // tip of the shadow wedge next to the touch point
        float foldTipX = (float) (this.touchPoint.x + Math.cos(leftToRightAngle) * 35.35);
        float foldTipY = 0;
        // The tip lies 35.35 px from the touch point at that angle; y is added for the top-right
        // corner and subtracted otherwise, matching the flipped y difference above.
        if (this.isDiagonalCorner) {
            double touchY = this.touchPoint.y;
            foldTipY = (float) (Math.sin(leftToRightAngle) * 35.35 + touchY);
        } else {
            foldTipY = (float) (this.touchPoint.y - Math.sin(leftToRightAngle) * 35.35);
        }

        this.clipPath.reset();
        this.clipPath.moveTo(foldTipX, foldTipY);
        this.clipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        this.clipPath.lineTo(this.horizontalControl.x, this.horizontalControl.y);
        this.clipPath.lineTo(this.horizontalEdgePoint.x, this.horizontalEdgePoint.y);
        this.clipPath.close();

        int leftToRightLeft = 0;
        int leftToRightRight = 0;
        GradientDrawable gradientDrawable;
        if (this.isDiagonalCorner) {
            leftToRightLeft = this.horizontalControl.x;
            leftToRightRight = this.horizontalControl.x + mFoldWidth;
            gradientDrawable = this.frontShadowLeft;
        } else {
            leftToRightLeft = this.horizontalControl.x - mFoldWidth;
            leftToRightRight = this.horizontalControl.x + 1;
            gradientDrawable = this.frontShadowRight;
        }

        canvas.save();
        // Clipping curlPath out leaves everything outside the curl outline (Android 9+ allows only
        // INTERSECT and DIFFERENCE); the intersect then limits the shadow to the wedge.
        canvas.clipPath(this.curlPath, Region.Op.DIFFERENCE);
        canvas.clipPath(this.clipPath, Region.Op.INTERSECT);

        // atan2(dx, -dy) is the angle of the line from horizontalControl to the touch point,
        // measured from straight up; (750,0) to (600,200) gives about -143°, which turns the
        // upward strip onto that edge.
        float foldAngle = (float) Math.toDegrees(Math.atan2(this.touchPoint.x - this.horizontalControl.x, this.horizontalControl.y - this.touchPoint.y));
        canvas.rotate(foldAngle, this.horizontalControl.x, this.horizontalControl.y);
        gradientDrawable.setBounds(leftToRightLeft, (int) (this.horizontalControl.y - this.diagonalLength), leftToRightRight, this.horizontalControl.y);
        gradientDrawable.draw(canvas);
        canvas.restore();

        this.clipPath.reset();
        this.clipPath.moveTo(foldTipX, foldTipY);
        this.clipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        this.clipPath.lineTo(this.verticalControl.x, this.verticalControl.y);
        this.clipPath.lineTo(this.verticalEdgePoint.x, this.verticalEdgePoint.y);
        this.clipPath.close();

        int top = 0;
        int bottom = 0;
        GradientDrawable topBottomGradient;
        if (this.isDiagonalCorner) {
            top = this.verticalControl.y;
            bottom = this.verticalControl.y + mFoldWidth;
            topBottomGradient = this.topShadowDown;
        } else {
            top = this.verticalControl.y - mFoldWidth;
            bottom = this.verticalControl.y + 1;
            topBottomGradient = this.bottomShadowUp;
        }

        canvas.save();
        canvas.clipPath(this.curlPath, Region.Op.DIFFERENCE);
        canvas.clipPath(this.clipPath, Region.Op.INTERSECT);

        // Angle in degrees of the vector from the touch point to verticalControl, which lays the
        // horizontal strip along that edge.
        float verticalAngle = (float) Math.toDegrees(Math.atan2(this.verticalControl.y - this.touchPoint.y, this.verticalControl.x - this.touchPoint.x));
        float verticalY = this.verticalControl.y < 0 ? (float) (this.verticalControl.y - this.viewHeight) : (float) this.verticalControl.y;
        int hypotenuse = (int) Math.hypot(this.verticalControl.x, verticalY);
        canvas.rotate(verticalAngle, this.verticalControl.x, this.verticalControl.y);

        // hypotenuse is the distance from the origin to verticalControl, with a negative y first
        // moved down by viewHeight. When it exceeds the diagonal, as with y at -100000, the strip
        // keeps length diagonalLength + mFoldWidth but shifts back by hypotenuse along the rotated
        // axis; otherwise it ends at verticalControl.x.
        if (hypotenuse > this.diagonalLength) {
            topBottomGradient.setBounds(this.verticalControl.x - mFoldWidth - hypotenuse,
                    top, (int) (this.verticalControl.x + this.diagonalLength) - hypotenuse, bottom);
        } else {
            topBottomGradient.setBounds((int) (this.verticalControl.x - this.diagonalLength), top,
                    this.verticalControl.x, bottom);
        }

        topBottomGradient.draw(canvas);
        canvas.restore();
    }

    private void drawCurl(Canvas canvas) {
        Bitmap staticBitmap = null;
        Bitmap backBitmap = null;
        // Right-to-left draws the current page flat and the next page inside the curl; other
        // directions swap the two.
        if (this.direction == HorizontalReaderView.Direction.rightToLeft) {
            staticBitmap = getCurrentBitmap();
            backBitmap = getNextBitmap();
        } else {
            staticBitmap = getNextBitmap();
            backBitmap = getCurrentBitmap();
        }

        int staticColor = BitmapUtils.getBackgroundColor(staticBitmap);
        canvas.drawColor(staticColor);

        // Geometry is updated first, then the draws run in the order their shared curlPath and
        // rotation require.
        updateTouchPoint();
        drawStaticPage(canvas, staticBitmap, this.curlPath);
        drawBackPageCurl(canvas, backBitmap);
        drawFoldShadows(canvas);
        drawReflectedPage(canvas, staticBitmap);
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        this.diagonalLength = (float) Math.hypot(this.viewWidth, this.viewHeight);
        // Above KitKat the curl is drawn directly. An UnsupportedOperationException switches to
        // the offscreen path for good and redraws this frame, and the recursive call then takes
        // the else branch, so it retries at most once.
        if (ApiLevels.getSdkVersion() > Build.VERSION_CODES.KITKAT && !this.softwareRenderOnly) {
            try {
                drawCurl(canvas);
            } catch (UnsupportedOperationException e) {
                // fall back to drawing through an offscreen bitmap
                this.softwareRenderOnly = true;
                drawFrame(canvas);
            }
        } else {
            // Reallocated only when missing or when the view size changed, using the next page
            // bitmap's config.
            if (this.cachedBitmap == null || this.cachedBitmap.getWidth() != this.viewWidth || this.cachedBitmap.getHeight() != this.viewHeight) {
                this.cachedBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, getNextBitmap().getConfig());
            }

            Canvas bitmapCanvas = new Canvas(this.cachedBitmap);
            drawCurl(bitmapCanvas);
            canvas.drawBitmap(this.cachedBitmap, 0, 0, this.cachePaint);
        }
    }

    @Override
    protected Mode getAnimationMode() {
        return this.direction == HorizontalReaderView.Direction.rightToLeft ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
    }

    @Override
    public HorizontalReaderView.PageIndex getPageIndex(int x, int y) {
        HorizontalReaderView.PageIndex result = null;
        if (this.direction == null) {
            result = HorizontalReaderView.PageIndex.current;
        } else if (getMode() == Mode.ManualScrolling && !this.hasMoved) {
            result = x > this.startX ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
        } else {
            Mode scrollMode = getScrollMode();
            switch (this.direction) {
                case leftToRight:
                    // Reports current when not scrolling and getScrollMode returns the mode
                    // opposite to this direction's usual one; otherwise the page in the flip
                    // direction.
                    result = getMode() == Mode.NoScrolling && scrollMode == Mode.AnimatedScrollingForward ? HorizontalReaderView.PageIndex.current : HorizontalReaderView.PageIndex.previous;
                    break;
                case rightToLeft:
                    result = getMode() == Mode.NoScrolling && scrollMode == Mode.AnimatedScrollingBackward ? HorizontalReaderView.PageIndex.current : HorizontalReaderView.PageIndex.next;
                    break;
                case up:
                    result = this.startY < this.viewHeight / 2 ? HorizontalReaderView.PageIndex.previous : HorizontalReaderView.PageIndex.next;
                    break;
                case down:
                    result = this.startY < this.viewHeight / 2 ? HorizontalReaderView.PageIndex.next : HorizontalReaderView.PageIndex.previous;
                    break;
                default:
                    result = HorizontalReaderView.PageIndex.current;
            }
        }

        return result;
    }

    @Override
    protected boolean isFastFling(Float velocity) {
        // velocity is unboxed here, so a null would throw NullPointerException.
        return Math.abs(velocity.floatValue()) > ViewConfiguration.get(ReaderApplication.getContext()).getScaledMinimumFlingVelocity();
    }

    @Override
    protected boolean isHorizontalDominant() {
        int xDistance = Math.abs(this.touchX - this.startX);
        int yDistance = Math.abs(this.touchY - this.startY);
        // Movement along the direction's own axis must be at least as large as across it; a tie
        // counts as dominant.
        return this.direction.IsHorizontal ? xDistance >= yDistance : yDistance >= xDistance;
    }

    @Override
    public void updateTouch(int touchX, int touchY) {
        if (getMode() == Mode.ManualScrolling) {
            // The stored touch is compared with the start before it is overwritten, so on the call
            // where it still equals the start, hasMoved is false and the direction comes from the
            // new point; a new x equal to startX counts as right-to-left.
            this.hasMoved = this.touchX != this.startX || this.touchY != this.startY;
            this.touchX = touchX;
            this.touchY = touchY;

            if (!this.hasMoved) {
                this.direction = this.touchX > this.startX ? HorizontalReaderView.Direction.leftToRight : HorizontalReaderView.Direction.rightToLeft;
                prepareAnimation();
            }
        }
    }

    @Override
    protected void prepareAnimation() {
        updateCornerState();
    }

    @Override
    protected void setStartPoint(Integer startX, Integer startY) {
        if (this.foldState == 2) {
            this.touchX = startX;
            this.touchY = startY;
            this.startX = startX;
            this.startY = startY;
        } else {
            PointF edgePoint = new PointF();
            PointF controlPoint = new PointF();

            // Corner fold: the animation resumes from the last clamped touchPoint, and a parabola
            // is fitted from the nearer right-hand corner through the given point for
            // updateAnimation to follow. With viewHeight 1600 and point (400,300), isTopHalf is
            // true and the vertex is (viewWidth, 0).
            this.touchX = this.touchPoint.x;
            this.touchY = this.touchPoint.y;
            this.startX = this.touchPoint.x;
            this.startY = this.touchPoint.y;

            this.isTopHalf = startY < this.viewHeight / 2;
            edgePoint.x = this.viewWidth;
            edgePoint.y = this.isTopHalf ? 0 : this.viewHeight;
            controlPoint.x = startX;
            controlPoint.y = startY;
            computeCurve(edgePoint, controlPoint);
        }
    }

    @Override
    protected void startFlip(Integer startX, Integer startY) {
        this.prevX = this.cornerPoint.x;
        this.prevY = this.cornerPoint.y;

        PointF edgePoint = new PointF();
        PointF controlPoint = new PointF();

        if (this.direction == HorizontalReaderView.Direction.leftToRight) {
            this.startX = 0;
            this.touchX = 0;
            this.startY = startY;
            this.touchY = startY;
            this.foldState = 2;
        } else if (startY < this.viewHeight / 4) {
            this.startX = (startX + this.viewWidth) / 2;
            this.touchX = (startX + this.viewWidth) / 2;
            this.startY = startY / 2;
            this.touchY = startY / 2;
            edgePoint.x = this.viewWidth;
            edgePoint.y = 0;
            controlPoint.x = 0;
            controlPoint.y = startY;
            this.isTopHalf = true;
            computeCurve(edgePoint, controlPoint);
            this.foldState = 1;
        } else if (startY > this.viewHeight * 3 / 4) {
            this.startX = (startX + this.viewWidth) / 2;
            this.touchX = (startX + this.viewWidth) / 2;
            this.startY = this.viewHeight - (this.viewHeight - startY) / 2;
            this.touchY = this.viewHeight - (this.viewHeight - startY) / 2;
            edgePoint.x = this.viewWidth;
            edgePoint.y = this.viewHeight;
            controlPoint.x = 0;
            controlPoint.y = startY;
            this.isTopHalf = false;
            computeCurve(edgePoint, controlPoint);
            this.foldState = 1;
        } else {
            this.startX = (startX + this.viewWidth) / 2;
            this.touchX = (startX + this.viewWidth) / 2;
            this.startY = this.viewHeight / 2;
            this.touchY = this.viewHeight / 2;
            this.foldState = 2;
        }
    }

    @Override
    public void startScrollAnimation(int startX, int startY, int speed, float velocity) {
        this.prevX = startX;
        this.prevY = startY;
        if (getMode() == Mode.ManualScrolling) {
            Mode mode = null;
            if (isFastFling(velocity)) {
                // A fast fling decides regardless of distance: positive velocity goes backward,
                // negative forward.
                mode = velocity > 0 ? Mode.AnimatedScrollingBackward : Mode.AnimatedScrollingForward;
            } else {
                int distance = this.direction.IsHorizontal ? startX - this.startX : startY - this.startY;
                int dpi = DimensionUtils.getDensityDpi();
                // The threshold is a quarter of the axis if that axis is the longer side, else a
                // third, capped at dpi / 2. For a horizontal drag on a 1080x1920 view at 480 dpi,
                // min(360, 240) = 240, so a 300 px drag continues the flip; a shorter one gets the
                // opposite mode.
                int independentDistance = this.direction.IsHorizontal ? this.viewWidth > this.viewHeight ? this.viewWidth / 4 : this.viewWidth / 3 : this.viewHeight > this.viewWidth ? this.viewHeight / 4 : this.viewHeight / 3;
                boolean doScroll = Math.abs(distance) > Math.min(independentDistance, dpi / 2);
                if (doScroll) {
                    mode = this.direction == HorizontalReaderView.Direction.rightToLeft ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
                } else {
                    mode = this.direction == HorizontalReaderView.Direction.rightToLeft ? Mode.AnimatedScrollingBackward : Mode.AnimatedScrollingForward;
                }
            }

            // setMode runs before setAnimationSpeed because the first updateAnimation call it
            // triggers only moves the touch when mode.Auto is set.
            setMode(mode);
            setStartPoint(startX, startY);
            setAnimationSpeed(speed);
        }
    }

    @Override
    protected void setAnimationSpeed(int speed) {
        // The base step is viewWidth / stepDivisor; the growth factor is half the speed on the
        // direct-draw path and the full speed offscreen.
        this.scrollStep = this.viewWidth / this.stepDivisor;
        this.speedScale = ApiLevels.getSdkVersion() > Build.VERSION_CODES.KITKAT && !this.softwareRenderOnly ? 0.5f * speed : speed;
        updateAnimation();// initial update
    }

    @Override
    public void updateAnimation() {
        Mode mode = getMode();
        if (mode.Auto) {
            if (this.pendingAutoFlip) {
                stopScroll();
                this.pendingAutoFlip = false;
            }

            // handle the page scrolling
            int moveAmount = (int) Math.abs(this.scrollStep);
            // The step is read before scaling, so each call moves by the previous step: a step of
            // 50 with speedScale 1.5 moves 50, then 75, then 112.
            this.scrollStep = this.scrollStep * this.speedScale;

            // Forward flips stop a third of the width past the left edge, others a third past the
            // right: width 900 gives -300 or 1200.
            int scrollStopThreshold = 0;
            if (getMode() == Mode.AnimatedScrollingForward) {
                scrollStopThreshold = 0 - this.viewWidth / 3;
            } else {
                scrollStopThreshold = this.viewWidth + this.viewWidth / 3;
            }

            if (getMode() == Mode.AnimatedScrollingBackward) {
                this.touchX = moveAmount + this.touchX;
                if (this.touchX >= scrollStopThreshold) {
                    stopScroll();
                }
            } else {
                this.touchX -= moveAmount;
                if (this.touchX <= scrollStopThreshold) {
                    stopScroll();
                }
            }

            // On a corner fold, y follows the fitted parabola, so the corner travels along a
            // curve.
            if (this.foldState == 1) {
                this.touchY = solveCurveX(this.touchX);
            }
        }
    }

    @Override
    public void onScrollEnd(int x, int y) {
        super.onScrollEnd(x, y);
        // Cleared so the next drag picks its direction afresh in updateTouch.
        this.hasMoved = false;
    }

}
