/*
 * Supplies one ViewPager page per album and picks the page's fragment by media type. A video album
 * gets the fragment that GalleryHolder's loader creates for its Uri, or
 * DefaultAlbumPreviewVideoFragment when that loader returns null. Any other album gets an
 * AlbumPreviewImageFragment built from its parameters. setData replaces the copied list and tells
 * the pager to rebuild its pages.
 */
package com.elnoren.gallery.album.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.gallery.GalleryHolder;
import com.elnoren.gallery.album.AlbumPreviewImageFragment;
import com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.widget.AlbumLazyFragment;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewPagerAdapter extends FragmentStatePagerAdapter {

    public List<Album> albums = new ArrayList<>();

    public AlbumPreviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Fragment getItem(int position) {
        Album album = albums.get(position);
        if (album.getMediaMineType().isVideo()) {
            AlbumLazyFragment fragment = GalleryHolder.getLoader().createAlbumFragment(album.getUri());
            return fragment == null ? DefaultAlbumPreviewVideoFragment.newInstance() : fragment;
        }
        return AlbumPreviewImageFragment.newInstance(AlbumPreviewImageFragment.Params.create(album));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager treat every existing page as gone after
        // notifyDataSetChanged, so setData rebuilds all pages through getItem instead of keeping
        // fragments from the old list.
        return POSITION_NONE;
    }

    public void setData(List<Album> albumList) {
        albums.clear();
        if (albumList != null) {
            albums.addAll(albumList);
        }
        notifyDataSetChanged();
    }

}
