package br.com.jalvonex.itallianhairtech.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.jalvonex.itallianhairtech.fragment.MediaFragment;
import br.com.jalvonex.itallianhairtech.model.Media;

import java.util.ArrayList;

/**
 * Pager with one MediaFragment per banner Media; the page count always follows the size of
 * mBannerMedias.
 */
public class BannerPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<MediaFragment> mMediaFragments;
    private ArrayList<Media> mBannerMedias;
    private FragmentManager mFragmentManager;

    public BannerPagerAdapter(FragmentManager fm) {
        super(fm);
        mMediaFragments = new ArrayList<>();
        mFragmentManager = fm;

        mBannerMedias = new ArrayList<>();
    }

    public BannerPagerAdapter(FragmentManager fm, ArrayList<Media> bannerMedias) {
        super(fm);
        mMediaFragments = new ArrayList<>();
        mBannerMedias = bannerMedias;
    }

    public void setDataSet(ArrayList<Media> bannerMedias) {
        mBannerMedias = bannerMedias;

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments are created on first request and kept in mMediaFragments, so later calls for
        // the same position return the same instance. Every position up to the asked one is
        // created, so a page asked first (a restored page, say) finds its fragment.
        while (position >= mMediaFragments.size()) {
            int index = mMediaFragments.size();
            MediaFragment mediaFragment = MediaFragment.newInstance(mBannerMedias.get(index), index);
            mMediaFragments.add(mediaFragment);
        }

        return mMediaFragments.get(position);
    }

    /**
     * Goes through getItem so the cached fragment is reused, or created if needed, before
     * playVideo is called.
     */
    public void playVideoAtPosition(int position) {
        MediaFragment fragment = (MediaFragment) getItem(position);
        fragment.playVideo();
    }

    @Override
    public int getCount() {
        return mBannerMedias.size();
    }
}
