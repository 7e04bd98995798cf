/*
 * Supplies grid cells for a list of Annex attachments, showing audio entries as a fixed play icon
 * and other entries as images loaded through the shared Universal Image Loader singleton.
 * isShowDelete, fixed at construction, appends one trailing cell after the list. The public
 * isDeleteshow turns on a delete button in each cell; clicking it removes that entry from the
 * caller's list and refreshes the grid. getItem can rewrite an image entry's path to its
 * disc-cache file, and getImageComplete reports the last image load seen when there is no trailing
 * cell.
 */
package com.e2e.project.e2e.orbeon.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.e2e.project.e2e.R;
import com.e2e.project.e2e.orbeon.module.Annex;
import com.e2e.project.e2e.orbeon.ui.local.BaseFormActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class FormGridViewAdapter extends BaseAdapter
{

    private static final String tag = FormGridViewAdapter.class.getSimpleName();

    private Activity activity;

    /**
     * Held by reference, so delete clicks remove entries from the caller's own list.
     */
    private List<Annex> imageAudios;

    /**
     * Public switch for the per-cell delete buttons; callers set it, and it is cleared here once
     * the last entry is removed.
     */
    public boolean isDeleteshow = false;

    /**
     * When true, getCount reports one extra position past the list, drawn as the delete_grid cell.
     */
    private boolean isShowDelete;

    private BaseFormActivity form;

    /**
     * Square cell size shared by every image view: gridWidth by gridWidth pixels with a 20 pixel
     * left margin.
     */
    FrameLayout.LayoutParams params;

    /**
     * Static, so every instance assigns the same singleton to this one field.
     */
    public static ImageLoader imageLoader;

    private DisplayImageOptions options;
    private DisplayImageOptions audioOptions;
    private String imageUri = "drawable://" + R.drawable.play4;

    /**
     * Set by load callbacks from every cell, so it holds the result of whichever load reported
     * last.
     */
    private boolean isCompleted = false;

    public FormGridViewAdapter(Activity activity, int gridWidth,
                               List<Annex> imageAudios, boolean isShowDelete)
    {
        this.activity = activity;
        this.form = (BaseFormActivity) activity;
        this.imageAudios = imageAudios;
        this.isShowDelete = isShowDelete;
        params = new FrameLayout.LayoutParams(gridWidth, gridWidth);
        params.leftMargin = 20;
        imageLoader = ImageLoader.getInstance();
        // The singleton is initialised only on first use; later constructors skip init.
        if(!imageLoader.isInited())
        	imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image).showImageOnFail(
				R.drawable.default_image).cacheInMemory().cacheOnDisc().build();

		audioOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.play4).showImageForEmptyUri(R.drawable.play4).showImageOnFail(
				R.drawable.play4).cacheInMemory().cacheOnDisc().build();
    }

    @Override
    public int getCount()
    {
        // Example: three annexes give 3 cells, or 4 when isShowDelete adds the trailing cell.
        return isShowDelete ? imageAudios.size() + 1 : imageAudios.size();
    }

    @Override
    public Annex getItem(int position)
    {
        Annex annex;
        // The position one past the list is the trailing cell, returned as a fresh Annex whose
        // path is delete.
        if (position == imageAudios.size())
        {
            annex = new Annex();
            annex.path = "delete";
        } else
        {
			if (imageAudios.get(position).isAudio || imageAudios.get(position).isFile)
			{
				annex = imageAudios.get(position);
			} else
			{
				// The entry's path is the disc-cache key; when the cached file exists, the list
				// entry's path itself is overwritten, so later getView calls read the local path.
				File file = imageLoader.getDiscCache().get(imageAudios.get(position).path);
				if (file.exists())
				{
					imageAudios.get(position).path = file.getAbsolutePath();
				}
				annex = imageAudios.get(position);
			}

        }
        return annex;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new item view is inflated on every call; convertView is not reused.
        View v = LayoutInflater.from(activity).inflate(
                R.layout.form_gridview_item, null);

        ImageView img = (ImageView) v.findViewById(R.id.img);

        ImageView delete = (ImageView) v.findViewById(R.id.delete);

        img.setLayoutParams(params);

        img.setVisibility(View.VISIBLE);

        if (isDeleteshow)
        {
            delete.setVisibility(View.VISIBLE);
            // The listener captures this cell's position and removes whatever entry sits there
            // when clicked.
            delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    imageAudios.remove(position);
                    if (imageAudios.size() == 0)
                    {
                        isDeleteshow = false;
                    }

                    notifyDataSetChanged();
                }
            });
        } else
        {
            delete.setVisibility(View.GONE);
        }

        if (isShowDelete)
        {
            // With isShowDelete on, the last position is the trailing cell, whose index equals the
            // list size.
            if (position == getCount() - 1)
            {
                img.setImageResource(R.drawable.delete_grid);
                img.setPadding(30, 30, 30, 30);
                delete.setVisibility(View.GONE);
                // A count of 1 means the list is empty, so the trailing cell keeps its place in
                // the layout but is hidden.
                if(getCount()==1){
                    img.setVisibility(View.INVISIBLE);
                }else{
                    img.setVisibility(View.VISIBLE);
                }

            } else
            {
                img.setPadding(0, 0, 0, 0);
                if (imageAudios.get(position).isAudio)
                {
					imageLoader.displayImage(imageUri, img, audioOptions);
                } else
                {
					// In this mode, paths are treated as local file paths and given the file
					// scheme.
					imageLoader.displayImage("file://"+imageAudios.get(position).path, img, options);
                }
            }
        } else
        {
            img.setPadding(0, 0, 0, 0);
            if (imageAudios.get(position).isAudio)
            {
				imageLoader.displayImage(imageUri, img, audioOptions);
            } else
            {
				Log.i(tag, "Image url = "+imageAudios.get(position).path);
				// Without the trailing cell, the path is passed unchanged, so it must already be a
				// full URI; the listener records each load's outcome in isCompleted.
				imageLoader.displayImage(imageAudios.get(position).path, img, options, new ImageLoadingListener()
				{

					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						isCompleted = false;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						isCompleted = false;
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						isCompleted = true;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
						isCompleted = false;
					}
				});
            }
        }
        return v;
    }

    /**
     * False until a load completes, and reset by any later start, failure or cancel.
     */
    public boolean getImageComplete()
    {
        return isCompleted;
    }

}
