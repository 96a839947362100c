/*
 * Scrolls breaking-news titles one at a time across a text view and cycles through the story list.
 * setStories copies the list and starts the cycle when no story is shown yet. showNext picks the
 * story after the current one, and startMarqueeAnimation scrolls it. The end of each animation
 * calls showNext again, so the loop runs until the list is empty. If the view has no width yet,
 * the animation is left null and onLayout retries it later; _visibleStory and _runningAnimation
 * are the state these steps read to decide whether to start, continue or stop.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.models.StoryData;

import java.util.ArrayList;
import java.util.List;

public class BreakingNewsView extends RelativeLayout {

    /**
     * Container whose width is added to the measured text width, so the scroll distance covers the
     * visible area plus the whole title.
     */
    private View _nameParentView;
    private StoryData _visibleStory;
    private List<StoryData> _stories;
    private TextView _storyNameView;
    private Animation _runningAnimation;

    public BreakingNewsView(Context context) {
        this(context, null);
    }

    public BreakingNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreakingNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _storyNameView = (TextView) findViewById(R.id.breaking_news_text_view);
        _nameParentView = findViewById(R.id.breaking_news_text_parent);
    }

    public void setStories(List<StoryData> stories) {
        // Copies the list so later changes to the caller's list do not alter the rotation; a null
        // argument throws here.
        _stories = new ArrayList<>(stories);
        if (_stories.size() > 0) {
            setVisibility(View.VISIBLE);
            // Starts a cycle only when none is running; otherwise the running animation's end
            // picks the next story from the new list.
            if (_visibleStory == null) {
                showNext();
            }
        } else {
            setVisibility(View.GONE);
            // Clearing both fields makes onLayout skip restarting; an animation still in flight
            // ends in showNext, which finds the empty list and stops.
            _visibleStory = null;
            _runningAnimation = null;
        }
    }

    private void showNext() {
        if (_stories == null || _stories.size() == 0) {
            _visibleStory = null;
            _runningAnimation = null;
            return;
        }

        int nextIndex = 0;
        // Finds the shown story by id in the current list; if it was removed, foundIndex stays -1
        // and the next index becomes 0. With 3 stories and the shown one at index 2, (2 + 1) % 3
        // gives 0, so the rotation restarts from the first.
        if (_visibleStory != null) {
            int foundIndex = -1;
            for (int i = 0; i < _stories.size(); ++i) {
                StoryData data = _stories.get(i);
                if (data.getId().equals(_visibleStory.getId())) {
                    foundIndex = i;
                    break;
                }
            }

            nextIndex = (foundIndex + 1) % _stories.size();
        }

        _visibleStory = _stories.get(nextIndex);
        // Hidden until startMarqueeAnimation sets the new text, so the old title does not sit on
        // screen while waiting for a layout.
        _storyNameView.setVisibility(View.INVISIBLE);
        startMarqueeAnimation();
    }

    private void startMarqueeAnimation() {
        // Zero width means the view has not been laid out; leaving _runningAnimation null lets
        // onLayout start the animation once the view has a size.
        if (getWidth() == 0 || _visibleStory == null) {
            _runningAnimation = null;
            return;
        }

        String title = _visibleStory.getTitle();
        _storyNameView.setText(title);

        _storyNameView.setVisibility(View.VISIBLE);
        Paint paint = new Paint();
        paint.setTypeface(_storyNameView.getTypeface());
        paint.setTextSize(_storyNameView.getTextSize());
        float width = paint.measureText(title);

        width += _nameParentView.getWidth();

        float density = getContext().getResources().getDisplayMetrics().density;

        float millisecondsPerDip = getContext().getResources().getInteger(R.integer.breaking_news_duration);

        _runningAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_breaking_news);
        // Duration scales with the distance in dips, so the scroll speed is the same at every
        // density: 300 px of text plus a 500 px container at density 2 is 400 dp, and at 10 ms per
        // dip the scroll lasts 4000 ms.
        _runningAnimation.setDuration((long) ((width / density) * millisecondsPerDip));
        _runningAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the next story, which keeps the rotation going without a timer.
                showNext();
            }
        });
        _storyNameView.startAnimation(_runningAnimation);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only when a story was picked but its animation could not start; the post defers the
        // start until after this layout pass, when getWidth returns the final size.
        if (_visibleStory != null && _runningAnimation == null) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startMarqueeAnimation();
                }
            });
        }
    }

    public StoryData getVisibleStoryData() {
        return _visibleStory;
    }
}
