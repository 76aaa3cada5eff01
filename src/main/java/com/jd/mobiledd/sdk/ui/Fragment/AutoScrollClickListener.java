/*
 * Handles a tap on the chat input. It resets the input mode, closes the tool and smiley panels and
 * then posts an auto-scroll request on the default EventBus.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;

import de.greenrobot.event.EventBus;

final class AutoScrollClickListener implements View.OnClickListener {

    final FragmentChatBottom bottom;


    AutoScrollClickListener(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void onClick(View v) {

        // Runs first, so the panels are closed only after the input mode has been reset.
        bottom.resetInputMode();

        // When the smiley panel is open, both panels are hidden between lockContentHeight and a
        // delayed unlock keyed to the input field. Otherwise they are hidden with no locking.
        if (bottom.smileyShown) {
            ((ActivityChatting) bottom.getActivity()).lockContentHeight();
            bottom.hideToolPanel();
            bottom.hideSmileyPanel();
            ((ActivityChatting) bottom.getActivity()).unlockContentHeightDelayed(bottom.inputEditText);
        } else {
            bottom.hideToolPanel();
            bottom.hideSmileyPanel();
        }


        //自动定位到底部
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The tag is placed both in the bundle and in the top-level "tag" extra, so a subscriber
        // can match on either one.
        bundle.putBoolean("auto_scroll_screen_tag", true);
        intent.putExtra("bundle", bundle);
        intent.putExtra("tag", "auto_scroll_screen_tag");
        EventBus.getDefault().post(intent);
    }
}
