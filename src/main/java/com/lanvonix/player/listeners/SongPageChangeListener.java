package com.lanvonix.player.listeners;

import androidx.viewpager.widget.ViewPager;

import com.lanvonix.player.playback.PlaybackManager;

/**
 * Turns a swipe of the player's song pager into a skip: a later page skips to the next song, an
 * earlier one to the previous song.
 */
public class SongPageChangeListener implements ViewPager.OnPageChangeListener {

    private final Skip skip;

    /**
     * @param currentPosition the page shown when the listener is attached; each selection reads the
     *                        queue's index instead (see onPageSelected)
     */
    public SongPageChangeListener(Skip skip, int currentPosition) {
        this.skip = skip;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The player screen moves the pager to the queue's index with this listener detached, so
        // the queue's index, not the last selected page, is where the swipe started.
        int currentPosition = PlaybackManager.getInstance().getQueueManager().getCurrentIndex();
        if (position > currentPosition) {
            skip.next();
        } else if (position < currentPosition) {
            skip.previous();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface Skip {
        void next();

        void previous();
    }
}
