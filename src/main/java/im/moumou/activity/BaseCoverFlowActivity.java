/*
 * Base for screens built on a FancyCoverFlow. Subclasses return a layout from createLayout that
 * must contain R.id.coverFlow and R.id.like_container. onCreate configures the cover flow and
 * sends its selection and click events to this activity. onPostCreate moves both views down by
 * mMarginTop.
 */
package im.moumou.activity;

import android.os.Bundle;
import android.widget.AdapterView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import im.moumou.R;
import im.moumou.util.Utils;

public abstract class BaseCoverFlowActivity extends BaseActivity implements
		FancyCoverFlow.OnUserSelectedListener, AdapterView.OnItemClickListener {

	protected FancyCoverFlow mCoverFlow;
	/**
	 * Static, so one value is shared by every instance; it is 0 unless changed elsewhere.
	 */
	protected static int mMarginTop = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout());
		mCoverFlow = (FancyCoverFlow) findViewById(R.id.coverFlow);
		mCoverFlow.setScaleDownGravity(0.5f);
		mCoverFlow.setReflectionEnabled(false);
		mCoverFlow.setMaxRotation(5);
		mCoverFlow.setUserSelectedListener(this);
		mCoverFlow.setOnItemClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Utils.setViewMarginTop(this, R.id.like_container, mMarginTop);
		Utils.setViewMarginTop(mCoverFlow, mMarginTop);

	}

	protected abstract int createLayout();

}
