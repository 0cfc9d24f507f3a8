/*
 * setmSourceDatas turns each bean's target into an upper-case pinyin string and tags the bean with
 * its first letter or #. It collects the tags in first-seen order, and those tags drive the scroll
 * mapping and, when needRealIndex is set, the drawn letters. onDraw spaces the letters evenly and
 * centers the column, storing cellHeight and top. onTouchEvent uses these two values to map a
 * finger's Y back to a letter. The setters return this for chaining. setNeedRealIndex must be
 * called before setmSourceDatas to change which letters are drawn.
 */
package com.caldalix.qinliangmall.ui.user.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.text.Transliterator;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Side letter index: tags each source bean by the pinyin initial of its target, draws the letters,
 * and on touch shows the letter in the pressed TextView and scrolls the list to that group.
 * The list is taken to hold, after any leading rows, one header row before each group's members.
 */
public class IndexBar extends View {
    /**
     * The full A to Z list plus #, drawn when needRealIndex is false.
     */
    private static final List<String> ALL_INDEX = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    /**
     * The letters currently drawn. It starts as the full list, so the bar draws before any data is
     * set.
     */
    private List<String> indexDatas = new ArrayList<>(ALL_INDEX);
    private List<? extends BaseIndexPinyinBean> mSourceDatas = new ArrayList<>();
    /**
     * Distinct tags in the order they first appear. scrollTo uses a tag's position here as the
     * number of header rows before its group.
     */
    private List<String> groupTags = new ArrayList<>();
    private boolean needRealIndex;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set in onDraw and read in onTouchEvent. It is 0 before the first draw, and touches then do
     * nothing.
     */
    private float cellHeight;
    private float top;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public IndexBar setmPressedShowTextView(TextView mPressedShowTextView) {
        this.mPressedShowTextView = mPressedShowTextView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> mSourceDatas) {
        this.mSourceDatas = mSourceDatas;
        List<String> tags = new ArrayList<>();
        for (BaseIndexPinyinBean bean : mSourceDatas) {
            String pinyin = toPinyin(bean.getTarget());
            bean.setBaseIndexPinyin(pinyin);
            // Pinyin that starts with A to Z gives that letter; anything else, including an empty
            // string or a digit, gives #. For example, a target that becomes ZHANG SAN gets Z, and
            // 123 gets #.
            String tag = pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z' ? pinyin.substring(0, 1) : "#";
            bean.setBaseIndexTag(tag);
            // A tag is one of 26 letters or #, so this list never holds more than 27 entries.
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        groupTags = tags;
        // With needRealIndex, only letters that occur are drawn, in data order rather than
        // alphabetical order.
        indexDatas = needRealIndex ? tags : new ArrayList<>(ALL_INDEX);
        invalidate();
        return this;
    }

    /**
     * Created on first use and shared by all instances.
     */
    private static Transliterator toLatin;

    private static String toPinyin(String target) {
        if (target == null) {
            return "";
        }
        // Below API 29 nothing is transliterated, so Han targets keep a non-Latin first character
        // and are all tagged #.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (toLatin == null) {
                // Han-Latin produces pinyin with tone marks and Latin-ASCII strips those marks, so
                // the first character can be compared with A to Z.
                toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            target = toLatin.transliterate(target);
        }
        return target.trim().toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexDatas.isEmpty()) {
            return;
        }
        // Splits the padded height over the letters, capped at 1.8 times the text size. Example:
        // 540 px inner height, 27 letters and 36 px text give min(20, 64.8) = 20 px.
        cellHeight = Math.min((float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexDatas.size(), paint.getTextSize() * 1.8f);
        // Centers the column in the full view height. Example: a 600 px view with 540 px of cells
        // gives top = 30.
        top = (getHeight() - cellHeight * indexDatas.size()) / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < indexDatas.size(); i++) {
            // (cellHeight - bottom - top) / 2 centers the text's extent in its cell; fm.top is
            // negative, so subtracting it moves the baseline down.
            float baseline = top + cellHeight * i + (cellHeight - fm.bottom - fm.top) / 2;
            canvas.drawText(indexDatas.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With no letters, or before the first draw, there is nothing to map, but the
                // event is still consumed.
                if (indexDatas.isEmpty() || cellHeight <= 0) {
                    return true;
                }
                // Reverses the onDraw layout. With top 30 and cell 20, Y 30 gives 0 (A) and Y 75
                // gives 2 (C). The clamp below keeps touches above or below the column on the
                // first or last letter.
                int index = (int) ((event.getY() - top) / cellHeight);
                index = Math.max(0, Math.min(indexDatas.size() - 1, index));
                String tag = indexDatas.get(index);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.VISIBLE);
                    mPressedShowTextView.setText(tag);
                }
                scrollTo(tag);
                return true;
            // Up, cancel and any other action hide the bubble. Returning true keeps the rest of
            // the gesture coming to this view.
            default:
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    private void scrollTo(String tag) {
        // A drawn letter with no data, which can happen while the full alphabet is shown, has no
        // group and does nothing.
        int group = groupTags.indexOf(tag);
        if (mLayoutManager == null || group < 0) {
            return;
        }
        // i ends at the first bean carrying the tag.
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                // Rows beyond the beans plus one header per group count as leading rows, clamped
                // at 0.
                int leading = Math.max(0, mLayoutManager.getItemCount() - mSourceDatas.size() - groupTags.size());
                // Position = leading rows + headers of earlier groups + the bean's index, which
                // lands on the group's header row. Example: 1 leading row, tags [A, B] and B's
                // first bean at index 3 give 1 + 1 + 3 = 5, the B header.
                mLayoutManager.scrollToPositionWithOffset(leading + group + i, 0);
                return;
            }
        }
    }
}
