/*
 * Lays a 3x3 grid over the padded area of the view and turns touches into an ordered list of dots.
 * onTouchEvent feeds each touch point to detectAndAddHit. It maps the point to a cell, fills in a
 * passed-over middle dot, and records cells in both mPattern and the mPatternDrawLookup grid.
 * onDraw draws lines between consecutive cells, a line from the last cell to the finger while
 * drawing, and the dots. A pattern stays shown after release until clearPattern or the next
 * touch-down; setDisplayMode only changes its colour.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn by sliding over them. Each dot counts once; a
 * dot skipped over on a straight line between two others (e.g. the middle of a row) is taken in
 * too. The listener hears the start, every added dot and, on release, the whole pattern.
 */
public class LockPatternView extends View {

    /**
     * Fraction of a cell that counts as a hit and that the dot ring spans; a 100 px cell has a 60
     * px hit band and a dot radius of 30.
     */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * One dot of the grid: row and column 0 to 2.
     */
    public static class Cell {
        /**
         * All nine cells are created once and of hands out the same objects, so cells can be
         * compared by identity.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2: " + row + ", " + column);
            }
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the drawn pattern is shown: as accepted or as rejected. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private OnPatternListener mOnPatternListener;
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * Mirrors mPattern as a grid for quick membership checks; the two are filled together in
     * addCell and cleared together in clearPattern.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /**
     * True from the first hit until release or cancel; it decides whether onDraw draws the line to
     * the finger.
     */
    private boolean mPatternInProgress;
    /**
     * Last touch point, where the line from the last dot ends.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        super(context);
        init();
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(4 * density);
        mDotPaint.setStrokeWidth(2 * density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        // Also resets the colour to Correct, so a new touch-down clears a pattern shown as wrong.
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view to its smaller measured side, so cells come out square unless the
        // padding differs between the axes.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float squareWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float squareHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerXForColumn(int column) {
        // Centre of a column's cell: a width of 300 with no padding gives cells of 100, so column
        // 1 is centred at 150.
        return getPaddingLeft() + column * squareWidth() + squareWidth() / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * squareHeight() + squareHeight() / 2f;
    }

    /** The row or column whose hit band holds the coordinate, or -1. */
    private static int hitIndex(float coordinate, float start, float square) {
        // The band is centred in each cell. With a cell of 100 and start 0, the bands are 20 to
        // 80, 120 to 180 and 220 to 280, and a point at 90 lies in none and gives -1.
        float hitSize = square * HIT_FACTOR;
        float offset = start + (square - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitStart = offset + square * i;
            if (coordinate >= hitStart && coordinate <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private Cell detectAndAddHit(float x, float y) {
        int row = hitIndex(y, getPaddingTop(), squareHeight());
        int column = hitIndex(x, getPaddingLeft(), squareWidth());
        // A miss or an already taken dot gives null, so sliding back over a dot adds nothing.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return null;
        }
        Cell cell = Cell.of(row, column);
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A jump of two rows and/or two columns passes over the dot between.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                // Halving a step of 2 gives the middle: (0,0) to (0,2) adds (0,1), and (0,0) to
                // (2,2) adds (1,1). A step like (0,0) to (1,2) fails the test and adds nothing.
                // Both deltas zero cannot occur, since the cell is not yet taken.
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if (!mPatternDrawLookup[midRow][midColumn]) {
                    // The middle dot goes in before the target, so the list keeps the order the
                    // finger passed them, and the listener hears each addition.
                    addCell(Cell.of(midRow, midColumn));
                }
            }
        }
        addCell(cell);
        return cell;
    }

    private void addCell(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // Passes the live list, which later touches keep changing.
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the rest of that gesture is not delivered here.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down starts a fresh pattern; onPatternStart fires here only when the
                // down lands on a dot.
                clearPattern();
                if (detectAndAddHit(x, y) != null) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                } else {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs over the batched historical points and then the current one (i equal to the
                // history size), so a fast swipe does not skip dots between samples.
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float px = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
                    float py = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
                    Cell hit = detectAndAddHit(px, py);
                    // Covers a gesture that began off the dots: the first dot hit during the move
                    // starts the pattern.
                    if (hit != null && mPattern.size() == 1 && !mPatternInProgress) {
                        mPatternInProgress = true;
                        if (mOnPatternListener != null) {
                            mOnPatternListener.onPatternStart();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mPatternInProgress = false;
                // The pattern is kept after release, so it stays drawn until the listener or a new
                // touch clears it.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(mPattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
            default:
                break;
        }
        // Stored and redrawn after every event, even when nothing was hit, so the line follows the
        // finger.
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mPatternDisplayMode == DisplayMode.Wrong ? Color.parseColor("#e84e40") : Color.parseColor("#3399ff");
        // Half the hit band of the smaller cell side.
        float radius = Math.min(squareWidth(), squareHeight()) * HIT_FACTOR / 2f;
        mPathPaint.setColor(color);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1);
            Cell to = mPattern.get(i);
            canvas.drawLine(centerXForColumn(from.column), centerYForRow(from.row),
                    centerXForColumn(to.column), centerYForRow(to.row), mPathPaint);
        }
        // The line to the finger appears only while drawing; after release just the segments
        // between dots remain.
        if (mPatternInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerXForColumn(last.column), centerYForRow(last.row),
                    mInProgressX, mInProgressY, mPathPaint);
        }
        // Dots are drawn after the lines so they sit on top. Taken dots get the pattern colour and
        // a filled centre a third of the ring's radius; the others get a light grey ring.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float cx = centerXForColumn(j);
                float cy = centerYForRow(i);
                mDotPaint.setStyle(Paint.Style.STROKE);
                mDotPaint.setColor(mPatternDrawLookup[i][j] ? color : Color.LTGRAY);
                canvas.drawCircle(cx, cy, radius, mDotPaint);
                if (mPatternDrawLookup[i][j]) {
                    mDotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, radius / 3f, mDotPaint);
                }
            }
        }
    }
}
