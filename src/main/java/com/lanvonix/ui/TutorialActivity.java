/*
 * Shows a four-page swipeable tutorial and then sends the user onward. The pager's adapter builds
 * each page from a numbered drawable and two string arrays, and the circle indicator follows the
 * pager starting at page 0. The continue button opens MainActivity for a logged-in user or
 * LoginActivity otherwise, then finishes this screen. Back presses are ignored here.
 */
package com.lanvonix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvonix.R;
import com.lanvonix.base.BaseActivity;
import com.lanvonix.helpers.UserHelper;
import com.lanvonix.views.LanvonixCirclePageIndicator;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class TutorialActivity extends BaseActivity
{

    public static final int REQUEST_CODE = 122;

    @Bind(R.id.vpTutorialPages)
    ViewPager vpTutorialPages;
    @Bind(R.id.vpiPagerIndicator)
    LanvonixCirclePageIndicator vpiPagerIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        vpTutorialPages.setAdapter(
                new TutorialPagerAdapter( this ));
        // Keeping as many offscreen pages as there are pages (4) means each page is built once and
        // kept, instead of being destroyed and re-inflated while swiping.
        vpTutorialPages.setOffscreenPageLimit(
                vpTutorialPages.getAdapter().getCount());
        vpiPagerIndicator.setViewPager( vpTutorialPages, 0 );

    }


    @OnClick(R.id.btnContinue)
    public void continueToNextScreen()
    {
        startActivity(
                new Intent(
                        this,
                        UserHelper.getInstance( this ).userIsLogged() ?
                                MainActivity.class: LoginActivity.class ) );
        // Finishing removes the tutorial from the back stack, so pressing back on the next screen
        // doesn't return here.
        finish();
    }


    private class TutorialPagerAdapter extends PagerAdapter
    {

        private Context context;

        public TutorialPagerAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // instantiateItem indexes both tutorial string arrays by position, so each array needs
            // at least this many entries, and drawables tutorial_image1 to tutorial_image4 are
            // looked up by name.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching so the view is added to the container exactly once, at
            // the end of this method.
            View itemView = mLayoutInflater.inflate(R.layout.tutorial_item_view, container, false);

            ImageView photo = (ImageView) itemView.findViewById(R.id.ivPhoto);
            // Builds the drawable name from a 1-based index: position 0 gives tutorial_image1, and
            // position 3 gives tutorial_image4.
            int tutorialImageId =
                    context.getResources().getIdentifier(
                            "tutorial_image" + String.valueOf(position + 1),
                            "drawable",
                            context.getPackageName());

            // If no drawable has that name, getIdentifier returns 0 and Picasso rejects the zero
            // ID with an IllegalArgumentException. The catch logs it, and the page still shows its
            // texts.
            try
            {
                Picasso.with(context)
                        .load( tutorialImageId )
                        .resize( 500, 500 )
                        .into( photo );
            }
            catch (IllegalArgumentException e)
            {
                Timber.e(e, null);
            }

            TextView tvText1 = ButterKnife.findById(itemView, R.id.tvText1);
            tvText1.setText(context.getResources().getStringArray(R.array.tutorial_texts_1)[position]);

            TextView tvText2 = ButterKnife.findById(itemView, R.id.tvText2);
            tvText2.setText(context.getResources().getStringArray(R.array.tutorial_texts_2)[position]);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
    
    
    //region configuration_methods
    @Override
    protected boolean useExitMechanism()
    {
        return false;
    }

    //endregion configuration_methods


    @Override
    public void onBackPressed()
    {
        // stay on this activity
    }

    @Override
    public String getGAScreenName()
    {
        return "Tutorial";
    }

}
