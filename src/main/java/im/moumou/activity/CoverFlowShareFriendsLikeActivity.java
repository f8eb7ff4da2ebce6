/*
 * Share screen for a liked person: it builds the share text from their name and a pronoun, and
 * logs a separate event per share target after the base class shares.
 */
package im.moumou.activity;

import android.os.Bundle;

import im.moumou.R;

public class CoverFlowShareFriendsLikeActivity extends ShareFriendsLikeActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    
    @Override
    protected CharSequence getShareContent() {
        // mGender 1 picks "she" and any other value picks "he"; the pronoun fills three slots of
        // the format string.
        String gender = getString(mGender == 1 ? R.string.she : R.string.he);
        return getString(R.string.share_friends_like_content2, mName, gender, gender, gender);
    }
    
    @Override
    protected void shareToSinaWeiBo() {
        super.shareToSinaWeiBo();
        logEvent("likeShareToSina");
    }
    
    @Override
    protected void shareToWx() {
        super.shareToWx();
        logEvent("likeShareToWeixin");
    }

}
