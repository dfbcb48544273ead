// Stand-in for the lock-pattern library's view: a 3x3 grid drawn on by touch.
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {
    public enum DisplayMode { Correct, Animate, Wrong }

    public static final class Cell {
        final int row, column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();
        void onPatternCleared();
        void onPatternCellAdded(List<Cell> pattern);
        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode mMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    private ViewPager mPager;
    private boolean mInputEnabled = true, mStealth, mTactile, mDrawing;
    private float mX, mY;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactile = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        mStealth = stealth;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
        invalidate();
    }

    public void disableInput() {
        mInputEnabled = false;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return mMode;
    }

    public void setDisplayMode(DisplayMode mode) {
        mMode = mode;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<>(mPattern);
    }

    public void setPattern(DisplayMode mode, List<Cell> pattern) {
        mPattern.clear();
        mPattern.addAll(pattern);
        setDisplayMode(mode);
    }

    public void clearPattern() {
        mPattern.clear();
        setDisplayMode(DisplayMode.Correct);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    private void setDrawing(boolean drawing) {
        mDrawing = drawing;
        if (mPager != null) mPager.requestDisallowInterceptTouchEvent(drawing);
    }

    @SuppressWarnings("deprecation")
    private void addCell(Cell cell) {
        mPattern.add(cell);
        if (mListener != null) mListener.onPatternCellAdded(getPattern());
        if (mTactile) {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) v.vibrate(20);
        }
    }

    private void touchAt(float x, float y) {
        float size = cellSize();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Cell cell = new Cell(r, c);
                if (Math.hypot(x - centerX(c), y - centerY(r)) > size * 0.35f
                        || mPattern.contains(cell)) continue;
                if (!mDrawing) {
                    setDrawing(true);
                    if (mListener != null) mListener.onPatternStart();
                }
                if (!mPattern.isEmpty()) {
                    Cell last = mPattern.get(mPattern.size() - 1);
                    int dr = r - last.row, dc = c - last.column;
                    if ((dr % 2 == 0) && (dc % 2 == 0)) {
                        Cell mid = new Cell(last.row + dr / 2, last.column + dc / 2);
                        if (!mPattern.contains(mid)) addCell(mid);
                    }
                }
                addCell(cell);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mMode = DisplayMode.Correct;
                mDrawing = false;
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    setDrawing(false);
                    if (mListener != null) mListener.onPatternDetected(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDrawing) setDrawing(false);
                break;
        }
        mX = event.getX();
        mY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        boolean show = !mStealth;
        // In this stub, Animate mode only changes the colour; the library's view instead plays the
        // stored pattern back one cell at a time while in Animate mode.
        int color = mMode == DisplayMode.Wrong ? 0xFFF44336
                : mMode == DisplayMode.Animate ? 0xFF2196F3 : 0xFF4CAF50;
        mPaint.setStrokeWidth(size * 0.06f);
        mPaint.setColor(color);
        for (int i = 0; show && i < mPattern.size(); i++) {
            Cell a = mPattern.get(i);
            if (i + 1 < mPattern.size()) {
                Cell b = mPattern.get(i + 1);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
            } else if (mDrawing) {
                canvas.drawLine(centerX(a.column), centerY(a.row), mX, mY, mPaint);
            }
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean selected = false;
                for (int i = 0; show && i < mPattern.size(); i++) {
                    Cell p = mPattern.get(i);
                    if (p.row == r && p.column == c) selected = true;
                }
                mPaint.setColor(selected ? color : 0xFFCCCCCC);
                canvas.drawCircle(centerX(c), centerY(r), size * (selected ? 0.12f : 0.08f), mPaint);
            }
        }
    }
}
