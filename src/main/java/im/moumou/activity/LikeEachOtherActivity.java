/*
 * Shows a mutual-like screen with the other user's head image next to the local user's image from
 * Config. Its start_talk button opens TalkActivity with that user's name, uid and head image URL,
 * then closes this screen.
 */
package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.model.UserItem;
import im.moumou.util.Utils;

public class LikeEachOtherActivity extends BaseActivity implements OnClickListener {
    private UserItem mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        setContentView(R.layout.like_each_other);

        // The "user" extra is required, because every later use of mUser dereferences it without a
        // null check.
        mUser = getIntent().getParcelableExtra("user");

        ImageView pic1 = (ImageView) findViewById(R.id.pic1);
        Utils.displayImage(getApplicationContext(), mUser.getUserHeadImageURL(), pic1);
        
        ImageView pic2 = (ImageView) findViewById(R.id.pic2);
        Utils.displayImage(getApplicationContext(), Config.getInstance().getSinaUImg(), pic2);

        findViewById(R.id.start_talk).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_talk:
                Intent intent = new Intent(this, TalkActivity.class);
                intent.putExtra("name", mUser.getUserName());
                intent.putExtra("uid", mUser.getUid());
                intent.putExtra("url", mUser.getUserHeadImageURL());
                startActivity(intent);
                // Finishing here means that backing out of the chat does not return to this
                // screen.
                finish();
                break;
        }
    }
}
