package com.zalratec.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.shuqi.cont1.R;

/**
 * Display options for the image loader. Every caller of DEFAULT and DEFAULT_OPTIONS shows a book
 * cover, so they, COVER, bookCover and coverOptions are one set of options.
 */
public class ImageOptions {

    /** Kept in memory and on disk; the no-cover picture while loading, for a missing url or on failure. */
    public static final DisplayImageOptions DEFAULT = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.no_cover)
            .showImageForEmptyUri(R.drawable.no_cover)
            .showImageOnFail(R.drawable.no_cover)
            .build();

    public static final DisplayImageOptions DEFAULT_OPTIONS = DEFAULT;

    public static final DisplayImageOptions COVER = DEFAULT;

    public static final DisplayImageOptions bookCover = COVER;

    public static final DisplayImageOptions coverOptions = COVER;

    /** The user's picture, with the default avatar in its place until it loads. */
    public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cloneFrom(DEFAULT)
            .showImageOnLoading(R.drawable.ic_default_avatar)
            .showImageForEmptyUri(R.drawable.ic_default_avatar)
            .showImageOnFail(R.drawable.ic_default_avatar)
            .build();
}
