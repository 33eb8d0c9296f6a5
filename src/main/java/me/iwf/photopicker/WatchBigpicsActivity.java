/*
 * Shows a list of image paths in a swipeable pager, opening at a 1-based index from the intent and
 * titling the screen "n/total". The title is set from the intent index before the pager exists,
 * and the page listener keeps it current after that.
 */
package me.iwf.photopicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import me.iwf.photopicker.adapter.PhotoPagerAdapter;
import me.iwf.photopicker.utils.StatusBarUtil;

public class WatchBigpicsActivity extends AppCompatActivity {
    Context mContext = this;
    private PhotoPagerAdapter mPagerAdapter;
    List<String> photos;
    ViewPager vpPhotos;
    TextView tv_titlebar;
    LinearLayout ll_titlebar_left;
    String title;
    int currentIndex;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_watch_bigpics);
        StatusBarUtil.setStatusBarColor(this,R.color.__picker_pager_bg);
        photos = getIntent().getStringArrayListExtra("photos");
        // 1-based position of the photo to open, as the grid sends it; the title shows it as
        // given.
        currentIndex = getIntent().getIntExtra("index",0);
        type = getIntent().getStringExtra("type");
        title = currentIndex+"/"+photos.size();
        initWidgets();
        initViews();
    }

    private void initWidgets(){
        tv_titlebar = findViewById(R.id.titlebar_title);
        ll_titlebar_left = findViewById(R.id.ll_titlebar_left);
        ll_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_titlebar.setText(title);
    }

    private void initViews() {
        vpPhotos = findViewById(R.id.vp_photos);
        // Pages come from the passed path list, and images load through a Glide request manager
        // for this context.
        mPagerAdapter = new PhotoPagerAdapter(Glide.with(mContext),photos);
        vpPhotos.setAdapter(mPagerAdapter);
        // Converts back to the 0-based pager position: index 3 opens the third page, at position
        // 2.
        vpPhotos.setCurrentItem(currentIndex-1);
        vpPhotos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // + works left to right, so position+1 is added as numbers before the text is
                // joined: position 2 of 10 photos gives "3/10".
                title = position+1+"/"+photos.size();
                tv_titlebar.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
